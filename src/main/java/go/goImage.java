/*
 * Rasterizes shaded lines and depth-tested triangles in software into a row-major ARGB pixel
 * array, one int per pixel. Callers first fill the three vertex slots through the setters, which
 * map coordinates in the -1..1 range onto pixel and depth ranges and store colour channels in
 * fixed point with 11 fraction bits. Then they call line or triangle with slot indices. Both
 * methods read and write the pixel and depth arrays reached through go (its image and zBuffer),
 * not this object's own fields directly. clearColor builds a background frame once, and clear
 * copies it into buf for each new frame.
 */
package go;

// image implementation, triangle rasterization
class goImage {

	Go go;
	/**
	 * width and height size both pixel arrays as width * height, and the viewport maps onto
	 * columns 0..width-1 and rows 0..height-1.
	 */
	int width;
	int height;

	/**
	 * Viewport pairs: a coordinate c becomes c * s + t. For width 640, sx = tx = 319.5, so x = -1
	 * maps to column 0 and x = 1 maps to column 639.
	 */
	private double sx;
	private double tx;
	/**
	 * sy is negative, so y = 1 maps to row 0 at the top and y = -1 maps to row height-1.
	 */
	private double sy;
	private double ty;
	/**
	 * These map z from -1..1 onto 0..goZBuffer.scale(), the range that the depth values are
	 * compared in.
	 */
	private double sz;
	private double tz;

	private static final int VERTEX_NUM = 3;

	/**
	 * These are scratch vertex slots that the setters overwrite. line and triangle only read them,
	 * by index 0..2.
	 */
	goImageVertex[] v = new goImageVertex[VERTEX_NUM];

	int[] buf;
	int[] clearBuf;

	/**
	 * The triangle edges, reused on every call: eMaj runs from the top vertex to the bottom one,
	 * eTop from the middle to the bottom, and eBot from the top to the middle.
	 */
	private goEdgeT eMaj = new goEdgeT();
	private goEdgeT eTop = new goEdgeT();
	private goEdgeT eBot = new goEdgeT();

	/**
	 * A per-pixel depth gradient beyond this magnitude is treated as zero, so the depth stays flat
	 * across the triangle.
	 */
	private static final float DEPTH_SCALE = 65535.0f;

	//---------------------- triangle rasterization
	private goEdgeT eLeft = new goEdgeT();
	/**
	 * triangle points eLeft and eRight at one of eMaj, eTop or eBot for each half of the triangle.
	 */
	private goEdgeT eRight = new goEdgeT();

	// fixed point with 11 fraction bits
	private static final int FIXED_ONE	    = 0x0800;
	/**
	 * For example, 1.5 in this format is 1.5 * 2048 = 3072 (0x0C00).
	 */
	private static final int FIXED_HALF	    = 0x0400;
	private static final int FIXED_FRAC_MASK    = 0x07ff;
	private static final int FIXED_INT_MASK	    = 0xfffff800;

	private static final int	FIXED_EPSILON	    = 1;

	private static final float	FIXED_SCALE	    = 2048.0f;
	private static final int	FIXED_SHIFT	    = 11;

	private final int FloatToFixed(float fval)
	{
		// The cast truncates toward zero, so 0.75f becomes 1536 and -0.0001f becomes 0.
		return (int) (fval * FIXED_SCALE);
	}

	private final int IntToFixed(int ival)
	{
		return ival << FIXED_SHIFT;
	}

	private final int FixedToInt(int fval)
	{
		// The arithmetic shift floors, so a value of -1 in fixed point gives integer -1, not 0.
		return fval >> FIXED_SHIFT;
	}

	private final int FixedCeil(int fval)
	{
		// This rounds up to a whole number, for example 0x0801 becomes 0x1000. Values that are
		// already whole are unchanged.
		return (fval + FIXED_ONE - 1) & FIXED_INT_MASK;
	}

	private final int FixedFloor(int fval)
	{
		return fval & FIXED_INT_MASK;
	}

	private final float FixedToFloat(int fval)
	{
		return fval * (1.0f/FIXED_SCALE);
	}

	goImage(Go g, int w, int h)
	{
		go = g;
		for (int i = 0; i < VERTEX_NUM; i++)
		{
			v[i] = new goImageVertex();
		}
		width = w;
		height = h;

		// viewport scale and translate
		sx = (width - 1.0) / 2.0;
		tx = (width - 1.0) / 2.0;

		sy = -(height - 1.0) / 2.0;
		ty = (height - 1.0) / 2.0;

		// Like x and y, the depth ends at 0 for z = -1 and at goZBuffer.scale() for z = 1.
		sz = goZBuffer.scale() / 2.0;
		tz = goZBuffer.scale() / 2.0;

		buf = new int[width * height];

		clearBuf = new int[width * height];

		// clearColor reads go.background, so go must already have a background when this object is
		// constructed.
		clearColor();
		clear();
	}

	void clearColor() {
		// Each background component is expected in 0..1 so that its byte stays in its own channel.
		// For example, r = 1.0 gives 255 << 16, and alpha is always opaque.
		int pixel = 0xff000000 |
			(((int) (go.background.r * 255.0)) << 16) |
			(((int) (go.background.g * 255.0)) << 8) |
			((int) (go.background.b * 255.0));
		for (int i = 0; i < width * height; i++)
			clearBuf[i] = pixel;
	}

	void clear() {
		// This copies the background only. clearColor must run again after go.background changes.
		System.arraycopy(clearBuf, 0, buf, 0, width * height);
	}

	final void setX(int i, double x)
	{
		v[i].x = (float) ((x * sx) + tx);
	}

	final void setY(int i, double y)
	{
		v[i].y = (float) ((y * sy) + ty);
	}

	final void setZ(int i, double z)
	{
		v[i].z = (float) ((z * sz) + tz);
	}

	final void setR(int i, int r)
	{
		// Channels are expected in 0..255 and are kept in fixed point, so r = 255 is stored as 255
		// * 2048.
		v[i].r = IntToFixed(r);
	}

	final void setG(int i, int g)
	{
		v[i].g = IntToFixed(g);
	}

	final void setB(int i, int b)
	{
		v[i].b = IntToFixed(b);
	}

	/**
	 * A Bresenham walk of max(|dx|, |dy|) pixels from v1 that stops before v2, with depth and
	 * colour stepped linearly along the way. Ties in depth pass here, because the test is <=.
	 */
	void line(int ind1, int ind2)
	{
		goImageVertex v1 = v[ind1];
		goImageVertex v2 = v[ind2];

		int[] buf = go.image.buf;
		int[] zBuf = go.zBuffer.buf;

		int width = go.image.width;

		int x1 = (int) v1.x;
		int x2 = (int) v2.x;
		int y1 = (int) v1.y;
		int y2 = (int) v2.y;
		int r1 = v1.r;
		int r2 = v2.r;
		int g1 = v1.g;
		int g2 = v2.g;
		int b1 = v1.b;
		int b2 = v2.b;

		int dr = r2 - r1;
		int dg = g2 - g1;
		int db = b2 - b1;

		int dx = x2 - x1;
		int dy = y2 - y1;

		// Returning here also keeps the later divisions by dx or dy away from zero.
		if (dx == 0 && dy == 0)
			return;

		// buf_i tracks the pixel at (x1, y1) incrementally: ai moves one column and aj moves one
		// row, and both carry the sign of the direction.
		int buf_i = width * y1 + x1;
		int z1 = FloatToFixed(v1.z);
		int z2 = FloatToFixed(v2.z);
		int i = 1;
		int ai = 1;
		if (dx < 0) {
			ai = -1;
			i = -1;
			dx = -dx;
		}
		int j = 1;
		int aj = width;
		if (dy < 0) {
			aj = -width;
			j = -1;
			dy = -dy;
		}
		if (dx > dy) {
			/*
			 * xmajor
			 */
			int f = 2 * dy - dx;
			int e = f - dx;
			// Integer division drops the remainder, so the last pixel's depth and colour may fall
			// short of v2's values.
			int dz = (z2 - z1) / dx;
			dr /= dx;
			dg /= dx;
			db /= dx;
			for (int k = 0; k < dx; k++) {

				int z = FixedToInt(z1);

				if (z <= zBuf[buf_i]) {
					// draw the pixel
					buf[width * y1 + x1] =
					    0xff000000 |
						(FixedToInt(r1) << 16) |
						(FixedToInt(g1) << 8) |
						(FixedToInt(b1));

					zBuf[buf_i] = z;
				}

				x1 += i;
				buf_i += ai;
				z1 += dz;
				r1 += dr;
				g1 += dg;
				b1 += db;

				if (f < 0)
					f += 2 * dy;
				else {
					f += e;
					y1 += j;

					buf_i += aj;
				}
			}
		} else {
			/*
			 * ymajor
			 */
			int f = 2 * dx - dy;
			int e = f - dy;
			int dz = (z2 - z1) / dy;
			dr /= dy;
			dg /= dy;
			db /= dy;
			for (int k = 0; k < dy; k++) {
				int z = FixedToInt(z1);
				if (z <= zBuf[buf_i]) {
					// draw the pixel
					buf[width * y1 + x1] =
					    0xff000000 |
						(FixedToInt(r1) << 16) |
						(FixedToInt(g1) << 8) |
						(FixedToInt(b1));

					zBuf[buf_i] = z;
				}

				y1 += j;

				buf_i += aj;
				z1 += dz;
				r1 += dr;
				g1 += dg;
				b1 += db;

				if (f < 0)
					f += 2 * dx;
				else {
					f += e;
					x1 += i;

					buf_i += ai;
				}
			}
		}
	}

	// z-buffered, Gouraud-shaded triangle
	void triangle(int A, int B, int C) {

		// The vertices are sorted top to bottom, and the edge slopes and plane gradients for depth
		// and colour are set up. The upper half is filled between eMaj and eBot, then the lower
		// half between eMaj and eTop. Each scanline is filled left to right with a depth test.
		goImageVertex v1 = v[A], v2 = v[B], v3 = v[C];

		int[] buf = go.image.buf;
		int[] zBuf = go.zBuffer.buf;

		int width = go.image.width;
		int height = go.image.height;

		goImageVertex i;	/* top */
		goImageVertex m;	/* middle */
		goImageVertex b;	/* bottom */
		float area;

		// sort the vertices by y
		if (v1.y <= v2.y)
		{
			if (v2.y <= v3.y)
			{
				i = v1;
				m = v2;
				b = v3;
			}
			else if (v3.y <= v1.y)
			{
				i = v3;
				m = v1;
				b = v2;
			}
			else
			{
				i = v1;
				m = v3;
				b = v2;
			}
		}
		else if (v1.y <= v3.y)
		{
			// Here v2 lies above v1, and v1 is no lower than v3, so the order is v2, v1, v3.
			i = v2;
			m = v1;
			b = v3;
		}
		else if (v3.y <= v2.y)
		{
			i = v3;
			m = v2;
			b = v1;
		}
		else
		{
			i = v2;
			m = v3;
			b = v1;
		}

		// edge setup
		eMaj.v0 = i;
		eTop.v0 = m;
		eBot.v0 = i;

		eMaj.dx = b.x - i.x;
		eMaj.dy = b.y - i.y;

		eTop.dx = b.x - m.x;
		eTop.dy = b.y - m.y;

		eBot.dx = m.x - i.x;
		eBot.dy = m.y - i.y;

		// The cross product of the major edge and the top edge gives twice the signed area. Its
		// sign picks the side of the major edge, and its reciprocal scales the gradients. For
		// i(0,0), m(0,10), b(10,10) the area is 100, so eBot becomes the left edge.
		area = eMaj.dx * eBot.dy - eBot.dx * eMaj.dy;
		// zero area
		if (area > -0.05f && area < 0.05f)
			return;
		area = 1.0f / area;

		int fx0, fy0, fx1, fy1, fy2;
		int lines, c1, c2;

		// top coordinates
		fx0 = FloatToFixed(i.x + 0.5f);
		fy0 = FloatToFixed(i.y - 0.5f);

		// middle coordinates
		fx1 = FloatToFixed(m.x + 0.5f);
		fy1 = FloatToFixed(m.y - 0.5f);

		// bottom coordinates
		fy2 = FloatToFixed(b.y - 0.5f);

		// fsy is the first whole scanline at or below the shifted top. For example, i.y = 2.3
		// gives fsy = 2 and b.y = 5.7 gives ceil(5.2) = 6, so eMaj.lines = 4. If lines is not
		// positive, nothing is drawn.
		eMaj.fsy = FixedCeil(fy0);
		eMaj.lines = FixedToInt(FixedCeil(fy2) - eMaj.fsy);
		if (eMaj.lines > 0)
		{
			// fdxdy is the x step per scanline. adjy is the fixed-point distance down to fsy, so
			// fsx is the edge's x at that first scanline.
			eMaj.fdxdy = FloatToFixed(eMaj.dx / eMaj.dy);
			eMaj.adjy = eMaj.fsy - fy0;
			eMaj.fx0 = fx0;
			eMaj.fsx = eMaj.fx0 + (int) (eMaj.adjy * (eMaj.dx / eMaj.dy));

			eTop.fsy = FixedCeil(fy1);
			eTop.lines = FixedToInt(FixedCeil(fy2) - eTop.fsy);
			if (eTop.lines > 0)
			{
				eTop.fdxdy = FloatToFixed(eTop.dx / eTop.dy);
				eTop.adjy = eTop.fsy - fy1;
				eTop.fx0 = fx1;
				eTop.fsx = eTop.fx0 + (int) (eTop.adjy * (eTop.dx / eTop.dy));
			}

			eBot.fsy = FixedCeil(fy0);
			eBot.lines = FixedToInt(FixedCeil(fy1) - eBot.fsy);
			if (eBot.lines > 0)
			{
				eBot.fdxdy = FloatToFixed(eBot.dx / eBot.dy);
				eBot.adjy = eBot.fsy - fy0;
				eBot.fx0 = fx0;
				eBot.fsx = eBot.fx0 + (int) (eBot.adjy * (eBot.dx / eBot.dy));
			}

			boolean eMajRight = area < 0;

			/*
			 * Setup color, Z gradients
			 */
			float dz0 = b.z - i.z;
			float dz1 = m.z - i.z;
			// Solving the plane through the three vertices gives the change per pixel in x (and,
			// below, in y) for each quantity. The same pattern repeats for r, g and b.
			float dzdx = area * (dz0 * eBot.dy - eMaj.dy * dz1);
			float dzdy;
			if ((dzdx > DEPTH_SCALE) || (dzdx < -DEPTH_SCALE)) {
				dzdx = 0;
				dzdy = 0;
			} else {
				dzdy = area * (eMaj.dx * dz1 - dz0 * eBot.dx);
			}
			int fdzdx = FloatToFixed(dzdx);

			// Colour deltas are converted to whole channel units, so each gradient is in channel
			// units per pixel before being turned back into fixed point.
			float dr0 = FixedToFloat(b.r - i.r);
			float dr1 = FixedToFloat(m.r - i.r);
			float drdx = area * (dr0 * eBot.dy - eMaj.dy * dr1);
			int fdrdx = FloatToFixed(drdx);
			float drdy = area * (eMaj.dx * dr1 - dr0 * eBot.dx);

			float dg0 = FixedToFloat(b.g - i.g);
			float dg1 = FixedToFloat(m.g - i.g);
			float dgdx = area * (dg0 * eBot.dy - eMaj.dy * dg1);
			int fdgdx = FloatToFixed(dgdx);
			float dgdy = area * (eMaj.dx * dg1 - dg0 * eBot.dx);

			float db0 = FixedToFloat(b.b - i.b);
			float db1 = FixedToFloat(m.b - i.b);
			float dbdx = area * (db0 * eBot.dy - eMaj.dy * db1);
			int fdbdx = FloatToFixed(dbdx);
			float dbdy = area * (eMaj.dx * db1 - db0 * eBot.dx);

			int fxLeft = 0;
			int fxRight = 0;
			int fdxLeft = 0;
			int fdxRight = 0;
			int error = 0;
			int dError = 0;
			int y = 0;
			int idx = 0;
			int didx = 0;
			int zEdge = 0;
			int dzEdge = 0;
			int rEdge = 0;
			int drEdge = 0;
			int gEdge = 0;
			int dgEdge = 0;
			int bEdge = 0;
			int dbEdge = 0;

			// Pass 0 fills the upper half and pass 1 the lower half. In pass 1, whichever of c1 or
			// c2 belongs to eMaj is 0, so the major edge keeps its position and values from pass
			// 0.
			for (int cur = 0; cur <= 1; cur++) {
				if (cur == 0) {
					if (eMajRight) {
						eLeft = eMaj;
						eRight = eBot;
						lines = eRight.lines;
						c1 = 1;
						c2 = 1;
					} else {
						eLeft = eBot;
						eRight = eMaj;
						lines = eLeft.lines;
						c1 = 1;
						c2 = 1;
					}
				} else {
					if (eMajRight) {
						eLeft = eMaj;
						eRight = eTop;
						lines = eRight.lines;
						c1 = 0;
						c2 = 1;
					} else {
						eLeft = eTop;
						eRight = eMaj;
						lines = eLeft.lines;
						c1 = 1;
						c2 = 0;
					}

					// The lower half covers no scanlines, so the triangle is finished.
					if (lines == 0)
						return;
				}

				//-------------------------------- setup left interpolant edge
				if (c1 != 0 && eLeft.lines > 0) {
					int fsx = eLeft.fsx;
					int fsxCeil = FixedCeil(fsx);
					// The error term starts between -FIXED_ONE and -1 and decides on each scanline
					// whether the left edge steps dxOuter columns or one more.
					error = fsxCeil - fsx - FIXED_ONE;
					fxLeft = fsx - 1;
					fdxLeft = eLeft.fdxdy;
					// For a slope of 1.5 (3072): fdxOuter is 2048, so dxOuter is 1 and dError is
					// 1024. The steps then alternate between 1 and 2. A slope of exactly 2 gives
					// dError 0, so the edge always takes the inner step of 2.
					int fdxOuter = FixedFloor(fdxLeft - 1);
					dError = fdxOuter - fdxLeft + FIXED_ONE;
					int dxOuter = FixedToInt(fdxOuter);
					float dxOuterF = dxOuter;
					y = FixedToInt(eLeft.fsy);
					float adjx = fsxCeil - eLeft.fx0;
					float adjy = eLeft.adjy;
					goImageVertex v0 = eLeft.v0;

					// Each start value is the vertex value plus the gradients times the
					// fixed-point offsets in x and y to the first pixel. FIXED_HALF makes the
					// later truncation round.
					zEdge = (int) (v0.z * FIXED_SCALE + dzdx * adjx + dzdy * adjy) + FIXED_HALF;
					dzEdge = FloatToFixed(dzdy + dxOuterF * dzdx);

					// idx is the buffer index of the left pixel on row y. didx moves down one row
					// and across dxOuter columns.
					idx = width * y + FixedToInt(fxLeft);
					didx = width + dxOuter;

					rEdge = (int) (v0.r + drdx * adjx + drdy * adjy) + FIXED_HALF;
					drEdge = FloatToFixed(drdy + dxOuterF * drdx);
					gEdge = (int) (v0.g + dgdx * adjx + dgdy * adjy) + FIXED_HALF;
					dgEdge = FloatToFixed(dgdy + dxOuterF * dgdx);
					bEdge = (int) (v0.b + dbdx * adjx + dbdy * adjy) + FIXED_HALF;
					dbEdge = FloatToFixed(dbdy + dxOuterF * dbdx);
				}

				//-------------------------------- setup right edge
				if (c2 != 0 && eRight.lines > 0) {
					// The right edge only needs its x position, because the spans are shaded from
					// the left edge.
					fxRight = eRight.fsx - 1;
					fdxRight = eRight.fdxdy;
				}

				if (lines != 0) {
					// steps used when the left edge advances one pixel further
					int didxInner = didx + 1;
					int dzInner = dzEdge + fdzdx;
					int drInner = drEdge + fdrdx;
					int dgInner = dgEdge + fdgdx;
					int dbInner = dbEdge + fdbdx;

					while (lines > 0) {
						int fz = zEdge;
						int fr = rEdge;
						int fg = gEdge;
						int fb = bEdge;
						int left = FixedToInt(fxLeft);
						int right = FixedToInt(fxRight);

						// keep the colors from going negative
						if (fr < 0)
							fr = 0;

						if (fg < 0)
							fg = 0;

						if (fb < 0)
							fb = 0;

						// draw a scan-line
						int span = right - left;
						// The span covers columns left to right-1, and an empty or reversed span
						// draws nothing.
						for (int k = 0; k < span; k++) {
							int z = FixedToInt(fz);
							// Unlike line, ties fail here, and any negative depth is rejected.
							if (z < zBuf[idx + k] && z >= 0) {
								// draw the pixel
								buf[k + idx] =
										0xFF000000
												| (FixedToInt(fr) << 16)
												| (FixedToInt(fg) << 8)
												| (FixedToInt(fb));
								zBuf[k + idx] = z;
							}
							fr += fdrdx;
							fg += fdgdx;
							fb += fdbdx;
							fz += fdzdx;
						}

						y++;
						lines--;

						// increment the x
						fxLeft += fdxLeft;
						fxRight += fdxRight;

						// advance the buffer index and the edge values by the left edge error term
						error += dError;
						// A non-negative error takes the outer step of dxOuter columns, and a
						// negative error takes the inner step of dxOuter + 1, with the edge values
						// moving the same way.
						if (error >= 0) {
							error -= FIXED_ONE;
							idx += didx;
							zEdge += dzEdge;
							rEdge += drEdge;
							gEdge += dgEdge;
							bEdge += dbEdge;
						} else {
							idx += didxInner;
							zEdge += dzInner;
							rEdge += drInner;
							gEdge += dgInner;
							bEdge += dbInner;
						}
					}
				}
			}
			return;
		}
	}
}
