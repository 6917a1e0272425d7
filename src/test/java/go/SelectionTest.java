package go;

import static go.Scenes.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SelectionTest {

	// renders two named triangles, left (1) and right (2), under pushed name 7, picking a 3 by 3
	// pixel region centred on x, y (y from the bottom row)
	static Go pick(double x, double y) {
		Go go = new Go(41, 41);
		go.matrixMode(Go.PROJECTION);
		// select comes before ortho so that the pick region narrows the view.
		go.select(x, y, 3, 3);
		go.ortho(-1, 1, -1, 1, -1, 1);
		go.matrixMode(Go.MODELVIEW);
		go.renderMode(Go.SELECTION);
		go.name(7);
		// The push saves name 7, so hits below carry the stack [7, n].
		go.push(Go.NAME);
		go.name(1);
		go.render(triangle(0, -0.9, -0.5, 0,  -0.1, -0.5, 0,  -0.5, 0.5, 0));
		go.name(2);
		go.render(triangle(0, 0.1, -0.5, 0,  0.9, -0.5, 0,  0.5, 0.5, 0));
		go.pop(Go.NAME);
		return go;
	}

	@Test
	void aPickOverOneObjectHitsThatOneOnlyWithItsNameStack() {
		// Column 10 and row 16 are device coordinates (-0.5, -0.2), inside the left triangle.
		// Column 31 gives x 0.55, inside the right triangle.
		GoSelection s = pick(10, 16).selection();
		assertNotNull(s);
		for (; s != null; s = s.next()) {
			assertEquals(2, s.stackSize());
			assertEquals(7, s.name(0));
			assertEquals(1, s.name(1));
		}
		GoSelection right = pick(31, 16).selection();
		assertEquals(2, right.name(1));
	}

	@Test
	void aPickOverEmptySpaceHitsNothing() {
		// Column 20 is x = 0, the gap between the triangles. Row 38 is y = 0.9, above both apexes.
		assertNull(pick(20, 16).selection());
		assertNull(pick(10, 38).selection());

		// a triangle with a corner that is not a number is not picked, though the one before it was
		Go go = ortho(41, 41);
		go.renderMode(Go.SELECTION);
		go.render(triangle(0, -0.9, -0.5, 0,  -0.1, -0.5, 0,  -0.5, 0.5, 0,  0.1, -0.5, 0,  0.9, 1.5, 0,  Double.NaN, 0.5, 0));
		// Exactly one hit comes back: the first triangle.
		assertNull(go.selection().next());
	}
}
