package in.bravebex.common.framework;

import in.bravebex.common.logging.LogActionTracker;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        sceneManager.onSurfaceCreated();
    }

    /**
     * Runs the update loop for the given time, in 20 ms frames, drawing each frame.
     */
    protected void run(long ms) {
        for (long t = 0; t < ms; t += 20) {
            sceneManager.update(20);
            sceneManager.draw(new float[16]);
        }
    }
}
