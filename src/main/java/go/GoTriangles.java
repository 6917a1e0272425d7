/*
 * Draws a vertex range as separate triangles, three consecutive vertices each, ignoring any one or
 * two vertices left over at the end. The branch is chosen first by scene.renderMode and then by
 * vertexFlags. The bounding-box mode only passes the whole-triangle range to calcBoundBox. The
 * image, feedback and selection modes load each triangle's corners into scene slots 0, 1 and 2,
 * then cull, shade, clip and draw. The auto-normal cases instead build a second GoTriangles that
 * gives all three corners of a triangle one normal, cache it with the range it came from, and pass
 * it to scene.render.
 */
package go;

/**
 * Storage accessors, vertexFlags, the autoNormal cache fields and the arrays filled before
 * calcNormal are all inherited, since none is declared here.
 */
public class GoTriangles extends GoVertex {
  /**
   * Same as the two-argument constructor with an attribute mask of 0.
   */
  public GoTriangles(int vertexCount) {
    super(vertexCount, 0);
  }

  /**
   * The auto-normal cases in render call this with Go.NORMAL or Go.COLOR | Go.NORMAL to build
   * their cached copies.
   */
  public GoTriangles(int vertexCount, int attributeMask) {
    super(vertexCount, attributeMask);
  }

  /**
   * firstVertex and lastVertex are both inclusive; for example 0 and 10 give 11 vertices,
   * remainder 2, endVertex 8, and triangles starting at 0, 3 and 6.
   */
  void render(Go scene, int firstVertex, int lastVertex) {
    // validity of the current triangle's corners, found again for every triangle
    boolean inside0 = false, inside1 = false, inside2 = false;
    // The count includes both ends, so lastVertex equal to firstVertex counts as one vertex.
    int vertexCount = lastVertex - firstVertex + 1;
    int remainder = vertexCount % 3;
    // With fewer than three vertices, for example a count of 2, there is no whole triangle, so
    // nothing is drawn and no cache is touched.
    if (vertexCount - remainder < 3) {
      return;
    }
    // endVertex is the last vertex of the last whole triangle, so every loop below tests
    // vertexIndex < endVertex and its final start is endVertex - 2.
    int endVertex = lastVertex - remainder;
    // A renderMode that matches none of these cases leaves the call with no effect.
    switch (scene.renderMode) {
    case Go.BOUND_BOX:
      // bounding box only
      calcBoundBox(scene, firstVertex, endVertex);
      break;
    case Go.IMAGE:
    case Go.FEEDBACK:
      // Matrices are refreshed before any mapVertex call so that every corner is mapped with the
      // same, current matrices.
      if (scene.matrixDirty) {
        scene.updateMatrices();
      }
      // A vertexFlags value that matches no case draws nothing in image or feedback mode.
      switch (vertexFlags) {
      case 0:
        // positions only: every corner gets the current color
        shadeWithCurrentColor(scene, 0);
        shadeWithCurrentColor(scene, 1);
        shadeWithCurrentColor(scene, 2);
        // Shading runs once, before this loop, because here a slot's color does not depend on
        // which vertex fills it.
        for (int vertexIndex = firstVertex; vertexIndex < endVertex; vertexIndex += 3) {
          // The reset makes each triangle's validity depend only on its own corners and never on
          // the triangle before it.
          inside0 = inside1 = inside2 = false;
          // Corners go to slots 0, 1 and 2 in storage order, and cull and clipTriangle refer to
          // those same slot numbers.
          mapVertex(scene, 0, x(vertexIndex), y(vertexIndex), z(vertexIndex));
          mapVertex(scene, 1, x(vertexIndex + 1), y(vertexIndex + 1), z(vertexIndex + 1));
          mapVertex(scene, 2, x(vertexIndex + 2), y(vertexIndex + 2), z(vertexIndex + 2));
          // Validity is tested on the values read from storage, not on the mapped result.
          if (Go.isValidVertex(x(vertexIndex), y(vertexIndex), z(vertexIndex))) {
            inside0 = true;
          }
          if (Go.isValidVertex(x(vertexIndex + 1), y(vertexIndex + 1), z(vertexIndex + 1))) {
            inside1 = true;
          }
          if (Go.isValidVertex(x(vertexIndex + 2), y(vertexIndex + 2), z(vertexIndex + 2))) {
            inside2 = true;
          }
          if (!cull(scene, 0, 1, 2)) {
            int corners = scene.clip.clipTriangle(0, 1, 2);
            // A triangle is drawn only if clipping leaves at least three corners and all three
            // stored corners passed the validity test, so one failing corner drops the whole
            // triangle.
            if (corners > 2 && inside0 && inside1 && inside2) {
              drawClippedTriangle(scene, corners);
            }
          }
        }
        break;
      case Go.NORMAL:
        // per-vertex normals
        for (int vertexIndex = firstVertex; vertexIndex < endVertex; vertexIndex += 3) {
          inside0 = inside1 = inside2 = false;
          mapVertex(scene, 0, x(vertexIndex), y(vertexIndex), z(vertexIndex));
          mapVertex(scene, 1, x(vertexIndex + 1), y(vertexIndex + 1), z(vertexIndex + 1));
          mapVertex(scene, 2, x(vertexIndex + 2), y(vertexIndex + 2), z(vertexIndex + 2));
          if (Go.isValidVertex(x(vertexIndex), y(vertexIndex), z(vertexIndex))) {
            inside0 = true;
          }
          if (Go.isValidVertex(x(vertexIndex + 1), y(vertexIndex + 1), z(vertexIndex + 1))) {
            inside1 = true;
          }
          if (Go.isValidVertex(x(vertexIndex + 2), y(vertexIndex + 2), z(vertexIndex + 2))) {
            inside2 = true;
          }
          if (!cull(scene, 0, 1, 2)) {
            // Shading comes after the cull test, so culled triangles are never shaded, and corner
            // 2 goes first so its color is ready to copy when flat shading is on.
            shadeWithNormal(scene, 2, x(vertexIndex + 2), y(vertexIndex + 2), z(vertexIndex + 2), i(vertexIndex + 2), j(vertexIndex + 2), k(vertexIndex + 2));
            // flat shading: reuse the last corner's color
            if ((scene.flags & Go.FLAT_SHADE) > 0) {
              copyColor(scene, 2, 0);
              copyColor(scene, 2, 1);
            } else {
              shadeWithNormal(scene, 0, x(vertexIndex), y(vertexIndex), z(vertexIndex), i(vertexIndex), j(vertexIndex), k(vertexIndex));
              shadeWithNormal(scene, 1, x(vertexIndex + 1), y(vertexIndex + 1), z(vertexIndex + 1), i(vertexIndex + 1), j(vertexIndex + 1), k(vertexIndex + 1));
            }
            int corners;
            // The clip result is assigned inside the condition and then used as the corner count
            // for drawing.
            if ((corners = scene.clip.clipTriangle(0, 1, 2)) > 2 && inside0 && inside1 && inside2) {
              drawClippedTriangle(scene, corners);
            }
          }
        }
        break;
      case Go.COLOR:
        // per-vertex colors
        for (int vertexIndex = firstVertex; vertexIndex < endVertex; vertexIndex += 3) {
          inside0 = inside1 = inside2 = false;
          mapVertex(scene, 0, x(vertexIndex), y(vertexIndex), z(vertexIndex));
          mapVertex(scene, 1, x(vertexIndex + 1), y(vertexIndex + 1), z(vertexIndex + 1));
          mapVertex(scene, 2, x(vertexIndex + 2), y(vertexIndex + 2), z(vertexIndex + 2));
          if (Go.isValidVertex(x(vertexIndex), y(vertexIndex), z(vertexIndex))) {
            inside0 = true;
          }
          if (Go.isValidVertex(x(vertexIndex + 1), y(vertexIndex + 1), z(vertexIndex + 1))) {
            inside1 = true;
          }
          if (Go.isValidVertex(x(vertexIndex + 2), y(vertexIndex + 2), z(vertexIndex + 2))) {
            inside2 = true;
          }
          if (!cull(scene, 0, 1, 2)) {
            // The same order as the normal case: corner 2 first, then either copies of it or
            // separate colors for corners 0 and 1.
            shadeWithColor(scene, 2, r(vertexIndex + 2), g(vertexIndex + 2), b(vertexIndex + 2));
            if ((scene.flags & Go.FLAT_SHADE) > 0) {
              copyColor(scene, 2, 0);
              copyColor(scene, 2, 1);
            } else {
              shadeWithColor(scene, 0, r(vertexIndex), g(vertexIndex), b(vertexIndex));
              shadeWithColor(scene, 1, r(vertexIndex + 1), g(vertexIndex + 1), b(vertexIndex + 1));
            }
            int corners;
            if ((corners = scene.clip.clipTriangle(0, 1, 2)) > 2 && inside0 && inside1 && inside2) {
              drawClippedTriangle(scene, corners);
            }
          }
        }
        break;
      case Go.COLOR | Go.NORMAL:
        // per-vertex colors and normals
        for (int vertexIndex = firstVertex; vertexIndex < endVertex; vertexIndex += 3) {
          inside0 = inside1 = inside2 = false;
          mapVertex(scene, 0, x(vertexIndex), y(vertexIndex), z(vertexIndex));
          mapVertex(scene, 1, x(vertexIndex + 1), y(vertexIndex + 1), z(vertexIndex + 1));
          mapVertex(scene, 2, x(vertexIndex + 2), y(vertexIndex + 2), z(vertexIndex + 2));
          if (Go.isValidVertex(x(vertexIndex), y(vertexIndex), z(vertexIndex))) {
            inside0 = true;
          }
          if (Go.isValidVertex(x(vertexIndex + 1), y(vertexIndex + 1), z(vertexIndex + 1))) {
            inside1 = true;
          }
          if (Go.isValidVertex(x(vertexIndex + 2), y(vertexIndex + 2), z(vertexIndex + 2))) {
            inside2 = true;
          }
          if (!cull(scene, 0, 1, 2)) {
            // Each corner here takes the same x, y, z, r, g, b, i, j and k groups that the
            // separate color and normal cases read.
            shadeWithColorNormal(scene, 2, x(vertexIndex + 2), y(vertexIndex + 2), z(vertexIndex + 2),
                r(vertexIndex + 2), g(vertexIndex + 2), b(vertexIndex + 2), i(vertexIndex + 2), j(vertexIndex + 2), k(vertexIndex + 2));
            if ((scene.flags & Go.FLAT_SHADE) > 0) {
              copyColor(scene, 2, 0);
              copyColor(scene, 2, 1);
            } else {
              shadeWithColorNormal(scene, 0, x(vertexIndex), y(vertexIndex), z(vertexIndex),
                  r(vertexIndex), g(vertexIndex), b(vertexIndex), i(vertexIndex), j(vertexIndex), k(vertexIndex));
              shadeWithColorNormal(scene, 1, x(vertexIndex + 1), y(vertexIndex + 1), z(vertexIndex + 1),
                  r(vertexIndex + 1), g(vertexIndex + 1), b(vertexIndex + 1), i(vertexIndex + 1), j(vertexIndex + 1), k(vertexIndex + 1));
            }
            int corners;
            if ((corners = scene.clip.clipTriangle(0, 1, 2)) > 2 && inside0 && inside1 && inside2) {
              drawClippedTriangle(scene, corners);
            }
          }
        }
        break;
      case Go.AUTO_NORMAL:
        // face normals computed on demand and cached in autoNormal
        if (dirty || startIndex != firstVertex || endIndex != endVertex) {
          // Sized for the whole range, one entry more than the mapped vertices; e.g. firstVertex
          // 0, endVertex 9 gives 10 slots while only 0 to 8 are written. NORMAL routes the copy
          // through the per-vertex normal path when it is rendered.
          autoNormal = new GoTriangles(endVertex - firstVertex + 1, Go.NORMAL);
          // mappedIndex starts at 0, so the copy is zero-based whatever firstVertex is;
          // firstVertex 6 fills copy slots 0 to 2 from vertices 6 to 8.
          for (int vertexIndex = firstVertex, mappedIndex = 0; vertexIndex < endVertex; vertexIndex += 3) {
            // The three corners are placed in entries 0, 1 and 2 of these arrays before
            // calcNormal(0, 1, 2) runs, and the values in n are read straight after it.
            nx[0] = x(vertexIndex);
            ny[0] = y(vertexIndex);
            nz[0] = z(vertexIndex);
            nx[1] = x(vertexIndex + 1);
            ny[1] = y(vertexIndex + 1);
            nz[1] = z(vertexIndex + 1);
            nx[2] = x(vertexIndex + 2);
            ny[2] = y(vertexIndex + 2);
            nz[2] = z(vertexIndex + 2);
            calcNormal(0, 1, 2);
            autoNormal.xyz(mappedIndex, nx[0], ny[0], nz[0]);
            // All three corners get the same n values, so each triangle carries one shared normal
            // instead of three separate ones.
            autoNormal.ijk(mappedIndex, n[0], n[1], n[2]);
            autoNormal.xyz(mappedIndex + 1, nx[1], ny[1], nz[1]);
            autoNormal.ijk(mappedIndex + 1, n[0], n[1], n[2]);
            autoNormal.xyz(mappedIndex + 2, nx[2], ny[2], nz[2]);
            autoNormal.ijk(mappedIndex + 2, n[0], n[1], n[2]);
            mappedIndex += 3;
          }
          // The range is recorded and dirty cleared only after the copy is complete, so a later
          // call with the same range skips the rebuild.
          startIndex = firstVertex;
          endIndex = endVertex;
          dirty = false;
        }
        // Nothing in this case maps, culls or clips; all drawing goes through scene.render with
        // the cached copy, which holds only the whole triangles.
        scene.render(autoNormal);
        break;
      case Go.COLOR | Go.AUTO_NORMAL:
        // colors with face normals computed on demand and cached in autoNormal
        if (dirty || startIndex != firstVertex || endIndex != endVertex) {
          // COLOR | NORMAL keeps the per-vertex colors next to the computed face normal, so the copy
          // goes through the color and normal path.
          autoNormal = new GoTriangles(endVertex - firstVertex + 1, Go.COLOR | Go.NORMAL);
          for (int vertexIndex = firstVertex, mappedIndex = 0; vertexIndex < endVertex; vertexIndex += 3) {
            nx[0] = x(vertexIndex);
            ny[0] = y(vertexIndex);
            nz[0] = z(vertexIndex);
            // Each corner's color is copied unchanged, while the normal from calcNormal is shared
            // by the whole triangle.
            nr[0] = r(vertexIndex);
            ng[0] = g(vertexIndex);
            nb[0] = b(vertexIndex);
            nx[1] = x(vertexIndex + 1);
            ny[1] = y(vertexIndex + 1);
            nz[1] = z(vertexIndex + 1);
            nr[1] = r(vertexIndex + 1);
            ng[1] = g(vertexIndex + 1);
            nb[1] = b(vertexIndex + 1);
            nx[2] = x(vertexIndex + 2);
            ny[2] = y(vertexIndex + 2);
            nz[2] = z(vertexIndex + 2);
            nr[2] = r(vertexIndex + 2);
            ng[2] = g(vertexIndex + 2);
            nb[2] = b(vertexIndex + 2);
            calcNormal(0, 1, 2);
            autoNormal.xyz(mappedIndex, nx[0], ny[0], nz[0]);
            autoNormal.rgb(mappedIndex, nr[0], ng[0], nb[0]);
            autoNormal.ijk(mappedIndex, n[0], n[1], n[2]);
            autoNormal.xyz(mappedIndex + 1, nx[1], ny[1], nz[1]);
            autoNormal.rgb(mappedIndex + 1, nr[1], ng[1], nb[1]);
            autoNormal.ijk(mappedIndex + 1, n[0], n[1], n[2]);
            autoNormal.xyz(mappedIndex + 2, nx[2], ny[2], nz[2]);
            autoNormal.rgb(mappedIndex + 2, nr[2], ng[2], nb[2]);
            autoNormal.ijk(mappedIndex + 2, n[0], n[1], n[2]);
            mappedIndex += 3;
          }
          // As in the normal-only case, these fields decide on the next call whether the copy can
          // be reused.
          startIndex = firstVertex;
          endIndex = endVertex;
          dirty = false;
        }
        scene.render(autoNormal);
        break;
      case Go.COLOR_GRADIENT:
        // colors taken from the gradient
        for (int vertexIndex = firstVertex; vertexIndex < endVertex; vertexIndex += 3) {
          inside0 = inside1 = inside2 = false;
          mapVertex(scene, 0, x(vertexIndex), y(vertexIndex), z(vertexIndex));
          mapVertex(scene, 1, x(vertexIndex + 1), y(vertexIndex + 1), z(vertexIndex + 1));
          mapVertex(scene, 2, x(vertexIndex + 2), y(vertexIndex + 2), z(vertexIndex + 2));
          if (Go.isValidVertex(x(vertexIndex), y(vertexIndex), z(vertexIndex))) {
            inside0 = true;
          }
          if (Go.isValidVertex(x(vertexIndex + 1), y(vertexIndex + 1), z(vertexIndex + 1))) {
            inside1 = true;
          }
          if (Go.isValidVertex(x(vertexIndex + 2), y(vertexIndex + 2), z(vertexIndex + 2))) {
            inside2 = true;
          }
          if (!cull(scene, 0, 1, 2)) {
            // Gradient shading is given only the corner's position, so the stored color values are
            // not read on this path.
            shadeWithColorGradient(scene, 2, x(vertexIndex + 2), y(vertexIndex + 2), z(vertexIndex + 2));
            if ((scene.flags & Go.FLAT_SHADE) > 0) {
              copyColor(scene, 2, 0);
              copyColor(scene, 2, 1);
            } else {
              shadeWithColorGradient(scene, 0, x(vertexIndex), y(vertexIndex), z(vertexIndex));
              shadeWithColorGradient(scene, 1, x(vertexIndex + 1), y(vertexIndex + 1), z(vertexIndex + 1));
            }
            int corners;
            if ((corners = scene.clip.clipTriangle(0, 1, 2)) > 2 && inside0 && inside1 && inside2) {
              drawClippedTriangle(scene, corners);
            }
          }
        }
        break;
      }
      // Leaves the outer switch once the vertexFlags branch has finished.
      break;
    case Go.SELECTION:
      // no shading, geometry only
      if (scene.matrixDirty) {
        // Selection maps corners too, so it needs the same matrix refresh as the shaded modes.
        scene.updateMatrices();
      }
      // The same per-triangle corner validity rule applies here as in the shaded modes.
      for (int vertexIndex = firstVertex; vertexIndex < endVertex; vertexIndex += 3) {
        inside0 = inside1 = inside2 = false;
        mapVertex(scene, 0, x(vertexIndex), y(vertexIndex), z(vertexIndex));
        mapVertex(scene, 1, x(vertexIndex + 1), y(vertexIndex + 1), z(vertexIndex + 1));
        mapVertex(scene, 2, x(vertexIndex + 2), y(vertexIndex + 2), z(vertexIndex + 2));
        if (Go.isValidVertex(x(vertexIndex), y(vertexIndex), z(vertexIndex))) {
          inside0 = true;
        }
        if (Go.isValidVertex(x(vertexIndex + 1), y(vertexIndex + 1), z(vertexIndex + 1))) {
          inside1 = true;
        }
        if (Go.isValidVertex(x(vertexIndex + 2), y(vertexIndex + 2), z(vertexIndex + 2))) {
          inside2 = true;
        }
        // No shading call comes before clipping here, so only the geometry decides whether a
        // triangle is drawn.
        if (!cull(scene, 0, 1, 2)) {
          int corners = scene.clip.clipTriangle(0, 1, 2);
          if (corners > 2 && inside0 && inside1 && inside2) {
            drawClippedTriangle(scene, corners);
          }
        }
      }
      break;
    }
  }
}
