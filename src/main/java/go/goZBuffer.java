package go;

/**
 * Integer depth buffer of width times height entries, one per pixel, stored row after row.
 */
class goZBuffer {

  int width, height;
  int[] buf, bufSrc;

  goZBuffer(int width, int height) {
    this.width = width;
    this.height = height;
    // allocate memory for the Z-buffer
    this.buf = new int[this.width * this.height];
    // create source Z-buffer for clearing
    this.bufSrc = new int[this.width * this.height];
    // filled with the largest possible depth value
    for (int i = 0; i < this.width * this.height; i++)
      this.bufSrc[i] = Integer.MAX_VALUE;
    // initialize Z-buffer
    clear();
  }

  /**
   * Resets every depth to Integer.MAX_VALUE, so the first pixel drawn at any depth passes a
   * less-than test.
   */
  void clear() {
    System.arraycopy(bufSrc, 0, buf, 0, width * height);
  }

  // scale factor for integer depth values
  static final double scale() {
    return 524287.9997558594;
  }
}
