package go;

/**************************************************************************
 * feedback object.
 * <p>
 * The feedback object contains transformed, device independent point, line
 * and triangle data, and is useful for implementing procedures for
 * printing, plotting and drawing on various graphics devices.
 * <p>
 **************************************************************************/

public class GoFeedback {

	Go go;

/**************************************************************************
 * feedback type.
 * <p>
 * <dl><dt>
 * <dd>{@code Go.LINE}
 * <dd>{@code Go.TRIANGLE}
 * </dl><p>
 *
 * @return        the feedback type
 **************************************************************************/
	public int type() { return type; }

/**************************************************************************
 * feedback name.
 * <p>
 *

 * @return        the feedback name
 **************************************************************************/
	public int name() { return name; }

/**************************************************************************
 * individual vertex coordinates accessors ({@code i} == 0 , 1 or 2).
 * <p>
 * The z coordinate is reversed. If you were looking down the negative {@code z} axis towards the origin, {@code x} would
 * increase to the left on the screen, {@code y} would increase toward the top
 * of the screen, and {@code z} would increase <i>into</i> the screen.
 * The viewport coordinate lowest left corner of the screen would be -1.0, -1.0; the
 * upper right corner (at z == 0) would be 1.0, 1.0. The system is intentionally braindead
 * so that it can be used in the simplest way for 2D graphics. By default, {@code z} values will
 * be in the range 0 to 1 (transformed from -1 to 1 in the viewport). Change the far and near
 * viewport distances to effect the range.
 * <p>
 *					x					y					z
 * @return        the x, y or z coordinate of the {@code i}'th vertex.
 **************************************************************************/
	public double x(int i) { return x[i]; }
	public double y(int i) { return y[i]; }
	/**
	 * Stored z is negated on read, so callers see z increasing into the screen.
	 */
	public double z(int i) { return -z[i]; }  // reverse!

/**************************************************************************
 * individual vertex color accessors ({@code i} == 0 , 1 or 2).
 * <p>
 *					r					g					b
 * @return        the rgb color of the vertex.
 **************************************************************************/
	public double r(int i) { return r[i]; }
	public double g(int i) { return g[i]; }
	public double b(int i) { return b[i]; }

/**************************************************************************
 * next feedback object in list.
 * <p>
 * @return        the next feedback object in a sorted list.
 **************************************************************************/
	public GoFeedback next() {

		// Triangles and lines sit in two circular lists. Reaching the triangle sentinel continues
		// into the line list, so one walk covers both, ending with null at the line sentinel.
		GoFeedback f = next;
		if (type == Go.TRIANGLE) {
			if (f != go.feedbackList.triangleHead)
				return f;
			f = go.feedbackList.lineHead.next;
		}
		if (f == go.feedbackList.lineHead)
			return null;
		else
			return f;
	}

	GoFeedback(Go go, int type) {

		this.go = go;
		this.type = type;
		// The sort state starts at zero for each new object.
		swapCount = 0;
	}

	private final double STRAIGHT_LINE = 0.0000001;

	GoFeedback
		next, prev;
	int
		type;
	int
		name;
	double
		x[] = new double[3],
		y[] = new double[3],
		z[] = new double[3],
		r[] = new double[3],					// color
		g[] = new double[3],
		b[] = new double[3];

	//---	bound box	---

	double
		left, right, bottom, top, back, front;

	//---	plane equation	---

	double
		orientation,	// 1 if counter-clockwise, -1 if clockwise
		A, B, C, D;

	//---	sort state	---

	int
		swapCount;

/**************************************************************************
 * compute plane equation.
 * <p>
 **************************************************************************/
	final boolean plane() {

		double
			x0 = x[0], x1 = x[1], x2 = x[2],
			y0 = y[0], y1 = y[1], y2 = y[2],
			z0 = z[0], z1 = z[1], z2 = z[2];

		//---	find orientation (counter-clockwise or clockwise)	---

		double determinant =
			(x2 - x1) * (y0 - y1) - (x0 - x1) * (y2 - y1);
		// This is the doubled signed area in screen x and y. Values within STRAIGHT_LINE of zero
		// mean a degenerate triangle; it returns false and leaves A to D unchanged.
		if (determinant > STRAIGHT_LINE)
			orientation = 1.0;
		else
		if (determinant < -STRAIGHT_LINE)
			orientation = -1.0;
		else
			return false;

		//---	compute plane coefficients	---

		A = (y2 - y1) * (z0 - z1) - (z2 - z1) * (y0 - y1);
		// A, B, C form the cross product of the edges from vertex 1 to vertices 2 and 0, and D
		// puts vertex 0 on the plane. C equals the determinant used for orientation above.
		B = (z2 - z1) * (x0 - x1) - (x2 - x1) * (z0 - z1);
		C = (x2 - x1) * (y0 - y1) - (y2 - y1) * (x0 - x1);
		D = -A * x0 - B * y0 - C * z0;
		return true;
	}

	//---	copy A, B, C, D values from another GoFeedback object	---

	void planeCopy(GoFeedback t) {

	   orientation	= t.orientation;
	   A	= t.A;
	   B	= t.B;
	   C	= t.C;
	   D	= t.D;
	}

/**************************************************************************
 * compute bound box.
 * <p>
 * The box is shrunk slightly on every side.
 **************************************************************************/
	final void boundBox() {

		// Limits start inverted, as in GoBoundBox, so the three vertices set every side. back
		// tracks the largest stored z and front the smallest.
		left = Double.MAX_VALUE;
		right = -Double.MAX_VALUE;
		bottom = Double.MAX_VALUE;
		top = -Double.MAX_VALUE;
		back = -Double.MAX_VALUE;
		front = Double.MAX_VALUE;
		for (int i = 0; i < 3; i ++) {
			if (x[i] < left) left = x[i];
			if (y[i] < bottom) bottom = y[i];
			if (z[i] > back) back = z[i];
			if (x[i] > right) right = x[i];
			if (y[i] > top) top = y[i];
			if (z[i] < front) front = z[i];
		}
		// Each side is moved inward by 0.00001, so boxes that only share an edge or face do not
		// overlap. A box thinner than 0.00002 on an axis ends up inverted on that axis.
		left += 0.00001;
		right -= 0.00001;
		bottom += 0.00001;
		top -= 0.00001;
		back -= 0.00001;
		front += 0.00001;
	}

}
