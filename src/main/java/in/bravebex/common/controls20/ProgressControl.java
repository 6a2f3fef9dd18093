package in.bravebex.common.controls20;

import android.opengl.Matrix;

import in.bravebex.common.components.Sprite;
import in.bravebex.common.controls.Control;
import in.bravebex.common.framework.ResourcesManager;

/**
 * A sprite progress bar: the background sprite along the track, the selected sprite over the done
 * part and the thumb sprite at the current value.
 */
public class ProgressControl extends Control {
    private Sprite backgroundSprite;
    private Sprite selectedSprite;
    private Sprite thumbSprite;
    private float thumbSize;
    private float progress;

    public ProgressControl(ResourcesManager resourcesManager) {
    }

    public void setThumbSize(float thumbSize) {
        this.thumbSize = thumbSize;
    }

    public void setThumbSprite(Sprite sprite) {
        thumbSprite = sprite;
    }

    public void setProgressSprites(Sprite background, Sprite selected) {
        backgroundSprite = background;
        selectedSprite = selected;
    }

    public void setProgress(long value, long max) {
        // Clamped to 0..1. For example, 30 of 120 gives 0.25 and 150 of 120 gives 1. A max of 0 or
        // less reads as no progress.
        progress = max > 0 ? Math.max(0f, Math.min(1f, value / (float) max)) : 0f;
    }

    /**
     * The bar's yaw: where gaze meets the bar as a fraction of its length (0..1), or -1 while gaze
     * is elsewhere.
     */
    public double getYaw() {
        // Gaze past either end of the bar reads as 0 or 1.
        return isFocused() ? Math.max(0f, Math.min(1f, hitX / width)) : -1;
    }

    @Override
    protected void onDraw(float[] viewMatrix, float[] projectionMatrix, float drawAlpha) {
        drawSprite(viewMatrix, projectionMatrix, backgroundSprite, width, height, drawAlpha);
        // The selected sprite is stretched over the done part only, from the left edge to width
        // times progress.
        drawSprite(viewMatrix, projectionMatrix, selectedSprite, width * progress, height, drawAlpha);
        if (thumbSprite != null) {
            // Saved and restored so the thumb's shift does not move anything drawn after it.
            float[] saved = modelMatrix.clone();
            // Centres the thumb on the progress point and on the bar's height. For example, width
            // 10, progress 0.5 and thumb 1 put it at x 4.5. The -0.01 on z brings it just in front
            // of the bar.
            Matrix.translateM(modelMatrix, 0, width * progress - thumbSize / 2, (height - thumbSize) / 2, -0.01f);
            drawSprite(viewMatrix, projectionMatrix, thumbSprite, thumbSize, thumbSize, drawAlpha);
            // 16 floats: the whole 4x4 matrix.
            System.arraycopy(saved, 0, modelMatrix, 0, 16);
        }
    }

    private void drawSprite(float[] viewMatrix, float[] projectionMatrix, Sprite sprite, float w, float h, float drawAlpha) {
        if (sprite != null) {
            drawQuad(viewMatrix, projectionMatrix, w, h, sprite.getTexture().getTextureId(), sprite.getTextureRect(), 1, 1, 1, drawAlpha);
        }
    }
}
