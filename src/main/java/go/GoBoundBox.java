/*
 * Holds the lowest and highest x, y and z seen by rendering; Go clears it on construction and
 * through clear(BOUND_BOX), leaving it empty until new limits are written.
 */
package go;

/**************************************************************************
 * bounding box coordinate limits.
 * <p>
 *
 **************************************************************************/
public class GoBoundBox {

	public double xMin, yMin, zMin, xMax, yMax, zMax;

	public final double xMin() { return xMin; }
	public final double yMin() { return yMin; }
	public final double zMin() { return zMin; }
	public final double xMax() { return xMax; }
	public final double yMax() { return yMax; }
	public final double zMax() { return zMax; }

	public GoBoundBox() { clear(); }

/**************************************************************************
 * reset bound box limits.
 * <p>
 **************************************************************************/

	public void clear() {

		// Limits start inverted, so an empty box has each minimum above its maximum, and the first
		// finite coordinate compared against them replaces both.
		xMin = Double.MAX_VALUE;
		yMin = Double.MAX_VALUE;
		zMin = Double.MAX_VALUE;
		xMax = -Double.MAX_VALUE;
		yMax = -Double.MAX_VALUE;
		zMax = -Double.MAX_VALUE;
	}

}
