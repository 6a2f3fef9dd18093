package in.bravebex.common.controls;

import android.opengl.Matrix;

/**
 * A plain coloured rectangle, pushed back by its depth; brighter while focused when it highlights
 * on focus.
 */
public class RectangleControl extends Control {
    /**
     * The default colour is white.
     */
    private float red = 1f, green = 1f, blue = 1f;
    private float depth;
    private float radius;
    private boolean highlightOnFocus;

    public void setColor(float red, float green, float blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public void setDepth(float depth) {
        this.depth = depth;
    }

    /**
     * The corner radius; the plain renderer draws square corners.
     */
    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setHighlightOnFocus(boolean highlightOnFocus) {
        this.highlightOnFocus = highlightOnFocus;
    }

    @Override
    public void computeModel(float[] parentModel) {
        super.computeModel(parentModel);
        // Applied after the parent transform, so the depth moves along the control's own z axis.
        Matrix.translateM(modelMatrix, 0, 0, 0, depth);
    }

    @Override
    protected void onDraw(float[] viewMatrix, float[] projectionMatrix, float drawAlpha) {
        // Focus adds 0.25 to each channel, capped at 1: 0.5 becomes 0.75 and 0.9 becomes 1.
        float light = highlightOnFocus && isFocused() ? 0.25f : 0f;
        drawQuad(viewMatrix, projectionMatrix, width, height, 0, null,
                Math.min(1f, red + light), Math.min(1f, green + light), Math.min(1f, blue + light), drawAlpha);
    }
}
