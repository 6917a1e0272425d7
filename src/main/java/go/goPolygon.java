package go;

/**
 * Polygon class
 *
 */
class goPolygon {
	
	int cordNum;
	
	/**
	 * Fixed size: at most four points, three values each.
	 */
	double[][] cord = new double[4][3]; // up to 4 coordinates
	double[][] color = new double[4][3]; // one color per coordinate
	
}
