package go;

/**************************************************************************
 * clipper against the view volume -1 <= x, y, z <= 1.
 * <p>
 * Rows of {@code vb} are {@code x, y, z, r, g, b} in normalized device
 * coordinates. Rows 0 to 2 hold the caller's mapped and shaded vertices and
 * are never written here; each point made where an edge crosses a plane
 * takes a new row from 3 up. The rows of the clipped line or polygon are
 * left in order in {@code index}.
 * <p>
 *
 **************************************************************************/
class goClip {

	static final int
		INPUT_NUM = 3,						// rows 0..2 belong to the caller
		PLANE_NUM = 6,
		VB_SIZE = INPUT_NUM + 2 * PLANE_NUM,	// a convex polygon crosses a plane at most twice
		INDEX_SIZE = INPUT_NUM + PLANE_NUM;	// each plane adds at most one corner

	double
		vb[][] = new double[VB_SIZE][6];
	int
		index[] = new int[INDEX_SIZE];

	private int
		in[] = new int[INDEX_SIZE],			// corners before the current plane
		next;								// next free row

/**************************************************************************
 * clip the segment a-b.
 * <p>
 * @return		1 if some part lies inside, its ends in {@code index[0..1]};
 *				0 if none does
 **************************************************************************/
	int clipLine(int a, int b) {

		// Each call reuses the rows from 3 up, which overwrites the points made by the last call.
		next = INPUT_NUM;
		index[0] = a;
		index[1] = b;
		for (int plane = 0; plane < PLANE_NUM; plane ++) {
			double
				d0 = distance(index[0], plane),
				d1 = distance(index[1], plane);
			// If both ends are outside the same plane, nothing of the segment can be inside.
			if (d0 < 0 && d1 < 0) return 0;
			// Only the index entry moves to the new row. The caller's row keeps its end for the
			// next segment of a strip.
			if (d0 < 0) index[0] = cut(index[0], index[1], d0, d1, plane);
			else if (d1 < 0) index[1] = cut(index[1], index[0], d1, d0, plane);
		}
		return 1;
	}

/**************************************************************************
 * clip the triangle a, b, c (Sutherland-Hodgman, one plane at a time).
 * <p>
 * @return		the corner count n of the clipped polygon, its rows in
 *				{@code index[0..n-1]}; fewer than 3 means nothing is left
 **************************************************************************/
	int clipTriangle(int a, int b, int c) {

		next = INPUT_NUM;
		index[0] = a;
		index[1] = b;
		index[2] = c;
		int n = 3;
		// Clipping stops once every corner has been dropped.
		for (int plane = 0; plane < PLANE_NUM && n > 0; plane ++) {
			// index is rewritten while this pass reads the corners, so the pass reads from a copy.
			System.arraycopy(index, 0, in, 0, n);
			int
				kept = 0,
				prev = in[n - 1];
			double dPrev = distance(prev, plane);
			for (int i = 0; i < n; i ++) {
				double d = distance(in[i], plane);
				// the edge from prev to this corner crosses the plane
				if ((dPrev < 0 && d > 0) || (dPrev > 0 && d < 0))
					index[kept ++] = cut(prev, in[i], dPrev, d, plane);
				// A corner on the plane (d == 0) is kept and makes no new row. A NaN coordinate
				// compares false both here and above, so that corner is dropped.
				if (d >= 0) index[kept ++] = in[i];
				prev = in[i];
				dPrev = d;
			}
			// Each plane can add at most one corner, so n never exceeds 3 + 6 = 9 = INDEX_SIZE.
			n = kept;
		}
		return n;
	}

	//---	signed distance inside plane: x <= 1, x >= -1, y <= 1, y >= -1, z <= 1, z >= -1	---

	private double distance(int row, int plane) {
		// plane >> 1 picks x, y or z, and an even plane is the upper bound. For plane 3, y >= -1,
		// the distance is 1 + y.
		double v = vb[row][plane >> 1];
		return (plane & 1) == 0 ? 1 - v : 1 + v;
	}

	//---	new row where the edge i-j meets the plane, position and color interpolated	---

	private int cut(int i, int j, double di, double dj, int plane) {
		// di and dj have opposite signs, so t lies in 0..1 and the divisor is never zero. For
		// example, di = -1 and dj = 3 give t = 0.25.
		double t = di / (di - dj);
		double[] p = vb[next], a = vb[i], b = vb[j];
		for (int k = 0; k < 6; k ++)
			p[k] = a[k] + t * (b[k] - a[k]);
		// lies on the plane exactly, so rounding never reaches past the image edge
		p[plane >> 1] = (plane & 1) == 0 ? 1 : -1;
		// The row number is returned and next is then advanced. VB_SIZE bounds how many rows one
		// call can make.
		return next ++;
	}

}
