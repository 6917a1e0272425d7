/*
 * Renders independent segments from consecutive vertex pairs: vertices first and first + 1 form
 * one segment, the next two form another, and so on, and a trailing unpaired vertex is ignored.
 * Each pair is mapped afresh into slots 0 and 1 of the shared Go state and shaded according to
 * vertexFlags. It is then tested with go.clip.clipLine and Go.isValidVertex and drawn with
 * drawClippedLine.
 */
package go;

public class GoLines extends GoVertex {
   public GoLines(int count) {
      super(count, 0);
   }

   public GoLines(int count, int flags) {
      super(count, flags);
   }

   void render(Go go, int first, int last) {
      // Example: first = 0 and last = 4 give count 5 and odd 1, so last becomes 3 and the pairs
      // are 0–1 and 2–3, with vertex 4 dropped. A negative count also returns, since Java's %
      // keeps the sign and count − odd stays below 2.
      int count = last - first + 1;
      int odd = count % 2;
      // Fewer than one full pair means nothing to draw, and for BOUND_BOX nothing is bounded.
      if (count - odd < 2) {
         return;
      }
      // drop a trailing unpaired vertex
      last -= odd;
      switch (go.renderMode) {
         case Go.IMAGE:
         case Go.FEEDBACK:
            if (go.matrixDirty) {
               go.updateMatrices();
            }

            switch (this.vertexFlags) {
               case 0:
               case Go.AUTO_NORMAL:
                  // Both slots hold the current colour for the whole call; each pair only remaps
                  // positions, with no shading call.
                  this.shadeWithCurrentColor(go, 0);
                  this.shadeWithCurrentColor(go, 1);

                  // With last trimmed, i + 1 never passes last, so every pair read stays inside
                  // the range.
                  for (int i = first; i <= last; i += 2) {
                     mapVertex(go, 0, this.x(i), this.y(i), this.z(i));
                     mapVertex(go, 1, this.x(i + 1), this.y(i + 1), this.z(i + 1));

                     // clipLine always runs for a pair; by short-circuit, the two validity checks
                     // are evaluated only when it returns 1.
                     if (go.clip.clipLine(0, 1) == 1 && Go.isValidVertex(this.x(i), this.y(i), this.z(i)) && Go.isValidVertex(this.x(i + 1), this.y(i + 1), this.z(i + 1))) {
                        drawClippedLine(go);
                     }
                  }
                  break;

               case Go.NORMAL:
                  for (int i = first; i <= last; i += 2) {
                     mapVertex(go, 0, this.x(i), this.y(i), this.z(i));
                     mapVertex(go, 1, this.x(i + 1), this.y(i + 1), this.z(i + 1));

                     // Slot 1 is shaded first so that, under FLAT_SHADE, its colour can be
                     // copied to slot 0 without shading the first vertex.
                     shadeWithNormal(go, 1, this.x(i + 1), this.y(i + 1), this.z(i + 1), this.i(i + 1), this.j(i + 1), this.k(i + 1));

                     // FLAT_SHADE gives each segment the second vertex's colour throughout.
                     if ((go.flags & Go.FLAT_SHADE) > 0) {
                        copyColor(go, 1, 0);
                     } else {
                        shadeWithNormal(go, 0, this.x(i), this.y(i), this.z(i), this.i(i), this.j(i), this.k(i));
                     }

                     if (go.clip.clipLine(0, 1) == 1 && Go.isValidVertex(this.x(i), this.y(i), this.z(i)) && Go.isValidVertex(this.x(i + 1), this.y(i + 1), this.z(i + 1))) {
                        drawClippedLine(go);
                     }
                  }
                  break;

               // Stored colours take the place of normal-based shading, in the same order of
               // shading the second vertex first.
               case Go.COLOR:
               case Go.COLOR | Go.AUTO_NORMAL:
                  for (int i = first; i <= last; i += 2) {
                     mapVertex(go, 0, this.x(i), this.y(i), this.z(i));
                     mapVertex(go, 1, this.x(i + 1), this.y(i + 1), this.z(i + 1));

                     shadeWithColor(go, 1, this.r(i + 1), this.g(i + 1), this.b(i + 1));

                     if ((go.flags & Go.FLAT_SHADE) > 0) {
                        copyColor(go, 1, 0);
                     } else {
                        shadeWithColor(go, 0, this.r(i), this.g(i), this.b(i));
                     }

                     if (go.clip.clipLine(0, 1) == 1 && Go.isValidVertex(this.x(i), this.y(i), this.z(i)) && Go.isValidVertex(this.x(i + 1), this.y(i + 1), this.z(i + 1))) {
                        drawClippedLine(go);
                     }
                  }
                  break;

               case Go.COLOR | Go.NORMAL:
                  for (int i = first; i <= last; i += 2) {
                     mapVertex(go, 0, this.x(i), this.y(i), this.z(i));
                     mapVertex(go, 1, this.x(i + 1), this.y(i + 1), this.z(i + 1));

                     // Colour and normal data go to shadeWithColorNormal, again second vertex
                     // first, so that FLAT_SHADE can reuse its colour.
                     shadeWithColorNormal(go, 1, this.x(i + 1), this.y(i + 1), this.z(i + 1),
                            this.r(i + 1), this.g(i + 1), this.b(i + 1), this.i(i + 1), this.j(i + 1), this.k(i + 1));

                     if ((go.flags & Go.FLAT_SHADE) > 0) {
                        copyColor(go, 1, 0);
                     } else {
                        shadeWithColorNormal(go, 0, this.x(i), this.y(i), this.z(i), this.r(i), this.g(i), this.b(i), this.i(i), this.j(i), this.k(i));
                     }

                     if (go.clip.clipLine(0, 1) == 1 && Go.isValidVertex(this.x(i), this.y(i), this.z(i)) && Go.isValidVertex(this.x(i + 1), this.y(i + 1), this.z(i + 1))) {
                        drawClippedLine(go);
                     }
                  }
                  break;
            }
            break;

         // Selection maps and clips each pair without any shading call.
         case Go.SELECTION:
            if (go.matrixDirty) {
               go.updateMatrices();
            }

            for (int i = first; i <= last; i += 2) {
               mapVertex(go, 0, this.x(i), this.y(i), this.z(i));
               mapVertex(go, 1, this.x(i + 1), this.y(i + 1), this.z(i + 1));

               if (go.clip.clipLine(0, 1) == 1 && Go.isValidVertex(this.x(i), this.y(i), this.z(i)) && Go.isValidVertex(this.x(i + 1), this.y(i + 1), this.z(i + 1))) {
                  drawClippedLine(go);
               }
            }
            break;

         case Go.BOUND_BOX:
            // This call receives the trimmed last, so an unpaired final vertex does not enter the
            // box.
            this.calcBoundBox(go, first, last);
            break;
      }
   }
}
