package go;

// shaded vertex
class goImageVertex {
	/**
	 * Screen-space position after the viewport mapping, with z in depth-buffer units.
	 */
	float x, y, z;
	/**
	 * Colors in fixed point with 11 fraction bits, as stored by goImage's setters.
	 */
	int r, g, b;
}
