/*
 * Orders line and triangle feedback primitives by depth and splits them where no plain order
 * exists. Lines and triangles built from rows of go.clip.vb are appended to two circular doubly
 * linked lists, each with a sentinel head. sort() then makes three passes. First it reorders
 * triangles using plane-side and 2D overlap tests, splitting a triangle along another's plane when
 * a swap would repeat. Next it cuts each line where a triangle covers it, then swaps crossing
 * lines by their depth at the crossing. Scratch fields such as lineBuf, posPoly/negPoly,
 * positionVal1/2 and tA/tB are shared across calls, so each result must be read before the next
 * call overwrites it.
 */
package go;

class goFeedbackList
{
   /**
    * Tolerance for treating a plane-side value, or a determinant, as zero; sort() also uses it as
    * the starting slop.
    */
   final double SLOP_MIN = 0.00001;
   /**
    * Amount added to sort()'s slop each time a cycle of swaps cannot be resolved by splitting a
    * triangle.
    */
   final double SLOP_INC = 0.0001;
   /**
    * Replaces a near-zero divisor in overlap(), so vertical edges give a very large slope instead
    * of dividing by zero.
    */
   final double MIN_DENOMINATOR = 0.0000000001;
   /**
    * Capacity of lineBuf. breakLine adds at most six entries: two endpoints, three edge crossings
    * and one plane crossing.
    */
   final int MAX_LINE_BUF_SIZE = 10;

   Go go;
   /**
    * Sentinel of the line list. An empty list has the head linked to itself, so traversal stops
    * when it gets back to the head.
    */
   GoFeedback lineHead;
   GoFeedback triangleHead;

   /**
    * Scratch arrays that hold, per vertex, the plane-side values filled in by trianglePosition and
    * linePosition.
    */
   double[] positionVal1 = new double[3], positionVal2 = new double[3];

   /**
    * Sorted cut points of the line being processed by breakLine. Slots are preallocated and
    * reused, and lineBufSize counts the valid ones.
    */
   goBreakLine[] lineBuf = new goBreakLine[MAX_LINE_BUF_SIZE];
   int lineBufSize;

   /**
    * Ping-pong buffers for overlap()'s clipped polygon, stored as x,y pairs, so each holds up to
    * 25 points.
    */
   double[] feasible1_ = new double[50], feasible2_ = new double[50];

   /**
    * Segment parameters from the last linesIntersect call: tA along the first segment and tB along
    * the second. Callers read them right after a true result.
    */
   double tA, tB;

   /**
    * Scratch polygons that breakTriangle fills with the pieces of a triangle on each side of a
    * plane.
    */
   goPolygon posPoly = new goPolygon(), negPoly = new goPolygon();


   goFeedbackList(Go go)
   {
      this.go = go;
      lineHead = new GoFeedback(go, Go.LINE);
      triangleHead = new GoFeedback(go, Go.LINE);
      // Points both sentinels at themselves so that append and insert always find non-null
      // neighbours.
      lineHead.next = lineHead.prev = lineHead;
      triangleHead.next = triangleHead.prev = triangleHead;

      for (int i = 0; i < MAX_LINE_BUF_SIZE; i++)
         lineBuf[i] = new goBreakLine();
   }

   /**
    * Links append just before head, which puts it at the tail of that circular list.
    */
   void append(GoFeedback head, GoFeedback append)
   {
      append.prev = head.prev;
      append.next = head;
      head.prev.next = append;
      head.prev = append;
   }

   /**
    * Links insert immediately before where. breakLine and insertPolygon use this to place new
    * pieces ahead of the element they replace.
    */
   void insert(GoFeedback insert, GoFeedback where)
   {
      insert.prev = where.prev;
      insert.next = where;
      where.prev.next = insert;
      where.prev = insert;
   }

   /**
    * Unlinks the node but leaves its own prev/next intact, which lets sort() still read next from
    * a removed node.
    */
   void remove(GoFeedback remove)
   {
      remove.prev.next = remove.next;
      remove.next.prev = remove.prev;
   }

   /**
    * Exchanges the list positions of a and b. Neighbours are captured first because the general
    * rewiring below needs the original links.
    */
   void swap(GoFeedback a, GoFeedback b)
   {
      GoFeedback aprev = a.prev;
      GoFeedback anext = a.next;
      GoFeedback bprev = b.prev;
      GoFeedback bnext = b.next;

      // Adjacent nodes need separate handling, because there the general rewiring would make a
      // node point to itself. Example with H,a,b: remove/insert puts a back before b, then b is
      // moved before a, which gives H,b,a.
      if (a.next == b)
      {
         remove(a); insert(a, b);
         remove(b); insert(b, a);
         return;
      }

      if (b.next == a)
      {
         remove(b); insert(b, a);
         remove(a); insert(a, b);
         return;
      }

      aprev.next = b;
      anext.prev = b;
      b.prev = aprev;
      b.next = anext;
      bprev.next = a;
      bnext.prev = a;
      a.prev = bprev;
      a.next = bnext;
   }

   /**
    * Builds a line from two vertex buffer rows, with columns 0..2 as position and 3..5 as colour,
    * and appends it to the line list.
    */
   void addFeedback(int vb1, int vb2)
   {
      GoFeedback f = new GoFeedback(go, Go.LINE);
      double[][] vb = go.clip.vb;

      f.x[0] = vb[vb1][0];
      f.y[0] = vb[vb1][1];
      f.z[0] = vb[vb1][2];
      f.r[0] = vb[vb1][3];
      f.g[0] = vb[vb1][4];
      f.b[0] = vb[vb1][5];
      f.x[1] = vb[vb2][0];
      f.y[1] = vb[vb2][1];
      f.z[1] = vb[vb2][2];
      f.r[1] = vb[vb2][3];
      f.g[1] = vb[vb2][4];
      f.b[1] = vb[vb2][5];
      f.boundBox();
      f.name = go.name;
      append(lineHead, f);
   }

   /**
    * Builds a triangle from three vertex buffer rows the same way.
    */
   void addFeedback(int vb1, int vb2, int vb3)
   {
      GoFeedback f = new GoFeedback(go, Go.TRIANGLE);
      double[][] vb = go.clip.vb;

      f.x[0] = vb[vb1][0];
      f.y[0] = vb[vb1][1];
      f.z[0] = vb[vb1][2];
      f.r[0] = vb[vb1][3];
      f.g[0] = vb[vb1][4];
      f.b[0] = vb[vb1][5];
      f.x[1] = vb[vb2][0];
      f.y[1] = vb[vb2][1];
      f.z[1] = vb[vb2][2];
      f.r[1] = vb[vb2][3];
      f.g[1] = vb[vb2][4];
      f.b[1] = vb[vb2][5];
      f.x[2] = vb[vb3][0];
      f.y[2] = vb[vb3][1];
      f.z[2] = vb[vb3][2];
      f.r[2] = vb[vb3][3];
      f.g[2] = vb[vb3][4];
      f.b[2] = vb[vb3][5];
      // The triangle is added only when plane() returns true. Otherwise it is dropped and never
      // sorted.
      if (f.plane())
      {
         f.boundBox();
         f.name = go.name;
         append(triangleHead, f);
      }
   }

   /**
    * Adds a point and its colour to the polygon at index cordNum. No bounds check is made, so the
    * caller must stay within the polygon's arrays.
    */
   void addPolyPt(goPolygon poly, double x, double y, double z, double r, double g, double b)
   {
      poly.cord[poly.cordNum][0] = x;
      poly.cord[poly.cordNum][1] = y;
      poly.cord[poly.cordNum][2] = z;
      poly.color[poly.cordNum][0] = r;
      poly.color[poly.cordNum][1] = g;
      poly.color[poly.cordNum][2] = b;
      poly.cordNum++;
   }


   /**
    * Records a cut point at parameter t along the line being broken, together with its plane-side
    * value against tri.
    */
   void addLinePt(GoFeedback tri, double t, double x, double y, double z, double r, double g, double b)
   {
      int i;
      double tdiff;

      // A t within 0.001 of an existing entry is ignored. For example, 0.0005 is dropped after 0
      // has been stored, so coincident cuts do not create zero-length pieces.
      for (i = 0; i < lineBufSize; i++)
      {
         tdiff = t - lineBuf[i].t;
         if (tdiff < 0.001 && tdiff > -0.001) return;
      }

      lineBuf[lineBufSize].t = t;
      lineBuf[lineBufSize].x = x;
      lineBuf[lineBufSize].y = y; 
      lineBuf[lineBufSize].z = z;
      lineBuf[lineBufSize].r = r;
      lineBuf[lineBufSize].g = g;
      lineBuf[lineBufSize].b = b;
      lineBuf[lineBufSize].position = position(tri, x, y, z);
      lineBufSize++;
   }

   /**
    * Plane equation value scaled by orientation. Its sign tells which side of tri's plane the
    * point lies on. Example: for plane z=0 (A=B=D=0, C=1, orientation 1), the point (0,0,2) gives
    * 2.
    */
   double position(GoFeedback tri, double x, double y, double z)
   {
      return (tri.A*x + tri.B*y + tri.C*z + tri.D)*tri.orientation;
   }

   void linePosition(GoFeedback line, GoFeedback tri, double[] position)
   {
      for (int i = 0; i < 2; i++)
         position[i] = position(tri, line.x[i], line.y[i], line.z[i]);
   }

   /**
    * Position of each vertex of tri1 relative to tri2's plane.
    */
   void trianglePosition(GoFeedback tri1, GoFeedback tri2, double[] position)
   {
      for (int i = 0; i < 3; i++)
         position[i] = position(tri2, tri1.x[i], tri1.y[i], tri1.z[i]);
   }

   /**
    * Tests whether the x,y projections of two triangles overlap, using polygon clipping.
    */
   boolean overlap(GoFeedback tri1, GoFeedback tri2)
   {
      double[] in = feasible1_;
      double[] out = feasible2_;
      double[] tmp;

      int numIn, numOut;
      double ax, ay, bx, by;
      double px, py;
      double slop, intercept;
      double lastx, lasty;
      double lastSide, side;
      double d1;
      double m;

      /*
       *  Clip the 2D projection of triangle 1 against each edge of
       *  triangle 2.  The triangles overlap if at least three points
       *  remain after every edge.
       */

      for (int b = 0; b < 3; b++)
      {
         // Starts from tri1's three projected vertices. Only x and y are used, so depth is ignored
         // here.
         in[b*2] = tri1.x[b];
         in[b*2 + 1] = tri1.y[b];
      }
      numIn = 3;
      bx = tri2.x[2];
      by = tri2.y[2];
      for (int i = 0; i < 3; i++)
      {
         ax = tri2.x[i];
         ay = tri2.y[i];
         d1 = (ax - bx);
         // The clamped value is always positive, whatever the sign of the original tiny
         // difference.
         if (Math.abs(d1) < MIN_DENOMINATOR) d1 = MIN_DENOMINATOR;
         slop = (ay - by)/d1;
         // The slope must be non-zero because the crossing x below is found by dividing by it.
         if (Math.abs(slop) < MIN_DENOMINATOR) slop = MIN_DENOMINATOR;
         intercept = by - slop*bx;
         lastx = in[(numIn-1)*2];
         lasty = in[(numIn-1)*2 + 1];
         // Cross product sign tells which side of edge b→a the point is on. Multiplying by
         // orientation makes the inner side non-negative for either winding, and points exactly on
         // the edge count as inside.
         lastSide = ((lasty - by)*(ax - bx) - (ay - by)*(lastx - bx))*tri2.orientation;
         numOut = 0;
         for (int a = 0; a < numIn; a++)
         {
            px = in[a*2];
            py = in[a*2 + 1];
            side = ((py - by)*(ax - bx) - (ay - by)*(px - bx))*tri2.orientation;

            // keep points on the inner side of the edge
            if (lastSide >= 0)
            {
               out[numOut*2] = lastx;
               out[numOut*2 + 1] = lasty;
               numOut++;
            }

            // the segment crosses the edge, add the crossing point
            if ((lastSide > 0 && side < 0) || (lastSide < 0 && side > 0))
            {
               d1 = px - lastx;
               if (Math.abs(d1) < MIN_DENOMINATOR) d1 = MIN_DENOMINATOR;
               m = (py - lasty)/d1;
               // Intersection of the segment line y = m·x + (lasty − m·lastx) with the edge line y
               // = slop·x + intercept. y is solved first, then x = (y − intercept)/slop.
               out[numOut*2 + 1] = (slop*(lasty - m*lastx) - m*intercept)/(-m + slop);
               out[numOut*2] = (out[numOut*2 + 1] - intercept)/slop;
               numOut++;
            }

            lastx = px;
            lasty = py;
            lastSide = side;
         }
         // Swaps buffers so the clipped output becomes the input for the next edge, with no
         // copying.
         tmp = in;
         in = out;
         out = tmp;
         // Fewer than three points remaining means no area is left, so the projections do not
         // overlap.
         if (numOut < 3) return false;
         numIn = numOut;

         // The next edge starts at this edge's end vertex, so the edges are visited as 2→0, 0→1,
         // 1→2.
         bx = ax;
         by = ay;
      }

      return true;
   }

   /*
    * Test if point x,y is in triangle defined by plane.
    */
   boolean ptInTriangle(GoFeedback plane, double x, double y)
   {
      double m;

      double orientation = plane.orientation;

      double ax = plane.x[2];
      double ay = plane.y[2];
      // Visits edges 2→0, 0→1 and 1→2. The loop ends once j has come back to 2 after three passes.
      // Points on an edge count as inside.
      int i = 0, j = 2;
      do
      {
         double bx = plane.x[i];
         double by = plane.y[i];

         m = (bx - ax)*(y - ay) - (by - ay)*(x - ax);
         if (m*orientation < 0) return false;

         ax = bx;
         ay = by;
         j = i++;
      }
      while (j != 2);

      return true;
   }

   /**
    * Solves A + tA·(B−A) = C + tB·(D−C) for the two segments. Example: A=(0,0), B=(2,0), C=(1,−1),
    * D=(1,1) gives det −4 and tA = tB = 0.5, which is the point (1,0).
    */
   boolean linesIntersect(double ax, double ay, double bx, double by, double cx, double cy, double dx, double dy,
                          double min, double max)
   {
      double det;

      det = cx*ay - dx*ay - ax*cy +bx*cy - cx*by + dx*by + ax*dy - bx*dy;

      // A near-zero determinant means the segments are parallel or degenerate, so no crossing is
      // reported.
      if (det < SLOP_MIN && det > -SLOP_MIN) return false;

      tA = (cx*ay - dx*ay - ax*cy + dx*cy + ax*dy - cx*dy)/det;
      if (tA < min || tA > max) return false;

      tB = (cx*ay - bx*ay - ax*cy + bx*cy + ax*by - cx*by)/det;
      if (tB < min || tB > max) return false;
      
      return true;
   }

   /*
    * add polygon poly to list of triangles
    */
   GoFeedback insertPolygon(GoFeedback polyline, goPolygon poly, GoFeedback tri)
   {
      // Returns gft1, the first new triangle, or null when the polygon has neither 3 nor 4 points.
      // Each new piece takes tri's plane, not one recomputed from its own vertices.
      GoFeedback gft1 = null, gft2 = null;

      if (poly.cordNum == 3)
      {
         gft1 = new GoFeedback(go, Go.TRIANGLE);

         for (int i = 0; i < 3; i++)
         {
            gft1.x[i] = poly.cord[i][0];
            gft1.y[i] = poly.cord[i][1];
            gft1.z[i] = poly.cord[i][2];
            gft1.r[i] = poly.color[i][0];
            gft1.g[i] = poly.color[i][1];
            gft1.b[i] = poly.color[i][2];
         }
         gft1.planeCopy(tri);
         gft1.boundBox();
         gft1.name = tri.name;
         insert(gft1, polyline);
      }
      else if (poly.cordNum == 4)
      {
         gft1 = new GoFeedback(go, Go.TRIANGLE);
         gft2 = new GoFeedback(go, Go.TRIANGLE);

         // A quad is fanned from point 0: gft1 gets points 0,1,2 and gft2 gets points 0,2,3, with
         // j stepping 0→2→3.
         for (int i = 0, j = 0; i < 3; j = (j == 0) ? 2 : 3)
         {
            gft1.x[i] = poly.cord[i][0];
            gft1.y[i] = poly.cord[i][1];
            gft1.z[i] = poly.cord[i][2];
            gft1.r[i] = poly.color[i][0];
            gft1.g[i] = poly.color[i][1];
            gft1.b[i] = poly.color[i][2];

            gft2.x[i] = poly.cord[j][0];
            gft2.y[i] = poly.cord[j][1];
            gft2.z[i] = poly.cord[j][2];
            gft2.r[i] = poly.color[j][0];
            gft2.g[i] = poly.color[j][1];
            gft2.b[i] = poly.color[j][2];

            i++;
         }

         gft1.planeCopy(tri);
         gft1.boundBox();
         gft1.name = tri.name;
         insert(gft1, polyline);
         gft2.planeCopy(tri);
         gft2.boundBox();
         gft2.name = tri.name;
         // gft2 goes in after gft1, so it sits between gft1 and polyline.
         insert(gft2, polyline);
      }

      return gft1;
   }

   /**
    * Cuts line where tri covers it. Returns the line unchanged when it is not covered, null when
    * it is covered end to end, and otherwise the earliest of the new pieces in the list.
    */
   GoFeedback breakLine(GoFeedback line, GoFeedback tri)
   {
      double t, dt;
      double x, y, z, r, g, b;
      int start_break = -1;
      int end_break = -1, from, to;
      double midx, midy;
      boolean in_poly = false;

      GoFeedback returnLine = line;


      // Resetting the count discards cut points left over from the previous call.
      lineBufSize = 0;
      int i, j;
      double m;
      double ax, ay, az, ar, ag, ab;
      double bx, by, bz, br, bg, bb;

      double px, py;

      ax = line.x[0]; ay = line.y[0]; az = line.z[0];
      ar = line.r[0]; ag = line.g[0]; ab = line.b[0];

      bx = line.x[1]; by = line.y[1]; bz = line.z[1];
      br = line.r[1]; bg = line.g[1]; bb = line.b[1];

      dt = 0.;
      addLinePt(tri, dt, ax, ay, az, ar, ag, ab);
      double trix, triy;
      px = tri.x[2]; py = tri.y[2];
      for (i = 0; i < 3; i++)
      {
         trix = tri.x[i]; triy = tri.y[i];
         // Each crossing between the projected line and an edge of tri is a place where coverage
         // can begin or end. tA gives the parameter along the line, used to interpolate position
         // and colour.
         if (linesIntersect(ax, ay, bx, by, px, py, trix, triy, 0., 1.))
         {
            x = ax + tA*(bx - ax);
            y = ay + tA*(by - ay);
            z = az + tA*(bz - az);

            r = ar + tA*(br - ar);
            g = ag + tA*(bg - ag);
            b = ab + tA*(bb - ab);

            addLinePt(tri, tA, x, y, z, r, g, b);
         }
         px = trix; py = triy;
      }

      double dx = bx - ax;
      double dy = by - ay;
      double dz = bz - az;
      double d = tri.A*ax + tri.B*ay + tri.C*az;
      double n = tri.A*dx + tri.B*dy + tri.C*dz;

      double px_, py_, pz_;
      double t_;
      // Parameter where the line meets tri's plane. If n is zero, t_ is infinite or NaN, and the
      // dt test below then fails.
      t_ = (-tri.D - d)/n;

      px_ = ax + t_*dx;
      py_ = ay + t_*dy;
      pz_ = az + t_*dz;

      // dt is recomputed from whichever coordinate varies. A line whose endpoints coincide gets
      // −1, so no plane point is added.
      if ((bx - ax) != 0) dt = (px_ - ax)/(bx - ax);
      else if ((by - ay) != 0) dt = (py_ - ay)/(by - ay);
      else if ((bz - az) != 0) dt = (pz_ - az)/(bz - az);
      else dt = -1;
      if (dt > 0 && dt < 1)
      {
         double mr, mg, mb;

         mr = ar + dt*(br - ar);
         mg = ag + dt*(bg - ag);
         mb = ab + dt*(bb - ab);

         addLinePt(tri, dt, px_, py_, pz_, mr, mg, mb);
      }

      addLinePt(tri, 1., bx, by, bz, br, bg, bb);

      // Orders entries 1..n−1 by t. Entry 0 stays first because it always holds t = 0.
      for (i = 1; i < lineBufSize - 1; i++)
      {
         for (j = i + 1; j < lineBufSize; j++)
         {
            if (lineBuf[j].t < lineBuf[i].t)
            {
               t = lineBuf[i].t; x = lineBuf[i].x; y = lineBuf[i].y; z = lineBuf[i].z;
               r = lineBuf[i].r; g = lineBuf[i].g; b = lineBuf[i].b;
               m = lineBuf[i].position;

               lineBuf[i].t = lineBuf[j].t; lineBuf[i].x = lineBuf[j].x; lineBuf[i].y = lineBuf[j].y; lineBuf[i].z = lineBuf[j].z;
               lineBuf[i].r = lineBuf[j].r; lineBuf[i].g = lineBuf[j].g; lineBuf[i].b = lineBuf[j].b;
               lineBuf[i].position = lineBuf[j].position;

               lineBuf[j].t = t; lineBuf[j].x = x; lineBuf[j].y = y; lineBuf[j].z = z;
               lineBuf[j].r = r; lineBuf[j].g = g; lineBuf[j].b = b;
               lineBuf[j].position = m;
            }
         }
      }

      // find the range of line pieces hidden by the triangle
      double tmid;
      for (i = 0, j = 1; j < lineBufSize; i++, j++)
      {
         // Only pieces with an end on the positive side of tri's plane can be hidden. A point on
         // the piece between the two entries is then tested against tri's projection.
         if ((lineBuf[i].position > SLOP_MIN) || (lineBuf[j].position > SLOP_MIN))
         {
            tmid = (lineBuf[i].t + lineBuf[j].t)/2.;
            midx = lineBuf[i].x + (lineBuf[j].x - lineBuf[i].x)*tmid;
            midy = lineBuf[i].y + (lineBuf[j].y - lineBuf[i].y)*tmid;

            if (ptInTriangle(tri, midx, midy))
            {
               if (!in_poly)
               {
                  // Everything from the first hidden piece to the last is treated as one hidden
                  // span. Example: with t = 0, 0.3, 0.7, 1 and only (0.3, 0.7) hidden, start_break
                  // is 1 and end_break is 2.
                  in_poly = true;
                  start_break = i;
                  end_break = j;
               }
               else
               {
                  end_break = j;
               }
            }
         }
      }

      if (!in_poly) return line;

      // The hidden span covers the whole line, so the caller removes it.
      if (start_break == 0 && end_break == lineBufSize - 1)
         return null;

      GoFeedback newLine;
      // Keeps the visible piece from entry 0 up to the start of the hidden span, inserted before
      // line.
      if (start_break > 0)
      {
         from = 0; to = start_break;
         newLine = new GoFeedback(go, Go.LINE);

         newLine.x[0] = lineBuf[from].x; newLine.y[0] = lineBuf[from].y; newLine.z[0] = lineBuf[from].z;
         newLine.r[0] = lineBuf[from].r; newLine.g[0] = lineBuf[from].g; newLine.b[0] = lineBuf[from].b;
         newLine.x[1] = lineBuf[to].x; newLine.y[1] = lineBuf[to].y; newLine.z[1] = lineBuf[to].z;
         newLine.r[1] = lineBuf[to].r; newLine.g[1] = lineBuf[to].g; newLine.b[1] = lineBuf[to].b;
         
         newLine.boundBox();
         newLine.name = line.name;
         insert(newLine, returnLine);
         returnLine = newLine;
      }

      // Keeps the visible piece from the end of the hidden span to the last entry. It is inserted
      // before the previous new piece, so it ends up first and is the one returned.
      if (end_break < lineBufSize - 1)
      {
         from = end_break; to = lineBufSize - 1;
         newLine = new GoFeedback(go, Go.LINE);

         newLine.x[0] = lineBuf[from].x; newLine.y[0] = lineBuf[from].y; newLine.z[0] = lineBuf[from].z;
         newLine.r[0] = lineBuf[from].r; newLine.g[0] = lineBuf[from].g; newLine.b[0] = lineBuf[from].b;
         newLine.x[1] = lineBuf[to].x; newLine.y[1] = lineBuf[to].y; newLine.z[1] = lineBuf[to].z;
         newLine.r[1] = lineBuf[to].r; newLine.g[1] = lineBuf[to].g; newLine.b[1] = lineBuf[to].b;
         
         newLine.boundBox();
         newLine.name = line.name;
         insert(newLine, returnLine);
         returnLine = newLine;
      }
      
      // The original line is unlinked, leaving only its pieces in the list.
      remove(line);

      return returnLine;
   }

   /**
    * Splits tri1 along tri2's plane into the vertices on the positive and negative sides, given as
    * position1 from trianglePosition(tri1, tri2). The pieces are inserted before next and tri1 is
    * removed.
    */
   GoFeedback breakTriangle(GoFeedback tri1, GoFeedback tri2, GoFeedback next, double[] position1)
   {
      int i;
      double x2, y2, z2, p2, r2, g2, b2;
      double dx, dy, dz, t, n, d;
      double cx, cy, cz, cr, cg, cb;

      double px, py, pz, prir, prig, prib, pp2;

      posPoly.cordNum = 0; negPoly.cordNum = 0;

      // The walk starts at vertex 2 so that edges go 2→0, 0→1, 1→2. Each polygon then receives its
      // points in boundary order.
      px = tri1.x[2];
      py = tri1.y[2];
      pz = tri1.z[2];
      prir = tri1.r[2];
      prig = tri1.g[2];
      prib = tri1.b[2];
      pp2 = position1[2];

      for (i = 0; i < 3; i++)
      {
         x2 = tri1.x[i];
         y2 = tri1.y[i];
         z2 = tri1.z[i];

         p2 = position1[i];

         r2 = tri1.r[i];
         g2 = tri1.g[i];
         b2 = tri1.b[i];

         // Only an edge whose ends lie strictly on opposite sides, beyond SLOP_MIN, is cut. The
         // crossing point is shared by both pieces.
         if ((pp2 < -SLOP_MIN && p2 > SLOP_MIN) ||
             (pp2 > SLOP_MIN && p2 < -SLOP_MIN))
         {
            dx = x2 - px;
            dy = y2 - py;
            dz = z2 - pz;

            d = tri2.A*px + tri2.B*py + tri2.C*pz;
            n = tri2.A*dx + tri2.B*dy + tri2.C*dz;

            t = (-tri2.D - d)/n;

            // the crossing point and its interpolated colour
            cx = px + t*dx;
            cy = py + t*dy;
            cz = pz + t*dz;

            // Converts the crossing point back into a fraction of the edge, using a coordinate
            // that varies, to interpolate the colour.
            if ((x2 - px) != 0.) t = (cx - px)/(x2 - px);
            else if ((y2 - py) != 0.) t = (cy - py)/(y2 - py);
            else t = (cz - pz)/(z2 - pz);
            
            cr = prir + t*(r2 - prir);
            cg = prig + t*(g2 - prig);
            cb = prib + t*(b2 - prib);

            addPolyPt(posPoly, cx, cy, cz, cr, cg, cb);
            addPolyPt(negPoly, cx, cy, cz, cr, cg, cb);
         }

         // A vertex within SLOP_MIN of the plane belongs to both pieces.
         if (Math.abs(p2) <= SLOP_MIN)
         {
            addPolyPt(posPoly, x2, y2, z2, r2, g2, b2);
            addPolyPt(negPoly, x2, y2, z2, r2, g2, b2);
         }
         else if (p2 > SLOP_MIN)
            addPolyPt(posPoly, x2, y2, z2, r2, g2, b2);
         else if (p2 < -SLOP_MIN)
            addPolyPt(negPoly, x2, y2, z2, r2, g2, b2);

         px = x2;
         py = y2;
         pz = z2;
         prir = r2; prig = g2; prib = b2;
         pp2 = p2;
      }

      // Each polygon has 3 or 4 points and becomes one or two triangles. The positive side's first
      // triangle is returned so sort() can resume from it.
      GoFeedback first = insertPolygon(next, posPoly, tri1);
      insertPolygon(next, negPoly, tri1);
      remove(tri1);

      return first;
   }


   void sort()
   {
      GoFeedback f1, f2;
      GoFeedback first, broken;
      
      boolean near = true;
      double slop = SLOP_MIN;

      // f1 advances only when near stays true. A swap or split rescans from the updated position
      // instead.
      for (f1 = triangleHead.next; f1 != triangleHead;)
      {
         // Clears the swap marks from f1 to the end. A mark of 1 means a triangle was already
         // swapped in this pass, and seeing it again means a cycle.
         for (f2 = f1; f2 != triangleHead; f2 = f2.next)
            f2.swapCount = 0;

         for (near = true, f2 = f1.next; f2 != triangleHead; f2 = f2.next)
         {
            // Bounding boxes that are apart in x, y or depth cannot conflict, so the pair keeps
            // its order.
            if (f1.right <= f2.left) continue;
            else if (f1.left >= f2.right) continue;
            else if (f1.top <= f2.bottom) continue;
            else if (f1.bottom >= f2.top) continue;
            else if (f1.front >= f2.back) continue;

            // Triangle 1 is behind triangle 2 everywhere, order is correct
            trianglePosition(f1, f2, positionVal1);
            // slop starts at SLOP_MIN and grows after each unresolved cycle, which loosens these
            // order tests.
            if ((positionVal1[0] > -slop) && (positionVal1[1] > -slop) && (positionVal1[2] > -slop))
               continue;

            // Triangles 2 is in front of triangle 1 everywhere, order is correct
            trianglePosition(f2, f1, positionVal2);
            if ((positionVal2[0] < slop) && (positionVal2[1] < slop) && (positionVal2[2] < slop))
               continue;

            // A swap is needed when f1 straddles f2's plane or their projections overlap.
            if (((positionVal1[0] < -SLOP_MIN) || (positionVal1[1] < -SLOP_MIN) || (positionVal1[2] < -SLOP_MIN))
                && ((positionVal1[0] > SLOP_MIN) || (positionVal1[1] > SLOP_MIN) || (positionVal1[2] > SLOP_MIN))
                || overlap(f1, f2))
            {
               // need to swap triangles

               /*
                *  already swapped once: break up triangle pieces, insert into doubly-linked list
                */
               if (f2.swapCount == 1)
               {
                  // Looks for a later swapped triangle whose plane cuts f1, or which f1's plane
                  // cuts, and splits the one that straddles.
                  first = f1;
                  broken = null;
                  for (f2 = f1.next; f2 != triangleHead; f2 = f2.next)
                  {
                     if (f2.swapCount == 0) continue;

                     if (f1.right <= f2.left) continue;
                     else if (f1.left >= f2.right) continue;
                     else if (f1.top <= f2.bottom) continue;
                     else if (f1.bottom >= f2.top) continue;
                     else if (f1.front >= f2.back) continue;

                     // Find 1st triangle in intersection
                     trianglePosition(f1, f2, positionVal1);
                     if (((positionVal1[0] < -SLOP_MIN) || (positionVal1[1] < -SLOP_MIN) || (positionVal1[2] < -SLOP_MIN))
                         && ((positionVal1[0] > SLOP_MIN) || (positionVal1[1] > SLOP_MIN) || (positionVal1[2] > SLOP_MIN)))
                     {
                        broken = breakTriangle(f1, f2, first, positionVal1);
                        break;
                     }
                     trianglePosition(f2, f1, positionVal2);
                     if (((positionVal2[0] < -SLOP_MIN) || (positionVal2[1] < -SLOP_MIN) || (positionVal2[2] < -SLOP_MIN))
                         && ((positionVal2[0] > SLOP_MIN) || (positionVal2[1] > SLOP_MIN) || (positionVal2[2] > SLOP_MIN)))
                     {
                        broken = breakTriangle(f2, f1, first, positionVal2);
                        break;
                     }
                  }
                  // With nothing split, the scan restarts at the same triangle with a looser slop,
                  // for example 0.00001 then 0.00011. After a split it restarts at the new pieces
                  // with slop reset.
                  if (broken == null)
                  {
                     f1 = first;
                     slop += SLOP_INC;
                  }
                  else
                  {
                     f1 = broken;
                     slop = SLOP_MIN;
                  }

                  // Leaves the inner loop without advancing f1, so the outer loop rescans.
                  near = false;
                  break;
               }
               f1.swapCount = 1;

               // Marks f1 and exchanges it with f2. Scanning then continues with the moved
               // triangle as f1 from the position f1 held.
               swap(f1, f2);
               f1 = f2;
               f2 = f1;
            }
         }

         if (near)
         {
            f1 = f1.next;
            slop = SLOP_MIN;
         }
      }

      // Second pass: each line is checked against every triangle and cut where covered.
      for (f1 = lineHead.next; f1 != lineHead;)
      {
         near = true;

         for (f2 = triangleHead.next; f2 != triangleHead; f2 = f2.next)
         {
            if (f1.right <= f2.left) continue;
            else if (f1.left >= f2.right) continue;
            else if (f1.top <= f2.bottom) continue;
            else if (f1.bottom >= f2.top) continue;
            else if (f1.back <= f2.front) continue;

            // Line is behind triangle everywhere, order is correct
            linePosition(f1, f2, positionVal1);
            // Both endpoints below SLOP_MIN on the plane-side scale means the triangle cannot
            // cover any of the line.
            if ((positionVal1[0] < SLOP_MIN) && (positionVal1[1] < SLOP_MIN))
               continue;

            first = f1;
            // When pieces are returned, f1 becomes the returned piece and checking goes on.
            // Advancing f1 later reaches the other piece, which is checked again from the first
            // triangle.
            if ((f1 = breakLine(f1, f2)) == null)
            {
               // line is completely hidden by the triangle
               f1 = first.next;
               remove(first);
               near = false;
               break;
            }
         }

         // After a full removal, f1 already holds the next line, so it is not advanced again.
         if (near) f1 = f1.next;
      }

      // Third pass: lines that cross in x,y are reordered by depth at the crossing.
      for (f1 = lineHead.next; f1 != lineHead; f1 = f1.next)
      {
         for (f2 = f1; f2 != lineHead; f2 = f2.next)
            f2.swapCount = 0;

         for (f2 = f1.next; f2 != lineHead; f2 = f2.next)
         {
            if (f1.right <= f2.left) continue;
            else if (f1.left >= f2.right) continue;
            else if (f1.top <= f2.bottom) continue;
            else if (f1.bottom >= f2.top) continue;
            else if (f1.front >= f2.back) continue;

            // The small margin beyond 0..1 also catches crossings right at an endpoint.
            if (!linesIntersect(f1.x[0], f1.y[0], f1.x[1], f1.y[1], f2.x[0], f2.y[0], f2.x[1], f2.y[1], -0.001, 1.001)) continue;

            // depth of both lines at their crossing point
            double ez1 = f1.z[0] + tA*(f1.z[1] - f1.z[0]);
            double ez2 = f2.z[0] + tB*(f2.z[1] - f2.z[0]);

            // Depth is interpolated with tA along f1 and tB along f2. When f1 is at least as deep,
            // the order is kept.
            if (ez1 >= ez2) continue;
            // Skips a line already swapped in this pass, which prevents endless exchanges.
            if (f2.swapCount == 1) continue;

            f1.swapCount = 1;

            swap(f1, f2);
            f1 = f2;
            f2 = f1;
         }
      }
   }

   /**
    * Empties both lists by relinking the sentinels to themselves. Former nodes keep their own
    * links.
    */
   void clear()
   {
      lineHead.next = lineHead.prev = lineHead;
      triangleHead.next = triangleHead.prev = triangleHead;
   }

}
