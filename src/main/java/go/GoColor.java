package go;

/**************************************************************************
 * red, green and blue color components, each from 0 to 1.
 * <p>
 *
 **************************************************************************/
public class GoColor {

	/**
	 * Values are stored exactly as given.
	 */
	public double r, g, b;

	// black
	public GoColor() { }

	/**
	 * Nothing here limits the values to 0..1.
	 */
	public GoColor(double r, double g, double b) {
		this.r = r;
		this.g = g;
		this.b = b;
	}

}
