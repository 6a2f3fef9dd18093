package in.bravebex.common.components;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;

/**
 * A GL texture whose bitmap may be handed in from any thread; it is uploaded on the GL thread the
 * next time it is bound.
 */
public class SharedTexture {
    /**
     * Written by any thread under the lock; only getTextureId moves it to GL, on the GL thread.
     */
    private Bitmap pendingBitmap;
    private int textureId;

    public synchronized void setBitmap(Bitmap bitmap) {
        pendingBitmap = bitmap;
    }

    public synchronized boolean hasBitmap() {
        // True as soon as a bitmap is set, before it has been uploaded.
        return pendingBitmap != null || textureId != 0;
    }

    /**
     * Returns the GL texture name, uploading a pending bitmap first. Call on the GL thread only.
     */
    public synchronized int getTextureId() {
        if (pendingBitmap != null) {
            // Reuses the existing texture name, so a new bitmap replaces the pixels in place.
            textureId = upload(textureId, pendingBitmap);
            // Cleared so later binds skip the upload until setBitmap is called again.
            pendingBitmap = null;
        }
        return textureId;
    }

    public synchronized void release() {
        if (textureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = 0;
        }
        pendingBitmap = null;
    }

    /**
     * Copies the bitmap's pixels into a texture, creating one when id is 0.
     */
    public static int upload(int id, Bitmap bitmap) {
        if (id == 0) {
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            id = ids[0];
        }
        // glTexImage2D below reads 4-byte RGBA pixels, so other configs are first converted to
        // ARGB_8888.
        Bitmap rgba = bitmap.getConfig() == Bitmap.Config.ARGB_8888 ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, false);
        ByteBuffer pixels = ByteBuffer.allocateDirect(rgba.getByteCount());
        rgba.copyPixelsToBuffer(pixels);
        // copyPixelsToBuffer leaves the position at the end; GL must read from the start.
        pixels.position(0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);
        // Linear filtering without mipmaps and edge clamping keep non-power-of-two textures usable
        // in GLES 2.0.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, rgba.getWidth(), rgba.getHeight(), 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        return id;
    }
}
