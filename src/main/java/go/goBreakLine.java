/*
 * Plain field holder with a parameter t, coordinates, color and a position value.
 */
package go;

class goBreakLine {

    double t;
    double x;
    double y;
    double z;
    double r;
    double g;
    double b;
    double position;

}
