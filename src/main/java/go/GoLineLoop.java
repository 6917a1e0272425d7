/*
 * Renders a closed polyline through vertices first to last, joining each neighbouring pair and
 * then the last vertex back to the first. The transformed ends live in two slots, 0 and 1, of the
 * shared Go state. Each step maps one new vertex into the free slot, asks go.clip.clipLine about
 * the pair, and calls drawClippedLine when it returns 1 and both ends pass Go.isValidVertex. The
 * slots then trade roles, so the newest vertex starts the next segment without being mapped again.
 * vertexFlags decides whether stored colours, stored normals, both or neither feed the per-vertex
 * shading.
 */
package go;

public class GoLineLoop extends GoVertex {
   public GoLineLoop(int count) {
      super(count, 0);
   }

   public GoLineLoop(int count, int flags) {
      super(count, flags);
   }

   void render(Go go, int first, int last) {
      // Fewer than two vertices return before any mode is handled, so no bounding box is
      // accumulated either. A last below first gives a count of zero or less and returns the same
      // way.
      if (last - first + 1 < 2) {
         return;
      }

      // IMAGE and FEEDBACK shade and draw, SELECTION draws without per-vertex shading, BOUND_BOX only
      // accumulates a bounding box; any other mode does nothing.
      switch (go.renderMode) {
         case Go.IMAGE:
         case Go.FEEDBACK:
            boolean inView_1;
            boolean inView_2;
            int p1;
            int p2;

            // When go.matrixDirty is set, the matrices are updated before the first mapVertex call
            // of this render.
            if (go.matrixDirty) {
               go.updateMatrices();
            }

            // There is no default branch, so any vertexFlags value outside the four groups below
            // draws nothing. AUTO_NORMAL on its own is treated like no flags, and together with
            // COLOR it is treated like COLOR alone.
            switch (this.vertexFlags) {
               case 0:
               case Go.AUTO_NORMAL: {
                  p1 = 0;
                  p2 = 1;

                  // With neither colour nor normal data, both slots get the current colour once
                  // here, and this branch calls no shading method again.
                  shadeWithCurrentColor(go, p1);
                  shadeWithCurrentColor(go, p2);

                  mapVertex(go, p1, this.x(first), this.y(first), this.z(first));

                  // Validity is judged on the stored, untransformed x, y, z. Each vertex is
                  // checked only once, and the result is carried forward through inView_1.
                  if (Go.isValidVertex(this.x(first), this.y(first), this.z(first))) {
                     inView_1 = true;
                  } else {
                     inView_1 = false;
                  }

                  // Example with first = 0 and last = 2: vertex 0 is in slot 0. At i = 1, vertex 1
                  // is mapped into slot 1, segment 0–1 is tested, and then p1 = 1, p2 = 0. At i =
                  // 2, vertex 2 is mapped into slot 0, segment 1–2 is tested, and then p1 = 0, p2
                  // = 1.
                  for (int i = first + 1; i <= last; i += 1) {
                     mapVertex(go, p2, this.x(i), this.y(i), this.z(i));

                     if (Go.isValidVertex(this.x(i), this.y(i), this.z(i))) {
                        inView_2 = true;
                     } else {
                        inView_2 = false;
                     }

                     // clipLine is evaluated before the inView flags, so it runs for every segment
                     // even when an end is invalid; drawing needs all three conditions.
                     if (go.clip.clipLine(p1, p2) == 1 && inView_1 && inView_2) {
                        drawClippedLine(go);
                     }

                     // swap the two vertex slots
                     if (p1 == 1) {
                        p1 = 0;
                     } else {
                        p1 += 1;
                     }

                     if (p2 == 1) {
                        p2 = 0;
                     } else {
                        p2 += 1;
                     }

                     // The newer end's validity becomes the older end's, in step with the slot
                     // swap just done.
                     inView_1 = inView_2;
                  }

                  // After the loop, p1 holds the last vertex and p2 is free, so mapping the first
                  // vertex into p2 forms the closing segment. In the example, slot 1 receives
                  // vertex 0 while slot 0 keeps vertex 2.
                  mapVertex(go, p2, this.x(first), this.y(first), this.z(first));

                  if (Go.isValidVertex(this.x(first), this.y(first), this.z(first))) {
                     inView_2 = true;
                  } else {
                     inView_2 = false;
                  }

                  // The slots are named here as 0 and 1 rather than p1 and p2. It is the same
                  // pair, but slot 0 holds the last vertex when the count is odd and the first
                  // vertex when it is even, so the segment's direction depends on the count. In
                  // the example it runs from vertex 2 to vertex 0.
                  if (go.clip.clipLine(0, 1) == 1 && inView_1 && inView_2) {
                     drawClippedLine(go);
                  }

                  break;
               }

               case Go.NORMAL: {
                  p1 = 0;
                  p2 = 1;

                  mapVertex(go, p1, this.x(first), this.y(first), this.z(first));
                  // The vertex is shaded right after mapping, from its position and stored normal
                  // i, j, k, so each slot carries the colour of the vertex it now holds.
                  shadeWithNormal(go, p1, this.x(first), this.y(first), this.z(first), this.i(first), this.j(first), this.k(first));

                  if (Go.isValidVertex(this.x(first), this.y(first), this.z(first))) {
                     inView_1 = true;
                  } else {
                     inView_1 = false;
                  }

                  for (int i = first + 1; i <= last; i += 1) {
                     mapVertex(go, p2, this.x(i), this.y(i), this.z(i));
                     // Only the new slot p2 is shaded here. p1 still has the colour its vertex got
                     // one step earlier, because the FLAT_SHADE copy only overwrites the slot that
                     // the next step refills.
                     shadeWithNormal(go, p2, this.x(i), this.y(i), this.z(i), this.i(i), this.j(i), this.k(i));

                     if (Go.isValidVertex(this.x(i), this.y(i), this.z(i))) {
                        inView_2 = true;
                     } else {
                        inView_2 = false;
                     }

                     // When FLAT_SHADE is set in go.flags, the newer vertex's colour is copied
                     // over the older one, so each segment is drawn in one colour taken from its
                     // later end.
                     if ((go.flags & Go.FLAT_SHADE) > 0) {
                        copyColor(go, p2, p1);
                     }

                     if (go.clip.clipLine(p1, p2) == 1 && inView_1 && inView_2) {
                        drawClippedLine(go);
                     }

                     if (p1 == 1) {
                        p1 = 0;
                     } else {
                        p1 += 1;
                     }

                     if (p2 == 1) {
                        p2 = 0;
                     } else {
                        p2 += 1;
                     }

                     inView_1 = inView_2;
                  }

                  mapVertex(go, p2, this.x(first), this.y(first), this.z(first));
                  shadeWithNormal(go, p2, this.x(first), this.y(first), this.z(first), this.i(first), this.j(first), this.k(first));

                  if (Go.isValidVertex(this.x(first), this.y(first), this.z(first))) {
                     inView_2 = true;
                  } else {
                     inView_2 = false;
                  }

                  // At the closing segment p2 holds the first vertex and p1 the last, so under
                  // FLAT_SHADE this edge is drawn in the first vertex's colour.
                  if ((go.flags & Go.FLAT_SHADE) > 0) {
                     copyColor(go, p2, p1);
                  }

                  if (go.clip.clipLine(0, 1) == 1 && inView_1 && inView_2) {
                     drawClippedLine(go);
                  }

                  break;
               }

               // COLOR and COLOR | AUTO_NORMAL share this branch. Each vertex is shaded from its
               // stored r, g, b, with the same slot walk, FLAT_SHADE copy and closing segment as
               // the normal branch.
               case Go.COLOR:
               case Go.COLOR | Go.AUTO_NORMAL: {
                  p1 = 0;
                  p2 = 1;

                  mapVertex(go, p1, this.x(first), this.y(first), this.z(first));
                  shadeWithColor(go, p1, this.r(first), this.g(first), this.b(first));

                  if (Go.isValidVertex(this.x(first), this.y(first), this.z(first))) {
                     inView_1 = true;
                  } else {
                     inView_1 = false;
                  }

                  for (int i = first + 1; i <= last; i += 1) {
                     mapVertex(go, p2, this.x(i), this.y(i), this.z(i));
                     shadeWithColor(go, p2, this.r(i), this.g(i), this.b(i));

                     if (Go.isValidVertex(this.x(i), this.y(i), this.z(i))) {
                        inView_2 = true;
                     } else {
                        inView_2 = false;
                     }

                     if ((go.flags & Go.FLAT_SHADE) > 0) {
                        copyColor(go, p2, p1);
                     }

                     if (go.clip.clipLine(p1, p2) == 1 && inView_1 && inView_2) {
                        drawClippedLine(go);
                     }

                     if (p1 == 1) {
                        p1 = 0;
                     } else {
                        p1 += 1;
                     }

                     if (p2 == 1) {
                        p2 = 0;
                     } else {
                        p2 += 1;
                     }

                     inView_1 = inView_2;
                  }

                  mapVertex(go, p2, this.x(first), this.y(first), this.z(first));
                  shadeWithColor(go, p2, this.r(first), this.g(first), this.b(first));

                  if (Go.isValidVertex(this.x(first), this.y(first), this.z(first))) {
                     inView_2 = true;
                  } else {
                     inView_2 = false;
                  }

                  if ((go.flags & Go.FLAT_SHADE) > 0) {
                     copyColor(go, p2, p1);
                  }

                  if (go.clip.clipLine(0, 1) == 1 && inView_1 && inView_2) {
                     drawClippedLine(go);
                  }

                  break;
               }

               case Go.COLOR | Go.NORMAL: {
                  p1 = 0;
                  p2 = 1;

                  mapVertex(go, p1, this.x(first), this.y(first), this.z(first));
                  // Position, stored colour and stored normal all go to shadeWithColorNormal for
                  // each vertex.
                  shadeWithColorNormal(go, p1, this.x(first), this.y(first), this.z(first), this.r(first), this.g(first), this.b(first), this.i(first), this.j(first), this.k(first));

                  if (Go.isValidVertex(this.x(first), this.y(first), this.z(first))) {
                     inView_1 = true;
                  } else {
                     inView_1 = false;
                  }

                  for (int i = first + 1; i <= last; i += 1) {
                     mapVertex(go, p2, this.x(i), this.y(i), this.z(i));
                     shadeWithColorNormal(go, p2, this.x(i), this.y(i), this.z(i), this.r(i), this.g(i), this.b(i), this.i(i), this.j(i), this.k(i));

                     if (Go.isValidVertex(this.x(i), this.y(i), this.z(i))) {
                        inView_2 = true;
                     } else {
                        inView_2 = false;
                     }

                     if ((go.flags & Go.FLAT_SHADE) > 0) {
                        copyColor(go, p2, p1);
                     }

                     if (go.clip.clipLine(p1, p2) == 1 && inView_1 && inView_2) {
                        drawClippedLine(go);
                     }

                     if (p1 == 1) {
                        p1 = 0;
                     } else {
                        p1 += 1;
                     }

                     if (p2 == 1) {
                        p2 = 0;
                     } else {
                        p2 += 1;
                     }

                     inView_1 = inView_2;
                  }

                  mapVertex(go, p2, this.x(first), this.y(first), this.z(first));
                  shadeWithColorNormal(go, p2, this.x(first), this.y(first), this.z(first), this.r(first), this.g(first), this.b(first), this.i(first), this.j(first), this.k(first));

                  if (Go.isValidVertex(this.x(first), this.y(first), this.z(first))) {
                     inView_2 = true;
                  } else {
                     inView_2 = false;
                  }

                  if ((go.flags & Go.FLAT_SHADE) > 0) {
                     copyColor(go, p2, p1);
                  }

                  if (go.clip.clipLine(0, 1) == 1 && inView_1 && inView_2) {
                     drawClippedLine(go);
                  }

                  break;
               }
            }

            break;

         // Selection walks the loop the same way, closing segment included, but calls no shading
         // method.
         case Go.SELECTION:
            if (go.matrixDirty) {
               go.updateMatrices();
            }

            p1 = 0;
            p2 = 1;

            mapVertex(go, p1, this.x(first), this.y(first), this.z(first));

            if (Go.isValidVertex(this.x(first), this.y(first), this.z(first))) {
               inView_1 = true;
            } else {
               inView_1 = false;
            }

            for (int i = first + 1; i <= last; i += 1) {
               mapVertex(go, p2, this.x(i), this.y(i), this.z(i));

               if (Go.isValidVertex(this.x(i), this.y(i), this.z(i))) {
                  inView_2 = true;
               } else {
                  inView_2 = false;
               }

               if (go.clip.clipLine(p1, p2) == 1 && inView_1 && inView_2) {
                  drawClippedLine(go);
               }

               if (p1 == 1) {
                  p1 = 0;
               } else {
                  p1 += 1;
               }

               if (p2 == 1) {
                  p2 = 0;
               } else {
                  p2 += 1;
               }

               inView_1 = inView_2;
            }

            mapVertex(go, p2, this.x(first), this.y(first), this.z(first));

            if (Go.isValidVertex(this.x(first), this.y(first), this.z(first))) {
               inView_2 = true;
            } else {
               inView_2 = false;
            }

            if (go.clip.clipLine(0, 1) == 1 && inView_1 && inView_2) {
               drawClippedLine(go);
            }

            break;

         case Go.BOUND_BOX:
            // Only the range first..last is passed, and the closing edge joins two vertices
            // already inside it.
            calcBoundBox(go, first, last);

            break;

      }

   }
}
