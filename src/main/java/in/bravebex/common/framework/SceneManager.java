package in.bravebex.common.framework;

import android.content.Intent;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.Matrix;

import in.bravebex.common.components.SkyboxItem;
import in.bravebex.common.controls.Control;
import in.bravebex.common.logging.IActionTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app's scenes: the scene stack (only the top scene updates, takes input and draws), the
 * update loop, the gaze (the control under the centre of view has focus), the trigger (a click on
 * the focused control) and the surroundings.
 */
public class SceneManager {
    private final ResourcesManager resourcesManager;
    private final SoundManager soundManager;
    private final IActionTracker actionTracker;
    private final InputController inputController = new InputController();
    private final List<Scene> scenes = new ArrayList<>();
    private final float[] worldMatrix = new float[16];
    private SkyboxItem skybox;
    /**
     * Replaced by a new array on every reading and never changed in place, so a reader copies the
     * reference once and works on that one reading.
     */
    private volatile float[] headOrientation;
    /**
     * The last reading sent to dispatchViewChanged, compared by identity: every new array is sent
     * once, even when its values equal the last.
     */
    private float[] dispatchedOrientation;
    private Control focusedControl;
    private Runnable onEmptyListener;
    private boolean paused;

    public SceneManager(ResourcesManager resourcesManager, SoundManager soundManager, IActionTracker actionTracker) {
        this.resourcesManager = resourcesManager;
        this.soundManager = soundManager;
        this.actionTracker = actionTracker;
        Matrix.setIdentityM(worldMatrix, 0);
    }

    public ResourcesManager getResourcesManager() {
        return resourcesManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public InputController getInputController() {
        return inputController;
    }

    public IActionTracker getActionTracker() {
        return actionTracker;
    }

    /**
     * Runs when the last scene has closed.
     */
    public void setOnEmptyListener(Runnable listener) {
        onEmptyListener = listener;
    }

    /**
     * The scene stack, first scene first.
     */
    public synchronized List<Scene> getScenes() {
        // A copy, so callers can walk it while scenes are shown or closed.
        return new ArrayList<>(scenes);
    }

    public synchronized Scene getTopScene() {
        return scenes.isEmpty() ? null : scenes.get(scenes.size() - 1);
    }

    /**
     * Puts the scene on top of the stack: the scene below pauses, the new one is built, started and
     * resumed.
     */
    public void showScene(Scene scene) {
        Scene below = getTopScene();
        if (below != null && below.isActive()) {
            below.onPause();
        }
        // The focused control belongs to the scene now covered, so it loses focus before the new
        // scene goes on top.
        clearFocus();
        synchronized (this) {
            scenes.add(scene);
        }
        scene.initialize();
        scene.onStart();
        // While the activity is paused the scene is only started; onResume resumes it later.
        if (!paused) {
            scene.onResume();
        }
    }

    /**
     * Takes the scene off the stack and destroys it; the scene below comes to the front.
     */
    public void closeScene(Scene scene) {
        // Taken before removal: only closing the top scene resumes the one below, while closing a
        // covered scene leaves the top as it is.
        boolean wasTop = scene == getTopScene();
        synchronized (this) {
            // A scene not on the stack, such as one closed already, gets no further lifecycle
            // calls.
            if (!scenes.remove(scene)) {
                return;
            }
        }
        clearFocus();
        if (scene.isActive()) {
            scene.onPause();
        }
        scene.onStop();
        scene.onDestroy();
        Scene top = getTopScene();
        if (top == null) {
            // Runs on every close that empties the stack, goHome included.
            if (onEmptyListener != null) {
                onEmptyListener.run();
            }
        } else if (wasTop && !paused) {
            top.onResume();
        }
    }

    /**
     * Closes every scene.
     */
    public void goHome() {
        Scene top;
        while ((top = getTopScene()) != null) {
            closeScene(top);
        }
    }

    /**
     * Sets the surroundings; null leaves plain black.
     */
    public void setSkybox(SkyboxItem skybox) {
        this.skybox = skybox;
    }

    /**
     * Opens a web address in another app; with newTask it starts in a task of its own.
     */
    public void open(String url, boolean newTask) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        resourcesManager.getContext().startActivity(intent);
    }

    /**
     * The head orientation in radians: pitch (up is positive), yaw (left is positive) and roll.
     */
    public void setHeadOrientation(float pitch, float yaw, float roll) {
        headOrientation = new float[]{pitch, yaw, roll};
    }

    public float[] getHeadOrientation() {
        float[] orientation = headOrientation;
        // A copy, so callers cannot change the shared reading.
        return orientation != null ? orientation.clone() : null;
    }

    /**
     * The trigger was pressed: the active scene handles a click on the focused control.
     */
    public boolean onTrigger() {
        Scene top = getTopScene();
        // focusedControl is null when the gaze is on no control.
        return top != null && top.getActiveScene().handleClick(focusedControl);
    }

    public boolean onTouch(TouchInfo touchInfo) {
        Scene top = getTopScene();
        return top != null && top.getActiveScene().onTouch(touchInfo, focusedControl);
    }

    /**
     * The activity paused or resumed.
     */
    public void onPause() {
        paused = true;
        Scene top = getTopScene();
        if (top != null && top.isActive()) {
            top.onPause();
        }
    }

    public void onResume() {
        paused = false;
        Scene top = getTopScene();
        // Only an inactive scene is resumed, so a repeated onResume does not resume it twice.
        if (top != null && !top.isActive()) {
            top.onResume();
        }
    }

    /**
     * Advances the top scene by the elapsed time, then moves the focus to the control under the
     * gaze.
     */
    public void update(long deltaMs) {
        Scene top = getTopScene();
        if (top == null) {
            return;
        }
        // Read once, so dispatch and picking use the same reading.
        float[] orientation = headOrientation;
        if (orientation != null && orientation != dispatchedOrientation) {
            dispatchedOrientation = orientation;
            top.dispatchViewChanged(orientation.clone());
        }
        top.onUpdate(deltaMs);
        // onUpdate may have shown or closed a scene; picking in this one would then focus a
        // control of a scene no longer in front.
        if (top != getTopScene()) {
            return;
        }
        top.computeModel(worldMatrix);
        Control hit = top.pick(new float[]{0, 0, 0}, getGazeDirection(top.getActiveScene()));
        if (hit != focusedControl) {
            clearFocus();
            focusedControl = hit;
            if (hit != null) {
                hit.setFocused(true);
            }
        }
    }

    private float[] getGazeDirection(Scene scene) {
        float[] orientation = headOrientation;
        if (orientation == null || !scene.isHeadTracking()) {
            return new float[]{0, 0, -1};
        }
        float pitch = orientation[0];
        float yaw = orientation[1];
        // A unit vector from the origin: pitch 0 and yaw 0 give (0, 0, -1), straight ahead; yaw
        // π/2 gives (-1, 0, 0), to the left; pitch π/2 gives (0, 1, 0), up.
        return new float[]{(float) (-Math.cos(pitch) * Math.sin(yaw)), (float) Math.sin(pitch),
                (float) (-Math.cos(pitch) * Math.cos(yaw))};
    }

    private void clearFocus() {
        if (focusedControl != null) {
            // The field is cleared before setFocused(false), so code run from that call already
            // sees no focus.
            Control previous = focusedControl;
            focusedControl = null;
            previous.setFocused(false);
        }
    }

    /**
     * Compiles the shaders; call when the GL surface is created.
     */
    public void onSurfaceCreated() {
        Control.initGraphics(resourcesManager.getResources());
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
    }

    public void draw(float[] projectionMatrix) {
        float[] color = skybox != null ? skybox.getColor() : new float[]{0, 0, 0};
        GLES20.glClearColor(color[0], color[1], color[2], 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        Scene top = getTopScene();
        if (top == null) {
            return;
        }
        float[] view = new float[16];
        Matrix.setIdentityM(view, 0);
        float[] orientation = headOrientation;
        if (orientation != null && top.isHeadTracking()) {
            // The view undoes the head turn, hence the negated angles; each rotateM multiplies on
            // the right, so points are turned by yaw first, then pitch, then roll.
            Matrix.rotateM(view, 0, (float) -Math.toDegrees(orientation[2]), 0, 0, 1);
            Matrix.rotateM(view, 0, (float) -Math.toDegrees(orientation[0]), 1, 0, 0);
            Matrix.rotateM(view, 0, (float) -Math.toDegrees(orientation[1]), 0, 1, 0);
        }
        top.computeModel(worldMatrix);
        top.draw(view, projectionMatrix, worldMatrix);
    }
}
