/*
 * Checks lighting with LIGHT_0. Surfaces facing the light reach full white and surfaces facing
 * away keep only the ambient level. A directional light set after lookAt is stored in camera
 * coordinates, and a point is lit by its own normal once the modelview has turned it.
 */
package go;

import static go.Scenes.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class LightingTest {

	/**
	 * 0.04 * 255 = 10.2, which reads back as 0x0a in each channel.
	 */
	static final int AMBIENT = 0xff0a0a0a;		// 0.04 of white

	@Test
	void aSurfaceFacingTheLightIsBrighterThanOneFacingAway() {
		Go go = ortho(41, 41);
		go.light(Go.LIGHT_0, true);		// directional, along +z
		// AUTO_NORMAL takes the normal from the winding. The first triangle runs counter-clockwise
		// and the second clockwise, so their normals point opposite ways.
		go.render(triangle(Go.AUTO_NORMAL, -0.9, -0.5, 0,  -0.1, -0.5, 0,  -0.5, 0.5, 0));	// faces +z
		go.render(triangle(Go.AUTO_NORMAL, 0.1, -0.5, 0,  0.5, 0.5, 0,  0.9, -0.5, 0));		// faces -z
		assertEquals(0xffffffff, pixel(go, -0.5, 0));
		assertEquals(AMBIENT, pixel(go, 0.5, 0));
	}

	@Test
	void aDirectionalLightSetAfterLookAtKeepsItsDirection() {
		Go go = new Go(200, 150);
		go.matrixMode(Go.PROJECTION);
		go.perspective(60, 200 / 150.0, 1, 20);
		go.matrixMode(Go.MODELVIEW);
		go.lookAt(0, 0, 5, 0, 0, 0, 0, 1, 0);
		go.light(Go.LIGHT_0, true);
		go.light(Go.LIGHT_0, Go.DIRECTIONAL, 0, 0, 1);
		GoLight l = new GoLight();
		go.getLight(Go.LIGHT_0, l);
		// The eye at (0, 0, 5) looks down -z with y up, so camera and world axes agree and the
		// direction comes back unchanged.
		assertArrayEquals(new double[] {0, 0, 1}, new double[] {l.x, l.y, l.z}, 1e-12);

		GoTriangleStrip surface = new GoTriangleStrip(4, Go.AUTO_NORMAL);
		surface.xyz(0, -1, 1, 0);
		surface.xyz(1, -1, -1, 0);
		surface.xyz(2, 1, 1, 0);
		surface.xyz(3, 1, -1, 0);
		go.render(surface);
		// Row 75, column 100 is the centre of the 200 by 150 image, where the surface faces the
		// light.
		assertEquals(0xffffffff, go.image()[75 * 200 + 100]);
	}

	@Test
	void aPointIsShadedWithItsOwnNormal() {
		Go go = new Go(40, 40);
		go.matrixMode(Go.PROJECTION);
		go.perspective(60, 1, 1, 20);
		go.matrixMode(Go.MODELVIEW);
		go.light(Go.LIGHT_0, true);
		GoPoints p = new GoPoints(1, Go.NORMAL, 1.0);
		p.xyz(0, 0, 0, 0);
		p.ijk(0, -1, 0, 0);
		go.translate(0, 0, -5);
		go.rotate(90, 0, 1, 0);		// carries the normal to +z, towards the light
		go.render(p);
		// Row 20, column 20 is the image centre, where the point at eye z = -5 projects.
		assertEquals(0xffffffff, go.image()[20 * 40 + 20]);
	}
}
