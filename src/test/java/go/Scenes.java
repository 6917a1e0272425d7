package go;

/**
 * Test helpers: a Go with an orthographic view of -1..1 on every axis, so that eye and device
 * coordinates agree in x and y, and readers for its pixels.
 */
final class Scenes {

	static final int BACKGROUND = 0xff7f7f7f;	// the default mid grey

	static Go ortho(int width, int height) {
		Go go = new Go(width, height);
		go.matrixMode(Go.PROJECTION);
		go.ortho(-1, 1, -1, 1, -1, 1);
		go.matrixMode(Go.MODELVIEW);
		return go;
	}

	// x, y in -1..1, as the viewport maps them
	static int pixel(Go go, double x, double y) {
		// With width 41, x = -1, 0 and 1 map to columns 0, 20 and 40. The cast truncates.
		int column = (int) ((x + 1) * (go.width() - 1) / 2);
		// y = 1 gives row 0, because rows count from the top.
		int row = (int) ((1 - y) * (go.height() - 1) / 2);
		return go.image()[row * go.width() + column];
	}

	static GoTriangles triangle(int flags, double... xyz) {
		// One vertex is made per full triple. Any leftover values are ignored.
		GoTriangles t = new GoTriangles(xyz.length / 3, flags);
		for (int i = 0; i < xyz.length / 3; i ++)
			t.xyz(i, xyz[3 * i], xyz[3 * i + 1], xyz[3 * i + 2]);
		return t;
	}

	/**
	 * This counts the pixels that differ from the given colour.
	 */
	static int count(Go go, int background) {
		int n = 0;
		for (int p : go.image())
			if (p != background) n ++;
		return n;
	}

	private Scenes() { }
}
