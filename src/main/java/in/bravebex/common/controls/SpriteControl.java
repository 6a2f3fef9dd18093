/*
 * Draws the set sprite's region of its atlas texture over the control's full size, untinted.
 */
package in.bravebex.common.controls;

import in.bravebex.common.components.Sprite;

/**
 * Shows one sprite of an atlas; a null sprite shows nothing.
 */
public class SpriteControl extends Control {
    private Sprite sprite;

    public void setSprite(Sprite sprite) {
        this.sprite = sprite;
    }

    public String getSpriteName() {
        return sprite != null ? sprite.getName() : null;
    }

    @Override
    protected void onDraw(float[] viewMatrix, float[] projectionMatrix, float drawAlpha) {
        if (sprite != null) {
            // The sprite's texture rect goes where a frame rect picks the part of the texture
            // shown.
            drawQuad(viewMatrix, projectionMatrix, width, height, sprite.getTexture().getTextureId(), sprite.getTextureRect(), 1, 1, 1, drawAlpha);
        }
    }
}
