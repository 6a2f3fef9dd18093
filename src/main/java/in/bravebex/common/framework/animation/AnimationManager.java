/*
 * Keeps each running animation under its string key, in insertion order, together with its entity,
 * its optional interpolator, its elapsed time and its round count. startAnimation and release
 * change the map under the manager's lock. update works on a snapshot taken under that lock and
 * fires the Animation callbacks outside it. It then removes finished entries before calling
 * onFinish on them. Once release has run, startAnimation returns null.
 */
package in.bravebex.common.framework.animation;

import android.view.animation.Interpolator;

import in.bravebex.common.controls.Entity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Runs animations by elapsed time. An animation started under the key of a running one replaces
 * it, and the running one is cancelled.
 */
public class AnimationManager {
    /**
     * Per-animation progress: elapsed counts from the start call and includes the start delay,
     * round counts completed passes, and started makes onStart fire only once.
     */
    private static class Running {
        final Animation animation;
        final Entity entity;
        final Interpolator interpolator;
        long elapsed;
        int round;
        boolean started;

        Running(Animation animation, Entity entity, Interpolator interpolator) {
            this.animation = animation;
            this.entity = entity;
            this.interpolator = interpolator;
        }
    }

    private final Map<String, Running> running = new LinkedHashMap<>();
    private boolean released;

    /**
     * Returns the animation, or null when it does not start: no animation or entity, or the
     * manager has been released with its scene.
     */
    public synchronized Animation startAnimation(Animation animation, Entity entity, String key, Interpolator interpolator) {
        if (animation == null || entity == null || released) {
            return null;
        }
        Running previous = running.remove(key);
        if (previous != null) {
            previous.animation.onCancel(previous.entity);
        }
        running.put(key, new Running(animation, entity, interpolator));
        return animation;
    }

    public void update(long deltaMs) {
        ArrayList<Running> finished = new ArrayList<>();
        ArrayList<Running> current;
        synchronized (this) {
            // An animation started during this pass is not in the snapshot, so it is first
            // advanced on the next update.
            current = new ArrayList<>(running.values());
        }
        for (Running item : current) {
            item.elapsed += deltaMs;
            Animation animation = item.animation;
            long delay = animation.getStartDelay();
            if (item.elapsed < delay) {
                continue;
            }
            if (!item.started) {
                item.started = true;
                animation.onStart(item.entity);
            }
            long duration = animation.getDuration();
            // Progress leaves out the delay: with delay 100, duration 400 and elapsed 300, t is
            // 200/400 = 0.5. A duration of zero or less jumps straight to 1.
            float t = duration <= 0 ? 1f : Math.min(1f, (item.elapsed - delay) / (float) duration);
            animation.onUpdate(item.entity, item.interpolator != null ? item.interpolator.getInterpolation(t) : t);
            if (t >= 1f) {
                // Rounds end at getRepeatCount(), so a count of 3 runs three passes, and a count
                // of 0 or 1 runs one.
                if (++item.round >= animation.getRepeatCount()) {
                    finished.add(item);
                } else {
                    // Resetting to the delay rather than to zero starts the next round at progress
                    // 0 without waiting out the delay again.
                    item.elapsed = delay;
                }
            }
        }
        for (Running item : finished) {
            synchronized (this) {
                // A callback during the pass may have replaced or released this entry; in that
                // case onFinish does not fire for it.
                if (!running.values().remove(item)) {
                    continue;
                }
            }
            item.animation.onFinish(item.entity);
        }
    }

    /**
     * Cancels every running animation; after this no animation starts.
     */
    public void release() {
        ArrayList<Running> current;
        synchronized (this) {
            released = true;
            current = new ArrayList<>(running.values());
            running.clear();
        }
        for (Iterator<Running> it = current.iterator(); it.hasNext(); ) {
            Running item = it.next();
            item.animation.onCancel(item.entity);
        }
    }
}
