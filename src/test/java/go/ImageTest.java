/*
 * Checks the picture IMAGE mode draws into a 41 by 41 orthographic view, read through
 * Scenes.pixel. The tests cover depth testing between triangles and lines, clearing of both image
 * and depth, back-face culling, flat shading, and cutting at the view volume's edge, including
 * line and triangle strips. The default colour reads back as white (0xffffffff) and untouched
 * pixels as the mid grey BACKGROUND.
 */
package go;

import static go.Scenes.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ImageTest {

	@Test
	void trianglesAndLinesAreDrawnWithDepthTestAndCleared() {
		// With 41 columns, pixel maps x to column 20 (x + 1), so x = 0 lands on column 20, the
		// centre.
		Go go = ortho(41, 41);
		go.color(0, 0, 1);
		go.render(triangle(0, -0.8, -0.8, 0.5,  0.8, -0.8, 0.5,  0, 0.8, 0.5));	// nearer, first
		go.color(1, 0, 0);
		go.render(triangle(0, -0.6, -0.6, -0.5,  0.6, -0.6, -0.5,  0, 0.6, -0.5));
		GoLines line = new GoLines(2);
		line.xyz(0, -0.9, 0.5, 0);
		line.xyz(1, 0.9, 0.5, 0);
		go.color(0, 1, 0);
		go.render(line);

		// Both triangles cover the centre and the blue one was drawn first, so blue showing here
		// comes from depth and not from draw order.
		assertEquals(0xff0000ff, pixel(go, 0, 0), "the nearer triangle wins");
		// At y = 0.5 the blue triangle spans only x from -0.15 to 0.15, so x = -0.7 shows the
		// green line.
		assertEquals(0xff00ff00, pixel(go, -0.7, 0.5));
		assertEquals(0xff0000ff, pixel(go, 0, 0.5), "the line passes behind the triangle");
		assertEquals(BACKGROUND, pixel(go, -0.9, -0.9));
		// This point is outside both triangles and off the line at y = 0.5.
		assertEquals(BACKGROUND, pixel(go, 0.9, -0.5));

		go.clear(Go.IMAGE);
		// count returns the pixels that differ from BACKGROUND, so 0 means the clear reset every
		// pixel.
		assertEquals(0, count(go, BACKGROUND));
		go.color(1, 0, 0);
		go.render(triangle(0, -0.6, -0.6, -0.5,  0.6, -0.6, -0.5,  0, 0.6, -0.5));
		// The red triangle at z = -0.5 would lose to the old depth of 0.5 if the clear had left
		// the depth buffer as it was.
		assertEquals(0xffff0000, pixel(go, 0, 0), "the depth buffer was cleared too");
	}

	@Test
	void backFacesAreCulledAndFlatShadingTakesTheLastCornersColour() {
		Go go = ortho(41, 41);
		go.enable(Go.CULL);
		// Culling is on, so only the winding order decides which of these two triangles is drawn.
		go.render(triangle(0, -0.9, 0.1, 0,  -0.1, 0.1, 0,  -0.5, 0.9, 0));		// counter-clockwise
		go.render(triangle(0, 0.1, 0.1, 0,  0.5, 0.9, 0,  0.9, 0.1, 0));		// clockwise
		assertEquals(0xffffffff, pixel(go, -0.5, 0.4));
		assertEquals(BACKGROUND, pixel(go, 0.5, 0.4));

		// The COLOR flag gives each corner its own rgb; this triangle winds counter-clockwise, so
		// culling keeps it.
		GoTriangles t = triangle(Go.COLOR, -0.9, -0.9, 0,  0.9, -0.9, 0,  0, -0.1, 0);
		t.rgb(0, 1, 0, 0);
		t.rgb(1, 0, 1, 0);
		t.rgb(2, 0, 0, 1);
		go.enable(Go.FLAT_SHADE);
		go.render(t);
		// Both samples lie near the first two corners, yet both read blue, the third corner's
		// colour.
		assertEquals(0xff0000ff, pixel(go, -0.6, -0.8));
		assertEquals(0xff0000ff, pixel(go, 0.6, -0.8));
	}

	@Test
	void primitivesReachingPastTheViewVolumeAreCutAtItsEdge() {
		Go go = ortho(41, 41);
		// covers the whole view and more on every side
		go.render(triangle(0, -3, -3, 0,  3, -3, 0,  0, 3, 0));
		// 38 * 38 = 1444 of the 1681 pixels, which leaves room for pixels at the border to be
		// missed.
		assertTrue(count(go, BACKGROUND) > 38 * 38);
		// At y = 0.95 the triangle's half-width is (3 - 0.95) / 2 = 1.025, so the top-left sample
		// is covered.
		assertEquals(0xffffffff, pixel(go, -0.95, 0.95));

		// past the right edge only: no pixel wraps round into the next row's left columns
		go.clear(Go.IMAGE);
		go.render(triangle(0, 0, -0.5, 0,  3, -0.5, 0,  0, 0.5, 0));
		assertEquals(0xffffffff, pixel(go, 0.95, -0.4));
		// A pixel past the last column would land in the next row's first columns, where x = -0.9
		// is sampled.
		for (double y = -0.4; y < 0.5; y += 0.1)
			assertEquals(BACKGROUND, pixel(go, -0.9, y));

		// wholly outside: right of the view, nearer than the near plane, below the view
		go.clear(Go.IMAGE);
		go.render(triangle(0, 1.5, 0, 0,  3, 0, 0,  2, 1, 0));
		go.render(triangle(0, -0.5, -0.5, 2,  0.5, -0.5, 2,  0, 0.5, 2));
		GoLines line = new GoLines(2);
		line.xyz(0, -0.5, -3, 0);
		line.xyz(1, 0.5, -2, 0);
		go.render(line);
		// Zero means none of the three drew a single pixel.
		assertEquals(0, count(go, BACKGROUND));

		// tilted (z = 0.3 x) and cut into a polygon of more corners, it hides a parallel square
		// just behind it in every one of the polygon's triangles
		go.color(1, 0, 0);
		// Cutting this triangle to -1..1 on every axis leaves a polygon with more than three
		// corners.
		go.render(triangle(0, -3, -3, -0.9,  3, -3, 0.9,  0, 3, 0));
		go.color(0, 0, 1);
		// These two triangles form the square -1..1 at z = 0.3 x - 0.01, only 0.01 behind the red
		// surface. Red can win at every sample only if depth stays exact across each triangle of
		// the cut polygon.
		go.render(triangle(0, -1, -1, -0.31,  1, -1, 0.29,  1, 1, 0.29,  -1, -1, -0.31,  1, 1, 0.29,  -1, 1, -0.31));
		for (double x = -0.9; x < 0.95; x += 0.1)
			for (double y = -0.9; y < 0.95; y += 0.1)
				assertEquals(0xffff0000, pixel(go, x, y));
	}

	@Test
	void stripsCrossingTheEdgeKeepTheirLaterPieces() {
		Go go = ortho(41, 41);
		GoLineStrip lines = new GoLineStrip(3);
		lines.xyz(0, -0.8, 0.5, 0);
		lines.xyz(1, 1.5, 0.5, 0);		// outside
		lines.xyz(2, 0.5, -0.5, 0);
		// The strip's first segment is cut at x = 1. Its second segment lies on y = x - 1 and
		// shows only from (1, 0) to (0.5, -0.5).
		go.render(lines);
		assertEquals(0xffffffff, pixel(go, -0.5, 0.5));
		assertEquals(0xffffffff, pixel(go, 0.75, -0.25), "the second segment's visible part");
		// A second segment drawn from the first one's cut end (1, 0.5) would cross y = 0.25 at x =
		// 0.875.
		for (double x = 0; x <= 1; x += 0.05)
			assertEquals(BACKGROUND, pixel(go, x, 0.25), "nothing from a moved end");

		go.clear(Go.IMAGE);
		GoTriangleStrip strip = new GoTriangleStrip(4);
		strip.xyz(0, -0.5, 0.5, 0);
		strip.xyz(1, -0.5, -0.5, 0);
		strip.xyz(2, 1.5, 0.5, 0);		// outside
		strip.xyz(3, 0.5, -0.5, 0);
		go.render(strip);
		// The sample (0.8, -0.1) lies only in the second triangle (-0.5, -0.5), (1.5, 0.5), (0.5,
		// -0.5). It checks that cutting the first triangle at x = 1 leaves the corner at x = 1.5
		// intact for the next one.
		assertEquals(0xffffffff, pixel(go, 0.8, -0.1), "the second triangle keeps its outside corner");
		assertEquals(0xffffffff, pixel(go, 0.95, 0.4));
	}
}
