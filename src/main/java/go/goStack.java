/*
 * Saves and restores parts of the engine's current state on fixed-size last-in-first-out stacks:
 * render mode, matrix mode, flags, per-light enable state and position, background and drawing
 * colour, modelview and projection matrices, and the name. Each push copies the engine's current
 * value into the slot above the stack pointer. Each pop copies the top slot back into the engine
 * and lowers the pointer, so pushes and pops of one kind must pair up in reverse order. Colour,
 * light and matrix slots are created in the constructor and then overwritten field by field, so
 * pushing allocates nothing. Overflow and underflow never throw: the code warns through Go.warning
 * and clamps the pointer to the top or bottom slot.
 */
package go;

class goStack {

  /**
   * All capacities are 25, so a stack keeps at most 25 saved states, and any further push
   * overwrites the top one.
   */
  static final int RENDERMODE_STACK_SIZE = 25;
  static final int FLAGS_STACK_SIZE = 25;
  static final int LIGHT_STACK_SIZE = 25;
  static final int BACKGROUND_STACK_SIZE = 25;
  static final int COLOR_STACK_SIZE = 25;
  static final int NAME_STACK_SIZE = 25;
  static final int MODELVIEW_STACK_SIZE = 25;
  static final int PROJECTION_STACK_SIZE = 25;
  static final int MATRIXMODE_STACK_SIZE = 25;

  /**
   * Push methods read this engine's fields and pop methods write them back.
   */
  Go engine;

  int[] renderModeStack;
  /**
   * Every *Val pointer holds the index of the top filled slot and is -1 while its stack is empty.
   */
  int renderModeStackVal;

  int[] matrixModeStack;
  int matrixModeStackVal;

  int[] flagsStack;
  int flagsStackVal;

  /**
   * Indexed as [light][level], with a separate pointer per light in lightStackVal.
   */
  boolean[][] lightEnabledStack;
  GoLight[][] lightPositionStack;
  int[] lightStackVal;

  GoColor[] backgroundStack;
  int backgroundStackVal;
  GoColor[] colorStack;
  int colorStackVal;

  goMat[] modelviewStack;
  int modelviewStackVal;
  goMat[] projectionStack;
  int projectionStackVal;

  int[] nameStack;
  int nameStackVal;

  goStack(Go engine) {

    // stack for render mode
    renderModeStack = new int[RENDERMODE_STACK_SIZE];
    // the current stack pointer
    renderModeStackVal = -1;

    // stack for matrix mode
    matrixModeStack = new int[MATRIXMODE_STACK_SIZE];
    // the current stack pointer
    matrixModeStackVal = -1;

    // stack for flags
    flagsStack = new int[FLAGS_STACK_SIZE];
    // the current stack pointer
    flagsStackVal = -1;

    // stack for light states
    lightEnabledStack = new boolean[Go.LIGHT_NUM][LIGHT_STACK_SIZE];
    // stack for light positions
    lightPositionStack = new GoLight[Go.LIGHT_NUM][LIGHT_STACK_SIZE];
    // the current stack pointer
    lightStackVal = new int[Go.LIGHT_NUM];
    // Each light's pointer starts empty, and each light gets its own LIGHT_STACK_SIZE position
    // slots, created in advance.
    for (int i = 0; i < Go.LIGHT_NUM; i++) {
      lightStackVal[i] = -1;
      // preallocate memory for all states
      for (int j = 0; j < LIGHT_STACK_SIZE; j++)
        lightPositionStack[i][j] = new GoLight();
    }

    // stack for background colour states
    backgroundStack = new GoColor[BACKGROUND_STACK_SIZE];
    // the current stack pointer
    backgroundStackVal = -1;
    // preallocate memory for all states
    for (int i = 0; i < BACKGROUND_STACK_SIZE; i++)
      backgroundStack[i] = new GoColor();

    // stack for colour states
    colorStack = new GoColor[COLOR_STACK_SIZE];
    // the current stack pointer
    colorStackVal = -1;
    // preallocate memory for all states
    for (int i = 0; i < COLOR_STACK_SIZE; i++)
      colorStack[i] = new GoColor();

    // stack for modelview matrices
    modelviewStack = new goMat[MODELVIEW_STACK_SIZE];
    // the current stack pointer
    modelviewStackVal = -1;
    // preallocate memory for all states
    for (int i = 0; i < MODELVIEW_STACK_SIZE; i++)
      modelviewStack[i] = new goMat(engine);

    // stack for projection matrices
    projectionStack = new goMat[PROJECTION_STACK_SIZE];
    // the current stack pointer
    projectionStackVal = -1;
    // preallocate memory for all states
    for (int i = 0; i < PROJECTION_STACK_SIZE; i++)
      projectionStack[i] = new goMat(engine);

    // stack for names
    nameStack = new int[NAME_STACK_SIZE];
    // the current stack pointer
    nameStackVal = -1;

    // The field is set last, but the goMat constructors above are given the parameter, so they do
    // not depend on this order.
    this.engine = engine;
  }

  // -----------------------------------------------------------------------------
  // All the push..() and pop..() functions for different attributes/states
  // -----------------------------------------------------------------------------

  void pushRenderMode() {
    // The pointer is raised before the bounds check. After 25 pushes it is 24; a 26th push makes
    // it 25, warns, clamps it back to 24 and overwrites the value saved by the 25th push.
    renderModeStackVal++;
    if (renderModeStackVal == RENDERMODE_STACK_SIZE) {
      stackPushWarning(Go.RENDER_MODE);
      renderModeStackVal = RENDERMODE_STACK_SIZE-1;
    }
    // An int is saved by value, so later changes to engine.renderMode leave this slot as it is.
    renderModeStack[renderModeStackVal] = engine.renderMode;
  }

  void popRenderMode() {
    // Popping an empty stack (pointer -1) warns, moves the pointer to 0 and restores slot 0, which
    // holds the last value stored there, or 0 if nothing was ever pushed; the pointer then goes
    // back to -1.
    if (renderModeStackVal < 0) {
      stackPopWarning(Go.RENDER_MODE);
      renderModeStackVal = 0;
    }
    engine.renderMode = renderModeStack[renderModeStackVal];
    renderModeStackVal--;
  }

  void pushFlags() {
    flagsStackVal++;
    if (flagsStackVal == FLAGS_STACK_SIZE) {
      stackPushWarning(Go.FLAGS);
      flagsStackVal = FLAGS_STACK_SIZE-1;
    }
    flagsStack[flagsStackVal] = engine.flags;
  }

  void popFlags() {
    if (flagsStackVal < 0) {
      stackPopWarning(Go.FLAGS);
      flagsStackVal = 0;
    }
    engine.flags = flagsStack[flagsStackVal];
    flagsStackVal--;
  }

  // Go.lightNum[i] holds the bit mask of light i, so the lights
  // selected in the given states can be tested one by one in a loop.

  void pushLight(int states) {
    // Each light has its own stack and pointer, so only the lights selected in states
    // move; a light pushed twice and popped once stays one level deep.
    for (int i = 0; i < Go.LIGHT_NUM; i++) {
      // Light i is saved only when its bit is set in states; for example, a mask holding the bits
      // of lights 0 and 2 pushes just those two stacks and leaves the others where they are.
      if ((states & Go.lightNum[i]) > 0) {
        lightStackVal[i]++;
        if (lightStackVal[i] == LIGHT_STACK_SIZE) {
          stackPushWarning(Go.LIGHT);
          lightStackVal[i] = LIGHT_STACK_SIZE-1;
        }
        // The light's fields are copied into the saved slot instead of keeping a reference to
        // engine.lightPosition[i], so later changes to the live light cannot alter the saved
        // state.
        lightEnabledStack[i][lightStackVal[i]] = engine.lightEnabled[i];
        GoLight light = engine.lightPosition[i];
        GoLight saved = lightPositionStack[i][lightStackVal[i]];
        saved.type = light.type;
        saved.x = light.x;
        saved.y = light.y;
        saved.z = light.z;
      }
    }
  }

  void popLight(int states) {
    for (int i = 0; i < Go.LIGHT_NUM; i++) {
      // Pop with the same mask that was pushed. A light selected here but never pushed hits the
      // underflow path, for that light only.
      if ((states & Go.lightNum[i]) > 0) {
        if (lightStackVal[i] < 0) {
          stackPopWarning(Go.LIGHT);
          lightStackVal[i] = 0;
        }
        engine.lightEnabled[i] = lightEnabledStack[i][lightStackVal[i]];
        GoLight saved = lightPositionStack[i][lightStackVal[i]];
        GoLight light = engine.lightPosition[i];
        // The values are written into the engine's existing GoLight object rather than replacing
        // it, so other references to that object see the restored position.
        light.type = saved.type;
        light.x = saved.x;
        light.y = saved.y;
        light.z = saved.z;
        lightStackVal[i]--;
      }
    }
  }

  void pushBackground() {
    backgroundStackVal++;
    if (backgroundStackVal == BACKGROUND_STACK_SIZE) {
      stackPushWarning(Go.BACKGROUND);
      backgroundStackVal = BACKGROUND_STACK_SIZE-1;
    }
    // The colour is copied component by component into a slot made in the constructor, so the
    // stack never shares an object with engine.background.
    backgroundStack[backgroundStackVal].r = engine.background.r;
    backgroundStack[backgroundStackVal].g = engine.background.g;
    backgroundStack[backgroundStackVal].b = engine.background.b;
  }

  void popBackground() {
    if (backgroundStackVal < 0 ) {
      stackPopWarning(Go.BACKGROUND);
      backgroundStackVal = 0;
    }
    // Values are written into the engine's existing background object, so other references to it
    // see the restored colour; the image is told, as Go.background does, so clear() paints it.
    engine.background.r = backgroundStack[backgroundStackVal].r;
    engine.background.g = backgroundStack[backgroundStackVal].g;
    engine.background.b = backgroundStack[backgroundStackVal].b;
    engine.image.clearColor();
    backgroundStackVal--;
  }

  void pushColor() {
    colorStackVal++;
    if (colorStackVal == COLOR_STACK_SIZE) {
      stackPushWarning(Go.COLOR);
      colorStackVal = COLOR_STACK_SIZE-1;
    }
    // Works like pushBackground but on the drawing colour.
    colorStack[colorStackVal].r = engine.color.r;
    colorStack[colorStackVal].g = engine.color.g;
    colorStack[colorStackVal].b = engine.color.b;
  }

  void popColor() {
    if (colorStackVal < 0 ) {
      stackPopWarning(Go.COLOR);
      colorStackVal = 0;
    }
    // Unlike popBackground, restoring the drawing colour does not notify the image.
    engine.color.r = colorStack[colorStackVal].r;
    engine.color.g = colorStack[colorStackVal].g;
    engine.color.b = colorStack[colorStackVal].b;
    colorStackVal--;
  }

  // The 4x4 matrices are copied element by element between the
  // engine's matrix data and the preallocated stack entries.
  void pushModelview() {
    modelviewStackVal++;
    if (modelviewStackVal == MODELVIEW_STACK_SIZE) {
      stackPushWarning(Go.MODELVIEW);
      modelviewStackVal = MODELVIEW_STACK_SIZE-1;
    }
    // All 16 entries are read from engine.modelview.m, so that array needs at least 16 elements.
    double[] src = engine.modelview.m;
    double[] dst = modelviewStack[modelviewStackVal].m;

    // Each of the 16 entries is copied exactly once, and the grouping by steps of four does not
    // change the result.
    dst[0]  = src[0];
    dst[4]  = src[4];
    dst[8]  = src[8];
    dst[12] = src[12];

    dst[1]  = src[1];
    dst[5]  = src[5];
    dst[9]  = src[9];
    dst[13] = src[13];

    dst[2]  = src[2];
    dst[6]  = src[6];
    dst[10] = src[10];
    dst[14] = src[14];

    dst[3]  = src[3];
    dst[7]  = src[7];
    dst[11] = src[11];
    dst[15] = src[15];
  }

  void popModelview() {
    if (modelviewStackVal < 0) {
      stackPopWarning(Go.MODELVIEW);
      modelviewStackVal = 0;
    }
    double[] src = modelviewStack[modelviewStackVal].m;
    double[] dst = engine.modelview.m;

    dst[0]  = src[0];
    dst[4]  = src[4];
    dst[8]  = src[8];
    dst[12] = src[12];

    dst[1]  = src[1];
    dst[5]  = src[5];
    dst[9]  = src[9];
    dst[13] = src[13];

    dst[2]  = src[2];
    dst[6]  = src[6];
    dst[10] = src[10];
    dst[14] = src[14];

    dst[3]  = src[3];
    dst[7]  = src[7];
    dst[11] = src[11];
    dst[15] = src[15];

    // The pointer is lowered only after the copy, because the copy reads from the slot the pointer
    // names.
    modelviewStackVal--;
    // Only pop sets the flag, because push leaves the engine's matrix unchanged.
    engine.matrixDirty = true; // mark the matrices as changed
  }

  /**
   * The projection stack has its own pointer, separate from the modelview stack; neither method
   * looks at matrixMode, so the caller must pick the stack.
   */
  void pushProjection() {
    projectionStackVal++;
    if (projectionStackVal == PROJECTION_STACK_SIZE) {
      stackPushWarning(Go.PROJECTION);
      projectionStackVal = PROJECTION_STACK_SIZE-1;
    }
    // Works like pushModelview but copies engine.projection.m.
    double[] src = engine.projection.m;
    double[] dst = projectionStack[projectionStackVal].m;

    dst[0]  = src[0];
    dst[4]  = src[4];
    dst[8]  = src[8];
    dst[12] = src[12];

    dst[1]  = src[1];
    dst[5]  = src[5];
    dst[9]  = src[9];
    dst[13] = src[13];

    dst[2]  = src[2];
    dst[6]  = src[6];
    dst[10] = src[10];
    dst[14] = src[14];

    dst[3]  = src[3];
    dst[7]  = src[7];
    dst[11] = src[11];
    dst[15] = src[15];
  }

  void popProjection() {
    if (projectionStackVal < 0) {
      stackPopWarning(Go.PROJECTION);
      projectionStackVal = 0;
    }
    // The top projection slot is copied back into the engine's existing matrix array.
    double[] src = projectionStack[projectionStackVal].m;
    double[] dst = engine.projection.m;

    dst[0]  = src[0];
    dst[4]  = src[4];
    dst[8]  = src[8];
    dst[12] = src[12];

    dst[1]  = src[1];
    dst[5]  = src[5];
    dst[9]  = src[9];
    dst[13] = src[13];

    dst[2]  = src[2];
    dst[6]  = src[6];
    dst[10] = src[10];
    dst[14] = src[14];

    dst[3]  = src[3];
    dst[7]  = src[7];
    dst[11] = src[11];
    dst[15] = src[15];

    projectionStackVal--;
    engine.matrixDirty = true; // mark the matrices as changed
  }

  void pushMatrixMode() {
    matrixModeStackVal++;
    if (matrixModeStackVal == MATRIXMODE_STACK_SIZE) {
      stackPushWarning(Go.MATRIX_MODE);
      matrixModeStackVal = MATRIXMODE_STACK_SIZE-1;
    }
    // Saves the current matrix mode; the matrices themselves are saved separately by pushModelview
    // and pushProjection.
    matrixModeStack[matrixModeStackVal] = engine.matrixMode;
  }

  void popMatrixMode() {
    if (matrixModeStackVal < 0) {
      stackPopWarning(Go.MATRIX_MODE);
      matrixModeStackVal = 0;
    }
    engine.matrixMode = matrixModeStack[matrixModeStackVal];
    matrixModeStackVal--;
  }

  void pushName() {
    nameStackVal++;
    if (nameStackVal == NAME_STACK_SIZE) {
      stackPushWarning(Go.NAME);
      nameStackVal = NAME_STACK_SIZE-1;
    }
    // engine.name is an int, so the value is saved by copy; with the pointer clamped, a 26th
    // nested push replaces the deepest saved name.
    nameStack[nameStackVal] = engine.name;
  }

  void popName() {
    if (nameStackVal < 0) {
      stackPopWarning(Go.NAME);
      nameStackVal = 0;
    }
    engine.name = nameStack[nameStackVal];
    nameStackVal--;
  }

  /**
   * Maps a stack-kind constant to a warning message; a constant that matches no case prints
   * nothing. The caller clamps the pointer itself.
   */
  private void stackPushWarning(int stackEnum) {
    switch (stackEnum) {
      case Go.LIGHT:
        Go.warning("Light stack exhausted on push!");
        break;
      case Go.BACKGROUND:
        Go.warning("Background stack exhausted on push!");
        break;
      case Go.COLOR:
        Go.warning("Color stack exhausted on push!");
        break;
      case Go.MODELVIEW:
        Go.warning("Modelview stack exhausted on push!");
        break;
      case Go.PROJECTION:
        Go.warning("Projection stack exhausted on push!");
        break;
      case Go.FLAGS:
        Go.warning("Flags stack exhausted on push!");
        break;
      case Go.RENDER_MODE:
        Go.warning("Render mode stack exhausted on push!");
        break;
      case Go.MATRIX_MODE:
        Go.warning("Matrix mode stack exhausted on push!");
        break;
      case Go.NAME:
        Go.warning("Name stack exhausted on push!");
        break;
    }
  }

  /**
   * Mirrors stackPushWarning for underflow; the calling pop method moves the pointer to 0 and
   * still restores slot 0.
   */
  private void stackPopWarning(int stackEnum) {
    switch (stackEnum) {
      case Go.LIGHT:
        Go.warning("Light stack exhausted on pop!");
        break;
      case Go.BACKGROUND:
        Go.warning("Background stack exhausted on pop!");
        break;
      case Go.COLOR:
        Go.warning("Color stack exhausted on pop!");
        break;
      case Go.MODELVIEW:
        Go.warning("Modelview stack exhausted on pop!");
        break;
      case Go.PROJECTION:
        Go.warning("Projection stack exhausted on pop!");
        break;
      case Go.FLAGS:
        Go.warning("Flags stack exhausted on pop!");
        break;
      case Go.RENDER_MODE:
        Go.warning("Render mode stack exhausted on pop!");
        break;
      case Go.MATRIX_MODE:
        Go.warning("Matrix mode stack exhausted on pop!");
        break;
      case Go.NAME:
        Go.warning("Name stack exhausted on pop!");
        break;
    }
  }

}
