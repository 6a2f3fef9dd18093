package in.bravebex.common.controls;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

/**
 * The video screen: a SurfaceTexture the player renders into, shown on the control. The display
 * mode picks the part of the frame each eye sees: 0 flat, 1 360, 2 side by side 3D, 3 top and
 * bottom 3D, 4 360 top and bottom; the selected track picks the left/top (0) or right/bottom (1)
 * half. The plain renderer shows every mode on the flat screen.
 */
public class PlayerDisplayControl extends Control {
    private SurfaceTexture surfaceTexture;
    private int textureId;
    private int displayMode;
    private int selectedTrack;

    /**
     * Creates the texture and SurfaceTexture the player draws into.
     */
    public void initTexture() {
        // Runs once: init() and any explicit call share the same texture.
        if (surfaceTexture != null) {
            return;
        }
        int[] ids = new int[1];
        // Needs a current GL context on the calling thread.
        GLES20.glGenTextures(1, ids, 0);
        textureId = ids[0];
        // A SurfaceTexture fills a GL_TEXTURE_EXTERNAL_OES texture, which is why
        // isExternalTexture() returns true.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        // External textures take no mipmaps, so both filters are plain linear.
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        surfaceTexture = new SurfaceTexture(textureId);
    }

    @Override
    public void init() {
        super.init();
        initTexture();
    }

    /**
     * Null until initTexture() has run.
     */
    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public void setSelectedTrack(int selectedTrack) {
        this.selectedTrack = selectedTrack;
    }

    /**
     * The frame's rotation in degrees, as the player reports it.
     */
    public void setRotation(int rotation) {
        // rotationZ is in radians; for example, 90 degrees gives about 1.571.
        rotationZ = (float) Math.toRadians(rotation);
    }

    /**
     * The part of the frame shown: {u0, v0, u1, v1}.
     */
    float[] getFrameRect() {
        // Track 1 picks the second half; any other value picks the first.
        float half = selectedTrack == 1 ? 0.5f : 0f;
        switch (displayMode) {
            case 2:
                // Side by side: with track 1 this gives {0.5, 0, 1, 0.5 + 0.5}.
                return new float[]{half, 0, half + 0.5f, 1};
            case 3:
            case 4:
                // Modes 0, 1 and any unknown value fall to the default and show the whole frame.
                return new float[]{0, half, 1, half + 0.5f};
            default:
                return new float[]{0, 0, 1, 1};
        }
    }

    @Override
    protected boolean isExternalTexture() {
        return true;
    }

    @Override
    protected void onDraw(float[] viewMatrix, float[] projectionMatrix, float drawAlpha) {
        if (surfaceTexture == null) {
            return;
        }
        // Latches the newest video frame into the texture on every draw; it must run on the GL
        // thread.
        surfaceTexture.updateTexImage();
        drawQuad(viewMatrix, projectionMatrix, width, height, textureId, getFrameRect(), 1, 1, 1, drawAlpha);
    }

    @Override
    public void destroy() {
        if (surfaceTexture != null) {
            surfaceTexture.release();
            // Nulled first, so a later onDraw or a second destroy skips the texture.
            surfaceTexture = null;
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }
        super.destroy();
    }
}
