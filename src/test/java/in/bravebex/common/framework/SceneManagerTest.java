/*
 * Tests SceneManager's scene stack, gaze focus and trigger clicks through real scenes, with panels
 * placed in front of the viewer. RecordingScene logs each lifecycle hook into calls. Panels are
 * centred 4x4 rectangles whose x decides which head yaw brings them under the gaze, and run()
 * advances a frame so focus is recomputed after each head move.
 */
package in.bravebex.common.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import in.bravebex.common.controls.Control;
import in.bravebex.common.controls.RectangleControl;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class SceneManagerTest extends EngineTest {
    private final List<String> calls = new ArrayList<>();

    /**
     * Logs name.hook into the test's calls list; hooks that bring the scene up log after the base
     * call, and hooks that take it down log before it.
     */
    private class RecordingScene extends Scene {
        final String name;

        RecordingScene(String name) {
            super(SceneManagerTest.this.sceneManager, SceneManagerTest.this.resourcesManager, null);
            this.name = name;
        }

        @Override
        public void initialize() {
            super.initialize();
            calls.add(name + ".initialize");
        }

        @Override
        public void onStart() {
            super.onStart();
            calls.add(name + ".start");
        }

        @Override
        public void onResume() {
            super.onResume();
            calls.add(name + ".resume");
        }

        @Override
        public void onPause() {
            calls.add(name + ".pause");
            super.onPause();
        }

        @Override
        public void onStop() {
            calls.add(name + ".stop");
            super.onStop();
        }

        @Override
        public void onDestroy() {
            calls.add(name + ".destroy");
            super.onDestroy();
        }
    }

    /**
     * Adds a 4x4 panel centred on (x, 0, 0) in the scene.
     */
    private RectangleControl addPanel(Scene scene, float x) {
        RectangleControl panel = new RectangleControl();
        panel.setSize(4, 4);
        panel.setPivot(0.5f, 0.5f);
        panel.setPosition(x, 0, 0);
        scene.addControl(panel);
        return panel;
    }

    @Test
    public void stackRunsTheLifecycleInOrderAndEndsWhenEmpty() {
        final boolean[] empty = {false};
        sceneManager.setOnEmptyListener(() -> empty[0] = true);
        RecordingScene a = new RecordingScene("a");
        RecordingScene b = new RecordingScene("b");
        sceneManager.showScene(a);
        // Opening b only pauses a, which is neither stopped nor destroyed; a resumes after b's
        // full teardown when b is dismissed.
        a.openScene(b);
        assertSame(b, sceneManager.getTopScene());
        b.dismiss();
        assertEquals(List.of("a.initialize", "a.start", "a.resume", "a.pause", "b.initialize", "b.start", "b.resume",
                "b.pause", "b.stop", "b.destroy", "a.resume"), calls);
        assertTrue(a.isActive());

        calls.clear();
        // Pausing and resuming the manager passes through to the top scene, and goHome tears down
        // the last scene, which empties the stack and fires the empty listener.
        sceneManager.onPause();
        sceneManager.onResume();
        a.goHome();
        assertEquals(List.of("a.pause", "a.resume", "a.pause", "a.stop", "a.destroy"), calls);
        assertNull(sceneManager.getTopScene());
        assertTrue(empty[0]);
    }

    @Test
    public void gazeFocusesTheControlInViewAndTheTriggerClicksIt() {
        Scene scene = new Scene(sceneManager, resourcesManager, soundManager);
        RectangleControl centre = addPanel(scene, 0);
        RectangleControl left = addPanel(scene, -8);
        List<Control> clicked = new ArrayList<>();
        centre.setOnClickListener(clicked::add);
        sceneManager.showScene(scene);

        // Looking straight ahead puts the centre panel under the gaze.
        sceneManager.setHeadOrientation(0, 0, 0);
        run(20);
        assertTrue(centre.isFocused());
        assertTrue(sceneManager.onTrigger());
        assertEquals(List.of(centre), clicked);

        // Turning left by atan(8/12) puts the left panel under the gaze.
        sceneManager.setHeadOrientation(0, (float) Math.atan2(8, 12), 0);
        run(20);
        assertFalse(centre.isFocused());
        assertTrue(left.isFocused());
        assertFalse("a control without a click listener does not consume the click", sceneManager.onTrigger());

        // With disableWhenTransparent set, a fully transparent control can no longer take focus.
        left.setDisableWhenTransparent(true);
        left.setAlpha(0);
        run(20);
        assertFalse(left.isFocused());
    }

    @Test
    public void childSceneTakesTheGazeUntilDismissed() {
        Scene scene = new Scene(sceneManager, resourcesManager, soundManager);
        RectangleControl parentPanel = addPanel(scene, 0);
        sceneManager.showScene(scene);
        RecordingScene child = new RecordingScene("child");
        RectangleControl childPanel = addPanel(child, 0);
        // While a child scene is shown, its controls take the gaze, even with a parent panel at
        // the same spot.
        scene.showScene(child, false);
        assertTrue(scene.hasChildScene());
        run(20);
        assertTrue(childPanel.isFocused());
        assertFalse(parentPanel.isFocused());

        // Dismissing the child runs its full teardown and hands focus back to the parent's panel.
        child.dismiss();
        run(20);
        assertFalse(scene.hasChildScene());
        assertTrue(parentPanel.isFocused());
        assertEquals(List.of("child.initialize", "child.start", "child.resume", "child.pause", "child.stop", "child.destroy"), calls);
    }

    @Test
    public void sceneFollowsTheHeadPastItsRotationLimits() {
        Scene scene = new Scene(sceneManager, resourcesManager, soundManager);
        RectangleControl panel = addPanel(scene, 0);
        sceneManager.showScene(scene);
        // A yaw of 1.5 rad turns the panel out of view, since by default the scene keeps its
        // place.
        sceneManager.setHeadOrientation(0, 1.5f, 0);
        run(20);
        assertFalse("without limits the scene stays where it is", panel.isFocused());

        // With all limits at 0, any head turn goes past them, so the scene rotates to follow: its
        // yaw becomes the head's 1.6 and the panel stays in front.
        scene.setRotationLimits(0, 0, 0);
        sceneManager.setHeadOrientation(0, 1.6f, 0);
        run(20);
        assertTrue(panel.isFocused());
        assertEquals(1.6f, scene.getYaw(), 1e-6);
    }
}
