package in.bravebex.common.framework;

import android.content.res.Resources;
import android.graphics.Color;
import android.opengl.Matrix;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.animation.Interpolator;

import in.bravebex.common.controls.Control;
import in.bravebex.common.controls.Entity;
import in.bravebex.common.controls.RectangleControl;
import in.bravebex.common.framework.animation.Animation;
import in.bravebex.common.framework.animation.AnimationManager;
import in.bravebex.common.utils.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A screen of the app: controls placed on a plane at some distance in front of the viewer, with
 * its own animations. Scenes stack in the SceneManager; a scene may also show a child scene over
 * itself. Scene coordinates run x right, y down and z away from the viewer, from the scene's
 * centre.
 *
 * Lifecycle: initialize (builds the controls), onStart, onResume ... onPause, onStop, onDestroy;
 * onResume/onPause each time the scene comes to the front or leaves it.
 */
public class Scene {
    /**
     * Alpha change per second: a full fade between 0 and 1 takes about a third of a second.
     */
    private static final float FADE_SPEED = 3f;

    protected final SceneManager sceneManager;
    protected final ResourcesManager resourcesManager;
    protected final SoundManager soundManager;
    protected final AnimationManager animationManager = new AnimationManager();
    protected float defaultDistance = Constants.BASE_DISTANCE;
    protected float maxRotation = (float) Math.PI / 4f;
    /**
     * The colour of the plate behind a page scene.
     */
    protected int pageBackground = Color.argb(230, 30, 30, 30);

    /**
     * Copy-on-write: loops see the list as it was when they began, and adding or removing a
     * control meanwhile never breaks them.
     */
    private final List<Control> controls = new CopyOnWriteArrayList<>();
    private final float[] modelMatrix = new float[16];
    /**
     * Float.MAX_VALUE means the scene never follows the head on that axis.
     */
    private final float[] rotationLimits = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
    private Scene parentScene;
    private Scene childScene;
    private RectangleControl background;
    private RectangleControl foreground;
    private float width;
    private float height;
    private float distance = Constants.BASE_DISTANCE;
    private float alpha = 1f;
    private float targetAlpha = 1f;
    private float pitch, yaw, roll;
    private float positionX, positionY, positionZ;
    private float offsetX, offsetY;
    private boolean initialized;
    private boolean resumed;
    private boolean tutorialPending;

    private final ParentProvider parentProvider = new ParentProvider() {
        @Override
        public Animation animate(Animation animation, Entity entity, String key, Interpolator interpolator) {
            return animationManager.startAnimation(animation, entity, key, interpolator);
        }

        @Override
        public float getParentAlpha() {
            // Only the direct parent's alpha is multiplied in, not its parent's.
            return parentScene != null ? alpha * parentScene.alpha : alpha;
        }

        @Override
        public ResourcesManager provideResourcesManager() {
            return resourcesManager;
        }
    };

    public Scene(SceneManager sceneManager, ResourcesManager resourcesManager, SoundManager soundManager) {
        this.sceneManager = sceneManager;
        this.resourcesManager = resourcesManager;
        this.soundManager = soundManager;
    }

    public SceneManager getSceneManager() {
        return sceneManager;
    }

    public ResourcesManager getResourcesManager() {
        return resourcesManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public Resources getResources() {
        return resourcesManager.getResources();
    }

    public String getString(@StringRes int resId) {
        return resourcesManager.getString(resId);
    }

    public AnimationManager getAnimationManager() {
        return animationManager;
    }

    /**
     * Returns null when the animation does not start.
     */
    public Animation startAnimation(Animation animation, Entity entity, String key, Interpolator interpolator) {
        return animationManager.startAnimation(animation, entity, key, interpolator);
    }

    public ParentProvider getParentProvider() {
        return parentProvider;
    }

    /**
     * A background or foreground plate keeps its old size until it is set again.
     */
    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /**
     * The scene then starts, updates, places, picks, draws and destroys the control.
     */
    public void addControl(Control control) {
        controls.add(control);
        control.attach(parentProvider);
    }

    public void removeControl(Control control) {
        // Only a control this scene holds is destroyed.
        if (controls.remove(control)) {
            control.destroy();
        }
    }

    /**
     * The scene's controls, in the order they were added.
     */
    public List<Control> getControls() {
        return new ArrayList<>(controls);
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    /**
     * Takes effect at once and cancels any fade in progress.
     */
    public void setAlpha(float alpha) {
        this.alpha = alpha;
        this.targetAlpha = alpha;
    }

    /**
     * Fades the scene to the alpha over the following updates.
     */
    public void fadeTo(float alpha) {
        targetAlpha = alpha;
    }

    public void setPosition(float x, float y, float z) {
        positionX = x;
        positionY = y;
        positionZ = z;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    /**
     * Turns the scene about the viewer: yaw only.
     */
    public void setRotation(float yaw) {
        this.yaw = yaw;
    }

    public void setRotation(float pitch, float yaw, float roll) {
        this.pitch = pitch;
        this.yaw = yaw;
        this.roll = roll;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public float getYaw() {
        return yaw;
    }

    public void setYaw(float yaw) {
        this.yaw = yaw;
    }

    public void setRoll(float roll) {
        this.roll = roll;
    }

    /**
     * How far the head may turn from the scene (pitch, yaw, roll, radians) before the scene follows
     * it; 0 keeps the scene in front of the view.
     */
    public void setRotationLimits(float pitchLimit, float yawLimit, float rollLimit) {
        rotationLimits[0] = pitchLimit;
        rotationLimits[1] = yawLimit;
        rotationLimits[2] = rollLimit;
    }

    /**
     * The head's {pitch, yaw, roll} in radians, or null before the first reading.
     */
    public float[] getHeadOrientation() {
        return sceneManager.getHeadOrientation();
    }

    /**
     * Fills a plate of this colour behind the scene's controls.
     */
    public void setBackground(int color) {
        // Depth 0.5 puts the plate behind the controls. Calling again recolours and resizes the
        // same plate.
        background = createPlate(background, color, 0.5f);
    }

    /**
     * Dims the scene with a plate of this colour while a child scene shows over it.
     */
    public void setForeground(int color) {
        // Depth -0.5 puts the plate in front of the controls. It is drawn only while a child scene
        // shows.
        foreground = createPlate(foreground, color, -0.5f);
    }

    /**
     * Plates stay out of the control list, so they are never picked or updated.
     */
    private RectangleControl createPlate(RectangleControl plate, int color, float depth) {
        if (plate == null) {
            plate = new RectangleControl();
            plate.setPivot(0.5f, 0.5f);
            plate.setDepth(depth);
            plate.setFocusable(false);
            plate.attach(parentProvider);
        }
        plate.setSize(width, height);
        // Channels 0..255 map to 0..1, so alpha 230 gives about 0.9.
        plate.setColor(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f);
        plate.setAlpha(Color.alpha(color) / 255f);
        return plate;
    }

    /**
     * Puts a scene on top of the scene stack.
     */
    public void openScene(Scene scene) {
        sceneManager.showScene(scene);
    }

    /**
     * Shows a child scene over this one; it takes the gaze and clicks until it is dismissed. With
     * hideParent this scene's own controls are hidden meanwhile.
     */
    public void showScene(Scene child, boolean hideParent) {
        // One child at a time: an existing child is dismissed first.
        if (childScene != null) {
            childScene.dismiss();
        }
        childScene = child;
        child.parentScene = this;
        child.initialize();
        child.onStart();
        if (hideParent) {
            for (Control control : controls) {
                control.setVisible(false);
            }
        }
        // When this scene is not resumed, the child resumes with this scene's next onResume.
        if (resumed) {
            child.onResume();
        }
    }

    public boolean hasChildScene() {
        return childScene != null;
    }

    /**
     * The innermost child scene shown, or this scene.
     */
    public Scene getActiveScene() {
        return childScene != null ? childScene.getActiveScene() : this;
    }

    /**
     * Closes the scene: a child scene leaves its parent, a stacked scene leaves the stack.
     */
    public void dismiss() {
        // A child runs its own pause, stop and destroy. A stacked scene is handed to the manager
        // instead.
        if (parentScene != null) {
            Scene parent = parentScene;
            // Paused only when resumed, so a child never gets two pauses.
            if (resumed) {
                onPause();
            }
            onStop();
            onDestroy();
            // Unlinked after onDestroy, so the child still has its parent while it is destroyed.
            parent.childScene = null;
            parentScene = null;
            // Makes every parent control visible, whether or not showScene hid it.
            for (Control control : parent.controls) {
                control.setVisible(true);
            }
        } else {
            sceneManager.closeScene(this);
        }
    }

    /**
     * Closes every scene; the app ends when none is left.
     */
    public void goHome() {
        sceneManager.goHome();
    }

    public boolean hasTutorial() {
        return true;
    }

    /**
     * The tutorial scene of this scene, or null when it has none.
     */
    public Scene createTutorialScene() {
        return null;
    }

    public boolean isTutorialShown() {
        return false;
    }

    public void showTutorial() {
        Scene tutorial = createTutorialScene();
        if (tutorial != null) {
            openScene(tutorial);
        }
    }

    /**
     * True between onResume and onPause.
     */
    public boolean isActive() {
        return resumed;
    }

    public boolean isHeadTracking() {
        return true;
    }

    public void initialize() {
        initialized = true;
    }

    public void onStart() {
        for (Control control : controls) {
            control.onStart();
        }
    }

    /**
     * Also offers the tutorial, on the first update after the first resume, when the scene has one
     * not yet shown.
     */
    public void onResume() {
        // Only the first resume after initialize schedules the tutorial. onDestroy clears
        // initialized, so a destroyed scene never schedules it.
        if (!resumed && !tutorialPending && initialized) {
            tutorialPending = hasTutorial() && !isTutorialShown();
        }
        resumed = true;
        // The child resumes after this scene and pauses before it.
        if (childScene != null) {
            childScene.onResume();
        }
    }

    public void onPause() {
        if (childScene != null) {
            childScene.onPause();
        }
        resumed = false;
    }

    public void onStop() {
        for (Control control : controls) {
            control.onStop();
        }
    }

    public void onDestroy() {
        if (childScene != null) {
            // The child goes first, so its pause, stop and destroy run while this scene is still
            // whole.
            childScene.dismiss();
        }
        animationManager.release();
        for (Control control : controls) {
            control.destroy();
        }
        controls.clear();
        // Cleared so a later initialize and resume offer the tutorial again.
        initialized = false;
    }

    public void onUpdate(long deltaMs) {
        // Shown from the update rather than from onResume. The flag is cleared first, so it shows
        // once.
        if (tutorialPending) {
            tutorialPending = false;
            showTutorial();
        }
        // Moves alpha toward the target without passing it. At 16 ms a step is 0.048.
        float step = FADE_SPEED * deltaMs / 1000f;
        alpha = alpha < targetAlpha ? Math.min(targetAlpha, alpha + step) : Math.max(targetAlpha, alpha - step);
        animationManager.update(deltaMs);
        for (Control control : controls) {
            control.onUpdate(deltaMs);
        }
        if (childScene != null) {
            childScene.onUpdate(deltaMs);
        }
    }

    /**
     * The head turned: the scene follows it past the rotation limits.
     */
    protected void onViewChanged(float[] orientation) {
        // orientation holds pitch, yaw and roll in that order.
        pitch = follow(pitch, orientation[0], rotationLimits[0]);
        yaw = follow(yaw, orientation[1], rotationLimits[1]);
        roll = follow(roll, orientation[2], rotationLimits[2]);
        if (childScene != null) {
            childScene.onViewChanged(orientation);
        }
    }

    /**
     * Called by the scene manager with each new head orientation.
     */
    public void dispatchViewChanged(float[] orientation) {
        onViewChanged(orientation);
    }

    /**
     * Moves value only as far as needed to stay within limit of target. For example, value 0,
     * target 1 and limit 0.4 give 0.6. Inside the limit, value is kept; a limit of 0 returns
     * target.
     */
    private static float follow(float value, float target, float limit) {
        if (target - value > limit) {
            return target - limit;
        }
        if (value - target > limit) {
            return target + limit;
        }
        return value;
    }

    /**
     * Places the scene and its controls in the world.
     */
    public void computeModel(float[] worldMatrix) {
        // Order matters: yaw, pitch and roll turn about the viewer before the push to distance, so
        // the scene orbits the viewer.
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.rotateM(modelMatrix, 0, (float) Math.toDegrees(yaw), 0, 1, 0);
        Matrix.rotateM(modelMatrix, 0, (float) Math.toDegrees(pitch), 1, 0, 0);
        Matrix.rotateM(modelMatrix, 0, (float) Math.toDegrees(roll), 0, 0, 1);
        Matrix.translateM(modelMatrix, 0, 0, 0, -distance);
        // Flips y and z, so y runs down and z away from the viewer in scene coordinates.
        Matrix.scaleM(modelMatrix, 0, 1, -1, -1);
        // Position and offset apply after the flip, in scene coordinates.
        Matrix.translateM(modelMatrix, 0, positionX + offsetX, positionY + offsetY, positionZ);
        // The clone keeps the input separate from the output array.
        Matrix.multiplyMM(modelMatrix, 0, worldMatrix, 0, modelMatrix.clone(), 0);
        if (background != null) {
            background.computeModel(modelMatrix);
        }
        for (Control control : controls) {
            control.computeModel(modelMatrix);
        }
        if (foreground != null) {
            foreground.computeModel(modelMatrix);
        }
        if (childScene != null) {
            // The child gets the world matrix, not this scene's model, so it does not take this
            // scene's rotation.
            childScene.computeModel(worldMatrix);
        }
    }

    /**
     * The nearest control that may take the gaze along the ray, in the active scene only.
     */
    public Control pick(float[] origin, float[] direction) {
        // While a child shows, only it is picked, so this scene's controls never take the gaze.
        if (childScene != null) {
            return childScene.pick(origin, direction);
        }
        // The one-element array carries the distance between picks and starts at Float.MAX_VALUE.
        return pickControls(origin, direction, new float[]{Float.MAX_VALUE});
    }

    protected Control pickControls(float[] origin, float[] direction, float[] distance) {
        Control best = null;
        for (Control control : controls) {
            Control hit = control.pick(origin, direction, distance);
            if (hit != null) {
                // A later hit replaces an earlier one.
                best = hit;
            }
        }
        return best;
    }

    /**
     * A click of the trigger on the focused control (or on nothing): returns whether it was
     * consumed. The base clicks a clickable control that has a click listener.
     */
    public boolean handleClick(@Nullable Control control) {
        if (control != null && control.isClickable() && control.hasClickListener()) {
            control.performClick();
            return true;
        }
        return false;
    }

    /**
     * Returns whether the touch was consumed; the base hands it to the control under the gaze.
     */
    public boolean onTouch(@NonNull TouchInfo touchInfo, @Nullable Control hit) {
        // False when the gaze is on no control.
        return hit != null && hit.onTouch(touchInfo, hit);
    }

    public void draw(float[] viewMatrix, float[] projectionMatrix, float[] worldMatrix) {
        if (background != null) {
            // Uses the matrix left by computeModel, which must run before draw.
            background.draw(viewMatrix, projectionMatrix, modelMatrix);
        }
        List<Control> sorted = new ArrayList<>(controls);
        // Sorts lowest index first. The sort is stable, so equal indexes keep the order they were
        // added in.
        Collections.sort(sorted, (a, b) -> Integer.compare(a.getSortIndex(), b.getSortIndex()));
        for (Control control : sorted) {
            control.draw(viewMatrix, projectionMatrix, modelMatrix);
        }
        if (childScene != null) {
            if (foreground != null) {
                // Drawn before the child, so the child shows over the dimmed scene.
                foreground.draw(viewMatrix, projectionMatrix, modelMatrix);
            }
            childScene.draw(viewMatrix, projectionMatrix, worldMatrix);
        }
    }
}
