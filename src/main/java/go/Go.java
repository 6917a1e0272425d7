package go;

/**************************************************************************
 * A 3D graphics system modeled after the OpenGL standard.
 * <p>
 **************************************************************************/

public class Go {

	/**************************************************************************
	 * Go Constants.
	 * <p>
	 **************************************************************************/


	//---	go.clear()	---

	static final public int
		NONE		=  0x0000000,
		IMAGE		=  0x0000001,   // color and z-buffer
		SELECTION	=  0x0000002,	// selection list
		FEEDBACK	=  0x0000004,	// feedback list
		BOUND_BOX	=  0x0000008,	// bound box
		RENDER_MODE	=  0x0000010,	// render mode
		NORMAL		=  0x0000020,	// magnitude == 1
		AUTO_NORMAL	=  0x0000040,	// automatically compute normal
		BACKGROUND	=  0x0000080,	// background color
		COLOR		=  0x0000100,	// color
		NAME		=  0x0000200,	// name
		LIGHT_0		=  0x0000400,	// enable or disable lights
		LIGHT_1		=  0x0000800,
		LIGHT_2		=  0x0001000,
		LIGHT_3		=  0x0002000,
		LIGHT		=  0x0003c00,
		MATRIX_MODE	=  0x0004000,	// matrix mode
		MATRIX		=  0x0008000,	// matrix (based on current matrix mode)
		MODELVIEW	=  0x0010000,	// modelview matrix
		PROJECTION	=  0x0020000,	// projection matrix
		CULL		=  0x0040000,	// enable/disable cull face
		FLAT_SHADE	=  0x0080000,	// flat or Gouraud shading
		FLAGS		=  0x00C0000,
		CONTEXT		=  0x00F7F90;

	//---	go.render()	---

	static final public int
		  LINE			= 2000000000,	// 2
		TRIANGLE		= 2000000001,	// 3
		POSITIONAL		= 2000000002,	// 1, x, y, z
		DIRECTIONAL		= 2000000003,	// 0, x, y, z
		COLOR_GRADIENT	= 2000000004;	// r, g, b

	//---	go.render(light ...)	---

	static final int
		LIGHT_NUM = 4,
		lightNum[] = {
			LIGHT_0, LIGHT_1, LIGHT_2, LIGHT_3 };

	int
		width,				// window width and height
		height;

	//-----------------------------------------------------------------------
	// objects
	//-----------------------------------------------------------------------

	int
		matrixMode;			// 'modelview' or 'projection'
	boolean
		matrixDirty;		// true to update 'matrix' on render
	goMat
		modelview,			// modelview matrix
		projection,			// projection matrix
		modelviewInverse,	// modelview inverse matrix
		matrix;				// all matrices multiplied together
	goStack
		stack;
	goClip
		clip;
	goZBuffer
		zBuffer;
	goImage
		image;
	goSelectionList
		selectionList;
	goFeedbackList
		feedbackList;
	GoBoundBox
		boundBox;

	//-----------------------------------------------------------------------
	// state variables
	//-----------------------------------------------------------------------

	int
		renderMode;					// IMAGE or FEEDBACK
	boolean
		lightEnabled[];				// true if n'th light enabled
	GoLight
		lightPosition[];			// image universal coordinates
	int
		flags;						// CULL, FLAT_SHADE etc..
	GoColor
		background,					// background color
		color;						// current color
	int
		name;						// name for named objects
	goMat
		currentMatrix;				// matrix for current mode

/**************************************************************************
 * Public Methods.
 * <p>
 **************************************************************************/

/**************************************************************************
 * initialize.
 * <p>
 **************************************************************************/
void init(int width, int height) {

	//---	initialize contexts	---

	this.width = width;
	this.height = height;
	// Every matrix, the stack and the list objects take this instance, so the fields they read
	// (width, height, current state) must be assigned before them.
	modelview = new goMat(this);
	projection = new goMat(this);
	modelviewInverse = new goMat(this);
	matrix = new goMat(this);
	stack = new goStack(this);
	// The background defaults to mid grey; the current color is set to white further down by
	// color(1, 1, 1).
	background = new GoColor(0.5, .5, 0.5);
	color = new GoColor();
	boundBox = new GoBoundBox();

	//---	lights	---

	lightEnabled = new boolean[LIGHT_NUM];
	lightPosition = new GoLight[LIGHT_NUM];
	// Each light slot gets its own GoLight, so later writes through light(...) never alias another
	// slot.
	for (int i = 0; i < LIGHT_NUM; i ++)
		lightPosition[i] = new GoLight();

	//---	render buffers	---

	zBuffer = new goZBuffer(width, height);
	// The z-buffer and image are sized from width and height; with the no-argument constructor
	// both are created at 0 by 0 until size() is called.
	image = new goImage(this, width, height);
	clip = new goClip();
	selectionList = new goSelectionList(this);
	feedbackList = new goFeedbackList(this);

	//---	reset modes and matrices	---

	renderMode(IMAGE);
	// Flags are zeroed here before disable(FLAGS) below; the extra disable leaves them at zero and
	// has no other effect.
	flags = NONE;
	// Each matrix is reset through matrixMode so that identity() acts on the right one. The order
	// leaves MODELVIEW as the current mode when init returns.
	matrixMode(PROJECTION);
	identity();
	matrixMode(MODELVIEW);
	identity();
	color(1, 1, 1);
	name(0);
	disable(FLAGS);
	// Lights start disabled and pointing along +z. Since modelview was just reset to identity, the
	// direction is stored unchanged as (0, 0, 1).
	for (int i = 0; i < LIGHT_NUM; i ++) {
		light(lightNum[i], false);
		light(lightNum[i], DIRECTIONAL, 0, 0, 1);
	}
	// Forces updateMatrices on the first render, so the combined matrix and the modelview inverse
	// are built from the reset matrices.
	matrixDirty = true;
}

/**************************************************************************
 * constructor.
 * <p>
 **************************************************************************/
	public Go() { init(0, 0); }

	public Go(int width, int height) { init(width, height); }

/**************************************************************************
 * change image size.
 * <p>
 **************************************************************************/
	public void size(int width, int height) {

		// Only the image and z-buffer are rebuilt. Matrices, lights, selection and feedback lists,
		// and the bound box keep their contents across a resize.
		this.width = width;
		this.height = height;
		zBuffer = new goZBuffer(width, height);
		image = new goImage(this, width, height);
	}

/**************************************************************************
 * image width.
 * <p>
 **************************************************************************/
	public int width() { return width; }

/**************************************************************************
 * image height.
 * <p>
 **************************************************************************/
	public int height() { return height; }

/**************************************************************************
 * image pixels.
 * <p>
 * The pixels rendered in {@code Go.IMAGE} mode: ARGB, row after row with
 * row 0 at the top, {@code width() * height()} long.
 * <p>
 * @return        the image's pixel array
 **************************************************************************/
	public int[] image() { return image.buf; }

/**************************************************************************
 * set render mode.
 * <p>
 * Determines whether images, selections or feedback are returned.
 * Mode can be {@code Go.IMAGE} (default) or {@code Go.FEEDBACK}.
 * More than one mode can be enabled at once.
 * <p>
 * @param		renderMode
 **************************************************************************/
	public void renderMode(int renderMode) { this.renderMode = renderMode; }

/**************************************************************************
 * render a vertex object.
 * <p>
 * Call {@code go.render} after creating transformation and property context.
 * The resulting image will depend on the selected render mode.
 * <p>
 * @param		v
 **************************************************************************/
	public void render(GoVertex v) { render(v, 0, v.vertexNum - 1); }

/**************************************************************************
 * render a range of a vertex object.
 * <p>
 * Call {@code go.render} after creating transformation and property context.
 * The resulting image will depend on the selected render mode.
 * <p>
 * @param		v
 * @param		start				starting vertex (0 for first)
 * @param		end					ending vertex
 **************************************************************************/
	public void render(GoVertex v, int start, int end) {

		// The range is clamped to the last vertex, and a start past the end collapses to a single
		// vertex. For example, with 5 vertices, render(v, 7, 9) becomes render(v, 4, 4).
		if (end >= v.vertexNum) end = v.vertexNum - 1;
		if (start > end) start = end;
		v.render(this, start, end);
	}

/**************************************************************************
 * return a selection object.
 * <p>
 * Selection objects are determined by the current range and view frustum.
 * Selected objects exist in normalized device coordinates; for example,
 * the left-to-right range of the view frustrum goes from -1 to 1.
 * If there are no selections, {@code selection} returns {@code null}.
 * Otherwise it returns a pointer to a linked list of selected objects.
 * <p>
 * @see #select
 * @see #render
 * @see #feedback
 *
 * @return		a pointer to a selected object
 **************************************************************************/
	public GoSelection selection() {

		// The selection list is circular with a sentinel head, so an empty list is one whose head
		// points back to itself.
		GoSelection s = selectionList.head.next;
		if (s == selectionList.head) return null; else return s;
	}

/**************************************************************************
 * return the first feedback object in the feedback list.
 * <p>
 * Some clipping must be performed in software: triangle against near and far
 * planes, and line against near and far planes. The {@code boolean sort}
 * controls whether the feedback list is sorted from farthest to nearest
 * before feedback is returned. If {@code sort} is {@code false},
 * {@code feedback} will return
 * the feedback list without clipping or sorting.
 * To follow the list beyond the first object use
 * {@code GoFeedback::next}
 * <p>
 * @param sort				true if feedback order is important
 * @see GoFeedback
 * @see #render
 * @see #selection
 *
 * @return        a pointer to a GoFeedback object
 **************************************************************************/
	public GoFeedback feedback(boolean sort) {

		// Sorting happens in place before the head is read, so the first element returned already
		// reflects the sorted order.
		if (sort) feedbackList.sort();
		// Triangles are handed out before lines. When the triangle list holds only its sentinel,
		// iteration starts at the first line instead, and null means both lists are empty.
		GoFeedback f = feedbackList.triangleHead.next;
		if (f == feedbackList.triangleHead) {
			f = feedbackList.lineHead.next;
			if (f == feedbackList.lineHead) return null;
		}
		return f;
	}

/**************************************************************************
 * return the current bound box.
 * <p>
 * The bound box contains the upper and lower limits of all primitives
 * rendered since the bound box was last cleared.
 * To reset the bound box call {@code go.clear(BOUND_BOX)}.
 * <p>
 * @see		GoBoundBox
 * @see		#render
 * @see		#clear
 *
 * @return        a GoBoundBox object
 **************************************************************************/
	public GoBoundBox boundBox() { return boundBox; }

/**************************************************************************
 * clear selected buffers.
 * <p>
 * The color image and z-buffer are reset to their current background colors
 * and depths.
 * <p>
 * @param mask			combination of:
 *						{@code Go.IMAGE}, {@code Go.SELECTION},
 *						{@code Go.FEEDBACK}, {@code Go.BOUND_BOX})
 * @see		GoBoundBox
 * @see		#render
 * @see		#clear
 **************************************************************************/
	public void clear(int mask) {

		// Each bit is tested independently, so one call may clear any combination. IMAGE resets
		// both color and depth together.
		if ((mask & IMAGE) > 0) {
			image.clear();
			zBuffer.clear();
		}

		if ((mask & SELECTION) > 0)
			selectionList.clear();

		if ((mask & FEEDBACK) > 0)
			feedbackList.clear();

		if ((mask & BOUND_BOX) > 0)
			boundBox.clear();
	}

/**************************************************************************
 * enable go context.
 * <p>
 * @param mask			combination of:
 *						{@code Go.CULL},
 *						{@code Go.FLAT_SHADE}
 *						{@code Go.NORMAL},
 *						{@code Go.AUTO_NORMAL},
 *						{@code Go.LIGHT_0},
 *						{@code Go.LIGHT_1},
 *						{@code Go.LIGHT_2},
 *						{@code Go.LIGHT_3},
 *
 * @see #disable
 **************************************************************************/
	public void enable(int mask) { flags |= mask; }

/**************************************************************************
 * disable go context.
 * <p>
 * @param mask			combination of:
 *						{@code Go.CULL},
 *						{@code Go.FLAT_SHADE}
 *						{@code Go.NORMAL},
 *						{@code Go.AUTO_NORMAL},
 *						{@code Go.LIGHT_0},
 *						{@code Go.LIGHT_1},
 *						{@code Go.LIGHT_2},
 *						{@code Go.LIGHT_3},
 *
 * @see #enable
 **************************************************************************/
	public void disable(int mask) { flags &= ~mask; }

/**************************************************************************
 * toggle individual light.
 * <p>
 * @param n				light number ({@code Go.LIGHT_0-3})
 * @param b				true - on, false - off
 **************************************************************************/
	public void light(int n, boolean b) {

		// Lights are addressed by their bit constant, not by index 0-3. Any other value, including
		// a combined mask like LIGHT, only prints a warning.
		switch (n) {
			case LIGHT_0: lightEnabled[0] = b; break;
			case LIGHT_1: lightEnabled[1] = b; break;
			case LIGHT_2: lightEnabled[2] = b; break;
			case LIGHT_3: lightEnabled[3] = b; break;
			default:
				warning("invalid call to light(int number, boolean enabled)");
		}
	}

	/**
	 * Routes through the coordinate form, so the stored light is transformed by the modelview
	 * matrix in effect at the time of this call.
	 */
	public void light(int n, GoLight l) { light(n, l.type, l.x, l.y, l.z); }

/**************************************************************************
 * set individual light position.
 * <p>
 * For non-vertex lights (like {@code DIRECTIONAL} and {@code POSITIONAL},
 * {@code x}, {@code y}, and {@code z} must be valid doubles and not both
 * zero.
 * <p>
 * @param n				light number ({@code LIGHT_0-3})
 * @param type			Go type constant ({@code DIRECTIONAL}, etc.)
 * @param x				type dependent X term
 * @param y				type dependent Y term
 * @param z				type dependent Z term
 **************************************************************************/
	public void light(int n, int type, double x, double y, double z) {

		// An invalid light number returns before any transform, so no light state changes.
		GoLight l;
		switch (n) {
			case LIGHT_0: l = lightPosition[0]; break;
			case LIGHT_1: l = lightPosition[1]; break;
			case LIGHT_2: l = lightPosition[2]; break;
			case LIGHT_3: l = lightPosition[3]; break;
			default:
				warning("invalid call to light(int number, int type, double x, double y, double z)");
				return;
		}

		//---	convert position to camera coordinates	---

		double m[] = modelview.m;
		// A direction is carried by the rotation part alone (w = 0); a position also picks up
		// the modelview translation (w = 1).
		double w = (type == DIRECTIONAL) ? 0 : 1;
		double
			newX = m[0] * x + m[4] * y + m[8]  * z + m[12] * w,
			newY = m[1] * x + m[5] * y + m[9]  * z + m[13] * w,
			newZ = m[2] * x + m[6] * y + m[10] * z + m[14] * w,
			length;

		switch (type) {

			// Positional lights keep the transformed point exactly as computed.
			case POSITIONAL:
				break;

			case DIRECTIONAL:

				// Directional vectors are normalized to unit length. For example, (0, 3, 4)
				// becomes (0, 0.6, 0.8). Vectors shorter than 0.001 are stored without scaling,
				// which avoids dividing by nearly zero.
				length = Math.sqrt(newX * newX + newY * newY + newZ * newZ);
				if (length > 0.001) {
					length = 1.0 / length ;
					newX *= length;
					newY *= length;
					newZ *= length;
				}
				break;
		}

		// Type values other than POSITIONAL or DIRECTIONAL are stored transformed but otherwise
		// unchanged.
		l.type = type;
		l.x = newX;
		l.y = newY;
		l.z = newZ;
	}

/**************************************************************************
 * set background color.
 * <p>
 * @param c				color
 **************************************************************************/
	public void background(GoColor c) {
			background(c.r, c.g, c.b); }

	public void background(double r, double g, double b) {

		background.r = r;
		background.g = g;
		background.b = b;
		// The image must be told that the background changed; writing the fields alone would not
		// update the color it clears to.
		image.clearColor();
	}

/**************************************************************************
 * set current color.
 * <p>
 * @param c				color
 **************************************************************************/
	public void color(GoColor c) { color(c.r, c.g, c.b); }

	public void color(double r, double g, double b) {

		// Components are copied into the existing object, so callers keep ownership of their
		// GoColor and later edits to it have no effect here.
		color.r = r;
		color.g = g;
		color.b = b;

	}

/**************************************************************************
 * set name.
 * <p>
 * @param name			a non-negative 32 bit number
 **************************************************************************/
	public void name(int name) { this.name = name; }

/**************************************************************************
 * set matrix mode.
 * <p>
 * @param m				{@code Go.MODELVIEW} or {@code Go.PROJECTION}
 **************************************************************************/
	public void matrixMode(int m) {

		matrixMode = m;
		// Any mode other than MODELVIEW or PROJECTION is recorded in matrixMode, but currentMatrix
		// keeps pointing at the previous matrix.
		switch (m) {
			case	MODELVIEW:
				currentMatrix = modelview;
				break;
			case	PROJECTION:
				currentMatrix = projection;
				break;
		}
	}

/**************************************************************************
 * load current matrix.
 * <p>
 * @param m				GoMatrix object
 **************************************************************************/
	public void load(GoMatrix m) { currentMatrix.load(m); }

/**************************************************************************
 * multiply current matrix.
 * <p>
 * @param m				GoMatrix object
 **************************************************************************/
	public void multiply(GoMatrix m) { currentMatrix.multiply(m); }

/**************************************************************************
 * load current matrix identity.
 * <p>
 **************************************************************************/
	public void identity() { currentMatrix.identity(); }

/**************************************************************************
 * invert current matrix.
 * <p>
 **************************************************************************/
	public void inverse() { currentMatrix.inverse(); }

/**************************************************************************
 * multiply current matrix by a translation.
 * <p>
 * @param   x, y, z
 **************************************************************************/
	public void translate(double x, double y, double z) {
			currentMatrix.translate(x, y, z); }

/**************************************************************************
 * multiply current matrix by a scale.
 * <p>
 * @param x, y, z
 **************************************************************************/
	public void scale(double x, double y, double z) {
			currentMatrix.scale(x, y, z); }

/**************************************************************************
 * multiply current matrix by a rotation.
 * <p>
 * @param angle			in degrees
 * @param x, y, z		axis vector
 **************************************************************************/
	public void rotate(double angle, double x, double y, double z) {
			currentMatrix.rotate(angle, x, y, z); }

/**************************************************************************
 * multiply current matrix by an orthographic projection.
 * <p>
 * @param left, right, bottom, top, front, back
 **************************************************************************/
	public void ortho(double left, double right, double bottom, double top,
						double front, double back)
		{ currentMatrix.ortho(left, right, bottom, top, front, back); }

/**************************************************************************
 * multiply current matrix by a frustum projection.
 * <p>
 * @param left, right, bottom, top, front, back
 **************************************************************************/
	public void frustum(double left, double right, double bottom, double top,
						double front, double back)
		{ currentMatrix.frustum(left, right, bottom, top, front, back); }

/**************************************************************************
 * multiply current matrix by a look-at projection.
 * <p>
 * @param ex, ey, ez		eye position
 * @param cx, cy, cz		center of view position
 * @param ux, uy, uz		up vector
 **************************************************************************/
	public void lookAt(double ex, double ey, double ez,
						double cx, double cy, double cz,
						double ux, double uy, double uz)
		{ currentMatrix.lookAt(ex, ey, ez, cx, cy, cz, ux, uy, uz); }

/**************************************************************************
 * multiply current matrix by a perspective projection.
 * <p>
 * @param angle
 * @param ratio
 * @param near
 * @param far
 **************************************************************************/
	public void perspective(double angle, double ratio, double near, double far)
	{ currentMatrix.perspective(angle, ratio, near, far); }

/**************************************************************************
 * multiply the current matrix by a selection matrix.
 * <p>
 * @param x, y, width, height
 **************************************************************************/
	public void select(double x, double y, double width, double height)
		{ currentMatrix.select(x, y, width, height); }

/**************************************************************************
 * push Go state.
 * <p>
 * <dl><dt>
 * <dd>{@code Go.RENDER_MODE}
 * <dd>{@code Go.FLAGS}
 * <dd>{@code Go.LIGHT_0}
 * <dd>{@code Go.LIGHT_1}
 * <dd>{@code Go.LIGHT_2}
 * <dd>{@code Go.LIGHT_3}
 * <dd>{@code Go.BACKGROUND}
 * <dd>{@code Go.COLOR}
 * <dd>{@code Go.NAME}
 * <dd>{@code Go.MODELVIEW}
 * <dd>{@code Go.PROJECTION}
 * <dd>{@code Go.MATRIX}
 * <dd>{@code Go.MATRIX_MODE}
 * </dl><p>
 *
 * @param mask			combination of values above (or'ed together)
 * @see		#pop
 **************************************************************************/
	public void push(int mask) {

		// Every group present in the mask is pushed. pop must receive the same mask so each group
		// is restored from its own stack.
		if ((mask & RENDER_MODE) > 0) stack.pushRenderMode();
		if ((mask & FLAGS) > 0) stack.pushFlags();
		// The whole mask is passed so the stack can tell which of the four light bits to save.
		if ((mask & LIGHT) > 0) stack.pushLight(mask);
		if ((mask & BACKGROUND) > 0) stack.pushBackground();
		if ((mask & COLOR) > 0) stack.pushColor();
		if ((mask & NAME) > 0) stack.pushName();
		if ((mask & MATRIX_MODE) > 0) stack.pushMatrixMode();
		if ((mask & MATRIX) > 0) {
			// MATRIX resolves to whichever matrix is current when push runs. Combining it with
			// that matrix's own bit pushes the same matrix twice.
			if (matrixMode == MODELVIEW)
				stack.pushModelview();
			else
				stack.pushProjection();
		}
		if ((mask & MODELVIEW) > 0) stack.pushModelview();
		if ((mask & PROJECTION) > 0) stack.pushProjection();
	}

/**************************************************************************
 * pop Go state.
 * <p>
 * <dl><dt>
 * <dd>{@code Go.RENDER_MODE}
 * <dd>{@code Go.FLAGS}
 * <dd>{@code Go.LIGHT_0}
 * <dd>{@code Go.LIGHT_1}
 * <dd>{@code Go.LIGHT_2}
 * <dd>{@code Go.LIGHT_3}
 * <dd>{@code Go.BACKGROUND}
 * <dd>{@code Go.COLOR}
 * <dd>{@code Go.NAME}
 * <dd>{@code Go.MODELVIEW}
 * <dd>{@code Go.PROJECTION}
 * <dd>{@code Go.MATRIX}
 * <dd>{@code Go.MATRIX_MODE}
 * </dl><p>
 *
 * @param mask			combination of values above (or'ed together)
 * @see		#push
 **************************************************************************/
	public void pop(int mask) {

		if ((mask & RENDER_MODE) > 0) stack.popRenderMode();
		if ((mask & FLAGS) > 0) stack.popFlags();
		if ((mask & LIGHT) > 0) stack.popLight(mask);
		if ((mask & BACKGROUND) > 0) stack.popBackground();
		if ((mask & COLOR) > 0) stack.popColor();
		if ((mask & NAME) > 0) stack.popName();
		// After the mode value is restored, it is reapplied so currentMatrix points at the
		// matching matrix again.
		if ((mask & MATRIX_MODE) > 0) {
			stack.popMatrixMode();
			matrixMode(matrixMode);
		}
		// This checks matrixMode after any MATRIX_MODE pop above, so the matrix popped follows the
		// restored mode, not the mode at the time of the call.
		if ((mask & MATRIX) > 0)
			if (matrixMode == MODELVIEW)
				stack.popModelview();
			else
				stack.popProjection();

		if ((mask & MODELVIEW) > 0) stack.popModelview();
		if ((mask & PROJECTION) > 0) stack.popProjection();
	}

/**************************************************************************
 * get current render mode.
 * <p>
 * Bit vector containing the following values:
 * <dl><dt>
 * <dd>{@code Go.IMAGE}
 * <dd>{@code Go.SELECTION}
 * <dd>{@code Go.FEEDBACK}
 * <dd>{@code Go.BOUND_BOX}
 * </dl><p>
 *
 * @see #renderMode
 * @return        render mode
 **************************************************************************/
	public int getRenderMode() { return renderMode; }

/**************************************************************************
 * get current flags.
 * <p>
 * Bit vector containing the following values:
 * <dl><dt>
 * <dd>{@code Go.CULL}
 * <dd>{@code Go.FLAT_SHADE}
 * </dl><p>
 *
 * @see #flags
 * @return        flags
 **************************************************************************/
	public int getFlags() { return flags; }

/**************************************************************************
 * get indexed light.
 * <p>
 * @param n			light number.
 * @return        {@code true} if enabled; {@code false} otherwise.
 **************************************************************************/
	public boolean getLight(int n) {
		// An invalid light number prints a warning and reports the light as disabled.
		boolean b = false;
		switch (n) {
			case LIGHT_0: b = lightEnabled[0]; break;
			case LIGHT_1: b = lightEnabled[1]; break;
			case LIGHT_2: b = lightEnabled[2]; break;
			case LIGHT_3: b = lightEnabled[3]; break;
			default:
				warning("invalid call to getLight(int number)");
		}
		return b;
	}

	public void getLight(int n, GoLight l) {
		GoLight light;
		switch (n) {
			case LIGHT_0: light = lightPosition[0]; break;
			case LIGHT_1: light = lightPosition[1]; break;
			case LIGHT_2: light = lightPosition[2]; break;
			case LIGHT_3: light = lightPosition[3]; break;
			default:
				warning("invalid call to getLight(int number, GoLight light)");
				return;
		}
		// The light is copied out field by field, so the caller's GoLight holds camera
		// coordinates, not the values originally passed in.
		l.type = light.type;
		l.x = light.x;
		l.y = light.y;
		l.z = light.z;
	}

/**************************************************************************
 * get background color.
 * <p>
 * @param c			this is filled in with the current background color.
 * @see #color
 * @see #background
 **************************************************************************/
	public void getBackground(GoColor c) {
		c.r = background.r;
		c.g = background.g;
		c.b = background.b;
	}

/**************************************************************************
 * get current color.
 * <p>
 * @param color			filled with current color
 * @see #background
 * @see #color
 **************************************************************************/
	public void getColor(GoColor color) {
		color.r = this.color.r;
		color.g = this.color.g;
		color.b = this.color.b;
	}

/**************************************************************************
 * get current name.
 * <p>
 *
 * @see		#name
 * @return        current name
 **************************************************************************/
	public int getName() { return name; }

/**************************************************************************
 * get current matrix mode.
 * <p>
 *
 * @see		#matrixMode
 * @return        {@code Go.MODELVIEW} or {@code Go.PROJECTION}
 **************************************************************************/
	public int getMatrixMode() { return matrixMode; }

/**************************************************************************
 * get current matrix.
 * <p>
 * @param matrix		filled in with the current transformation matrix
 * @see		GoMatrix
 * @see		#matrix
 * @see		#push
 * @see		#pop
 **************************************************************************/
	public void getMatrix(GoMatrix matrix) {
		// Any mode other than MODELVIEW reads the projection matrix.
		if (matrixMode == MODELVIEW)
			modelview.getMatrix(matrix);
		else
			projection.getMatrix(matrix);
	}

/**************************************************************************
 * get the modelview matrix.
 * <p>
 * @param matrix		filled in with the current modelview matrix
 * @see #modelview
 * @see		GoMatrix
 * @see		#push
 * @see		#pop
 **************************************************************************/
	public void getModelview(GoMatrix matrix) { modelview.getMatrix(matrix); }

/**************************************************************************
 * get the projection matrix.
 * <p>
 * @param matrix		filled in with the current projection matrix
 * @see #projection
 * @see		GoMatrix
 * @see		#push
 * @see		#pop
 **************************************************************************/
	public void getProjection(GoMatrix matrix) {
		projection.getMatrix(matrix); }



/**************************************************************************
 * ==== Private Methods ==============================================
 **************************************************************************/

/**************************************************************************
 * update modelview, projection and current matrices.
 * <p>
 **************************************************************************/
	void updateMatrices() {

		// The combined matrix is projection times modelview, written into matrix.m. The inverse is
		// refreshed at the same time, and both stay stale until matrixDirty has been cleared here.
		projection.mult(modelview.m, matrix.m);
		modelview.matrixInverse(modelviewInverse.m);
		matrixDirty = false;
	}

	static void warning(String mesg) {
		// Warnings only go to standard error; callers get no return code and no exception.
		System.err.print("\nWARNING: " + mesg + "\n"); }

	public static boolean isValidDouble(double x) {
		// Only NaN and infinities are rejected; any finite value passes, however large.
		if (Double.isNaN(x) || Double.isInfinite(x)) return false;
		else return true;
	}

	/**
	 * A vertex is valid only when all three coordinates are finite.
	 */
	public static boolean isValidVertex(double x, double y, double z) {
		if (Double.isNaN(x) || Double.isInfinite(x) ||
			Double.isNaN(y) || Double.isInfinite(y) ||
			Double.isNaN(z) || Double.isInfinite(z))
				return false;
		else
			return true;
	}

}
