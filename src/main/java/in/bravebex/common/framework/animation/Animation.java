package in.bravebex.common.framework.animation;

import in.bravebex.common.controls.Entity;

/**
 * One timed change of an entity, run by AnimationManager: after the start delay, onStart, then
 * onUpdate with the interpolated progress 0..1 over the duration, repeated getRepeatCount() times,
 * then onFinish; onCancel instead of onFinish when it is replaced or stopped.
 */
public interface Animation {
    long getStartDelay();

    void onStart(Entity entity);

    void onUpdate(Entity entity, float progress);

    /**
     * Rounds in all, not extra repeats: 0 and 1 both run once.
     */
    int getRepeatCount();

    void onFinish(Entity entity);

    /**
     * Zero or less jumps straight to progress 1.
     */
    long getDuration();

    void onCancel(Entity entity);
}
