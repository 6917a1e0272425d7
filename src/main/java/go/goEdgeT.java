/*
 * Plain field holder: one image vertex plus float and int edge values.
 */
package go;

class goEdgeT {

    goImageVertex v0 = new goImageVertex();
    float dx;
    float dy;
    int fdxdy;
    int fsx;
    int fsy;
    float adjy;
    int lines;
    int fx0;

}
