/*
 * Checks state kept outside any render. Push and pop restore a masked set of colour, name,
 * modelview and background. Translate, rotate, scale and inverse compose into known column-major
 * matrices. The bound box collects eye-coordinate extents until it is cleared, and insert, remove
 * and append shift vertex slots.
 */
package go;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class StateTest {

	static double[] modelview(Go go) {
		GoMatrix m = new GoMatrix();
		go.getMatrix(m);
		// The array is read in column-major order, so a translation sits in m[12..14].
		return m.m;
	}

	@Test
	void popRestoresWhatPushSaved() {
		Go go = new Go(4, 4);
		go.color(0.1, 0.2, 0.3);
		go.name(5);
		go.translate(1, 2, 3);
		go.background(0, 0, 1);
		// The flags are ORed into one mask, so a single push and pop covers all four.
		int mask = Go.COLOR | Go.NAME | Go.MODELVIEW | Go.BACKGROUND;
		go.push(mask);
		go.background(1, 0, 0);
		go.color(1, 1, 1);
		go.name(6);
		go.rotate(30, 1, 0, 0);
		go.pop(mask);

		GoColor c = new GoColor();
		go.getColor(c);
		assertArrayEquals(new double[] {0.1, 0.2, 0.3}, new double[] {c.r, c.g, c.b});
		assertEquals(5, go.getName());
		GoMatrix translated = new GoMatrix();
		translated.m[12] = 1;
		translated.m[13] = 2;
		translated.m[14] = 3;
		assertArrayEquals(translated.m, modelview(go));
		go.clear(Go.IMAGE);
		// clear fills with the background, so blue here shows the pop undid background(1, 0, 0).
		assertEquals(0xff0000ff, go.image()[0]);
	}

	@Test
	void transformsComposeIntoTheExpectedMatrix() {
		Go go = new Go(4, 4);
		go.translate(1, 2, 3);
		go.rotate(90, 0, 0, 1);		// +x to +y
		go.scale(2, 3, 4);
		// Rotating 90 degrees about z carries x to y, so column 0 is (0, 2, 0) after scaling by 2,
		// and column 1 is (-3, 0, 0) after scaling by 3.
		assertArrayEquals(new double[] {
				0, 2, 0, 0,
				-3, 0, 0, 0,
				0, 0, 4, 0,
				1, 2, 3, 1 }, modelview(go), 1e-12);

		go.inverse();
		// In the last column, the inverse rotation sends (1, 2, 3) to (2, -1, 3). Scaling by (1/2,
		// 1/3, 1/4) gives (1, -1/3, 0.75), and negating gives (-1, 1/3, -0.75).
		assertArrayEquals(new double[] {
				0, -1 / 3.0, 0, 0,
				0.5, 0, 0, 0,
				0, 0, 0.25, 0,
				-1, 1 / 3.0, -0.75, 1 }, modelview(go), 1e-12);
	}

	@Test
	void aSingularMatrixInvertsToTheIdentity() {
		Go go = new Go(4, 4);
		// A zero scale makes the matrix singular, with determinant 0.
		go.scale(0, 1, 1);
		go.inverse();
		assertArrayEquals(new GoMatrix().m, modelview(go));
	}

	@Test
	void theBoundBoxIsTheExtentInEyeCoordinatesUntilCleared() {
		Go go = new Go(4, 4);
		go.renderMode(Go.BOUND_BOX);
		go.translate(1, 2, 3);
		go.render(Scenes.triangle(0, 0, 0, 0,  1, 0, -1,  0, 1, 0));
		GoBoundBox b = go.boundBox();
		// The corners move to (1, 2, 3), (2, 2, 2) and (1, 3, 3), giving x from 1 to 2, y from 2
		// to 3 and z from 2 to 3.
		assertArrayEquals(new double[] {1, 2, 2, 2, 3, 3},
			new double[] {b.xMin(), b.yMin(), b.zMin(), b.xMax(), b.yMax(), b.zMax()});
		go.clear(Go.BOUND_BOX);
		// b was fetched before the clear, yet it reads the cleared, empty box, with min above max.
		assertTrue(b.xMin() > b.xMax());
	}

	@Test
	void insertRemoveAndAppendKeepVerticesInTheirSlots() {
		GoLines v = new GoLines(3, Go.COLOR);
		for (int i = 0; i < 3; i ++) {
			v.xyz(i, i, 10 + i, 20 + i);
			v.rgb(i, i, i, i);
		}
		// Two zeroed vertices go in at slot 1, so the old vertex 1 moves to slot 3 and the old
		// vertex 2 to slot 4.
		v.insert(1, 2);
		assertEquals(5, v.vertexNumber());
		assertArrayEquals(new double[] {0, 0, 0, 1, 2}, xs(v));
		assertArrayEquals(new double[] {11, 21, 1}, new double[] {v.y(3), v.z(3), v.r(3)});	// old vertex 1
		// Dropping the first three slots leaves the old vertices 1 and 2.
		v.remove(0, 3);
		assertArrayEquals(new double[] {1, 2}, xs(v));
		v.append(2);
		assertArrayEquals(new double[] {1, 2, 0, 0}, xs(v));
		// Slot 1 now holds the old vertex 2, whose z was 20 + 2.
		assertEquals(22, v.z(1));
	}

	static double[] xs(GoVertex v) {
		double[] x = new double[v.vertexNumber()];
		for (int i = 0; i < x.length; i ++)
			x[i] = v.x(i);
		return x;
	}
}
