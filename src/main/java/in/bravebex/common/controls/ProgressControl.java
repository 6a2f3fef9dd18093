package in.bravebex.common.controls;

import in.bravebex.common.framework.ResourcesManager;

/**
 * A flat progress bar: a dark track with the done part filled.
 */
public class ProgressControl extends Control {
    private float progress;

    public ProgressControl(ResourcesManager resourcesManager) {
    }

    public void setProgress(int value, int max) {
        // Float division avoids integer truncation: 30 of 120 gives 0.25. Values are clamped to
        // 0..1, and a max of 0 or less gives 0.
        progress = max > 0 ? Math.max(0f, Math.min(1f, value / (float) max)) : 0f;
    }

    /**
     * Where gaze meets the bar as a fraction of its length (0..1), or -1 while gaze is elsewhere.
     */
    public double getClickedPercent() {
        // Clamped, so gaze just past either end reads as that end.
        return isFocused() ? Math.max(0f, Math.min(1f, hitX / width)) : -1;
    }

    @Override
    protected void onDraw(float[] viewMatrix, float[] projectionMatrix, float drawAlpha) {
        drawQuad(viewMatrix, projectionMatrix, width, height, 0, null, 0.3f, 0.3f, 0.3f, drawAlpha);
        // The filled part is drawn after the track, so it shows over it.
        drawQuad(viewMatrix, projectionMatrix, width * progress, height, 0, null, 0.95f, 0.45f, 0.1f, drawAlpha);
    }
}
