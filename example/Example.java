import go.*;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

/**
 * The library's one short example: a lit surface, a coloured triangle, a line loop and points,
 * rendered through the public API in the four render modes.
 * Run after the build: java -cp target/classes example/Example.java scene.png
 */
public class Example {

	/**
	 * The image, the pixel arithmetic in the selection pick and the setRGB scan width all use
	 * these sizes.
	 */
	static final int W = 320, H = 240;

	public static void main(String[] args) throws Exception {
		Go go = new Go(W, H);
		go.matrixMode(Go.PROJECTION);
		// The aspect ratio is W / H = 320 / 240, about 1.33. The division is in double so the
		// fraction is not truncated to 1.
		go.perspective(45, (double) W / H, 1, 20);
		go.matrixMode(Go.MODELVIEW);
		go.lookAt(0, 2, 6, 0, 0, 0, 0, 1, 0);
		go.light(Go.LIGHT_0, true);
		go.light(Go.LIGHT_0, Go.DIRECTIONAL, 1, 2, 1);		// in world coordinates, set after the camera

		//---	IMAGE: the picture	---
		go.clear(Go.IMAGE);
		scene(go);
		BufferedImage png = new BufferedImage(W, H, BufferedImage.TYPE_INT_ARGB);
		// go.image() is read as W pixels per row, with row 0 at the top. The scan width W keeps
		// each row aligned.
		png.setRGB(0, 0, W, H, go.image(), 0, W);
		ImageIO.write(png, "png", new File(args.length > 0 ? args[0] : "scene.png"));

		//---	SELECTION: pick at one pixel (select's y counts from the bottom row)	---
		int column = W / 2, row = 100;
		// The projection is saved first because select and multiply below replace it and it has to
		// be put back.
		GoMatrix projection = new GoMatrix();
		go.getProjection(projection);
		go.matrixMode(Go.PROJECTION);
		go.identity();
		// select comes before multiply so that the pick region narrows the saved view. y counts
		// from the bottom, so row 100 of 240 becomes 239 - 100 = 139.
		go.select(column, H - 1 - row, 3, 3);
		go.multiply(projection);
		go.matrixMode(Go.MODELVIEW);
		go.renderMode(Go.SELECTION);
		scene(go);
		for (GoSelection s = go.selection(); s != null; s = s.next())
			System.out.println("hit at pixel " + column + "," + row + ": name " + s.name(s.stackSize() - 1));
		// Without this restore, feedback and bound box would only see the 3 by 3 pick region.
		go.matrixMode(Go.PROJECTION);
		go.load(projection);
		go.matrixMode(Go.MODELVIEW);

		//---	FEEDBACK: depth-sorted lines and triangles, farthest first	---
		go.renderMode(Go.FEEDBACK);
		scene(go);
		for (GoFeedback f = go.feedback(true); f != null; f = f.next())
			System.out.println("feedback: " + (f.type() == Go.TRIANGLE ? "triangle" : "line") + " name " + f.name());

		//---	BOUND_BOX: extents in eye coordinates	---
		go.renderMode(Go.BOUND_BOX);
		scene(go);
		GoBoundBox b = go.boundBox();
		System.out.printf("bound box: x %.2f..%.2f  y %.2f..%.2f  z %.2f..%.2f%n",
			b.xMin(), b.xMax(), b.yMin(), b.yMax(), b.zMin(), b.zMax());
	}

	static void scene(Go go) {
		// 1: a lit wavy sheet, a triangle strip with normals computed from its faces
		int n = 8;
		// There are two vertices, near and far, for each of the n + 1 columns, so n = 8 gives 18.
		GoTriangleStrip sheet = new GoTriangleStrip(2 * n + 2, Go.AUTO_NORMAL);
		for (int i = 0; i <= n; i ++) {
			// x runs from -2 to 2 in steps of 0.5.
			double x = -2 + 4.0 * i / n, y = -0.5 + 0.3 * Math.sin(2 * x);
			sheet.xyz(2 * i, x, y, -1.5);
			sheet.xyz(2 * i + 1, x, y, 1.5);
		}
		go.color(0.9, 0.8, 0.3);
		// Selection and feedback report this name for everything rendered until the next call.
		go.name(1);
		go.render(sheet);

		// 2: a triangle with a colour at each corner
		GoTriangles triangle = new GoTriangles(3, Go.COLOR);
		triangle.xyz(0, -1, -0.5, -1); triangle.rgb(0, 1, 0, 0);
		triangle.xyz(1, 1, -0.5, -1); triangle.rgb(1, 0, 1, 0);
		triangle.xyz(2, 0, 1.3, -1); triangle.rgb(2, 0, 0, 1);
		go.name(2);
		go.render(triangle);

		// 3: a line loop around the scene
		GoLineLoop loop = new GoLineLoop(4);
		loop.xyz(0, -2, 0, 1.5); loop.xyz(1, 2, 0, 1.5); loop.xyz(2, 2, 0, -1.5); loop.xyz(3, -2, 0, -1.5);
		go.color(1, 1, 1);
		go.name(3);
		go.render(loop);

		// 4: a few points
		GoPoints points = new GoPoints(3, 0.06);
		points.xyz(0, -1.5, 1, 0); points.xyz(1, 0, 1.6, -1); points.xyz(2, 1.5, 1, 0);
		go.color(1, 0.2, 0.2);
		go.name(4);
		go.render(points);
	}
}
