/*
 * Keeps one 4x4 transform as 16 doubles in column-major order (index 4*column+row) and composes it
 * with translation, scale, axis-angle rotation, camera, orthographic, perspective and picking
 * matrices. Each builder fills the scratch matrix r and calls multiply, which post-multiplies (m =
 * m * r) through mult. As a result, the factor multiplied in last acts on a vertex first. load,
 * identity, multiply and inverse set go.matrixDirty on the shared Go object after changing m. The
 * scratch arrays r, forward, side, up, tmp and wtmp are reused by every call, so their contents
 * matter only within one call.
 */
package go;

/**
 * Matrix interface for Go
 *
 */
class goMat {

    /**
     * Shared Go instance: this class raises its matrixDirty flag, and select reads its width and
     * height.
     */
    Go go;

    /* matrices are stored in column-major order */

    static final int SIZE = (4 * 4);
    /**
     * The current transform; with index 4*column+row, m[12], m[13] and m[14] hold the translation.
     */
    double[] m = new double[SIZE];
    /**
     * Scratch factor that each builder overwrites in all 16 entries before calling multiply, so
     * nothing in it carries over between calls.
     */
    private GoMatrix r = new GoMatrix();
    /**
     * Scratch 3-vectors for the camera basis built by lookAt.
     */
    private double[] forward = new double[3];
    private double[] side = new double[3];
    private double[] up = new double[3];
    /**
     * Holds the product in mult until all 16 entries are computed, so the output array may be m
     * itself.
     */
    private double[] tmp = new double[4 * 4];

    /**
     * Four augmented rows of 8 entries each (4 source values, then 4 identity values) for
     * invert_matrix; every entry is refilled on each call.
     */
    private double[][] wtmp = new double[4][8];

    goMat(Go go) {
        this.go = go;
    }

    /**
     * Overwrites every entry of m with gomat's values and marks the matrix dirty; the previous
     * transform is discarded, not composed.
     */
    void load(GoMatrix gomat) {
        double[] matrix = gomat.m;
        m[0] = matrix[0];
        m[(4 * 1) + 0] = matrix[(4 * 1) + 0];
        m[(4 * 2) + 0] = matrix[(4 * 2) + 0];
        m[(4 * 3) + 0] = matrix[(4 * 3) + 0];
        m[1] = matrix[1];
        m[(4 * 1) + 1] = matrix[(4 * 1) + 1];
        m[(4 * 2) + 1] = matrix[(4 * 2) + 1];
        m[(4 * 3) + 1] = matrix[(4 * 3) + 1];
        m[2] = matrix[2];
        m[(4 * 1) + 2] = matrix[(4 * 1) + 2];
        m[(4 * 2) + 2] = matrix[(4 * 2) + 2];
        m[(4 * 3) + 2] = matrix[(4 * 3) + 2];
        m[3] = matrix[3];
        m[(4 * 1) + 3] = matrix[(4 * 1) + 3];
        m[(4 * 2) + 3] = matrix[(4 * 2) + 3];
        m[(4 * 3) + 3] = matrix[(4 * 3) + 3];

        go.matrixDirty = true;
    }

    /**
     * m becomes m * gomat, so gomat's transform acts on a vertex before whatever m already held.
     */
    void multiply(GoMatrix gomat) {
        double[] matrix = gomat.m;
        mult(matrix, m);

        go.matrixDirty = true;
    }

    /**
     * Builders multiply into m rather than replace it, so a fresh transform starts from this
     * reset.
     */
    void identity() {
        double[] matrix = m;
        matrix[0] = 1f;
        matrix[(4 * 1) + 0] = 0.0f;
        matrix[(4 * 2) + 0] = 0.0f;
        matrix[(4 * 3) + 0] = 0.0f;
        matrix[1] = 0.0f;
        matrix[(4 * 1) + 1] = 1.0f;
        matrix[(4 * 2) + 1] = 0.0f;
        matrix[(4 * 3) + 1] = 0.0f;
        matrix[2] = 0.0f;
        matrix[(4 * 1) + 2] = 0.0f;
        matrix[(4 * 2) + 2] = 1.0f;
        matrix[(4 * 3) + 2] = 0.0f;
        matrix[3] = 0.0f;
        matrix[(4 * 1) + 3] = 0.0f;
        matrix[(4 * 2) + 3] = 0.0f;
        matrix[(4 * 3) + 3] = 1.0f;

        go.matrixDirty = true;
    }

    /**
     * Translation factor with x, y, z in column 3 (indices 12 to 14). Starting from identity,
     * translate(2, 0, 0) sends point (1, 0, 0, 1) to (3, 0, 0, 1).
     */
    void translate(double x, double y, double z) {
        double[] matrix = r.m;

        matrix[0] = 1f;
        matrix[(4 * 1) + 0] = 0.0f;
        matrix[(4 * 2) + 0] = 0.0f;
        matrix[(4 * 3) + 0] = x;
        matrix[1] = 0.0f;
        matrix[(4 * 1) + 1] = 1.0f;
        matrix[(4 * 2) + 1] = 0.0f;
        matrix[(4 * 3) + 1] = y;
        matrix[2] = 0.0f;
        matrix[(4 * 1) + 2] = 0.0f;
        matrix[(4 * 2) + 2] = 1.0f;
        matrix[(4 * 3) + 2] = z;
        matrix[3] = 0.0f;
        matrix[(4 * 1) + 3] = 0.0f;
        matrix[(4 * 2) + 3] = 0.0f;
        matrix[(4 * 3) + 3] = 1.0f;

        multiply(r);
    }

    /**
     * Diagonal factor (x, y, z, 1); a negative value mirrors that axis.
     */
    void scale(double x, double y, double z) {
        double[] matrix = r.m;

        matrix[0] = x;
        matrix[(4 * 1) + 0] = 0.0f;
        matrix[(4 * 2) + 0] = 0.0f;
        matrix[(4 * 3) + 0] = 0.0f;
        matrix[1] = 0.0f;
        matrix[(4 * 1) + 1] = y;
        matrix[(4 * 2) + 1] = 0.0f;
        matrix[(4 * 3) + 1] = 0.0f;
        matrix[2] = 0.0f;
        matrix[(4 * 1) + 2] = 0.0f;
        matrix[(4 * 2) + 2] = z;
        matrix[(4 * 3) + 2] = 0.0f;
        matrix[3] = 0.0f;
        matrix[(4 * 1) + 3] = 0.0f;
        matrix[(4 * 2) + 3] = 0.0f;
        matrix[(4 * 3) + 3] = 1.0f;

        multiply(r);
    }

    // rotation by angle (degrees) around the axis (x, y, z)
    void rotate(double angle, double x, double y, double z) {
        // Axis-angle rotation in Rodrigues form; a positive angle turns counterclockwise when
        // looking from the axis tip toward the origin.
        double[] matrix = r.m;

        double theta;
        double cost;
        double sint;
        double vx;
        double vy;
        double vz;

        // Degrees to radians: 90 gives π/2.
        theta = (Math.PI * angle) / 180.0;

        // Only the axis direction matters, so (0, 0, 2) behaves like (0, 0, 1).
        double a = Math.sqrt((x * x) + (y * y) + (z * z));
        vx = x / a;
        vy = y / a;
        vz = z / a;

        cost = Math.cos(theta);
        sint = Math.sin(theta);

        // matrix[4 * column + row]
        matrix[4 * 0 + 0] = ((vx * vx) * (1.0 - cost)) + cost;
        // Example: rotate(90, 0, 0, 1) gives cost 0 and sint 1, so column 0 becomes (0, 1, 0) and
        // column 1 becomes (-1, 0, 0); x maps to y and y to -x.
        matrix[4 * 0 + 1] = ((vy * vx) * (1.0 - cost)) + (vz * sint);
        matrix[4 * 0 + 2] = ((vx * vz) * (1.0 - cost)) - (vy * sint);

        matrix[4 * 1 + 0] = ((vx * vy) * (1.0 - cost)) - (vz * sint);
        matrix[4 * 1 + 1] = ((vy * vy) * (1.0 - cost)) + cost;
        matrix[4 * 1 + 2] = ((vy * vz) * (1.0 - cost)) + (vx * sint);

        matrix[4 * 2 + 0] = ((vx * vz) * (1.0 - cost)) + (vy * sint);
        matrix[4 * 2 + 1] = ((vy * vz) * (1.0 - cost)) - (vx * sint);
        matrix[4 * 2 + 2] = ((vz * vz) * (1.0 - cost)) + cost;

        // The last row and column match the identity, so w passes through unchanged.
        matrix[4 * 0 + 3] = 0.0f;
        matrix[4 * 1 + 3] = 0.0f;
        matrix[4 * 2 + 3] = 0.0f;

        matrix[4 * 3 + 0] = 0.0f;
        matrix[4 * 3 + 1] = 0.0f;
        matrix[4 * 3 + 2] = 0.0f;

        matrix[4 * 3 + 3] = 1.0f;

        multiply(r);
    }

    /**
     * invert_matrix copies m into wtmp before writing anything, so m can be both source and
     * destination.
     */
    void inverse() {
        // Calculate the inverse of a 4x4 Matrix
        matrixInverse(m);
        go.matrixDirty = true;
    }

    /**
     * Camera transform: the rotation turns the view direction to -z and up to +y, and the
     * translation moves the eye to the origin.
     */
    void lookAt(double eyex, double eyey, double eyez, double centerx, double centery, double centerz, double upx,
            double upy, double upz) {
        double[] matrix = r.m;

        forward[0] = centerx - eyex;
        forward[1] = centery - eyey;
        forward[2] = centerz - eyez;

        // forward and side must be unit length for the recomputed up to come out unit length too.
        normalize(forward);

        // Side = forward x up
        up[0] = upx;
        up[1] = upy;
        up[2] = upz;
        normalize(up);
        // side is perpendicular to both the view direction and the given up; its direction follows
        // the right-hand rule.
        cross(forward, up, side);
        normalize(side);

        // Recompute up as: up = side x forward
        cross(side, forward, up);

        // Rows 0, 1 and 2 of the rotation are side, up and -forward, spread across indices 0/4/8,
        // 1/5/9 and 2/6/10. Example: eye (0, 0, 5), center at the origin and up (0, 1, 0) give
        // forward (0, 0, -1), side (1, 0, 0) and up (0, 1, 0). The rotation is then the identity,
        // and only the translation remains.
        matrix[0] = side[0];
        matrix[(4 * 1) + 0] = side[1];
        matrix[(4 * 2) + 0] = side[2];
        matrix[(4 * 3) + 0] = 0.0f;
        matrix[1] = up[0];
        matrix[(4 * 1) + 1] = up[1];
        matrix[(4 * 2) + 1] = up[2];
        matrix[(4 * 3) + 1] = 0.0f;
        matrix[2] = -forward[0];
        matrix[(4 * 1) + 2] = -forward[1];
        matrix[(4 * 2) + 2] = -forward[2];
        matrix[(4 * 3) + 2] = 0.0f;
        matrix[3] = 0.0f;
        matrix[(4 * 1) + 3] = 0.0f;
        matrix[(4 * 2) + 3] = 0.0f;
        matrix[(4 * 3) + 3] = 1.0f;

        multiply(r);

        // Multiplied in after the rotation, so it acts on a vertex first; in the example above the
        // eye point (0, 0, 5) becomes the origin before rotating.
        translate(-eyex, -eyey, -eyez);
    }

    /**
     * Maps left..right and bottom..top linearly to -1..1, and z = -near to -1 and z = -far to 1.
     * Example ortho(0, 800, 0, 600, -1, 1): matrix[0] = 0.0025 and matrix[12] = -1, so x = 0 maps
     * to -1 and x = 800 to 1.
     */
    void ortho(double left, double right, double bottom, double top, double near, double far) {
        double[] matrix = r.m;

        // Requires right != left, top != bottom and far != near; otherwise these divisions yield
        // infinite or NaN entries.
        matrix[0] = 2.0f / (right - left);

        matrix[1] = 0.0f;
        matrix[2] = 0.0f;
        matrix[3] = 0.0f;
        matrix[4] = 0.0f;
        matrix[5] = 2.0f / (top - bottom);
        matrix[6] = 0.0f;
        matrix[7] = 0.0f;
        matrix[8] = 0.0f;
        matrix[9] = 0.0f;
        matrix[10] = -2.0f / (far - near);
        matrix[11] = 0.0f;
        matrix[12] = -(right + left) / (right - left);
        matrix[13] = -(top + bottom) / (top - bottom);
        matrix[14] = -(far + near) / (far - near);
        matrix[15] = 1.0f;

        multiply(r);
    }

    /**
     * Perspective frustum with planes at z = -nearv and z = -farv. Example nearv 1, farv 3:
     * matrix[10] = -2 and matrix[14] = -3, so z = -1 gives z' = -1, w' = 1, i.e. -1. z = -3 gives
     * 3 / 3 = 1.
     */
    void frustum(double left, double right, double bottom, double top, double nearv, double farv) {
        double[] matrix = r.m;

        matrix[0] = (2f * nearv) / (right - left);
        matrix[(4 * 1) + 0] = 0.0f;
        matrix[(4 * 2) + 0] = (right + left) / (right - left);
        matrix[(4 * 3) + 0] = 0.0f;
        matrix[1] = 0.0f;
        matrix[(4 * 1) + 1] = (2.0f * nearv) / (top - bottom);
        matrix[(4 * 2) + 1] = (top + bottom) / (top - bottom);
        matrix[(4 * 3) + 1] = 0.0f;
        matrix[2] = 0.0f;
        matrix[(4 * 1) + 2] = 0.0f;
        matrix[(4 * 2) + 2] = -(farv + nearv) / (farv - nearv);
        matrix[(4 * 3) + 2] = -(2.0f * farv * nearv) / (farv - nearv);
        matrix[3] = 0.0f;
        matrix[(4 * 1) + 3] = 0.0f;
        // Index 11 (row 3, column 2) makes w' = -z, which supplies the divide by distance.
        matrix[(4 * 2) + 3] = -1.0f;
        matrix[(4 * 3) + 3] = 0.0f;

        multiply(r);
    }

    /**
     * Symmetric frustum from a vertical field of view in degrees; fovY * π / 360 is half the angle
     * in radians. Example fovY 90, aspect 1.5, zNear 1: fH = tan(π/4) = 1 and fW = 1.5, giving
     * frustum(-1.5, 1.5, -1, 1, 1, zFar).
     */
    void perspective(double fovY, double aspect, double zNear, double zFar) {
        double fH = Math.tan(fovY * Math.PI / 360d) * zNear;
        double fW = fH * aspect;
        frustum(-fW, fW, -fH, fH, zNear, zFar);
    }

    /**
     * Picking factor: scales and shifts x and y so that a w by h window region centred on (x, y)
     * fills -1..1; z is unchanged. Because later factors act first, it must be multiplied into m
     * before the projection to act on projected coordinates.
     */
    void select(double x, double y, double w, double h) {
        double[] matrix = r.m;

        double sx;
        double sy;
        double tx;
        double ty;
        double viewwidth;
        double viewheight;

        viewwidth = go.width;
        viewheight = go.height;

        // Example: width 800, x 600, w 10 give sx = 80 and tx = (800 - 1200) / 10 = -40. x = 600
        // sits at 0.5 in -1..1, and 80 * 0.5 - 40 = 0, so the pick point lands at the centre. w
        // and h must be nonzero.
        sx = viewwidth / w;
        sy = viewheight / h;

        tx = (viewwidth - (2d * (x))) / w;
        ty = (viewheight - (2d * (y))) / h;

        // matrix[4 * column + row]
        matrix[4 * 0 + 0] = sx;
        matrix[4 * 1 + 0] = 0.0f;
        matrix[4 * 2 + 0] = 0.0f;
        matrix[4 * 3 + 0] = tx;

        matrix[4 * 0 + 1] = 0.0f;
        matrix[4 * 1 + 1] = sy;
        matrix[4 * 2 + 1] = 0.0f;
        matrix[4 * 3 + 1] = ty;

        matrix[4 * 0 + 2] = 0.0f;
        matrix[4 * 1 + 2] = 0.0f;
        matrix[4 * 2 + 2] = 1.0f;
        matrix[4 * 3 + 2] = 0.0f;

        matrix[4 * 0 + 3] = 0.0f;
        matrix[4 * 1 + 3] = 0.0f;
        matrix[4 * 2 + 3] = 0.0f;
        matrix[4 * 3 + 3] = 1.0f;

        multiply(r);
    }

    /**
     * Copies m out to gomat without changing m, so the dirty flag is not touched.
     */
    void getMatrix(GoMatrix gomat) {
        double[] matrix = gomat.m;

        matrix[0] = m[0];
        matrix[(4 * 1) + 0] = m[(4 * 1) + 0];
        matrix[(4 * 2) + 0] = m[(4 * 2) + 0];
        matrix[(4 * 3) + 0] = m[(4 * 3) + 0];
        matrix[1] = m[1];
        matrix[(4 * 1) + 1] = m[(4 * 1) + 1];
        matrix[(4 * 2) + 1] = m[(4 * 2) + 1];
        matrix[(4 * 3) + 1] = m[(4 * 3) + 1];
        matrix[2] = m[2];
        matrix[(4 * 1) + 2] = m[(4 * 1) + 2];
        matrix[(4 * 2) + 2] = m[(4 * 2) + 2];
        matrix[(4 * 3) + 2] = m[(4 * 3) + 2];
        matrix[3] = m[3];
        matrix[(4 * 1) + 3] = m[(4 * 1) + 3];
        matrix[(4 * 2) + 3] = m[(4 * 2) + 3];
        matrix[(4 * 3) + 3] = m[(4 * 3) + 3];
    }

    /**
     * Copies all SIZE entries from the other instance; go.matrixDirty is left as it was.
     */
    void copy(goMat mat) {
        for (int i = 0; i < SIZE; i++) {
            m[i] = mat.m[i];
        }
    }

    // r = m * l (4x4 by 4x4)
    void mult(double[] l, double[] r) {
        // The left operand is always the field m; parameter r is the output array and hides the
        // GoMatrix field r. dest[row + 4*col] is the dot product of row row of m with column col
        // of l.
        double[] dest = tmp;
        // Column 1
        dest[0 + 0 * 4] = m[0 + 0 * 4] * l[0 + 0 * 4] + m[0 + 1 * 4] * l[1 + 0 * 4] + m[0 + 2 * 4] * l[2 + 0 * 4] + m[0 + 3 * 4] * l[3 + 0 * 4];
        dest[1 + 0 * 4] = m[1 + 0 * 4] * l[0 + 0 * 4] + m[1 + 1 * 4] * l[1 + 0 * 4] + m[1 + 2 * 4] * l[2 + 0 * 4] + m[1 + 3 * 4] * l[3 + 0 * 4];
        dest[2 + 0 * 4] = m[2 + 0 * 4] * l[0 + 0 * 4] + m[2 + 1 * 4] * l[1 + 0 * 4] + m[2 + 2 * 4] * l[2 + 0 * 4] + m[2 + 3 * 4] * l[3 + 0 * 4];
        dest[3 + 0 * 4] = m[3 + 0 * 4] * l[0 + 0 * 4] + m[3 + 1 * 4] * l[1 + 0 * 4] + m[3 + 2 * 4] * l[2 + 0 * 4] + m[3 + 3 * 4] * l[3 + 0 * 4];

        // Column 2
        dest[0 + 1 * 4] = m[0 + 0 * 4] * l[0 + 1 * 4] + m[0 + 1 * 4] * l[1 + 1 * 4] + m[0 + 2 * 4] * l[2 + 1 * 4] + m[0 + 3 * 4] * l[3 + 1 * 4];
        dest[1 + 1 * 4] = m[1 + 0 * 4] * l[0 + 1 * 4] + m[1 + 1 * 4] * l[1 + 1 * 4] + m[1 + 2 * 4] * l[2 + 1 * 4] + m[1 + 3 * 4] * l[3 + 1 * 4];
        dest[2 + 1 * 4] = m[2 + 0 * 4] * l[0 + 1 * 4] + m[2 + 1 * 4] * l[1 + 1 * 4] + m[2 + 2 * 4] * l[2 + 1 * 4] + m[2 + 3 * 4] * l[3 + 1 * 4];
        dest[3 + 1 * 4] = m[3 + 0 * 4] * l[0 + 1 * 4] + m[3 + 1 * 4] * l[1 + 1 * 4] + m[3 + 2 * 4] * l[2 + 1 * 4] + m[3 + 3 * 4] * l[3 + 1 * 4];

        // Column 3
        dest[0 + 2 * 4] = m[0 + 0 * 4] * l[0 + 2 * 4] + m[0 + 1 * 4] * l[1 + 2 * 4] + m[0 + 2 * 4] * l[2 + 2 * 4] + m[0 + 3 * 4] * l[3 + 2 * 4];
        dest[1 + 2 * 4] = m[1 + 0 * 4] * l[0 + 2 * 4] + m[1 + 1 * 4] * l[1 + 2 * 4] + m[1 + 2 * 4] * l[2 + 2 * 4] + m[1 + 3 * 4] * l[3 + 2 * 4];
        dest[2 + 2 * 4] = m[2 + 0 * 4] * l[0 + 2 * 4] + m[2 + 1 * 4] * l[1 + 2 * 4] + m[2 + 2 * 4] * l[2 + 2 * 4] + m[2 + 3 * 4] * l[3 + 2 * 4];
        dest[3 + 2 * 4] = m[3 + 0 * 4] * l[0 + 2 * 4] + m[3 + 1 * 4] * l[1 + 2 * 4] + m[3 + 2 * 4] * l[2 + 2 * 4] + m[3 + 3 * 4] * l[3 + 2 * 4];

        // Column 4
        dest[0 + 3 * 4] = m[0 + 0 * 4] * l[0 + 3 * 4] + m[0 + 1 * 4] * l[1 + 3 * 4] + m[0 + 2 * 4] * l[2 + 3 * 4] + m[0 + 3 * 4] * l[3 + 3 * 4];
        dest[1 + 3 * 4] = m[1 + 0 * 4] * l[0 + 3 * 4] + m[1 + 1 * 4] * l[1 + 3 * 4] + m[1 + 2 * 4] * l[2 + 3 * 4] + m[1 + 3 * 4] * l[3 + 3 * 4];
        dest[2 + 3 * 4] = m[2 + 0 * 4] * l[0 + 3 * 4] + m[2 + 1 * 4] * l[1 + 3 * 4] + m[2 + 2 * 4] * l[2 + 3 * 4] + m[2 + 3 * 4] * l[3 + 3 * 4];
        dest[3 + 3 * 4] = m[3 + 0 * 4] * l[0 + 3 * 4] + m[3 + 1 * 4] * l[1 + 3 * 4] + m[3 + 2 * 4] * l[2 + 3 * 4] + m[3 + 3 * 4] * l[3 + 3 * 4];

        // Copying only after every product is done lets r alias m, as in multiply, without
        // overwriting entries still being read.
        for (int i = 0; i < (SIZE); i++) {
            r[i] = dest[i];
        }

        return;
    }

    /**
     * Scales the first three entries to unit length in place; a zero vector is left unchanged
     * instead of being divided by zero.
     */
    private void normalize(double[] v) {
        double r;

        r = Math.sqrt((v[0] * v[0]) + (v[1] * v[1]) + (v[2] * v[2]));
        if (r == 0.0) {
            return;
        }

        v[0] /= r;
        v[1] /= r;
        v[2] /= r;
    }

    /**
     * Right-handed cross product, e.g. (1, 0, 0) x (0, 1, 0) = (0, 0, 1). result must not be v1 or
     * v2, because result[0] is written before the later lines read their entries.
     */
    private void cross(double[] v1, double[] v2, double[] result) {
        result[0] = (v1[1] * v2[2]) - (v1[2] * v2[1]);
        result[1] = (v1[2] * v2[0]) - (v1[0] * v2[2]);
        result[2] = (v1[0] * v2[1]) - (v1[1] * v2[0]);
    }

    // use Gaussian elimination with partial pivoting to invert non-singular
    // 4x4 matrix; a singular matrix is replaced by the identity
    void matrixInverse(double[] matrix) {

        // invert_matrix reads the field m, not this argument, so the argument only receives the
        // result. On failure the argument is untouched until this identity fill.
        if (!invert_matrix(matrix)) {
            matrix[0] = 1f;
            matrix[(4 * 1) + 0] = 0.0f;
            matrix[(4 * 2) + 0] = 0.0f;
            matrix[(4 * 3) + 0] = 0.0f;
            matrix[1] = 0.0f;
            matrix[(4 * 1) + 1] = 1.0f;
            matrix[(4 * 2) + 1] = 0.0f;
            matrix[(4 * 3) + 1] = 0.0f;
            matrix[2] = 0.0f;
            matrix[(4 * 1) + 2] = 0.0f;
            matrix[(4 * 2) + 2] = 1.0f;
            matrix[(4 * 3) + 2] = 0.0f;
            matrix[3] = 0.0f;
            matrix[(4 * 1) + 3] = 0.0f;
            matrix[(4 * 2) + 3] = 0.0f;
            matrix[(4 * 3) + 3] = 1.0f;
        }

        return;
    }

    /**
     * Gauss-Jordan elimination on rows [source | identity]: forward elimination with row swaps
     * makes the left part upper triangular, then back substitution turns the right part into the
     * inverse, written to dst. Returns false before touching dst when a pivot is exactly zero;
     * tiny pivots are accepted.
     */
    boolean invert_matrix(double[] dst) {
        double[] m = this.m;

        double[] temp0 = wtmp[0];
        double[] temp1 = wtmp[1];
        double[] temp2 = wtmp[2];
        double[] temp3 = wtmp[3];
        // Swaps exchange only the local names temp0..temp3, not wtmp entries, and the final write
        // reads rows through the swapped names. Swapping rows of the augmented system does not
        // change the inverse it yields.
        double[] swap;

        double t;
        double ovte;
        double ovtf;
        double ovtg;

        // Each temp row holds one column of m (m[0..3] is column 0). Inverting this transpose and
        // writing rows back in the same layout still gives the inverse, since the inverse of the
        // transpose is the transpose of the inverse.
        // Augmented rows: four source values followed by a row of the identity
        temp0[0] = m[0];
        temp0[1] = m[1];
        temp0[2] = m[2];
        temp0[3] = m[3];
        temp0[7] = temp0[6] = temp0[5] = temp0[4] = 0.0f;
        temp0[4] = 1.0f;

        temp1[0] = m[4];
        temp1[1] = m[5];
        temp1[2] = m[6];
        temp1[3] = m[7];
        temp1[5] = 1.0f;
        temp1[7] = temp1[6] = temp1[4] = 0.0f;

        temp2[0] = m[8];
        temp2[1] = m[9];
        temp2[2] = m[10];
        temp2[3] = m[11];
        temp2[6] = 1.0f;
        temp2[7] = temp2[5] = temp2[4] = 0.0f;

        temp3[0] = m[12];
        temp3[1] = m[13];
        temp3[2] = m[14];
        temp3[3] = m[15];
        temp3[7] = 1.0f;
        temp3[6] = temp3[5] = temp3[4] = 0.0f;

        // Pivot on column 0
        if (Math.abs(temp3[0]) > Math.abs(temp2[0])) {
            swap = temp3;
            temp3 = temp2;
            temp2 = swap;
        }

        if (Math.abs(temp2[0]) > Math.abs(temp1[0])) {
            swap = temp2;
            temp2 = temp1;
            temp1 = swap;
        }

        if (Math.abs(temp1[0]) > Math.abs(temp0[0])) {
            swap = temp1;
            temp1 = temp0;
            temp0 = swap;
        }

        // The largest magnitude is zero, so the whole column is zero and the matrix is singular.
        if (temp0[0] == 0.0f) {
            return false;
        }

        // Eliminate column 0 from the rows below temp0
        ovte = temp1[0] / temp0[0];
        ovtf = temp2[0] / temp0[0];
        ovtg = temp3[0] / temp0[0];

        t = temp0[1];
        temp1[1] = temp1[1] - (ovte * t);
        temp2[1] = temp2[1] - (ovtf * t);
        temp3[1] = temp3[1] - (ovtg * t);
        t = temp0[2];
        temp1[2] = temp1[2] - (ovte * t);
        temp2[2] = temp2[2] - (ovtf * t);
        temp3[2] = temp3[2] - (ovtg * t);
        t = temp0[3];
        temp1[3] = temp1[3] - (ovte * t);
        temp2[3] = temp2[3] - (ovtf * t);
        temp3[3] = temp3[3] - (ovtg * t);

        // Subtracting a multiple of zero changes nothing, so identity-part columns that are still
        // zero in the pivot row are skipped.
        if ((t = temp0[4]) != 0.0f) {
            temp1[4] = temp1[4] - (ovte * t);
            temp2[4] = temp2[4] - (ovtf * t);
            temp3[4] = temp3[4] - (ovtg * t);
        }

        if ((t = temp0[5]) != 0.0f) {
            temp1[5] = temp1[5] - (ovte * t);
            temp2[5] = temp2[5] - (ovtf * t);
            temp3[5] = temp3[5] - (ovtg * t);
        }

        if ((t = temp0[6]) != 0.0f) {
            temp1[6] = temp1[6] - (ovte * t);
            temp2[6] = temp2[6] - (ovtf * t);
            temp3[6] = temp3[6] - (ovtg * t);
        }

        if ((t = temp0[7]) != 0.0f) {
            temp1[7] = temp1[7] - (ovte * t);
            temp2[7] = temp2[7] - (ovtf * t);
            temp3[7] = temp3[7] - (ovtg * t);
        }

        // Pivot on column 1
        if (Math.abs(temp3[1]) > Math.abs(temp2[1])) {
            swap = temp3;
            temp3 = temp2;
            temp2 = swap;
        }

        if (Math.abs(temp2[1]) > Math.abs(temp1[1])) {
            swap = temp2;
            temp2 = temp1;
            temp1 = swap;
        }

        if (temp1[1] == 0.0f) {
            return false;
        }

        // Column 1 of temp2 and temp3 is not written back, since it is never read again.
        ovte = temp2[1] / temp1[1];
        ovtf = temp3[1] / temp1[1];

        temp2[2] = temp2[2] - (ovte * temp1[2]);
        temp3[2] = temp3[2] - (ovtf * temp1[2]);

        temp2[3] = temp2[3] - (ovte * temp1[3]);
        temp3[3] = temp3[3] - (ovtf * temp1[3]);

        if ((t = temp1[4]) != 0.0) {
            temp2[4] = temp2[4] - (ovte * t);
            temp3[4] = temp3[4] - (ovtf * t);
        }
        if ((t = temp1[5]) != 0.0) {
            temp2[5] = temp2[5] - (ovte * t);
            temp3[5] = temp3[5] - (ovtf * t);
        }
        if ((t = temp1[6]) != 0.0) {
            temp2[6] = temp2[6] - (ovte * t);
            temp3[6] = temp3[6] - (ovtf * t);
        }
        if ((t = temp1[7]) != 0.0) {
            temp2[7] = temp2[7] - (ovte * t);
            temp3[7] = temp3[7] - (ovtf * t);
        }

        // Pivot on column 2
        if (Math.abs(temp3[2]) > Math.abs(temp2[2])) {
            swap = temp3;
            temp3 = temp2;
            temp2 = swap;
        }

        if (temp2[2] == 0.0f) {
            return false;
        }

        ovtf = temp3[2] / temp2[2];

        temp3[3] = temp3[3] - (ovtf * temp2[3]);
        // The right part is updated here without zero checks.
        temp3[4] = temp3[4] - (ovtf * temp2[4]);
        temp3[5] = temp3[5] - (ovtf * temp2[5]);
        temp3[6] = temp3[6] - (ovtf * temp2[6]);
        temp3[7] = temp3[7] - (ovtf * temp2[7]);

        // temp3[3] is the last diagonal entry; zero means singular.
        if (temp3[3] == 0.0f) {
            return false;
        }

        // Back substitution
        double otp3;
        double otp2;

        // temp3's right part divided by its diagonal becomes the last inverse row. Each row above
        // then removes the rows below it and divides by its own diagonal, working upward. Only
        // entries 4 to 7 are updated.
        otp3 = 1.0f / temp3[3];

        temp3[4] = temp3[4] * otp3;
        temp3[5] = temp3[5] * otp3;
        temp3[6] = temp3[6] * otp3;
        temp3[7] = temp3[7] * otp3;

        otp2 = 1.0f / temp2[2];

        temp2[4] = (temp2[4] - (temp3[4] * temp2[3])) * otp2;
        temp2[5] = (temp2[5] - (temp3[5] * temp2[3])) * otp2;
        temp2[6] = (temp2[6] - (temp3[6] * temp2[3])) * otp2;
        temp2[7] = (temp2[7] - (temp3[7] * temp2[3])) * otp2;

        {
            // temp1 and temp0 drop their column 3 term now; their division by the diagonal waits
            // until their column 2 term is gone as well.
            double val = temp1[3];
            temp1[4] = temp1[4] - (temp3[4] * val);
            temp1[5] = temp1[5] - (temp3[5] * val);
            temp1[6] = temp1[6] - (temp3[6] * val);
            temp1[7] = temp1[7] - (temp3[7] * val);
        }
        {
            double val = temp0[3];
            temp0[4] = temp0[4] - (temp3[4] * val);
            temp0[5] = temp0[5] - (temp3[5] * val);
            temp0[6] = temp0[6] - (temp3[6] * val);
            temp0[7] = temp0[7] - (temp3[7] * val);
        }

        {
            double val = temp1[2];
            double otp1 = 1.0f / temp1[1];
            temp1[4] = (temp1[4] - (temp2[4] * val)) * otp1;
            temp1[5] = (temp1[5] - (temp2[5] * val)) * otp1;
            temp1[6] = (temp1[6] - (temp2[6] * val)) * otp1;
            temp1[7] = (temp1[7] - (temp2[7] * val)) * otp1;
        }
        {
            double val = temp0[2];
            temp0[4] = temp0[4] - (temp2[4] * val);
            temp0[5] = temp0[5] - (temp2[5] * val);
            temp0[6] = temp0[6] - (temp2[6] * val);
            temp0[7] = temp0[7] - (temp2[7] * val);
        }

        {
            double val = temp0[1];
            double otp0 = 1.0f / temp0[0];
            temp0[4] = (temp0[4] - (temp1[4] * val)) * otp0;
            temp0[5] = (temp0[5] - (temp1[5] * val)) * otp0;
            temp0[6] = (temp0[6] - (temp1[6] * val)) * otp0;
            temp0[7] = (temp0[7] - (temp1[7] * val)) * otp0;
        }

        // Rows return in the order they were filled, temp0 to dst[0..3] and so on. All reads of m
        // happened earlier, so dst may be m.
        dst[0] = temp0[4];
        dst[1] = temp0[5];
        dst[2] = temp0[6];
        dst[3] = temp0[7];

        dst[4] = temp1[4];
        dst[5] = temp1[5];
        dst[6] = temp1[6];
        dst[7] = temp1[7];

        dst[8] = temp2[4];
        dst[9] = temp2[5];
        dst[10] = temp2[6];
        dst[11] = temp2[7];

        dst[12] = temp3[4];
        dst[13] = temp3[5];
        dst[14] = temp3[6];
        dst[15] = temp3[7];

        return true;
    }
}
