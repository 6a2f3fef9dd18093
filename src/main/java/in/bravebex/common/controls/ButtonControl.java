package in.bravebex.common.controls;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import in.bravebex.common.components.SharedTexture;

/**
 * A picture button: shows its pressed picture and grows to the hover scale while it has focus,
 * moved by the hover offset; tinted by its colour, dimmed while disabled.
 */
public class ButtonControl extends Control {
    private final SharedTexture normalTexture = new SharedTexture();
    private final SharedTexture pressedTexture = new SharedTexture();
    private float hoverScale = 1f;
    private float offsetX;
    private float offsetY;
    private float red = 1f, green = 1f, blue = 1f;

    /**
     * Copies both pictures at once; pressed may be null, then the normal one is shown throughout.
     */
    public void setImages(Bitmap normal, Bitmap pressed) {
        // The bitmaps are copied, so the caller may recycle its own afterwards.
        normalTexture.setBitmap(normal != null ? normal.copy(Bitmap.Config.ARGB_8888, false) : null);
        pressedTexture.setBitmap(pressed != null ? pressed.copy(Bitmap.Config.ARGB_8888, false) : null);
    }

    public void setHoverScale(float hoverScale) {
        this.hoverScale = hoverScale;
    }

    /**
     * How far the button moves while it has focus.
     */
    public void setOffset(float offsetX, double offsetY) {
        this.offsetX = offsetX;
        this.offsetY = (float) offsetY;
    }

    public void setColor(float red, float green, float blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    @Override
    protected void onFocusChanged(boolean focused) {
        // Only the target changes; the scale then moves there over the following updates.
        setTargetScale(focused ? hoverScale : 1f);
    }

    @Override
    public void computeModel(float[] parentModel) {
        super.computeModel(parentModel);
        if (isFocused()) {
            // Applied after the pivot shift, so the offset is in local units and is multiplied by
            // the hover scale.
            Matrix.translateM(modelMatrix, 0, offsetX, offsetY, 0);
        }
    }

    @Override
    protected void onDraw(float[] viewMatrix, float[] projectionMatrix, float drawAlpha) {
        // The pressed picture is shown only while focused and only once it has a bitmap.
        SharedTexture texture = isFocused() && pressedTexture.hasBitmap() ? pressedTexture : normalTexture;
        // Disabled buttons dim their colour to 40 percent; alpha is unchanged.
        float dim = isEnabled() ? 1f : 0.4f;
        drawQuad(viewMatrix, projectionMatrix, width, height, texture.getTextureId(), null, red * dim, green * dim, blue * dim, drawAlpha);
    }

    @Override
    public void destroy() {
        // The textures are released before super clears focus.
        normalTexture.release();
        pressedTexture.release();
        super.destroy();
    }
}
