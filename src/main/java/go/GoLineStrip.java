/*
 * Renders an open polyline through vertices first to last: n vertices give n − 1 segments, and
 * nothing joins the last vertex back to the first. Two slots, 0 and 1, of the shared Go state hold
 * the transformed ends of the current segment. Each step maps the next vertex into the free slot,
 * passes the pair to go.clip.clipLine, and calls drawClippedLine when that returns 1 and both ends
 * pass Go.isValidVertex. Swapping p1 and p2 afterwards lets the newest vertex open the next
 * segment without being mapped again. vertexFlags selects whether stored colours, normals, both or
 * neither are used for shading.
 */
package go;

public class GoLineStrip extends GoVertex {
   public GoLineStrip(int count) {
      super(count, 0);
   }

   public GoLineStrip(int count, int flags) {
      super(count, flags);
   }

   void render(Go go, int first, int last) {
      // Fewer than two vertices, or a last before first, return at once in every mode, bounding
      // box included.
      if ((last - first + 1) < 2) {
         return;
      }

      switch (go.renderMode) {
         case Go.IMAGE:
         case Go.FEEDBACK:
            boolean inView_1;
            boolean inView_2;
            int p1;
            int p2;

            // When go.matrixDirty is set, the matrices are updated before any vertex of this call
            // is mapped.
            if (go.matrixDirty) {
               go.updateMatrices();
            }

            // There is no default branch, so a vertexFlags value outside the four groups below
            // draws nothing; AUTO_NORMAL changes nothing in the branch chosen.
            switch (this.vertexFlags) {
               case 0:
               case Go.AUTO_NORMAL: {
                  p1 = 0;
                  p2 = 1;

                  // Both slots take the current colour once, and this branch calls no shading
                  // method afterwards.
                  shadeWithCurrentColor(go, p1);
                  shadeWithCurrentColor(go, p2);

                  mapVertex(go, p1, this.x(first), this.y(first), this.z(first));

                  // Each vertex's validity is tested once, on its stored coordinates, and passed
                  // along in inView_1 to the next segment.
                  if (Go.isValidVertex(this.x(first), this.y(first), this.z(first))) {
                     inView_1 = true;
                  } else {
                     inView_1 = false;
                  }

                  // Example with first = 2 and last = 4: vertex 2 starts in slot 0. At i = 3, slot
                  // 1 is filled and segment 2–3 is tested; at i = 4, slot 0 is filled and segment
                  // 3–4 is tested. That gives two segments from three vertices.
                  for (int i = first + 1; i <= last; i += 1) {
                     mapVertex(go, p2, this.x(i), this.y(i), this.z(i));

                     if (Go.isValidVertex(this.x(i), this.y(i), this.z(i))) {
                        inView_2 = true;
                     } else {
                        inView_2 = false;
                     }

                     // clipLine is called for each segment before the validity flags are read, so
                     // it runs even for pairs that will not be drawn.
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

                     inView_1 = inView_2;
                  }

                  // After the last vertex the branch stops, with no segment back to vertex first.
                  break;
               }

               case Go.NORMAL: {
                  p1 = 0;
                  p2 = 1;

                  mapVertex(go, p1, this.x(first), this.y(first), this.z(first));
                  // Every vertex is shaded right after it is mapped, so a slot's colour belongs to
                  // the vertex now in it. p1 keeps its colour because the FLAT_SHADE copy only
                  // hits the slot that the next step refills.
                  shadeWithNormal(go, p1, this.x(first), this.y(first), this.z(first), this.i(first), this.j(first), this.k(first));

                  if (Go.isValidVertex(this.x(first), this.y(first), this.z(first))) {
                     inView_1 = true;
                  } else {
                     inView_1 = false;
                  }

                  for (int i = first + 1; i <= last; i += 1) {
                     mapVertex(go, p2, this.x(i), this.y(i), this.z(i));
                     shadeWithNormal(go, p2, this.x(i), this.y(i), this.z(i), this.i(i), this.j(i), this.k(i));

                     if (Go.isValidVertex(this.x(i), this.y(i), this.z(i))) {
                        inView_2 = true;
                     } else {
                        inView_2 = false;
                     }

                     // When FLAT_SHADE is set, the segment takes the later vertex's colour at
                     // both ends.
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

                  break;
               }

               // Stored r, g, b drive shading here, with the same order of map, shade, optional
               // FLAT_SHADE copy and clip test as the normal branch.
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

                  break;
               }

               case Go.COLOR | Go.NORMAL: {
                  p1 = 0;
                  p2 = 1;

                  mapVertex(go, p1, this.x(first), this.y(first), this.z(first));
                  // Colour and normal data are both passed to shadeWithColorNormal along with the
                  // position.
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

                  break;
               }
            }

            break;

         // SELECTION maps and clips with no shading calls, so slot colours are whatever was left
         // there.
         case Go.SELECTION:
            if (go.matrixDirty) {
               go.updateMatrices();
            }

            p1 = 0;
            p2 = 1;

            // Slot positions are mapped just as in the image branches, so selection sees the same
            // segments and the same clipping.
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

            break;

         case Go.BOUND_BOX:
            // The bounding box gets the whole first..last range in one call, with no per-segment
            // work.
            this.calcBoundBox(go, first, last);
            break;
      }
   }
}
