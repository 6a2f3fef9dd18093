/*
 * Renders a string into a bitmap with Android Canvas and draws it as a textured quad of the
 * control's size. Setters raise a dirty flag, and onDraw rebuilds the bitmap only while it is up;
 * setters that can change the text's size or width go through refreshText, which resizes the paint
 * and, with auto width, recomputes the width first.
 */
package in.bravebex.common.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import in.bravebex.common.components.SharedTexture;

/**
 * A line of text, drawn with Canvas into a bitmap as tall as the control; the text size follows the
 * height. With auto width the control is as wide as its text.
 */
public class TextboxControl extends Control {
    /**
     * Bitmap pixels per scene unit; a height of 1.44 gives a 93-pixel bitmap and a text size of
     * about 69.
     */
    static final int PIXELS_PER_UNIT = 64;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SharedTexture texture = new SharedTexture();
    private String text = "";
    private int textColor = Color.WHITE;
    private int backgroundColor = Color.TRANSPARENT;
    private boolean autoWidth;
    private boolean centered;
    private boolean dirty = true;

    public void setText(String text) {
        this.text = text == null ? "" : text;
        refreshText();
    }

    public String getText() {
        return text;
    }

    public void setTextColor(int color) {
        textColor = color;
        dirty = true;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
        dirty = true;
    }

    public void setAutoWidth(boolean autoWidth) {
        this.autoWidth = autoWidth;
        refreshText();
    }

    public void alignCenter() {
        centered = true;
        dirty = true;
    }

    public void alignLeft() {
        centered = false;
        dirty = true;
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        refreshText();
    }

    /**
     * Applies the text and size: with auto width the width is measured again, and the bitmap is
     * drawn anew on the next draw.
     */
    public void refreshText() {
        // Text size is three quarters of the height in pixels, kept at least 1 so a zero height
        // still gives a usable paint.
        paint.setTextSize(Math.max(1f, height * PIXELS_PER_UNIT * 0.75f));
        if (autoWidth) {
            // Width is the measured text plus half the height as padding, turned back into scene
            // units.
            width = (paint.measureText(text) + height * PIXELS_PER_UNIT * 0.5f) / PIXELS_PER_UNIT;
        }
        dirty = true;
    }

    @Override
    public void invalidate() {
        dirty = true;
    }

    private void render() {
        // Each side is at least one pixel, since createBitmap rejects a zero size.
        int w = Math.max(1, (int) Math.ceil(width * PIXELS_PER_UNIT));
        int h = Math.max(1, (int) Math.ceil(height * PIXELS_PER_UNIT));
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backgroundColor);
        paint.setColor(textColor);
        paint.setTextAlign(centered ? Paint.Align.CENTER : Paint.Align.LEFT);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // ascent is negative, so this puts the middle of the glyphs at the middle of the bitmap.
        float baseline = (h - metrics.ascent - metrics.descent) / 2f;
        // Left-aligned text starts a quarter of the height in, half of the auto-width padding.
        canvas.drawText(text, centered ? w / 2f : height * PIXELS_PER_UNIT * 0.25f, baseline, paint);
        texture.setBitmap(bitmap);
        dirty = false;
    }

    @Override
    protected void onDraw(float[] viewMatrix, float[] projectionMatrix, float drawAlpha) {
        if (dirty) {
            render();
        }
        drawQuad(viewMatrix, projectionMatrix, width, height, texture.getTextureId(), null, 1, 1, 1, drawAlpha);
    }

    @Override
    public void destroy() {
        texture.release();
        // Marks dirty so a later draw renders the bitmap again.
        dirty = true;
        super.destroy();
    }
}
