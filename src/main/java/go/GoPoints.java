/*
 * Draws each point of a vertex list as a small filled octagon of a set radius, using one reused
 * ten-vertex triangle fan. render saves the matrix state, reads the current modelview and then
 * loads the identity. setCoordinate, and setNormal when normals are present, therefore move each
 * point into camera space by hand, and the octagon lies in the camera's x-y plane. For each point
 * the fan is refilled with the position and, as the vertex flags ask, the color and normal, then
 * drawn before the next point overwrites it.
 */
package go;

/**
 *  Points vertex (point primitive).<br>
 *  A collection of points.
 */
public class GoPoints
  extends GoVertex
{
  double radius;
  /**
   * Offset for the four diagonal corners: radius times sin 45°, about 0.7071 times radius, so
   * radius 2 gives about 1.414; the constructors and radius(double) recompute it whenever radius
   * is set.
   */
  double radiusSin45;
  GoTriangleFan point;
  
  public
  GoPoints(int n, double radius)
  {
    super(n, 0);
    this.radius = radius;
    this.radiusSin45 = radius*Math.sin(Math.PI/4.0);
    point = new GoTriangleFan(10);
  }
  public
  GoPoints(int n, int flags, double radius)
  {
    super(n, flags);
    this.radius = radius;
    this.radiusSin45 = radius*Math.sin(Math.PI/4.0);
    point = new GoTriangleFan(10, flags);
  }

  /**
   *  Sets the radius of points.
   */
  public void
  radius(double radius)
  {
    this.radius = radius;
    radiusSin45 = radius*Math.sin(Math.PI/4.0);
  }
  
  GoMatrix modelview = new GoMatrix();
  /**
   * Taken once from modelview, so setCoordinate and setNormal see the matrix only through this
   * array; indexing is column-major, with the translation in m[12], m[13] and m[14].
   */
  double[] m = modelview.m;
  
  final void
  setCoordinate(int i)
  {
    double x = x(i);
    double y = y(i);
    double z = z(i);
    // Example: with a matrix that only translates by (5,0,0), a point at (1,2,3) gives xx=6, yy=2,
    // zz=3.
    double xx = m[0]*x+m[4]*y+m[8]*z+m[12];
    double yy = m[1]*x+m[5]*y+m[9]*z+m[13];
    double zz = m[2]*x+m[6]*y+m[10]*z+m[14];
    // fan center, then an octagon around it (closed by repeating the first rim vertex)
    point.xyz(0, xx, yy, zz);
    point.xyz(1, xx, yy+radius, zz);
    point.xyz(2, xx+radiusSin45, yy+radiusSin45, zz);
    point.xyz(3, xx+radius, yy, zz);
    point.xyz(4, xx+radiusSin45, yy-radiusSin45, zz);
    point.xyz(5, xx, yy-radius, zz);
    point.xyz(6, xx-radiusSin45, yy-radiusSin45, zz);
    point.xyz(7, xx-radius, yy, zz);
    point.xyz(8, xx-radiusSin45, yy+radiusSin45, zz);
    point.xyz(9, xx, yy+radius, zz);
  }
  
  final void
  setColor(int i)
  {
    double r = r(i);
    double g = g(i);
    double b = b(i);
    point.rgb(0, r, g, b);
    point.rgb(1, r, g, b);
    point.rgb(2, r, g, b);
    point.rgb(3, r, g, b);
    point.rgb(4, r, g, b);
    point.rgb(5, r, g, b);
    point.rgb(6, r, g, b);
    point.rgb(7, r, g, b);
    point.rgb(8, r, g, b);
    point.rgb(9, r, g, b);
  }
  
  final void
  setNormal(int i)
  {
    // The point's own normal, carried into camera coordinates by the modelview's rotation part
    // (no translation), since the fan is drawn with an identity modelview.
    double x = i(i);
    double y = j(i);
    double z = k(i);
    double xx = m[0]*x+m[4]*y+m[8]*z;
    double yy = m[1]*x+m[5]*y+m[9]*z;
    double zz = m[2]*x+m[6]*y+m[10]*z;
    point.ijk(0, xx, yy, zz);
    point.ijk(1, xx, yy, zz);
    point.ijk(2, xx, yy, zz);
    point.ijk(3, xx, yy, zz);
    point.ijk(4, xx, yy, zz);
    point.ijk(5, xx, yy, zz);
    point.ijk(6, xx, yy, zz);
    point.ijk(7, xx, yy, zz);
    point.ijk(8, xx, yy, zz);
    point.ijk(9, xx, yy, zz);
  }
  
  void
  render(Go go, int first, int last)
  {
    go.push(Go.MATRIX_MODE | Go.MODELVIEW);
    go.matrixMode(Go.MODELVIEW);
    // points are transformed here, so the fan is drawn with an identity modelview
    go.getModelview(modelview);
    go.identity();
    // Flag combinations not listed here match no case and draw nothing; AUTO_NORMAL shares the
    // plain path because no normal is copied into the fan.
    switch (vertexFlags) {
    case 0:
    case Go.AUTO_NORMAL:
      for (int i=first; i<=last; i++) {
        setCoordinate(i);
        point.render(go, 0, 9);
      }
      break;
    case Go.NORMAL:
      for (int i=first; i<=last; i++) {
        setCoordinate(i);
        setNormal(i);
        point.render(go, 0, 9);
      }
      break;
    case Go.COLOR:
    case Go.COLOR | Go.AUTO_NORMAL:
      for (int i=first; i<=last; i++) {
        setCoordinate(i);
        setColor(i);
        point.render(go, 0, 9);
      }
      break;
    case Go.COLOR | Go.NORMAL:
      for (int i=first; i<=last; i++) {
        setCoordinate(i); 
        setColor(i);
        setNormal(i);
        point.render(go, 0, 9);
      }
      break;
    }
    // Restores the caller's modelview, undoing the identity() loaded above.
    go.pop(Go.MATRIX_MODE | Go.MODELVIEW);
  }
}
