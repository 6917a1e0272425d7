/*
 * Renders a triangle fan: the vertex at first is the shared center, and each later vertex makes a
 * triangle with it and the vertex before it, so n vertices give n-2 triangles. In image and
 * feedback mode each triangle is mapped into three work slots, shaded according to the vertex
 * flags, culled, clipped and drawn. With auto normals it instead builds and caches a separate
 * triangle list carrying face normals and hands that to the renderer. Selection mode runs the same
 * walk without shading, and bound-box mode only takes the bounds.
 */
package go;

/**
 *  Triangle fan.<br>
 *  A triangle fan vertex.
 */
public class GoTriangleFan extends GoVertex {
    /**
     *  Creates triangle fan with given capacity.
     */
    public GoTriangleFan(int n) {
        super(n, 0);
    }

    /**
     * The flags go to the base class; render picks its path by vertexFlags.
     */
    public GoTriangleFan(int n, int flags) {
        super(n, flags);
    }

    void
    render(Go go, int first, int last) {
        // Fewer than three vertices form no triangle, so nothing is drawn, and in bound-box mode
        // no bounds are taken either.
        int nVertices = last - first + 1;
        if (nVertices < 3)
            return;
        switch (go.renderMode) {
            case Go.IMAGE:
            case Go.FEEDBACK: {
                // Matrices are refreshed before any mapVertex call, so the slots are mapped with
                // the current transform.
                if (go.matrixDirty)
                    go.updateMatrices();
                // slot 0 holds the fan center; slots 1 and 2 alternate as the rim vertices
                int a, b, c;
                a = 0;
                b = 1;
                c = 2;
                // flag1 tells whether the previous rim vertex is valid and flag2 whether the new
                // one is; the center's validity is checked once, before the loop.
                int flag1, flag2 = 0;
                // The flag value picks one case; a combination not listed, such as COLOR |
                // COLOR_GRADIENT, matches nothing and draws nothing.
                switch (vertexFlags) {
                    case 0:
                        // With no color or normal data the three slots are shaded with the current
                        // color once, before the loop, and the loop only maps positions into them.
                        shadeWithCurrentColor(go, a);
                        shadeWithCurrentColor(go, b);
                        shadeWithCurrentColor(go, c);
                        mapVertex(go, a, x(first), y(first), z(first));
                        mapVertex(go, b, x(first + 1), y(first + 1), z(first + 1));
                        // An invalid center leaves the vertex-flag switch at once, so the fan
                        // draws nothing; an invalid second vertex only holds back the first
                        // triangle.
                        if (Go.isValidVertex(x(first), y(first), z(first)))
                            if (Go.isValidVertex(x(first + 1), y(first + 1), z(first + 1)))
                                flag1 = 1;
                            else
                                flag1 = 0;
                        else
                            break;
                        // Trace for five vertices v0..v4: triangles use slots (0,1,2), (0,2,1),
                        // (0,1,2); v2 goes to slot 2, v3 overwrites v1 in slot 1, v4 overwrites v2
                        // in slot 2, so each triangle is center, previous rim, new rim and keeps
                        // one winding.
                        for (int i = first + 2; i <= last; i++) {
                            mapVertex(go, c, x(i), y(i), z(i));
                            if (Go.isValidVertex(x(i), y(i), z(i)))
                                flag2 = 1;
                            else
                                flag2 = 0;
                            int corners;
                            // Culling and clipping run even when a vertex is invalid; the validity
                            // flags only decide whether the clipped polygon, which needs more than
                            // two corners, is drawn.
                            if (!cull(go, a, b, c))
                                if ((corners = go.clip.clipTriangle(a, b, c)) > 2)
                                    if (flag1 != 0 && flag2 != 0)
                                        drawClippedTriangle(go, corners);

                            // Swapping b and c makes the slot just mapped the previous rim vertex
                            // and frees the older slot for the next vertex.
                            b = b == 2 ? 1 : 2;
                            c = c == 2 ? 1 : 2;
                            // The new vertex's validity carries over as the previous rim vertex's
                            // validity for the next triangle.
                            flag1 = flag2;
                        }
                        break;
                    case Go.NORMAL:
                        mapVertex(go, a, x(first), y(first), z(first));
                        shadeWithNormal(go, a, x(first), y(first), z(first), i(first), j(first), k(first));
                        mapVertex(go, b, x(first + 1), y(first + 1), z(first + 1));
                        shadeWithNormal(go, b, x(first + 1), y(first + 1), z(first + 1), i(first + 1), j(first + 1),
                            k(first + 1));

                        if (Go.isValidVertex(x(first), y(first), z(first)))
                            if (Go.isValidVertex(x(first + 1), y(first + 1), z(first + 1)))
                                flag1 = 1;
                            else
                                flag1 = 0;
                        else
                            break;
                        for (int i = first + 2; i <= last; i++) {
                            mapVertex(go, c, x(i), y(i), z(i));
                            // Each slot is shaded right after mapping, from the vertex's position
                            // and its own normal i, j, k.
                            shadeWithNormal(go, c, x(i), y(i), z(i), i(i), j(i), k(i));
                            if (Go.isValidVertex(x(i), y(i), z(i)))
                                flag2 = 1;
                            else
                                flag2 = 0;
                            int corners;
                            if (!cull(go, a, b, c)) {
                                // With FLAT_SHADE, copyColor is applied between slot c and each of
                                // a and b before clipping, so the clipped corners see the result.
                                if ((go.flags & Go.FLAT_SHADE) > 0) {
                                    copyColor(go, c, a);
                                    copyColor(go, c, b);
                                }
                                if ((corners = go.clip.clipTriangle(a, b, c)) > 2)
                                    if (flag1 != 0 && flag2 != 0)
                                        drawClippedTriangle(go, corners);
                            }
                            b = b == 2 ? 1 : 2;
                            c = c == 2 ? 1 : 2;
                            flag1 = flag2;
                        }
                        break;
                    case Go.AUTO_NORMAL:
                        // The cached list is reused only when dirty is clear and the same
                        // first..last range is asked for; otherwise it is rebuilt.
                        if (!dirty && this.startIndex == first && this.endIndex == last) {
                        } else {
                            // One triangle per vertex after the second, three list entries each:
                            // first=0, last=5 gives 4 triangles and 12 entries.
                            int n = (last - first - 1) * 3;
                            // NORMAL makes the generated triangles carry explicit normals, so
                            // every vertex of a triangle gets that triangle's face normal.
                            autoNormal = new GoTriangles(n, Go.NORMAL);
                            a = 0;
                            b = 1;
                            c = 2;
                            // Copies of the current three vertices are kept by slot in nx, ny and
                            // nz, and calcNormal(a, b, c) is called on these slots.
                            nx[a] = x(first);
                            ny[a] = y(first);
                            nz[a] = z(first);
                            nx[b] = x(first + 1);
                            ny[b] = y(first + 1);
                            nz[b] = z(first + 1);
                            // The local n, reused here as the list write index, hides the field,
                            // so the face normal is read as this.n.
                            n = 0;
                            for (int i = first + 2; i <= last; i++) {
                                nx[c] = x(i);
                                ny[c] = y(i);
                                nz[c] = z(i);
                                // calcNormal leaves the slot triangle's face normal in the field
                                // n, and all three entries of that triangle receive it, giving
                                // flat facets.
                                calcNormal(a, b, c);
                                autoNormal.xyz(n, nx[a], ny[a], nz[a]);
                                autoNormal.ijk(n, this.n[0], this.n[1], this.n[2]);
                                autoNormal.xyz(n + 1, nx[b], ny[b], nz[b]);
                                autoNormal.ijk(n + 1, this.n[0], this.n[1], this.n[2]);
                                autoNormal.xyz(n + 2, nx[c], ny[c], nz[c]);
                                autoNormal.ijk(n + 2, this.n[0], this.n[1], this.n[2]);
                                b = b == 2 ? 1 : 2;
                                c = c == 2 ? 1 : 2;
                                // n advances by three per triangle and ends at the size allocated
                                // above.
                                n += 3;
                            }
                            // Recording the range just built lets a later call with the same range
                            // and dirty still clear reuse the list.
                            this.startIndex = first;
                            this.endIndex = last;
                            dirty = false;
                        }
                        // The list is drawn through the renderer on both the rebuilt and the
                        // reused path; no vertex validity check is made here.
                        go.render(autoNormal);
                        break;
                    case Go.COLOR:
                        mapVertex(go, a, x(first), y(first), z(first));
                        // Here b is the int slot index while b(first) calls the blue-component
                        // accessor; Java keeps variable and method names apart, so both resolve.
                        shadeWithColor(go, a, r(first), g(first), b(first));
                        mapVertex(go, b, x(first + 1), y(first + 1), z(first + 1));
                        shadeWithColor(go, b, r(first + 1), g(first + 1), b(first + 1));

                        if (Go.isValidVertex(x(first), y(first), z(first)))
                            if (Go.isValidVertex(x(first + 1), y(first + 1), z(first + 1)))
                                flag1 = 1;
                            else
                                flag1 = 0;
                        else
                            break;
                        for (int i = first + 2; i <= last; i++) {
                            mapVertex(go, c, x(i), y(i), z(i));
                            shadeWithColor(go, c, r(i), g(i), b(i));
                            if (Go.isValidVertex(x(i), y(i), z(i)))
                                flag2 = 1;
                            else
                                flag2 = 0;
                            int corners;
                            if (!cull(go, a, b, c)) {
                                if ((go.flags & Go.FLAT_SHADE) > 0) {
                                    copyColor(go, c, a);
                                    copyColor(go, c, b);
                                }
                                if ((corners = go.clip.clipTriangle(a, b, c)) > 2)
                                    if (flag1 != 0 && flag2 != 0)
                                        drawClippedTriangle(go, corners);
                            }
                            b = b == 2 ? 1 : 2;
                            c = c == 2 ? 1 : 2;
                            flag1 = flag2;
                        }
                        break;
                    case Go.COLOR | Go.NORMAL:
                        mapVertex(go, a, x(first), y(first), z(first));
                        shadeWithColorNormal(go, a, x(first), y(first), z(first), r(first), g(first), b(first), i(first),
                            j(first), k(first));
                        mapVertex(go, b, x(first + 1), y(first + 1), z(first + 1));
                        shadeWithColorNormal(go, b, x(first + 1), y(first + 1), z(first + 1), r(first + 1), g(first + 1),
                            b(first + 1), i(first + 1), j(first + 1), k(first + 1));

                        if (Go.isValidVertex(x(first), y(first), z(first)))
                            if (Go.isValidVertex(x(first + 1), y(first + 1), z(first + 1)))
                                flag1 = 1;
                            else
                                flag1 = 0;
                        else
                            break;
                        for (int i = first + 2; i <= last; i++) {
                            mapVertex(go, c, x(i), y(i), z(i));
                            shadeWithColorNormal(go, c, x(i), y(i), z(i), r(i), g(i), b(i), i(i), j(i), k(i));
                            if (Go.isValidVertex(x(i), y(i), z(i)))
                                flag2 = 1;
                            else
                                flag2 = 0;
                            int corners;
                            if (!cull(go, a, b, c)) {
                                if ((go.flags & Go.FLAT_SHADE) > 0) {
                                    copyColor(go, c, a);
                                    copyColor(go, c, b);
                                }
                                if ((corners = go.clip.clipTriangle(a, b, c)) > 2)
                                    if (flag1 != 0 && flag2 != 0)
                                        drawClippedTriangle(go, corners);
                            }
                            b = b == 2 ? 1 : 2;
                            c = c == 2 ? 1 : 2;
                            flag1 = flag2;
                        }
                        break;
                    case Go.COLOR | Go.AUTO_NORMAL:
                        if (!dirty && this.startIndex == first && this.endIndex == last) {
                        } else {
                            int n = (last - first - 1) * 3;
                            // Same as AUTO_NORMAL, but the generated triangles also keep each vertex
                            // color (COLOR | NORMAL).
                            autoNormal = new GoTriangles(n, Go.COLOR | Go.NORMAL);
                            a = 0;
                            b = 1;
                            c = 2;
                            nx[a] = x(first);
                            ny[a] = y(first);
                            nz[a] = z(first);
                            // nr, ng and nb carry the colors by slot next to the positions, so
                            // each generated vertex keeps its own color.
                            nr[a] = r(first);
                            ng[a] = g(first);
                            nb[a] = b(first);
                            nx[b] = x(first + 1);
                            ny[b] = y(first + 1);
                            nz[b] = z(first + 1);
                            nr[b] = r(first + 1);
                            ng[b] = g(first + 1);
                            nb[b] = b(first + 1);
                            n = 0;
                            for (int i = first + 2; i <= last; i++) {
                                nx[c] = x(i);
                                ny[c] = y(i);
                                nz[c] = z(i);
                                nr[c] = r(i);
                                ng[c] = g(i);
                                nb[c] = b(i);
                                calcNormal(a, b, c);
                                autoNormal.xyz(n, nx[a], ny[a], nz[a]);
                                autoNormal.rgb(n, nr[a], ng[a], nb[a]);
                                autoNormal.ijk(n, this.n[0], this.n[1], this.n[2]);
                                autoNormal.xyz(n + 1, nx[b], ny[b], nz[b]);
                                autoNormal.rgb(n + 1, nr[b], ng[b], nb[b]);
                                autoNormal.ijk(n + 1, this.n[0], this.n[1], this.n[2]);
                                autoNormal.xyz(n + 2, nx[c], ny[c], nz[c]);
                                autoNormal.rgb(n + 2, nr[c], ng[c], nb[c]);
                                autoNormal.ijk(n + 2, this.n[0], this.n[1], this.n[2]);
                                b = b == 2 ? 1 : 2;
                                c = c == 2 ? 1 : 2;
                                n += 3;
                            }
                            this.startIndex = first;
                            this.endIndex = last;
                            dirty = false;
                        }
                        go.render(autoNormal);
                        break;
                    case Go.COLOR_GRADIENT:
                        mapVertex(go, a, x(first), y(first), z(first));
                        // Only the position is passed, so the gradient color comes from where the
                        // vertex lies rather than from a stored color.
                        shadeWithColorGradient(go, a, x(first), y(first), z(first));
                        mapVertex(go, b, x(first + 1), y(first + 1), z(first + 1));
                        shadeWithColorGradient(go, b, x(first + 1), y(first + 1), z(first + 1));

                        if (Go.isValidVertex(x(first), y(first), z(first)))
                            if (Go.isValidVertex(x(first + 1), y(first + 1), z(first + 1)))
                                flag1 = 1;
                            else
                                flag1 = 0;
                        else
                            break;
                        for (int i = first + 2; i <= last; i++) {
                            mapVertex(go, c, x(i), y(i), z(i));
                            shadeWithColorGradient(go, c, x(i), y(i), z(i));
                            if (Go.isValidVertex(x(i), y(i), z(i)))
                                flag2 = 1;
                            else
                                flag2 = 0;
                            int corners;
                            if (!cull(go, a, b, c)) {
                                if ((go.flags & Go.FLAT_SHADE) > 0) {
                                    copyColor(go, c, a);
                                    copyColor(go, c, b);
                                }
                                if ((corners = go.clip.clipTriangle(a, b, c)) > 2)
                                    if (flag1 != 0 && flag2 != 0)
                                        drawClippedTriangle(go, corners);
                            }
                            b = b == 2 ? 1 : 2;
                            c = c == 2 ? 1 : 2;
                            flag1 = flag2;
                        }
                        break;
                }
            }
                // Ends the image and feedback branch; it is also reached when an invalid center
                // broke out of the vertex-flag switch.
                break;

            // Selection mode walks the fan like the flagless image case, with no shading calls.
            case Go.SELECTION: {
                if (go.matrixDirty)
                    go.updateMatrices();
                int a = 0;
                int b = 1;
                int c = 2;
                mapVertex(go, a, x(first), y(first), z(first));
                mapVertex(go, b, x(first + 1), y(first + 1), z(first + 1));

                int flag1;
                int flag2;
                // Here an invalid center breaks out of the render-mode switch, ending the call
                // with nothing drawn.
                if (Go.isValidVertex(x(first), y(first), z(first)))
                    if (Go.isValidVertex(x(first + 1), y(first + 1), z(first + 1)))
                        flag1 = 1;
                    else
                        flag1 = 0;
                else
                    break;
                for (int i = first + 2; i <= last; i++) {
                    mapVertex(go, c, x(i), y(i), z(i));
                    if (Go.isValidVertex(x(i), y(i), z(i)))
                        flag2 = 1;
                    else
                        flag2 = 0;
                    int corners;
                    // As in the image modes, a triangle is drawn after culling and clipping only
                    // when its center and both rim vertices are valid.
                    if (!cull(go, a, b, c))
                        if ((corners = go.clip.clipTriangle(a, b, c)) > 2)
                            if (flag1 != 0 && flag2 != 0)
                                drawClippedTriangle(go, corners);
                    b = b == 2 ? 1 : 2;
                    c = c == 2 ? 1 : 2;
                    flag1 = flag2;
                }
            }
                break;

            case Go.BOUND_BOX:
                // Bound-box mode only extends the bounds over first..last; nothing is mapped or
                // drawn.
                calcBoundBox(go, first, last);
                break;
        }
    }
}
