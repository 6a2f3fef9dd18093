package in.bravebex.common.controls;

import android.graphics.Bitmap;

import in.bravebex.common.components.SharedTexture;

/**
 * A picture stretched over the control.
 */
public class ImageControl extends Control {
    private final SharedTexture texture = new SharedTexture();

    /**
     * Copies the pixels at once, so the caller may recycle the bitmap afterwards.
     */
    public void setBitmap(Bitmap bitmap) {
        // The copy is immutable ARGB_8888. A null bitmap leaves the texture empty, so onDraw then
        // draws nothing.
        texture.setBitmap(bitmap != null ? bitmap.copy(Bitmap.Config.ARGB_8888, false) : null);
    }

    @Override
    protected void onDraw(float[] viewMatrix, float[] projectionMatrix, float drawAlpha) {
        if (texture.hasBitmap()) {
            drawQuad(viewMatrix, projectionMatrix, width, height, texture.getTextureId(), null, 1, 1, 1, drawAlpha);
        }
    }

    @Override
    public void destroy() {
        // The texture is released before the base class tears down the control.
        texture.release();
        super.destroy();
    }
}
