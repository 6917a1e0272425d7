/*
 * Draws a run of vertices as a triangle strip, in which each vertex from the third onward makes a
 * triangle with the two vertices before it. The render method branches first on the render mode
 * and then on the vertex flags. In the drawing paths, vertices are mapped and shaded into three
 * rotating slots. A triangle is dropped when it is culled, and otherwise drawn when the clipper
 * leaves more than two corners and all three source vertices are valid. The auto-normal paths
 * instead build a separate triangle list with a computed face normal at each corner, keep it for
 * later calls over the same range until marked dirty, and pass it to go for rendering.
 */
package go;

public class GoTriangleStrip extends GoVertex {

  /**
   * Equivalent to the two-argument constructor with flags 0, which is the case in render that
   * shades every vertex with the current colour.
   */
  public GoTriangleStrip(int count) {
    super(count,0);
  }
  
  /**
   * The flags have to equal one of the combinations handled in render's inner switch. Any other
   * value draws nothing in image or feedback mode, because that switch has no default.
   */
  public GoTriangleStrip(int count,int flags) {
    super(count,flags);
  }
  
  /**
   * Both indices are inclusive, so n vertices make n minus 2 triangles. For example, startIndex 0
   * and endIndex 4 give five vertices and three triangles. Modes other than the four handled here
   * do nothing.
   */
  void render(Go go,int startIndex,int endIndex) {

    int vi0,vi1,vi2;
    int a, b, c;
    boolean inside2;
    boolean inside0 = false, inside1 = false;
    int corners;
    boolean flip;
  
    // Returning here also guarantees that startIndex+1 exists before it is read below. For
    // example, start 4 and end 5 gives (5-4)+1 = 2, so nothing is drawn.
    if ((endIndex-startIndex)+1<3) return;
    
    switch(go.renderMode) {

      case Go.IMAGE:
      case Go.FEEDBACK:
        // The matrices are updated once, before any vertex of the strip is mapped, so the loop
        // below never has to check them again.
        if (go.matrixDirty) go.updateMatrices();      
        switch(vertexFlags) {
          
          case 0: {

            // Slots 0 to 2 hold the two previous vertices and the current one. Rotating the slot
            // indices means each strip vertex is mapped only once, instead of three times as it
            // would be if each triangle were handled separately.
            vi0 = 0;
            vi1 = 1;
            vi2 = 2;
            // In this case each slot is shaded only here, once, and the loop below never shades a
            // slot again.
            shadeWithCurrentColor(go,vi0);
            shadeWithCurrentColor(go,vi1);
            shadeWithCurrentColor(go,vi2);
            mapVertex(go,vi0,x(startIndex),y(startIndex),z(startIndex));
            mapVertex(go,vi1,x(startIndex+1),y(startIndex+1),z(startIndex+1));
            // These flags track whether the vertices held in slots vi0 and vi1 are valid; inside2
            // will track the newest one.
            inside0 = Go.isValidVertex(x(startIndex), y(startIndex), z(startIndex));
            inside1 = Go.isValidVertex(x(startIndex+1), y(startIndex+1), z(startIndex+1));
            // Tracing vertices v0 to v4 gives the triangles (v0,v1,v2), then (v2,v1,v3), then
            // (v2,v3,v4), as the flip toggles and the slots rotate.
            flip = true;
            for (int i = startIndex + 2; i <= endIndex; i++) {
              mapVertex(go,vi2,x(i),y(i),z(i));
              inside2 = Go.isValidVertex(x(i), y(i), z(i));
              // alternate the winding so every triangle of the strip keeps its orientation
              if (flip) {
                a = vi0;
                b = vi1;
                flip = false;
              } else {
                a = vi1;
                b = vi0;
                flip = true;
              }
              c = vi2;              
              if (!cull(go,a,b,c)) {
                // Because of the short-circuit, clipTriangle runs whenever the triangle survives
                // culling, whatever the validity flags say. One invalid vertex removes every
                // triangle that contains it, which is up to three in a strip.
                if ((corners=go.clip.clipTriangle(a, b, c))>2 && inside0 && inside1 && inside2) {
                  drawClippedTriangle(go,corners);      
                } 
              } 
              // Each index advances modulo 3, so 0,1,2 becomes 1,2,0. The slot that held the
              // oldest vertex becomes vi2 and is overwritten by the next vertex.
              vi0 = (vi0 == 2 ? 0 : vi0 + 1);
              vi1 = (vi1 == 2 ? 0 : vi1 + 1);
              vi2 = (vi2 == 2 ? 0 : vi2 + 1);
              // Shift the validity flags the same way as the slots, so inside0 and inside1 stay
              // paired with vi0 and vi1.
              inside0 = inside1;
              inside1 = inside2;
            }
            
            break;

          }
          
          case Go.NORMAL: {

            vi0 = 0;
            vi1 = 1;
            vi2 = 2;
            mapVertex(go,vi0,x(startIndex),y(startIndex),z(startIndex));
            // Unlike case 0, every vertex is shaded as it enters a slot, using its own position
            // and normal.
            shadeWithNormal(go,vi0,x(startIndex),y(startIndex),z(startIndex),i(startIndex),j(startIndex),k(startIndex));
            mapVertex(go,vi1,x(startIndex+1),y(startIndex+1),z(startIndex+1));
            shadeWithNormal(go,vi1,x(startIndex+1),y(startIndex+1),z(startIndex+1),i(startIndex+1),j(startIndex+1),k(startIndex+1));
            inside0 = Go.isValidVertex(x(startIndex), y(startIndex), z(startIndex));
            inside1 = Go.isValidVertex(x(startIndex+1), y(startIndex+1), z(startIndex+1));
            flip = true;
            for (int i = startIndex + 2; i <= endIndex; i++) {
              mapVertex(go,vi2,x(i),y(i),z(i));
              // Shading happens right after mapping and before the cull test, so even a triangle
              // that is later culled has had its newest vertex shaded.
              shadeWithNormal(go,vi2,x(i),y(i),z(i),i(i),j(i),k(i));
              inside2 = Go.isValidVertex(x(i), y(i), z(i));
              if (flip) {
                a = vi0;
                b = vi1;
                flip = false;
              } else {
                a = vi1;
                b = vi0;
                flip = true;
              }
              c = vi2;              
              if (!cull(go,a,b,c)) {

                // With go flag FLAT_SHADE set, the last vertex's colour is copied onto the other two
                // corners, so the whole triangle takes a single colour. This happens only after
                // the triangle passes culling.
                if ((go.flags & Go.FLAT_SHADE)>0) {
                  copyColor(go,c,a);
                  copyColor(go,c,b);
                }              
              
                if ((corners=go.clip.clipTriangle(a, b, c))>2 && inside0 && inside1 && inside2) {
                  drawClippedTriangle(go,corners);      
                } 
              }
              vi0 = (vi0 == 2 ? 0 : vi0 + 1);
              vi1 = (vi1 == 2 ? 0 : vi1 + 1);
              vi2 = (vi2 == 2 ? 0 : vi2 + 1);
              inside0 = inside1;
              inside1 = inside2;
            }
            
            break;

          }
          
          case Go.AUTO_NORMAL: {
  
            // The cached list is rebuilt only when dirty is set or the requested range differs
            // from the range last built. Changing vertex data without setting dirty leaves the old
            // list in use.
            if (dirty || this.startIndex != startIndex || this.endIndex != endIndex) {       
              int idx = 0;
              // Each triangle gets three unshared corners. For start 0 and end 4, that is
              // (4-0-1)*3 = 9 corners for three triangles.
              autoNormal = new GoTriangles((endIndex - startIndex - 1) * 3, Go.NORMAL);
              vi0 = 0;
              vi1 = 1;
              vi2 = 2;
              // Here nx, ny and nz act as the three rotating slots, holding raw positions rather
              // than mapped vertices.
              nx[vi0] = x(startIndex);
              ny[vi0] = y(startIndex);
              nz[vi0] = z(startIndex);
              nx[vi1] = x(startIndex+1);
              ny[vi1] = y(startIndex+1);
              nz[vi1] = z(startIndex+1);
              flip = true;
              for (int i = startIndex + 2; i <= endIndex; i++) {
                nx[vi2] = x(i);
                ny[vi2] = y(i);
                nz[vi2] = z(i);
                if (flip) {
                  a = vi0;
                  b = vi1;
                  flip = false;
                } else {
                  a = vi1;
                  b = vi0;
                  flip = true;
                }
                // calcNormal is given slot indices, and its result is read back from n straight
                // after, before the next triangle overwrites it.
                calcNormal(a,b,vi2);
                // All three corners are written in the winding order a, b, vi2 and get the same
                // face normal, so each output triangle is flat-lit by its own normal.
                autoNormal.xyz(idx,nx[a],ny[a],nz[a]); autoNormal.ijk(idx,n[0],n[1],n[2]);
                autoNormal.xyz((idx+1),nx[b],ny[b],nz[b]); autoNormal.ijk((idx+1),n[0],n[1],n[2]);
                autoNormal.xyz((idx+2),nx[vi2],ny[vi2],nz[vi2]); autoNormal.ijk((idx+2),n[0],n[1],n[2]);
                vi0 = (vi0 == 2 ? 0 : vi0 + 1);
                vi1 = (vi1 == 2 ? 0 : vi1 + 1);
                vi2 = (vi2 == 2 ? 0 : vi2 + 1);
                // The write position advances by one whole triangle, matching the size given when
                // the list was created.
                idx += 3;
              }
              // Storing the range together with clearing dirty is what lets the next call with the
              // same range skip the rebuild.
              this.startIndex = startIndex;
              this.endIndex = endIndex;
              dirty = false;
            }
            // The list is rendered on every call, whether it was just built or reused.
            go.render(autoNormal);
            break;

          }
          
          case Go.COLOR: {

            vi0 = 0;
            vi1 = 1;
            vi2 = 2;
            mapVertex(go,vi0,x(startIndex),y(startIndex),z(startIndex));
            // Each vertex takes its own colour from the strip's per-vertex colour data.
            shadeWithColor(go,vi0,r(startIndex),g(startIndex),b(startIndex));
            mapVertex(go,vi1,x(startIndex+1),y(startIndex+1),z(startIndex+1));
            shadeWithColor(go,vi1,r(startIndex+1),g(startIndex+1),b(startIndex+1));
            inside0 = Go.isValidVertex(x(startIndex), y(startIndex), z(startIndex));
            inside1 = Go.isValidVertex(x(startIndex+1), y(startIndex+1), z(startIndex+1));
            flip = true;
            for (int i = startIndex + 2; i <= endIndex; i++) {
              mapVertex(go,vi2,x(i),y(i),z(i));
              shadeWithColor(go,vi2,r(i),g(i),b(i));
              inside2 = Go.isValidVertex(x(i), y(i), z(i));
              if (flip) {
                a = vi0;
                b = vi1;
                flip = false;
              } else {
                a = vi1;
                b = vi0;
                flip = true;
              }
              c = vi2;              
              if (!cull(go,a,b,c)) {

                if ((go.flags & Go.FLAT_SHADE)>0) {
                  copyColor(go,c,a);
                  copyColor(go,c,b);
                }              
              
                if ((corners=go.clip.clipTriangle(a, b, c))>2 && inside0 && inside1 && inside2) {
                  drawClippedTriangle(go,corners);      
                } 
              }
              vi0 = (vi0 == 2 ? 0 : vi0 + 1);
              vi1 = (vi1 == 2 ? 0 : vi1 + 1);
              vi2 = (vi2 == 2 ? 0 : vi2 + 1);
              inside0 = inside1;
              inside1 = inside2;
            }            
            break;

          }
          
          case Go.COLOR | Go.AUTO_NORMAL: {
  
            // This branch is the same as the auto-normal case, but per-vertex colour is also
            // copied, and the list is built with vertex flags COLOR | NORMAL so the colours are kept.
            if (dirty || this.startIndex != startIndex || this.endIndex != endIndex) {       
              int idx = 0;
              // Colour is carried into the list alongside the computed normal.
              autoNormal = new GoTriangles((endIndex - startIndex - 1) * 3, Go.COLOR | Go.NORMAL);
              vi0 = 0;
              vi1 = 1;
              vi2 = 2;
              nx[vi0] = x(startIndex);
              ny[vi0] = y(startIndex);
              nz[vi0] = z(startIndex);
              // nr, ng and nb rotate in step with the position slots, so each corner's colour
              // stays with its position.
              nr[vi0] = r(startIndex);
              ng[vi0] = g(startIndex);
              nb[vi0] = b(startIndex);
              nx[vi1] = x(startIndex+1);
              ny[vi1] = y(startIndex+1);
              nz[vi1] = z(startIndex+1);
              nr[vi1] = r(startIndex+1);
              ng[vi1] = g(startIndex+1);
              nb[vi1] = b(startIndex+1);
              flip = true;
              for (int i = startIndex + 2; i <= endIndex; i++) {
                nx[vi2] = x(i);
                ny[vi2] = y(i);
                nz[vi2] = z(i);
                nr[vi2] = r(i);
                ng[vi2] = g(i);
                nb[vi2] = b(i);
                if (flip) {
                  a = vi0;
                  b = vi1;
                  flip = false;
                } else {
                  a = vi1;
                  b = vi0;
                  flip = true;
                }
                calcNormal(a,b,vi2);
                // The colour written for each corner is that corner's own colour, while the normal
                // is shared by the whole triangle.
                autoNormal.xyz(idx,nx[a],ny[a],nz[a]); autoNormal.rgb(idx,nr[a],ng[a],nb[a]); autoNormal.ijk(idx,n[0],n[1],n[2]);
                autoNormal.xyz((idx+1),nx[b],ny[b],nz[b]); autoNormal.rgb((idx+1),nr[b],ng[b],nb[b]); autoNormal.ijk((idx+1),n[0],n[1],n[2]);
                autoNormal.xyz((idx+2),nx[vi2],ny[vi2],nz[vi2]); autoNormal.rgb((idx+2),nr[vi2],ng[vi2],nb[vi2]); autoNormal.ijk((idx+2),n[0],n[1],n[2]);
                vi0 = (vi0 == 2 ? 0 : vi0 + 1);
                vi1 = (vi1 == 2 ? 0 : vi1 + 1);
                vi2 = (vi2 == 2 ? 0 : vi2 + 1);
                idx += 3;
              }
              this.startIndex = startIndex;
              this.endIndex = endIndex;
              dirty = false;
            }
            go.render(autoNormal);
            break;

          }
          
          case Go.COLOR | Go.NORMAL: {

            vi0 = 0;
            vi1 = 1;
            vi2 = 2;
            mapVertex(go,vi0,x(startIndex),y(startIndex),z(startIndex));
            // Shading takes the position, the colour and the normal together for each vertex.
            shadeWithColorNormal(go,vi0,
              x(startIndex), y(startIndex), z(startIndex),
              r(startIndex),g(startIndex),b(startIndex),
              i(startIndex),j(startIndex),k(startIndex));
            mapVertex(go,vi1,x(startIndex+1),y(startIndex+1),z(startIndex+1));
            shadeWithColorNormal(go,vi1,
              x(startIndex+1), y(startIndex+1), z(startIndex+1),
              r(startIndex+1),g(startIndex+1),b(startIndex+1),
              i(startIndex+1),j(startIndex+1),k(startIndex+1));
            inside0 = Go.isValidVertex(x(startIndex), y(startIndex), z(startIndex));
            inside1 = Go.isValidVertex(x(startIndex+1), y(startIndex+1), z(startIndex+1));
            flip = true;
            for (int i = startIndex + 2; i <= endIndex; i++) {
              mapVertex(go,vi2,x(i),y(i),z(i));
              shadeWithColorNormal(go,vi2,
                x(i), y(i), z(i),
                r(i),g(i),b(i),
                i(i),j(i),k(i));              
              inside2 = Go.isValidVertex(x(i), y(i), z(i));
              if (flip) {
                a = vi0;
                b = vi1;
                flip = false;
              } else {
                a = vi1;
                b = vi0;
                flip = true;
              }
              c = vi2;              
              if (!cull(go,a,b,c)) {

                if ((go.flags & Go.FLAT_SHADE)>0) {
                  copyColor(go,c,a);
                  copyColor(go,c,b);
                }              
              
                if ((corners=go.clip.clipTriangle(a, b, c))>2 && inside0 && inside1 && inside2) {
                  drawClippedTriangle(go,corners);      
                } 
              }
              vi0 = (vi0 == 2 ? 0 : vi0 + 1);
              vi1 = (vi1 == 2 ? 0 : vi1 + 1);
              vi2 = (vi2 == 2 ? 0 : vi2 + 1);
              inside0 = inside1;
              inside1 = inside2;
            }            
            break;

          }
          
          case Go.COLOR_GRADIENT: {

            vi0 = 0;
            vi1 = 1;
            vi2 = 2;
            mapVertex(go,vi0,x(startIndex),y(startIndex),z(startIndex));
            // The colour is derived from the vertex position alone, with no per-vertex colour or
            // normal involved.
            shadeWithColorGradient(go,vi0,x(startIndex),y(startIndex),z(startIndex));
            mapVertex(go,vi1,x(startIndex+1),y(startIndex+1),z(startIndex+1));
            shadeWithColorGradient(go,vi1,x(startIndex+1),y(startIndex+1),z(startIndex+1));
            inside0 = Go.isValidVertex(x(startIndex), y(startIndex), z(startIndex));
            inside1 = Go.isValidVertex(x(startIndex+1), y(startIndex+1), z(startIndex+1));
            flip = true;
            for (int i = startIndex + 2; i <= endIndex; i++) {
              mapVertex(go,vi2,x(i),y(i),z(i));
              shadeWithColorGradient(go,vi2,x(i),y(i),z(i));
              inside2 = Go.isValidVertex(x(i), y(i), z(i));
              if (flip) {
                a = vi0;
                b = vi1;
                flip = false;
              } else {
                a = vi1;
                b = vi0;
                flip = true;
              }
              c = vi2;              
              if (!cull(go,a,b,c)) {

                // With flat shading, the gradient colour of the last vertex replaces the colours
                // of the other two corners.
                if ((go.flags & Go.FLAT_SHADE)>0) {
                  copyColor(go,c,a);
                  copyColor(go,c,b);
                }              
              
                if ((corners=go.clip.clipTriangle(a, b, c))>2 && inside0 && inside1 && inside2) {
                  drawClippedTriangle(go,corners);      
                } 
              } 
              vi0 = (vi0 == 2 ? 0 : vi0 + 1);
              vi1 = (vi1 == 2 ? 0 : vi1 + 1);
              vi2 = (vi2 == 2 ? 0 : vi2 + 1);
              inside0 = inside1;
              inside1 = inside2;
            }
            
            break;

          }
 

        }
        // Flag combinations not matched above also reach this break, having drawn nothing.
        break;

      // The vertex flags are ignored here. No shading call is made, and the auto-normal list is
      // not used; each triangle still goes through the same cull, clip and validity checks before
      // it is drawn.
      case Go.SELECTION: {
        if (go.matrixDirty) go.updateMatrices();
        vi0 = 0;
        vi1 = 1;
        vi2 = 2;
        mapVertex(go,vi0,x(startIndex),y(startIndex),z(startIndex));
        mapVertex(go,vi1,x(startIndex+1),y(startIndex+1),z(startIndex+1));
        inside0 = Go.isValidVertex(x(startIndex), y(startIndex), z(startIndex));
        inside1 = Go.isValidVertex(x(startIndex+1), y(startIndex+1), z(startIndex+1));
        flip = true;
        for (int i = startIndex + 2; i <= endIndex; i++) {
          mapVertex(go,vi2,x(i),y(i),z(i));
          inside2 = Go.isValidVertex(x(i), y(i), z(i));
          if (flip) {
            a = vi0;
            b = vi1;
            flip = false;
          } else {
            a = vi1;
            b = vi0;
            flip = true;
          }
          c = vi2;
          if (!cull(go,a,b,c)) {
            if ((corners=go.clip.clipTriangle(a, b, c))>2 && inside0 && inside1 && inside2) {
              drawClippedTriangle(go,corners);
            }
          }
          vi0 = (vi0 == 2 ? 0 : vi0 + 1);
          vi1 = (vi1 == 2 ? 0 : vi1 + 1);
          vi2 = (vi2 == 2 ? 0 : vi2 + 1);
          inside0 = inside1;
          inside1 = inside2;
        }
        break;
      }

      // Only the range is passed on, and no matrix update is made first on this path.
      case Go.BOUND_BOX:
        calcBoundBox(go,startIndex,endIndex);
        break; 

    }  
  }
  
}
