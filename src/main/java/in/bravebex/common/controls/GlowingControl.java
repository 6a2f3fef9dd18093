package in.bravebex.common.controls;

import android.opengl.Matrix;

/**
 * A soft light around a screen: a pale rectangle larger than the control by the glow size, as
 * opaque as the glow intensity.
 */
public class GlowingControl extends Control {
    private float glowWidth;
    private float glowHeight;
    private float glowIntensity = 0.5f;

    public void setGlowSize(float glowWidth, float glowHeight) {
        this.glowWidth = glowWidth;
        this.glowHeight = glowHeight;
    }

    public void setGlowIntensity(float glowIntensity) {
        this.glowIntensity = glowIntensity;
    }

    @Override
    public void computeModel(float[] parentModel) {
        super.computeModel(parentModel);
        // The glow quad is larger by glowWidth and glowHeight on each side, so the origin moves
        // back by the same amount to keep the glow centred on the control. The 0.05 z offset keeps
        // it off the control's own plane.
        Matrix.translateM(modelMatrix, 0, -glowWidth, -glowHeight, 0.05f);
    }

    @Override
    protected void onDraw(float[] viewMatrix, float[] projectionMatrix, float drawAlpha) {
        // For example, width 4 with glowWidth 0.5 gives a quad 5 wide.
        drawQuad(viewMatrix, projectionMatrix, width + 2 * glowWidth, height + 2 * glowHeight, 0, null,
                0.8f, 0.85f, 1f, drawAlpha * glowIntensity);
    }
}
