/*
 * Holds a 4×4 matrix as 16 doubles in m; the no-argument constructor sets the identity, with ones
 * at indices 0, 5, 10 and 15.
 */
package go;

public class GoMatrix {
   public double[] m = new double[16];

   public GoMatrix() {
      m[0] = 1;
      m[4] = 0;
      m[8] = 0;
      m[12] = 0;

      m[1] = 0;
      m[5] = 1;
      m[9] = 0;
      m[13] = 0;

      m[2] = 0;
      m[6] = 0;
      m[10] = 1;
      m[14] = 0;

      m[3] = 0;
      m[7] = 0;
      m[11] = 0;
      m[15] = 1;
   }

   /**
    * Copies the first 16 entries of n into m, so n needs at least 16 elements.
    */
   public GoMatrix(double[] n) {
      m[0] = n[0];
      m[4] = n[4];
      m[8] = n[8];
      m[12] = n[12];

      m[1] = n[1];
      m[5] = n[5];
      m[9] = n[9];
      m[13] = n[13];

      m[2] = n[2];
      m[6] = n[6];
      m[10] = n[10];
      m[14] = n[14];

      m[3] = n[3];
      m[7] = n[7];
      m[11] = n[11];
      m[15] = n[15];
   }
}
