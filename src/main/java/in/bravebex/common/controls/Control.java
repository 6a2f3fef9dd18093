package in.bravebex.common.controls;

import android.content.res.Resources;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import in.bravebex.common.R;
import in.bravebex.common.framework.TouchInfo;
import in.bravebex.common.framework.Utilities;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A rectangle of a scene, width by height units, placed at its pivot. Local coordinates run from
 * the top-left corner, x to the right and y downward. Controls take gaze focus and clicks.
 */
public class Control extends Entity {
    protected float width, height;
    protected float pivotX, pivotY;
    protected float rotationX, rotationY, rotationZ;
    protected int sortIndex;
    protected long uid = -1;
    protected OnControlClick onClickListener;
    protected OnControlFocus onFocusListener;
    protected OnControlTouch onTouchListener;
    /**
     * The control's local-to-world matrix, computed by the last layout pass.
     */
    protected final float[] modelMatrix = new float[16];
    /**
     * Where the last ray that met the control did so, in local units.
     */
    protected float hitX, hitY;

    /**
     * Together with visible, enabled and interactive, these flags feed canFocus.
     */
    private boolean clickable = true;
    private boolean focusable = true;
    private boolean enabled = true;
    private boolean interactive = true;
    private boolean disableWhenTransparent;
    private boolean disableDepth;
    private boolean focused;
    private boolean created;

    public Control() {
        Matrix.setIdentityM(modelMatrix, 0);
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /**
     * The pivot as a fraction of the size: (0, 0) is the top-left corner, (0.5, 0.5) the centre.
     */
    public void setPivot(float pivotX, float pivotY) {
        this.pivotX = pivotX;
        this.pivotY = pivotY;
    }

    public void setPivotX(float pivotX) {
        this.pivotX = pivotX;
    }

    public float getTop() {
        return y - pivotY * height;
    }

    public float getBottom() {
        return getTop() + height;
    }

    public void setRotation(float rotationX, float rotationY) {
        this.rotationX = rotationX;
        this.rotationY = rotationY;
    }

    public void setRotationY(double rotationY) {
        this.rotationY = (float) rotationY;
    }

    public float getRotationX() {
        return rotationX;
    }

    public float getRotationY() {
        return rotationY;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getUid() {
        return uid;
    }

    public void setOnClickListener(OnControlClick listener) {
        onClickListener = listener;
    }

    public void setOnFocusListener(OnControlFocus listener) {
        onFocusListener = listener;
    }

    public void setOnTouchListener(OnControlTouch listener) {
        onTouchListener = listener;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * A control that is not interactive, and everything inside it, takes no focus or click.
     */
    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public boolean isInteractive() {
        return interactive;
    }

    /**
     * When set, the control takes no focus or click while it is (nearly) transparent.
     */
    public void setDisableWhenTransparent(boolean disable) {
        disableWhenTransparent = disable;
    }

    /**
     * When set, the control is drawn without the depth test, over what is behind it.
     */
    public void setDisableDepth(boolean disable) {
        disableDepth = disable;
    }

    /**
     * Whether gaze may rest on this control now.
     */
    public boolean canFocus() {
        // Alpha below 0.01 counts as transparent.
        return visible && enabled && interactive && focusable && !(disableWhenTransparent && alpha < 0.01f);
    }

    public boolean isFocused() {
        return focused;
    }

    /**
     * Called by the scene manager as gaze arrives at or leaves the control.
     */
    public void setFocused(boolean focused) {
        // A repeated value returns here, so listeners never hear the same change twice.
        if (this.focused == focused) {
            return;
        }
        this.focused = focused;
        onFocusChanged(focused);
        if (onFocusListener != null) {
            if (focused) {
                onFocusListener.onFocus(this);
            } else {
                onFocusListener.onUnfocus(this);
            }
        }
    }

    protected void onFocusChanged(boolean focused) {
    }

    /**
     * Runs the click listener; returns nothing, callers check isClickable first.
     */
    public void performClick() {
        if (onClickListener != null) {
            onClickListener.onClick(this);
        }
    }

    /**
     * Returns true when the touch was consumed; the default hands it to the touch listener.
     */
    public boolean onTouch(@NonNull TouchInfo touchInfo, @Nullable Control control) {
        // The listener != this check stops a control that is its own listener from calling back
        // into itself without end.
        return onTouchListener != null && onTouchListener != this && onTouchListener.onTouch(touchInfo, this);
    }

    /**
     * Called by its container when the control is added, once: builds what the control needs.
     */
    public final void attach(in.bravebex.common.framework.ParentProvider parentProvider) {
        setParentProvider(parentProvider);
        // destroy resets created, so attaching again after destroy runs init again.
        if (!created) {
            created = true;
            init();
        }
    }

    public void init() {
    }

    /**
     * The scene holding the control has started.
     */
    public void onStart() {
    }

    /**
     * The scene holding the control has stopped.
     */
    public void onStop() {
    }

    public void destroy() {
        created = false;
        // Clears focus through setFocused, so the unfocus listener still runs.
        if (focused) {
            setFocused(false);
        }
    }

    /**
     * Marks the drawn content stale; controls that draw into a bitmap redraw it.
     */
    public void invalidate() {
    }

    /**
     * Called on every update after the targets moved, and by updateLayout: places children.
     */
    public void update() {
    }

    public void updateLayout() {
        update();
    }

    @Override
    public void onUpdate(long deltaMs) {
        // Alpha and scale move first, so update places children with the current values.
        super.onUpdate(deltaMs);
        update();
    }

    /**
     * The alpha the control is drawn with: its own times its parent's.
     */
    protected float getDrawAlpha() {
        // Example: alpha 0.5 under a parent drawing at 0.8 gives 0.4.
        return alpha * (parent != null ? parent.getParentAlpha() : 1f);
    }

    /**
     * Computes the local-to-world matrix from the parent's.
     */
    public void computeModel(float[] parentModel) {
        // Order: position, then rotations about Y, X and Z, then scale, then the pivot shift.
        // Rotation and scale therefore happen about the pivot.
        Matrix.translateM(modelMatrix, 0, parentModel, 0, x, y, z);
        if (rotationY != 0) {
            // Rotations are stored in radians; Matrix.rotateM takes degrees.
            Matrix.rotateM(modelMatrix, 0, (float) Math.toDegrees(rotationY), 0, 1, 0);
        }
        if (rotationX != 0) {
            Matrix.rotateM(modelMatrix, 0, (float) Math.toDegrees(rotationX), 1, 0, 0);
        }
        if (rotationZ != 0) {
            Matrix.rotateM(modelMatrix, 0, (float) Math.toDegrees(rotationZ), 0, 0, 1);
        }
        Matrix.scaleM(modelMatrix, 0, scale, scale, scale);
        // Example: width 2 and pivot 0.5 put local x 1 at the control's x.
        Matrix.translateM(modelMatrix, 0, -pivotX * width, -pivotY * height, 0);
    }

    /**
     * Where a ray from origin along direction (world space) meets this control: the distance along
     * the ray, or -1 when it misses.
     */
    public float hitTest(float[] origin, float[] direction) {
        float[] inverse = new float[16];
        // A singular matrix, such as one with scale 0, can't be hit.
        if (!Matrix.invertM(inverse, 0, modelMatrix, 0)) {
            return -1;
        }
        float[] o = new float[4];
        float[] d = new float[4];
        // w is 1 for the origin and 0 for the direction, so translation moves the point but not
        // the direction.
        Matrix.multiplyMV(o, 0, inverse, 0, new float[]{origin[0], origin[1], origin[2], 1}, 0);
        Matrix.multiplyMV(d, 0, inverse, 0, new float[]{direction[0], direction[1], direction[2], 0}, 0);
        // A ray parallel to the control's plane never meets it.
        if (Math.abs(d[2]) < 1e-6f) {
            return -1;
        }
        // An affine inverse keeps the ray parameter, so this t is also the world distance in
        // direction units and compares across controls.
        float t = -o[2] / d[2];
        float u = o[0] + d[0] * t;
        float v = o[1] + d[1] * t;
        // hitX and hitY change only on a hit; a miss keeps the last hit point.
        if (t > 0 && u >= 0 && u <= width && v >= 0 && v <= height) {
            hitX = u;
            hitY = v;
        }
        return t > 0 && u >= 0 && u <= width && v >= 0 && v <= height ? t : -1;
    }

    /**
     * Returns this control when it can take focus and the ray meets it nearer than distance[0],
     * which then holds the new distance; else null.
     */
    public Control pick(float[] origin, float[] direction, float[] distance) {
        if (!canFocus()) {
            return null;
        }
        float t = hitTest(origin, direction);
        // A strict test, so on a tie the control picked first keeps the hit.
        if (t > 0 && t < distance[0]) {
            distance[0] = t;
            return this;
        }
        return null;
    }

    public boolean hasClickListener() {
        return onClickListener != null;
    }

    public void draw(float[] viewMatrix, float[] projectionMatrix, float[] parentModel) {
        if (!visible) {
            return;
        }
        // The model is computed before the alpha check, so hidden-by-alpha controls and their
        // children still get a current matrix.
        computeModel(parentModel);
        float drawAlpha = getDrawAlpha();
        if (drawAlpha <= 0) {
            return;
        }
        if (disableDepth) {
            // Disabled only around this control's own drawing; turned back on afterwards for the
            // controls that follow.
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        }
        onDraw(viewMatrix, projectionMatrix, drawAlpha);
        if (disableDepth) {
            GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        }
    }

    /**
     * Draws the control's own content with modelMatrix; the base draws nothing.
     */
    protected void onDraw(float[] viewMatrix, float[] projectionMatrix, float drawAlpha) {
    }

    private static int textureProgram;
    private static int colorProgram;
    private static int externalProgram;
    /**
     * A unit square as a triangle strip: (0,0), (0,1), (1,0), (1,1). drawQuad scales it to the
     * quad size.
     */
    private static final FloatBuffer QUAD = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder())
            .asFloatBuffer().put(new float[]{0, 0, 0, 1, 1, 0, 1, 1});

    /**
     * Compiles the shaders in res/raw; called by the scene manager once the GL surface exists.
     */
    public static void initGraphics(Resources resources) {
        textureProgram = buildProgram(readRaw(resources, R.raw.texture_vertex), readRaw(resources, R.raw.texture_fragment));
        colorProgram = buildProgram(readRaw(resources, R.raw.color_vertex), readRaw(resources, R.raw.color_fragment));
        // Shares the texture vertex shader; only the fragment shader differs.
        externalProgram = buildProgram(readRaw(resources, R.raw.texture_vertex), readRaw(resources, R.raw.oes_fragment));
    }

    private static String readRaw(Resources resources, int id) {
        try (InputStream stream = resources.openRawResource(id)) {
            return Utilities.readStreamText(stream);
        } catch (Exception e) {
            // An unreadable resource gives an empty source string.
            return "";
        }
    }

    private static int buildProgram(String vertexSource, String fragmentSource) {
        int program = GLES20.glCreateProgram();
        // Pass 0 compiles the vertex shader and pass 1 the fragment shader.
        for (int i = 0; i < 2; i++) {
            int shader = GLES20.glCreateShader(i == 0 ? GLES20.GL_VERTEX_SHADER : GLES20.GL_FRAGMENT_SHADER);
            GLES20.glShaderSource(shader, i == 0 ? vertexSource : fragmentSource);
            GLES20.glCompileShader(shader);
            GLES20.glAttachShader(program, shader);
        }
        GLES20.glLinkProgram(program);
        return program;
    }

    /**
     * True for a control whose texture is an external (video) texture.
     */
    protected boolean isExternalTexture() {
        return false;
    }

    /**
     * Draws a quad of width by height local units at the origin of modelMatrix: textured with the
     * given rectangle of the texture when textureId is not 0, else filled with the colour.
     */
    protected void drawQuad(float[] viewMatrix, float[] projectionMatrix, float quadWidth, float quadHeight,
                            int textureId, float[] textureRect, float red, float green, float blue, float quadAlpha) {
        float[] mvp = new float[16];
        float[] scaled = new float[16];
        // The unit quad is scaled to the size before view and projection, giving projection times
        // view times model times size.
        Matrix.scaleM(scaled, 0, modelMatrix, 0, quadWidth, quadHeight, 1);
        Matrix.multiplyMM(mvp, 0, viewMatrix, 0, scaled, 0);
        Matrix.multiplyMM(mvp, 0, projectionMatrix, 0, mvp, 0);

        // No texture uses the colour program; external textures need their own sampler type.
        int program = textureId == 0 ? colorProgram : isExternalTexture() ? externalProgram : textureProgram;
        GLES20.glUseProgram(program);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVPMatrix"), 1, false, mvp, 0);
        GLES20.glUniform4f(GLES20.glGetUniformLocation(program, "uColor"), red, green, blue, quadAlpha);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        QUAD.position(0);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, QUAD);
        if (textureId != 0) {
            // The default is the whole texture. UVs follow the QUAD vertex order, so local y down
            // maps to v0 towards v1.
            float[] r = textureRect != null ? textureRect : new float[]{0, 0, 1, 1};
            FloatBuffer uv = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
                    .put(new float[]{r[0], r[1], r[0], r[3], r[2], r[1], r[2], r[3]});
            uv.position(0);
            int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
            GLES20.glEnableVertexAttribArray(texCoord);
            GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, uv);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            // The texture is bound to unit 0, and uTexture points at unit 0.
            GLES20.glBindTexture(isExternalTexture() ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
}
