package in.bravebex.common.controls;

import android.graphics.Bitmap;

import in.bravebex.common.components.SharedTexture;
import in.bravebex.common.framework.ResourcesManager;

/**
 * Two pictures, an active and an inactive one, blended by the active factor (1 shows the active
 * picture only).
 */
public class DoubleImageControl extends Control {
    private SharedTexture activeTexture = new SharedTexture();
    private SharedTexture inactiveTexture = new SharedTexture();
    private boolean ownTextures = true;
    private float activeFactor;
    private ResourcesManager resourcesManager;

    /**
     * Copies both pictures at once, so the caller may recycle them afterwards.
     */
    public void setImages(Bitmap inactive, Bitmap active) {
        // Neither picture may be null, since both are copied here.
        inactiveTexture.setBitmap(inactive.copy(Bitmap.Config.ARGB_8888, false));
        activeTexture.setBitmap(active.copy(Bitmap.Config.ARGB_8888, false));
    }

    /**
     * Uses textures shared with other controls; they are not released with this one.
     */
    public void setTextures(SharedTexture active, SharedTexture inactive) {
        activeTexture = active;
        inactiveTexture = inactive;
        // Marks the textures as shared, so destroy leaves them alone.
        ownTextures = false;
    }

    public void setActiveFactor(float activeFactor) {
        this.activeFactor = activeFactor;
    }

    public void setResourcesManager(ResourcesManager resourcesManager) {
        this.resourcesManager = resourcesManager;
    }

    @Override
    protected void onDraw(float[] viewMatrix, float[] projectionMatrix, float drawAlpha) {
        // Example: factor 0.25 draws the inactive picture at 0.75 of drawAlpha and the active one
        // over it at 0.25. At 0 or 1 only one quad is drawn.
        if (activeFactor < 1f) {
            drawQuad(viewMatrix, projectionMatrix, width, height, inactiveTexture.getTextureId(), null, 1, 1, 1, drawAlpha * (1f - activeFactor));
        }
        if (activeFactor > 0f) {
            drawQuad(viewMatrix, projectionMatrix, width, height, activeTexture.getTextureId(), null, 1, 1, 1, drawAlpha * activeFactor);
        }
    }

    @Override
    public void destroy() {
        // Only textures this control created are released.
        if (ownTextures) {
            activeTexture.release();
            inactiveTexture.release();
        }
        super.destroy();
    }
}
