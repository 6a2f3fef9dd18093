/*
 * Draws the chosen sprite's texture region as one quad over the control's full width and height;
 * with no focused sprite set it keeps the normal one, and with neither set nothing is drawn.
 */
package in.bravebex.common.controls20;

import in.bravebex.common.components.Sprite;
import in.bravebex.common.controls.Control;

/**
 * A sprite button: shows its focused sprite while it has focus, else its normal one.
 */
public class ButtonControl extends Control {
    private Sprite normalSprite;
    private Sprite focusedSprite;

    public void setNormalSprite(Sprite sprite) {
        normalSprite = sprite;
    }

    public void setFocusedSprite(Sprite sprite) {
        focusedSprite = sprite;
    }

    @Override
    protected void onDraw(float[] viewMatrix, float[] projectionMatrix, float drawAlpha) {
        Sprite sprite = isFocused() && focusedSprite != null ? focusedSprite : normalSprite;
        if (sprite != null) {
            // A disabled button is drawn at 40% of the given alpha, so an alpha of 1.0 becomes
            // 0.4.
            drawQuad(viewMatrix, projectionMatrix, width, height, sprite.getTexture().getTextureId(), sprite.getTextureRect(),
                    1, 1, 1, isEnabled() ? drawAlpha : drawAlpha * 0.4f);
        }
    }
}
