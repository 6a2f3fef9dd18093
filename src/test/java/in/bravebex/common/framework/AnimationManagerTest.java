/*
 * Drives AnimationManager with recording animations of 100 ms per round and checks timing,
 * repeats, cancellation by key and shutdown. Each animation writes its progress to the entity's
 * alpha, so alpha shows how far a round has run.
 */
package in.bravebex.common.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import in.bravebex.common.controls.Entity;
import in.bravebex.common.framework.animation.Animation;
import in.bravebex.common.framework.animation.AnimationManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class AnimationManagerTest {
    private final List<String> calls = new ArrayList<>();

    private Animation animation(final String name, final long delay, final int repeat) {
        return new Animation() {
            @Override
            public long getStartDelay() {
                return delay;
            }

            @Override
            public void onStart(Entity entity) {
                calls.add(name + ".start");
            }

            @Override
            public void onUpdate(Entity entity, float progress) {
                entity.setAlpha(progress);
            }

            @Override
            public int getRepeatCount() {
                return repeat;
            }

            @Override
            public void onFinish(Entity entity) {
                calls.add(name + ".finish");
            }

            @Override
            public long getDuration() {
                return 100;
            }

            @Override
            public void onCancel(Entity entity) {
                calls.add(name + ".cancel");
            }
        };
    }

    @Test
    public void runsAfterTheDelayForEachRepeatThenFinishes() {
        AnimationManager manager = new AnimationManager();
        Entity entity = new Entity();
        Animation a = animation("a", 50, 2);
        assertSame(a, manager.startAnimation(a, entity, "k", null));
        // 40 ms is still inside the 50 ms delay, so nothing has started.
        manager.update(40);
        assertEquals(List.of(), calls);
        // At 100 ms in total, 50 ms of the first 100 ms round has passed, so progress is 0.5.
        manager.update(60);
        assertEquals(0.5f, entity.getAlpha(), 1e-6);
        // At 150 ms the first round is complete; start is recorded only once, and finish waits for
        // the second round.
        manager.update(50);
        assertEquals("the first round ended, the second has not", List.of("a.start"), calls);
        // At 250 ms both rounds are done, so finish fires and progress ends at 1.
        manager.update(100);
        assertEquals(List.of("a.start", "a.finish"), calls);
        assertEquals(1f, entity.getAlpha(), 1e-6);
    }

    @Test
    public void sameKeyCancelsTheRunningOneAndNothingStartsWithoutEntityOrAfterRelease() {
        AnimationManager manager = new AnimationManager();
        Entity entity = new Entity();
        manager.startAnimation(animation("a", 0, 1), entity, "k", null);
        // Starting b under the running key k cancels a, which never reports a start.
        manager.startAnimation(animation("b", 0, 1), entity, "k", null);
        manager.update(100);
        assertEquals(List.of("a.cancel", "b.start", "b.finish"), calls);

        // A null entity starts nothing, and the call returns null.
        assertNull(manager.startAnimation(animation("c", 0, 1), null, "k", null));
        manager.startAnimation(animation("d", 0, 1), entity, "d", null);
        // Release cancels d, which is still running, and after that the manager refuses new
        // animations.
        manager.release();
        assertNull(manager.startAnimation(animation("e", 0, 1), entity, "e", null));
        assertEquals(List.of("a.cancel", "b.start", "b.finish", "d.cancel"), calls);
    }
}
