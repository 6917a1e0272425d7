package go;

/**************************************************************************
 * light type and position.
 * <p>
 * {@code type} is {@code Go.DIRECTIONAL} (x, y, z is a direction) or
 * {@code Go.POSITIONAL} (x, y, z is a point). Fill it in and pass it to
 * {@code Go.light(int, GoLight)}; {@code Go.getLight(int, GoLight)} fills it
 * with the light in camera coordinates.
 * <p>
 *
 **************************************************************************/
public class GoLight {

	/**
	 * This is Go.DIRECTIONAL or Go.POSITIONAL.
	 */
	public int type;
	/**
	 * These are a direction or a point, depending on type.
	 */
	public double x, y, z;

	/**
	 * All fields start at zero.
	 */
	public GoLight() { }

}
