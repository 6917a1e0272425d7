/*
 * Checks FEEDBACK mode, where rendered primitives come back as a linked list from feedback(true)
 * rather than as pixels. One test renders two crossing triangles and expects the flat one to be
 * split where they cross, with the pieces ordered farthest first. The other renders a line behind
 * a triangle and expects the line back as the two pieces the triangle leaves uncovered. Both use
 * the orthographic helper, so the x values fed back equal the x values given.
 */
package go;

import static go.Scenes.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class FeedbackTest {

	/**
	 * Copies the feedback list into a List so the tests can check entries by position; the order
	 * is the one feedback(true) returns.
	 */
	static List<GoFeedback> sorted(Go go) {
		List<GoFeedback> items = new ArrayList<>();
		for (GoFeedback f = go.feedback(true); f != null; f = f.next())
			items.add(f);
		return items;
	}

	@Test
	void crossingTrianglesComeBackFarthestFirstWithOneCut() {
		Go go = ortho(41, 41);
		go.renderMode(Go.FEEDBACK);
		go.name(1);
		// At x > 0 this triangle has z > 0, which lies nearer than the flat one at z = 0, and at x
		// < 0 it lies farther.
		go.render(triangle(0, -0.8, -0.6, -0.4,  0.8, -0.5, 0.4,  -0.1, 0.7, -0.05));	// z = x / 2
		go.name(2);
		go.render(triangle(0, -0.9, -0.8, 0,  0.9, -0.8, 0,  0, 0.9, 0));				// z = 0
		List<GoFeedback> items = sorted(go);
		List<Integer> names = new ArrayList<>();
		for (GoFeedback f : items) {
			assertEquals(Go.TRIANGLE, f.type());
			names.add(f.name());
		}
		// the flat one is cut at x = 0: its part behind the tilted one (x > 0) first, its part in
		// front (x < 0) last
		assertEquals(List.of(2, 1, 2), names);
		// The 1e-9 margin lets the corners made by the cut at x = 0 sit on the cut with rounding.
		for (int i = 0; i < 3; i ++) {
			assertTrue(items.get(0).x(i) > -1e-9);
			assertTrue(items.get(2).x(i) < 1e-9);
		}
	}

	@Test
	void aLineBehindATriangleComesBackInItsVisiblePieces() {
		Go go = ortho(41, 41);
		go.renderMode(Go.FEEDBACK);
		go.render(triangle(0, -0.5, -0.5, 0,  0.5, -0.5, 0,  0, 0.5, 0));	// spans -0.25..0.25 at y = 0
		GoLines line = new GoLines(2);
		line.xyz(0, -0.9, 0, -0.5);
		line.xyz(1, 0.9, 0, -0.5);
		// The line at z = -0.5 is behind the triangle at z = 0, so its middle from -0.25 to 0.25
		// is hidden.
		go.render(line);
		List<GoFeedback> items = sorted(go);
		assertEquals(3, items.size());
		assertEquals(Go.TRIANGLE, items.get(0).type());
		double[][] pieces = new double[2][];
		for (int i = 0; i < 2; i ++) {
			GoFeedback f = items.get(i + 1);
			assertEquals(Go.LINE, f.type());
			// Each piece's ends are put in min, max order, so the check does not depend on the
			// direction a piece runs.
			pieces[i] = new double[] {Math.min(f.x(0), f.x(1)), Math.max(f.x(0), f.x(1))};
		}
		// The two line pieces may come back in either order, so they are ordered by their left
		// end.
		if (pieces[0][0] > pieces[1][0]) pieces = new double[][] {pieces[1], pieces[0]};
		assertArrayEquals(new double[] {-0.9, -0.25}, pieces[0], 1e-9);
		assertArrayEquals(new double[] {0.25, 0.9}, pieces[1], 1e-9);
	}
}
