package in.bravebex.common.framework;

import in.bravebex.common.controls.Control;
import in.bravebex.common.controls.FrameLayout;
import in.bravebex.common.logging.LogActionTracker;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Builds the managers as the app does, on the Robolectric application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class EngineTest {
    protected ResourcesManager resourcesManager;
    protected SoundManager soundManager;
    protected SceneManager sceneManager;

    @Before
    public void createManagers() {
        resourcesManager = new ResourcesManager(RuntimeEnvironment.getApplication());
        soundManager = new SoundManager(RuntimeEnvironment.getApplication());
        sceneManager = new SceneManager(resourcesManager, soundManager, new LogActionTracker());
        // Surface creation runs in setup so each test can update and draw.
        sceneManager.onSurfaceCreated();
    }

    /**
     * The controls that match, among the given ones and inside their layouts.
     */
    public static List<Control> find(List<Control> controls, Predicate<Control> match) {
        List<Control> found = new ArrayList<>();
        for (Control control : controls) {
            if (match.test(control)) {
                found.add(control);
            }
            if (control instanceof FrameLayout) {
                // A matching layout is listed before the matches inside it.
                found.addAll(find(((FrameLayout) control).getControls(), match));
            }
        }
        return found;
    }

    /**
     * Runs the update loop for the given time, in 20 ms frames, drawing each frame.
     */
    protected void run(long ms) {
        // Frames are whole: run(30) runs two frames and run(0) runs none.
        for (long t = 0; t < ms; t += 20) {
            sceneManager.update(20);
            // Drawing every frame runs whatever the draw pass does, not only the update.
            sceneManager.draw(new float[16]);
        }
    }
}
