/*
 * Stores a number of vertices in one interleaved double array, where each record holds x, y and z
 * and, depending on the flags given at construction, r, g, b and a normal i, j, k at fixed
 * offsets. Setters and the structural edits append, insert and remove set the dirty flag, and the
 * color and normal accessors write nothing or return 0.0 when the layout lacks those fields.
 * Rendering is left to subclasses through render. The package helpers work on the Go object's
 * clipper buffer go.clip.vb: mapVertex fills columns 0..2 with projected positions, the shade
 * methods fill columns 3..5 with color, and cull and the drawClipped methods send results to the
 * image, selection list or feedback list. calcBoundBox widens the scene's bound box from a vertex
 * range, and the coloring bounds feed the gradient shaders.
 */
package go;

// Packed per-vertex data: position, plus optional color and normal, laid out as chosen by the vertex flags.
public abstract class GoVertex {


    //////////////////////////////////////////////////////////////////////////////
    // Public Constructors
    //////////////////////////////////////////////////////////////////////////////

    public GoVertex(int vertexNum) {
        this.vertexNum = vertexNum;

        // With no flags, every color and normal accessor fails its flag test, so the unset r, g, b
        // and i, j, k offsets are never read.
        this.vertexFlags = 0;

        // XYZ layout
        this.vertexSize = 3;
        this.xOffset = 0;
        this.yOffset = 1;
        this.zOffset = 2;

        // Allocate a block of memory to store the vertex data.
        this.vertex = new double[this.vertexNum*this.vertexSize];

    } // GoVertex


    /**
     * Each record is x, y, z first, then r, g, b when the case includes COLOR, then i, j, k.
     * AUTO_NORMAL stores nothing extra, so it sizes the same as the case without it. Example:
     * COLOR | NORMAL gives 9 doubles per vertex, so 10 vertices take a 90-element array.
     */
    public GoVertex(int vertexNum, int vertexFlags) {
        this.vertexNum = vertexNum;

        this.vertexFlags = vertexFlags;

        this.xOffset = 0;
        this.yOffset = 1;
        this.zOffset = 2;
        switch (this.vertexFlags) {
            case 0:
            case Go.AUTO_NORMAL:
                this.vertexSize = 3;
                break;
            // NORMAL alone puts the normal directly after the position, at offsets 3 to 5.
            case Go.NORMAL:
                this.iOffset = 3;
                this.jOffset = 4;
                this.kOffset = 5;
                this.vertexSize = 6;
                break;
            case Go.COLOR:
            case Go.COLOR | Go.AUTO_NORMAL:
                this.rOffset = 3;
                this.gOffset = 4;
                this.bOffset = 5;
                this.vertexSize = 6;
                break;
            case Go.COLOR | Go.NORMAL:
            // COLOR_GRADIENT takes the same nine-double layout as COLOR | NORMAL.
            case Go.COLOR_GRADIENT:
                this.rOffset = 3;
                this.gOffset = 4;
                this.bOffset = 5;
                this.iOffset = 6;
                this.jOffset = 7;
                this.kOffset = 8;
                this.vertexSize = 9;
                break;
        } // switch

        // Allocate a block of memory to store the vertex data.
        this.vertex = new double[this.vertexNum*this.vertexSize];

    } // GoVertex



    //////////////////////////////////////////////////////////////////////////////
    // Public Methods
    //////////////////////////////////////////////////////////////////////////////

    public int vertexNumber() {
        return this.vertexNum;
    }



    public int flags() {
        return this.vertexFlags;
    }



    /**
     * Grows the store by num records by allocating a larger array and copying every old record to
     * the front, so the new records at the end start as zeros. Example: 4 vertices of size 3 plus
     * append(2) gives an 18-double array with its first 12 copied. Always returns true.
     */
    public boolean append(int num) {
        int oldVertexNum;
        double[]  oldVertex;

        oldVertex = this.vertex;
        oldVertexNum = this.vertexNum;
        this.vertexNum += num;
        this.vertex = new double[this.vertexNum*this.vertexSize];
        System.arraycopy(oldVertex, 0, this.vertex, 0, oldVertexNum*this.vertexSize);
        this.dirty = true;
        return true;

    } // append



    /**
     * Opens a gap of num zeroed records at slot: records below slot keep their place and the rest
     * shift up by num. Example: with 4 vertices, insert(1, 2) keeps vertex 0, moves old 1..3 to
     * 3..5 and leaves slots 1 and 2 zero. slot must lie in 0..vertexNum, where vertexNum itself
     * appends; otherwise System.arraycopy throws IndexOutOfBoundsException.
     */
    public boolean insert(int slot, int num) {
        double[] oldVertex;
        int oldVertexNum;

        oldVertex = this.vertex;
        oldVertexNum = this.vertexNum;
        this.vertexNum += num;
        this.vertex = new double[this.vertexNum*this.vertexSize];

        System.arraycopy(oldVertex, 0, this.vertex, 0, slot*this.vertexSize);
        System.arraycopy(oldVertex, slot*this.vertexSize, this.vertex, (slot + num)*this.vertexSize,
                         (oldVertexNum - slot)*this.vertexSize);
        this.dirty = true;
        return true;

    } // insert



    /**
     * Deletes num records starting at slot and shifts the later records down. Example: with 6
     * vertices, remove(1, 2) leaves 4, keeping old 0 and moving old 3..5 to 1..3. slot + num must
     * not pass the old count, or the copy or the allocation throws.
     */
    public boolean remove(int slot, int num) {
        double[] oldVertex;

        oldVertex = this.vertex;
        this.vertexNum -= num;
        this.vertex = new double[this.vertexNum*this.vertexSize];

        System.arraycopy(oldVertex, 0, this.vertex, 0,slot*this.vertexSize);
        System.arraycopy(oldVertex, (slot + num)*this.vertexSize, this.vertex, slot*this.vertexSize,
                         (this.vertexNum - slot)*this.vertexSize);
        this.dirty = true;
        return true;

    } // remove



    /**
     * Records are interleaved, so a vertex starts at slot*vertexSize. Example: with size 6
     * (COLOR), slot 2 starts at 12, so x, y and z land at 12, 13 and 14, and its r sits at 15.
     */
    public final void xyz(int slot, double x, double y, double z) {
        int offset;

        offset = slot*this.vertexSize;
        this.vertex[offset + this.xOffset] = x;
        this.vertex[offset + this.yOffset] = y;
        this.vertex[offset + this.zOffset] = z;
        this.dirty = true;
    } // xyz



    public final void x(int slot, double x) {
        this.vertex[slot*this.vertexSize + xOffset] = x;
        this.dirty = true;
    } // x



    public final void y(int slot, double y) {
        this.vertex[slot*this.vertexSize + yOffset] = y;
        this.dirty = true;
    } // y



    public final void z(int slot, double z) {
        this.vertex[slot*this.vertexSize + zOffset] = z;
        this.dirty = true;
    } // z



    /**
     * There is no flag test here, because every layout keeps x, y and z at offsets 0..2.
     */
    public final double x(int slot) {
        return this.vertex[slot*this.vertexSize + this.xOffset];
    } // x



    public final double y(int slot) {
        return this.vertex[slot*this.vertexSize + this.yOffset];
    } // y



    public final double z(int slot) {
        return this.vertex[slot*this.vertexSize + this.zOffset];
    } // z



    /**
     * Color writes are silently ignored unless flag COLOR is set, since the layout then has no
     * color fields.
     */
    public final void rgb(int slot, double r, double g, double b) {
        int offset;

        // Only the COLOR bit is tested, so COLOR | NORMAL also qualifies. With the bit clear,
        // nothing is written and dirty is left as it was.
        if ((this.vertexFlags & Go.COLOR) > 0) {
            offset = slot*this.vertexSize;
            this.vertex[offset + this.rOffset] = r;
            this.vertex[offset + this.gOffset] = g;
            this.vertex[offset + this.bOffset] = b;
            this.dirty = true;
        }

    } // rgb



    public final void r(int slot, double r) {
        if ((this.vertexFlags & Go.COLOR) > 0) {
            this.vertex[slot*this.vertexSize + rOffset] = r;
            this.dirty = true;
        }
    } // r



    public final void g(int slot, double g) {
        if ((this.vertexFlags & Go.COLOR) > 0) {
            this.vertex[slot*this.vertexSize + gOffset] = g;
            this.dirty = true;
        }
    } // g



    public final void b(int slot, double b) {
        if ((this.vertexFlags & Go.COLOR) > 0) {
            this.vertex[slot*this.vertexSize + bOffset] = b;
            this.dirty = true;
        }
    } // b



    /**
     * Without the COLOR bit, rOffset was never set and would still be 0, pointing at x, so 0.0 is
     * returned instead.
     */
    public final double r(int slot) {
        if ((this.vertexFlags & Go.COLOR) > 0) {
            return this.vertex[slot*this.vertexSize + this.rOffset];
        }
        else {
            return 0.0;
        }
    } // r



    public final double g(int slot) {
        if ((this.vertexFlags & Go.COLOR) > 0) {
            return this.vertex[slot*this.vertexSize + this.gOffset];
        }
        else {
            return 0.0;
        }
    } // g



    public final double b(int slot) {
        if ((this.vertexFlags & Go.COLOR) > 0) {
            return this.vertex[slot*this.vertexSize + this.bOffset];
        }
        else {
            return 0.0;
        }
    } // b



    /**
     * Normal writes are ignored unless flag NORMAL is set.
     */
    public final void ijk(int slot, double i, double j, double k) {
        // The stored normal is kept exactly as given; shadeWithColorNormal normalizes whatever
        // normal it is passed.
        if ((this.vertexFlags & Go.NORMAL) > 0) {
            this.vertex[slot*this.vertexSize + iOffset] = i;
            this.vertex[slot*this.vertexSize + jOffset] = j;
            this.vertex[slot*this.vertexSize + kOffset] = k;
            this.dirty = true;
        }
    } // ijk



    public final void i(int slot, double i) {
        if ((this.vertexFlags & Go.NORMAL) > 0) {
            this.vertex[slot*this.vertexSize + iOffset] = i;
            this.dirty = true;
        }
    } // i



    public final void j(int slot, double j) {
        if ((this.vertexFlags & Go.NORMAL) > 0) {
            this.vertex[slot*this.vertexSize + jOffset] = j;
            this.dirty = true;
        }
    } // j



    public final void k(int slot, double k) {
        if ((this.vertexFlags & Go.NORMAL) > 0) {
            this.vertex[slot*this.vertexSize + kOffset] = k;
            this.dirty = true;
        }
    } // k



    /**
     * Without NORMAL, iOffset would still be 0 and point at x, so 0.0 is returned, as with the
     * color getters.
     */
    public final double i(int slot) {
        if ((this.vertexFlags & Go.NORMAL) > 0) {
            return this.vertex[slot*this.vertexSize + this.iOffset];
        }
        else {
            return 0.0;
        }
    } // i



    public final double j(int slot) {
        if ((this.vertexFlags & Go.NORMAL) > 0) {
            return this.vertex[slot*this.vertexSize + this.jOffset];
        }
        else {
            return 0.0;
        }
    } // j



    public final double k(int slot) {
        if ((this.vertexFlags & Go.NORMAL) > 0) {
            return this.vertex[slot*this.vertexSize + this.kOffset];
        }
        else {
            return 0.0;
        }
    } // k



    //////////////////////////////////////////////////////////////////////////////
    // Package Methods
    //////////////////////////////////////////////////////////////////////////////

    abstract void render(Go go, int startIndex, int endIndex);



    /**
     * Forms the face normal of three points held in the scratch arrays nx, ny and nz at indexes
     * i0, i1 and i2 (each 0..2), as the cross product (p2 - p1) x (p0 - p1), and leaves it in n.
     * Example: p0 = (0,1,0), p1 = (0,0,0) and p2 = (1,0,0) give v1 = (1,0,0), v2 = (0,1,0) and n =
     * (0,0,1). The caller fills the scratch arrays first, and swapping i0 with i2 flips the
     * normal.
     */
    final void calcNormal(int i0, int i1, int i2) {
        double vx1, vy1, vz1;
        double vx2, vy2, vz2;
        double len;

        vx1 = this.nx[i2] - this.nx[i1];
        vy1 = this.ny[i2] - this.ny[i1];
        vz1 = this.nz[i2] - this.nz[i1];

        vx2 = this.nx[i0] - this.nx[i1];
        vy2 = this.ny[i0] - this.ny[i1];
        vz2 = this.nz[i0] - this.nz[i1];

        this.n[0] = vy1*vz2 - vz1*vy2;
        this.n[1] = -(vx1*vz2 - vz1*vx2);
        this.n[2] = vx1*vy2 - vy1*vx2;

        len = Math.sqrt(this.n[0]*this.n[0] + this.n[1]*this.n[1] + this.n[2]*this.n[2]);
        // A near-degenerate triangle, with length at most 0.0001, keeps its tiny unnormalized
        // vector instead of dividing by almost zero.
        if (len > 0.0001) {
            this.n[0] /= len;
            this.n[1] /= len;
            this.n[2] /= len;
        }

    } // calcNormal



    /**
     * Returns true when the triangle should be dropped. Only applies when back-face culling (go
     * flag CULL) is on; it tests the sign of the 2D cross product of the projected edges, so
     * winding order decides which side is kept.
     */
    final boolean cull(Go go, int index0, int index1, int index2) {
        double[][] vb;
        double xa, ya, xb, yb, xc, yc;

        // Back-face culling flag
        if ((go.flags & Go.CULL) > 0) {
            vb = go.clip.vb;

            xa = vb[index0][0];
            xb = vb[index1][0];
            xc = vb[index2][0];

            ya = vb[index0][1];
            yb = vb[index1][1];
            yc = vb[index2][1];

            // Example: a = (0,1), b = (0,0) and c = (1,0) give 1*1 - 0*0 = 1, so the triangle is
            // kept. The reverse order gives -1 and is dropped, as is any triangle whose value is
            // zero or within 0.0000001 of it.
            if ((xc - xb)*(ya - yb) - (xa - xb)*(yc - yb) > 0.0000001) {
                return false;
            }
            else {
                return true;
            }
        }
        else {
            return false;
        }

    } // cull



    /**
     * Copies only the rgb columns 3..5 of clipper row index0 onto row index1; the position columns
     * 0..2 of index1 are left untouched.
     */
    final void copyColor(Go go, int index0, int index1) {
        double[][] vb;

        vb = go.clip.vb;
        vb[index1][3] = vb[index0][3];
        vb[index1][4] = vb[index0][4];
        vb[index1][5] = vb[index0][5];
    } // copyColor



    /**
     * Transforms (x, y, z, 1) by go.matrix, where indices 12..14 add the translation and 3, 7, 11
     * and 15 give w, then divides by w and stores the projected x, y and z in columns 0..2 of
     * clipper row index.
     */
    final void mapVertex(Go go, int index, double x, double y, double z) {
        double[] m;
        double[][] vb;
        double hw;

        m = go.matrix.m;
        vb = go.clip.vb;

        hw = m[3]*x + m[7]*y + m[11]*z + m[15];
        // A w below 0.0001 is raised to 0.0001, so the divide never hits zero or a negative value.
        // Example: w = -2 becomes 0.0001 and scales the point up 10000 times.
        if (hw < 0.0001) {
            hw = 0.0001;
        }
        vb[index][0] = (m[0]*x + m[4]*y + m[8]*z + m[12])/hw;
        vb[index][1] = (m[1]*x + m[5]*y + m[9]*z + m[13])/hw;
        vb[index][2] = (m[2]*x + m[6]*y + m[10]*z + m[14])/hw;

    } // mapVertex



    /**
     * Flat-colors clipper row index with go.color, with no lighting.
     */
    final void shadeWithCurrentColor(Go go, int index) {
        double[][] vb;
        GoColor color;

        vb = go.clip.vb;
        color = go.color;

        vb[index][3] = color.r;
        vb[index][4] = color.g;
        vb[index][5] = color.b;
    } // shadeWithCurrentColor



    final void shadeWithColor(Go go, int index, double r, double g, double b) {
        double[][] vb;

        vb = go.clip.vb;
        vb[index][3] = r;
        vb[index][4] = g;
        vb[index][5] = b;
    } // shadeWithColor



    /**
     * Lights the vertex with go.color as its material color.
     */
    final void shadeWithNormal(Go go, int index, double x, double y, double z, double nx, double ny,
                               double nz) {
        GoColor color;

        color = go.color;
        shadeWithColorNormal(go, index, x, y, z, color.r, color.g, color.b, nx, ny, nz);
    } // shadeWithNormal



    /**
     * Diffuse lighting. Each channel starts from the ambient 0.04, then each enabled light adds f
     * times the vertex color when f, the dot product of the light vector and the eye-space normal,
     * is positive. Each channel is then clamped to 0..1 and written to columns 3..5. Example: one
     * light with f = 0.5 on r = 0.8 gives 0.04 + 0.4 = 0.44, and a light behind the surface (f <=
     * 0) adds nothing.
     */
    final void shadeWithColorNormal(Go go, int index, double x, double y, double z, double r,
                                    double g, double b, double nx, double ny, double nz) {
        double[] modelview;
        double[] modelviewInverse;
        double[][] vb;
        double len;
        int lightSlot;
        GoLight lightPosition;
        double vx, vy, vz;
        double tx, ty, tz;
        double shadedR, shadedG, shadedB;

        modelview = go.modelview.m;
        modelviewInverse = go.modelviewInverse.m;
        vb = go.clip.vb;

        len = Math.sqrt(nx*nx + ny*ny + nz*nz);

        // Normalize the normal unless it is (nearly) zero.
        if (len > 0.0001) {
            nx /= len;
            ny /= len;
            nz /= len;
        }

        // Ambient base level
        shadedR = 0.04;
        shadedG = 0.04;
        shadedB = 0.04;

        for (lightSlot = 0; lightSlot < Go.LIGHT_NUM; lightSlot++) {

            if (go.lightEnabled[lightSlot]) {
                double f;

                lightPosition = go.lightPosition[lightSlot];

                // POSITIONAL lights shine from their position towards the vertex;
                // other lights use their position as a direction.
                if (lightPosition.type == Go.POSITIONAL) {
                    // The vertex is moved through modelview, with the translation at 12..14, and
                    // the light vector runs from it to the light's position, which is taken as
                    // being in that same space.
                    vx = lightPosition.x - (modelview[0]*x + modelview[4]*y + modelview[8]*z + modelview[12]);
                    vy = lightPosition.y - (modelview[1]*x + modelview[5]*y + modelview[9]*z + modelview[13]);
                    vz = lightPosition.z - (modelview[2]*x + modelview[6]*y + modelview[10]*z + modelview[14]);

                    len = Math.sqrt(vx*vx + vy*vy + vz*vz);
                    // A light almost on the vertex, at distance up to 0.001, keeps its raw vector
                    // instead of dividing by near zero.
                    if (len > 0.001) {
                        tx = vx/len;
                        ty = vy/len;
                        tz = vz/len;
                    }
                    else {
                        tx = vx;
                        ty = vy;
                        tz = vz;
                    }
                }
                else {
                    // Non-positional lights use x, y and z as given, without normalizing, so their
                    // length scales f.
                    tx = lightPosition.x;
                    ty = lightPosition.y;
                    tz = lightPosition.z;
                }

                // The normal is carried into eye space by modelviewInverse read row by row, which
                // is its transpose, and then dotted with the light vector t.
                f = tx*(modelviewInverse[0]*nx + modelviewInverse[1]*ny + modelviewInverse[2]*nz + modelviewInverse[3]) +
                    ty*(modelviewInverse[4]*nx + modelviewInverse[5]*ny + modelviewInverse[6]*nz + modelviewInverse[7]) +
                    tz*(modelviewInverse[8]*nx + modelviewInverse[9]*ny + modelviewInverse[10]*nz + modelviewInverse[11]);

                if (f > 0.0) {
                    shadedR += (f*r);
                    shadedG += (f*g);
                    shadedB += (f*b);
                }
            }

        }

        // Several lights can push a sum above 1, so each channel is clamped to 0..1.
        if (shadedR > 1.0) {
            shadedR = 1.0;
        }
        if (shadedR < 0.0) {
            shadedR = 0.0;
        }
        if (shadedG > 1.0) {
            shadedG = 1.0;
        }
        if (shadedG < 0.0) {
            shadedG = 0.0;
        }
        if (shadedB > 1.0) {
            shadedB = 1.0;
        }
        if (shadedB < 0.0) {
            shadedB = 0.0;
        }

        vb[index][3] = shadedR;
        vb[index][4] = shadedG;
        vb[index][5] = shadedB;

    } // shadeWithColorNormal


    /**
     * Scales go.color by a brightness taken from the vertex's z within the z coloring bounds: p =
     * |z - lower| / range, and brightness = 0.75*p + 0.25. Example with bounds 0..1: z = 0 gives
     * 0.25, z = 0.5 gives 0.625 and z = 1 gives full color, while z = 2 gives 1.75 and the vertex
     * is painted pure blue. The abs folds values below the lower bound back, so z = -0.5 also
     * gives 0.625.
     */
    final void shadeWithColorGradient(Go go, int index, double x, double y, double z) {
        double[][] vb;
        double coloringBoundsRangeX;
        double coloringBoundsRangeY;
        double coloringBoundsRangeZ;
        double zClippedPercentage=0.0;
        GoColor color;
        double coloringBoundsRangeXPercentage = 0.;
        double coloringBoundsRangeYPercentage = 0.;
        double coloringBoundsRangeZPercentage = 0.;

        vb = go.clip.vb;
        color = go.color;
        coloringBoundsRangeX = this.upperXColoringBound - this.lowerXColoringBound;
        coloringBoundsRangeY = this.upperYColoringBound - this.lowerYColoringBound;
        coloringBoundsRangeZ = this.upperZColoringBound - this.lowerZColoringBound;

        // A zero-width range sets the percentage to 1, and so full brightness, instead of dividing
        // by zero.
        if (coloringBoundsRangeX != 0.) {
            coloringBoundsRangeXPercentage = Math.abs((x - this.lowerXColoringBound)/coloringBoundsRangeX);
        }
        else {
            coloringBoundsRangeXPercentage = 1.;
        }
        if (coloringBoundsRangeY != 0.) {
            coloringBoundsRangeYPercentage = Math.abs((y - this.lowerYColoringBound)/coloringBoundsRangeY);
        }
        else {
            coloringBoundsRangeYPercentage = 1.;
        }
        if (coloringBoundsRangeZ != 0.) {
            coloringBoundsRangeZPercentage = Math.abs((z - this.lowerZColoringBound)/coloringBoundsRangeZ);
        }
        else {
            coloringBoundsRangeZPercentage = 1.;
        }

        // Only the z position affects the shade.
        zClippedPercentage = coloringBoundsRangeZPercentage;
        zClippedPercentage = (0.75 * zClippedPercentage) + 0.25;
        // Brightness exceeds 1 exactly when p > 1, that is, when z is more than one range away
        // from the lower bound on either side.
        if (zClippedPercentage <= 1.0) {
            vb[index][3] = color.r * zClippedPercentage;
            vb[index][4] = color.g * zClippedPercentage;
            vb[index][5] = color.b * zClippedPercentage;
        }
        else { //if out-of-range color it *DRAMATICALLY*
            vb[index][3] = 0.0;
            vb[index][4] = 0.0;
            vb[index][5] = 1.0;
        }

    } // shadeWithColorGradient
    /**
     * Uses the same brightness rule as shadeWithColorGradient, but driven by the single pair
     * lowerColoringBound and upperColoringBound, which setColoringBounds_less_old sets.
     */
    final void shadeWithColorGradient_less_old(Go go, int index, double x, double y, double z) {
        double[][] vb;
        double coloringBoundsRange;
        double zClippedPercentage=0.0;
        GoColor color;

        vb = go.clip.vb;
        color = go.color;
        coloringBoundsRange = upperColoringBound - lowerColoringBound;
        if (coloringBoundsRange != 0.) {
            zClippedPercentage = Math.abs((z - lowerColoringBound)/coloringBoundsRange);
        }
        else {
            zClippedPercentage = 1.;
        }
        zClippedPercentage = (0.75 * zClippedPercentage) + 0.25;
        if (zClippedPercentage <= 1.0) {
            vb[index][3] = color.r * zClippedPercentage;
            vb[index][4] = color.g * zClippedPercentage;
            vb[index][5] = color.b * zClippedPercentage;
        }
        else { //if out-of-range color it *DRAMATICALLY*
            vb[index][3] = 0.0;
            vb[index][4] = 0.0;
            vb[index][5] = 1.0;
        }

    } // shadeWithColorGradient_less_old

    // Shades by the z position relative to the scene's bound box.
    final void shadeWithColorGradient_old(Go go, int index, double x, double y, double z) {
        double[][] vb;
        double coloringBoundsRange;
        double zClippedPercentage=0.0;
        GoColor color;
        // go.boundBox() is read on every call, so the box's z range at shading time decides the
        // brightness.
        GoBoundBox gb = go.boundBox();

        vb = go.clip.vb;
        color = go.color;
        coloringBoundsRange = gb.zMax - gb.zMin;
        if (coloringBoundsRange != 0.) {
            zClippedPercentage = Math.abs((z - gb.zMin)/coloringBoundsRange);
        }
        else {
            zClippedPercentage = 1.;
        }
        zClippedPercentage = (0.75 * zClippedPercentage) + 0.25;
        if (zClippedPercentage <= 1.0) {
            vb[index][3] = color.r * zClippedPercentage;
            vb[index][4] = color.g * zClippedPercentage;
            vb[index][5] = color.b * zClippedPercentage;
        }
        else { //if out-of-range color it *DRAMATICALLY*
            vb[index][3] = 0.0;
            vb[index][4] = 0.0;
            vb[index][5] = 1.0;
        }

    } // shadeWithColorGradient_old


    /**
     * The range is inclusive at both ends. Non-finite coordinates, as judged by Go.isValidDouble,
     * are skipped so they cannot widen the box. The local box is cleared first, so only this range
     * counts before merging into go.boundBox, which only ever grows.
     */
    void calcBoundBox(Go go, int startVertex, int endVertex) {
        GoBoundBox  boundBox = go.boundBox;
        double[] m;
        double x, y, z, lx, ly, lz;

        // The box is measured after the modelview transform, which is read into the reused
        // this.matrix rather than a new one per call.
        go.modelview.getMatrix(this.matrix);
        m = this.matrix.m;

        localBoundBox.clear();

        // Transform each vertex by the modelview matrix and grow the local bound box,
        // then merge it into the scene's bound box.

        for(int i=startVertex; i<=endVertex; i++) {
            x = x(i);
            y = y(i);
            z = z(i);
            // This is an affine transform only: no w is computed, and the translation comes from
            // 12..14.
            lx = m[0]*x + m[4]*y + m[8]*z + m[12];
            ly = m[1]*x + m[5]*y + m[9]*z + m[13];
            lz = m[2]*x + m[6]*y + m[10]*z + m[14];

            // Each axis is tested on its own, so a vertex with one invalid coordinate still counts
            // on the other two.
            if (Go.isValidDouble(lx) && lx < this.localBoundBox.xMin) {
                this.localBoundBox.xMin = lx;
            }

            if (Go.isValidDouble(ly) && ly < this.localBoundBox.yMin) {
                this.localBoundBox.yMin = ly;
            }

            if (Go.isValidDouble(lz) && lz < this.localBoundBox.zMin) {
                this.localBoundBox.zMin = lz;
            }

            if (Go.isValidDouble(lx ) && lx > this.localBoundBox.xMax) {
                this.localBoundBox.xMax = lx;
            }

            if (Go.isValidDouble(ly ) && ly > this.localBoundBox.yMax) {
                this.localBoundBox.yMax = ly;
            }

            if (Go.isValidDouble(lz ) && lz > this.localBoundBox.zMax) {
                this.localBoundBox.zMax = lz;
            }

        }

        if (localBoundBox.xMin<boundBox.xMin) {
            boundBox.xMin = localBoundBox.xMin;
        }

        if (localBoundBox.yMin<boundBox.yMin) {
            boundBox.yMin = localBoundBox.yMin;
        }

        if (localBoundBox.zMin< boundBox.zMin) {
            boundBox.zMin = localBoundBox.zMin;
        }

        if (localBoundBox.xMax>boundBox.xMax) {
            boundBox.xMax = localBoundBox.xMax;
        }

        if (localBoundBox.yMax>boundBox.yMax) {
            boundBox.yMax = localBoundBox.yMax;
        }

        if (localBoundBox.zMax>boundBox.zMax) {
            boundBox.zMax = localBoundBox.zMax;
        }
    } // calcBoundBox


    /**
     * Handles the two clipper outputs index[0] and index[1]. IMAGE copies them into image slots 0
     * and 1 and draws a line, while SELECTION and FEEDBACK record the clipper indexes themselves.
     * Any other render mode draws nothing.
     */
    final void drawClippedLine(Go go) {
        int[] index;

        index = go.clip.index;

        switch(go.renderMode) {

        case Go.IMAGE: // immediate
            setImageVertex(go, 0, index[0]);
            setImageVertex(go, 1, index[1]);
            go.image.line(0,1);
            break;

        case Go.SELECTION:
            go.selectionList.addSelection(index[0], index[1]);
            break;

        case Go.FEEDBACK:
            go.feedbackList.addFeedback(index[0], index[1]);
            break;

        }
    } // drawClippedLine



    /**
     * Splits the clipped polygon of corners vertices from go.clip.index into a fan that shares
     * index[0]: (0,1,2), (0,2,3), (0,3,4) and so on. So corners = 5 yields three triangles, and
     * corners below 3 yields none.
     */
    final void drawClippedTriangle(Go go, int corners) {
        int[] index;
        int i;

        index = go.clip.index;

        switch(go.renderMode) {

        case Go.IMAGE: // immediate
            {
                int last0, last1, current;
                double ax, ay, az;
                double bx, by, bz;
                double cx, cy, cz;
                double offset;

                // Only three image slots are used. Slot 0 holds index[0] throughout, while slots 1
                // and 2 take turns as the previous corner and the new one. Trace: i = 2 draws
                // slots (0,1,2), that is index 0, 1, 2; then i = 3 loads index[3] into slot 1 and
                // draws (0,2,1), that is index 0, 2, 3.
                last0 = 0;
                last1 = 1;
                current = 2;

                setImageVertex(go, last0, index[0]);
                setImageVertex(go, last1, index[1]);

                for (i = 2; i < corners; i++) {
                    setImageVertex(go, current, index[i]);

                    bx = go.image.v[last1].x - go.image.v[last0].x;
                    by = go.image.v[last1].y - go.image.v[last0].y;
                    bz = go.image.v[last1].z - go.image.v[last0].z;

                    cx = go.image.v[current].x - go.image.v[last0].x;
                    cy = go.image.v[current].y - go.image.v[last0].y;
                    cz = go.image.v[current].z - go.image.v[last0].z;

                    // a is the cross product of two edges, which is the triangle's plane normal in
                    // image space. ax/az and ay/az are then the sizes of the depth slopes dz/dx
                    // and dz/dy.
                    ax = by*cz - bz*cy;
                    ay = bz*cx - bx*cz;
                    az = bx*cy - by*cx;

                    // Depth offset from the triangle's slope; skipped for edge-on triangles.
                    if (az < 0.001f && az > -0.001f) {
                        offset = 0.0;
                    }
                    else {
                        ax /= az;
                        ay /= az;

                        if (ax < 0.0) {
                            ax = -ax;
                        }
                        if (ay < 0.0) {
                            ay = -ay;
                        }
                        // The offset is the steeper slope plus 5. Example: slopes 2 and -3 give 3
                        // + 5 = 8, which is added to all three z values.
                        offset = (ax > ay? ax : ay) + 5.0;

                    }

                    go.image.v[last0].z += offset;
                    go.image.v[last1].z += offset;
                    go.image.v[current].z += offset;

                    // Very steep triangles, whose offset reaches 500000, are not drawn.
                    if (offset < 500000.0) {
                        go.image.triangle(last0, last1, current);
                    }
                    // The vertices kept for the next triangle are set again from the clipper,
                    // so each triangle carries its own offset only.
                    setImageVertex(go, last0, index[0]);
                    setImageVertex(go, current, index[i]);

                    // Swaps which of slots 1 and 2 is the previous corner and which takes the next
                    // one.
                    last1 = (last1 == 2? 1 : 2);
                    current = (current == 2? 1 : 2);

                }
                break;
            }

        case Go.SELECTION:
        case Go.FEEDBACK:
            // Selection and feedback use the same fan on clipper indexes instead of image slots:
            // (index0, index1, index2), after which index1 moves on to the last corner used.
            int index0 = index[0];
            int index1 = index[1];
            int index2;

            for (i=2; i<corners; i ++) {
                index2 = index[i];

                switch(go.renderMode) {

                case Go.SELECTION:
                    go.selectionList.addSelection(index0, index1, index2);
                    break;

                case Go.FEEDBACK:
                    go.feedbackList.addFeedback(index0, index1, index2);
                    break;
                }

                index1 = index2;

            } // for i
            break;

        }

    } // drawClippedTriangle



    /**
     * Copies clipper row iv into image slot ip. The projected x, y and z come from columns 0..2,
     * and the 0..1 color in columns 3..5 is scaled to 0..255 by truncation; for example, 0.5
     * becomes 127 and 1.0 becomes 255.
     */
    private final void setImageVertex(Go go, int ip, int iv) {
        goImage image;
        double[][] vb;

        image = go.image;
        vb = go.clip.vb;
        image.setX(ip, vb[iv][0]);
        image.setY(ip, vb[iv][1]);
        image.setZ(ip, vb[iv][2]);
        image.setR(ip, (int)(vb[iv][3] * 255.0));
        image.setG(ip, (int)(vb[iv][4] * 255.0));
        image.setB(ip, (int)(vb[iv][5] * 255.0));

    } // setImageVertex


    /**
     * Sets the z range used by shadeWithColorGradient_less_old.
     * By default these values are 0 and 1.
     * @param cb1 lowest z boundary
     * @param cb2 highest z boundary
     */
    public void setColoringBounds_less_old(double cb1, double cb2) {
        // No ordering of the two bounds is enforced, and equal bounds give full brightness,
        // because the gradient then uses percentage 1.
        lowerColoringBound = cb1;
        upperColoringBound = cb2;
    }

    /**
     * Sets the x, y and z ranges used by shadeWithColorGradient.
     * Only the z range currently affects the color.
     * @param lowerXColoringBound lowest x boundary
     * @param upperXColoringBound highest x boundary
     * @param lowerYColoringBound lowest y boundary
     * @param upperYColoringBound highest y boundary
     * @param lowerZColoringBound lowest z boundary
     * @param upperZColoringBound highest z boundary
     */
    public void setColoringBounds(double lowerXColoringBound, double upperXColoringBound,
    		double lowerYColoringBound, double upperYColoringBound,
    		double lowerZColoringBound, double upperZColoringBound) {

            this.lowerXColoringBound = lowerXColoringBound;
            this.upperXColoringBound = upperXColoringBound;

            this.lowerYColoringBound = lowerYColoringBound;
            this.upperYColoringBound = upperYColoringBound;

            // Equal lower and upper z give full go.color everywhere, since a zero range sets the
            // percentage to 1 and the brightness to 0.75 + 0.25.
            this.lowerZColoringBound = lowerZColoringBound;
            this.upperZColoringBound = upperZColoringBound;
    }


    ////////////////////////////////////////////////////////////////////////
    // Package Variables
    ////////////////////////////////////////////////////////////////////////

    // Vertex Package Data
    int vertexNum;
    int vertexFlags;
    int vertexSize;
    /**
     * Interleaved records of vertexSize doubles each. Every constructor and every edit leaves its
     * length equal to vertexNum*vertexSize.
     */
    double[] vertex;
    /**
     * Set by every setter and structural edit, and never cleared within this class. It starts
     * true, so a new object counts as changed.
     */
    boolean dirty = true;
    int startIndex;
    int endIndex;
    GoVertex autoNormal;


    // Scratch arrays for normal calculation.
    double[] nx = new double[3];
    double[] ny = new double[3];
    double[] nz = new double[3];
    double[] nr = new double[3];
    double[] ng = new double[3];
    double[] nb = new double[3];
    /**
     * Receives the result of calcNormal.
     */
    double[] n = new double[3];

    // Offsets to locations in vertex array.
    private int xOffset;
    private int yOffset;
    private int zOffset;
    private int rOffset;
    private int gOffset;
    private int bOffset;
    private int iOffset;
    private int jOffset;
    private int kOffset;

    // Re-use GoMatrix instance in calcBoundBox().
    private GoMatrix matrix = new GoMatrix();
    /**
     * Cleared and refilled by each calcBoundBox call, after which it holds the eye-space bounds of
     * the range last measured.
     */
    public GoBoundBox localBoundBox = new GoBoundBox();



////////////////////////////////////////////////////////////////////////
// Gradient Coloring Support
////////////////////////////////////////////////////////////////////////

    double lowerColoringBound = 0.0;
    double upperColoringBound = 1.0;

    /**
     * Each axis defaults to 0..1. With these defaults, z from 0 to 1 maps to brightness 0.25 to
     * 1.0 in shadeWithColorGradient.
     */
    double lowerXColoringBound = 0;
    double upperXColoringBound = 1;
    double lowerYColoringBound = 0;
    double upperYColoringBound = 1;
    double lowerZColoringBound = 0;
    double upperZColoringBound = 1;



} // GoVertex
