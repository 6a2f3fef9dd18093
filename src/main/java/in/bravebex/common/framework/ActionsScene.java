/*
 * Builds the action bar as a button and a hidden label per item, kept in a list of its own outside
 * the scene's control list. Because of that, the update, layout, picking, drawing and destroy
 * paths are each overridden to walk that list as well. computeModel must run before draw in each
 * frame, since draw reuses the barMatrix that computeModel fills.
 */
package in.bravebex.common.framework;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.opengl.Matrix;
import android.support.annotation.DrawableRes;

import in.bravebex.common.controls.ButtonControl;
import in.bravebex.common.controls.Control;
import in.bravebex.common.controls.OnControlClick;
import in.bravebex.common.controls.OnControlFocus;
import in.bravebex.common.controls.TextboxControl;

import java.util.ArrayList;
import java.util.List;

/**
 * A scene with an action bar: a row of buttons, built from createActionItems(), placed below the
 * scene at the bar angle (measured from straight up: pi/2 is level with the eyes). Clicking one
 * calls onActionSelected with its id.
 */
public abstract class ActionsScene extends Scene {
    /**
     * One bar entry: its id goes to onActionSelected and becomes the button's uid, and the two
     * drawable resources are decoded into the button's normal and pressed images.
     */
    public static class ActionItem {
        private final int id;
        private final int iconNormal;
        private final int iconPressed;
        private final String label;

        public ActionItem(int id, @DrawableRes int iconNormal, @DrawableRes int iconPressed, String label) {
            this.id = id;
            this.iconNormal = iconNormal;
            this.iconPressed = iconPressed;
            this.label = label;
        }
    }

    /**
     * Buttons are 2 units square with centres 2.6 apart, which leaves a gap of 0.6 between
     * neighbours.
     */
    private static final float BUTTON_SIZE = 2f;
    private static final float BUTTON_SPACING = 2.6f;

    private final List<Control> actionControls = new ArrayList<>();
    private final float[] barMatrix = new float[16];
    /**
     * The default of 3pi/4 tilts the bar 45 degrees below eye level, because computeModel rotates
     * it by pi/2 - angle about x.
     */
    private float angle = 3f * (float) Math.PI / 4f;
    /**
     * Read from Scene's defaultDistance once, after the Scene constructor has run; changing
     * defaultDistance later does not move the bar.
     */
    private float actionsDistance = defaultDistance;
    private float actionsScale = 1f;
    private boolean actionsVisible = true;

    public ActionsScene(SceneManager sceneManager, ResourcesManager resourcesManager, SoundManager soundManager) {
        super(sceneManager, resourcesManager, soundManager);
    }

    protected ArrayList<ActionItem> createActionItems() {
        return new ArrayList<>();
    }

    public void onActionSelected(int actionId) {
    }

    public boolean hasActionBar() {
        return true;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setActionsDistance(float actionsDistance) {
        this.actionsDistance = actionsDistance;
    }

    public void setActionsScale(float actionsScale) {
        this.actionsScale = actionsScale;
    }

    public void setActionsVisible(boolean actionsVisible) {
        this.actionsVisible = actionsVisible;
    }

    /**
     * The bar's buttons, in order; each has its action's id as uid.
     */
    public List<Control> getActionControls() {
        return new ArrayList<>(actionControls);
    }

    @Override
    public void initialize() {
        super.initialize();
        reloadActions();
    }

    /**
     * Builds the action bar again from createActionItems().
     */
    public void reloadActions() {
        // The previous bar is destroyed and cleared first, so calling this again leaves no stale
        // controls attached.
        for (Control control : actionControls) {
            control.destroy();
        }
        actionControls.clear();
        if (!hasActionBar()) {
            return;
        }
        ArrayList<ActionItem> items = createActionItems();
        // Centres the row on x = 0: with three items x starts at -2.6, and the buttons land at
        // -2.6, 0 and 2.6. An empty list skips the loop.
        float x = -(items.size() - 1) * BUTTON_SPACING / 2f;
        for (final ActionItem item : items) {
            final ButtonControl button = new ButtonControl();
            Bitmap normal = BitmapFactory.decodeResource(getResources(), item.iconNormal);
            Bitmap pressed = BitmapFactory.decodeResource(getResources(), item.iconPressed);
            button.setImages(normal, pressed);
            button.setSize(BUTTON_SIZE, BUTTON_SIZE);
            button.setPivot(0.5f, 0.5f);
            button.setPosition(x, 0, 0);
            button.setHoverScale(1.2f);
            button.setUid(item.id);
            final TextboxControl label = new TextboxControl();
            label.setSize(0, 0.6f);
            label.setAutoWidth(true);
            label.setPivot(0.5f, 0f);
            // With width 0 and auto width, the text sets the label's width. The label is centred
            // on the button's x and offset 1.4 along y, more than the button's half-size of 1. The
            // bar flips y as a scene does, so positive y runs downward.
            label.setPosition(x, BUTTON_SIZE * 0.7f, 0);
            label.setTextColor(Color.WHITE);
            label.setText(item.label);
            label.setFocusable(false);
            label.setAlpha(0f);
            button.setOnClickListener(new OnControlClick() {
                @Override
                public void onClick(Control control) {
                    onActionSelected(item.id);
                }
            });
            button.setOnFocusListener(new OnControlFocus() {
                @Override
                public void onFocus(Control control) {
                    label.setTargetAlpha(1f);
                }

                @Override
                public void onUnfocus(Control control) {
                    label.setTargetAlpha(0f);
                }
            });
            // Both controls get the scene's animations, alpha and resources through its parent
            // provider, even though they are not in the scene's own control list.
            button.attach(getParentProvider());
            label.attach(getParentProvider());
            actionControls.add(button);
            actionControls.add(label);
            x += BUTTON_SPACING;
        }
    }

    @Override
    public void onUpdate(long deltaMs) {
        super.onUpdate(deltaMs);
        for (Control control : actionControls) {
            control.onUpdate(deltaMs);
        }
    }

    @Override
    public void computeModel(float[] worldMatrix) {
        super.computeModel(worldMatrix);
        float[] bar = new float[16];
        Matrix.setIdentityM(bar, 0);
        // Only the scene's yaw is followed, not its pitch or roll. The bar is then tilted about x
        // by pi/2 - angle, which is -45 degrees for the default angle.
        Matrix.rotateM(bar, 0, (float) Math.toDegrees(getYaw()), 0, 1, 0);
        Matrix.rotateM(bar, 0, (float) Math.toDegrees(Math.PI / 2 - angle), 1, 0, 0);
        Matrix.translateM(bar, 0, 0, 0, -actionsDistance);
        // Scaling y and z by -actionsScale flips them the way Scene.computeModel does, so bar
        // coordinates run with y downward.
        Matrix.scaleM(bar, 0, actionsScale, -actionsScale, -actionsScale);
        Matrix.multiplyMM(barMatrix, 0, worldMatrix, 0, bar, 0);
        for (Control control : actionControls) {
            control.computeModel(barMatrix);
        }
    }

    @Override
    protected Control pickControls(float[] origin, float[] direction, float[] distance) {
        // Bar controls are tried after the scene's, and any bar hit replaces the scene's result.
        // This override is reached only when no child scene shows, because Scene.pick hands the
        // ray to the child first.
        Control best = super.pickControls(origin, direction, distance);
        if (actionsVisible) {
            for (Control control : actionControls) {
                Control hit = control.pick(origin, direction, distance);
                if (hit != null) {
                    best = hit;
                }
            }
        }
        return best;
    }

    @Override
    public void draw(float[] viewMatrix, float[] projectionMatrix, float[] worldMatrix) {
        // The bar is hidden while a child scene shows or while actionsVisible is false. It is
        // drawn before the scene's own plate and controls.
        if (actionsVisible && !hasChildScene()) {
            for (Control control : actionControls) {
                control.draw(viewMatrix, projectionMatrix, barMatrix);
            }
        }
        super.draw(viewMatrix, projectionMatrix, worldMatrix);
    }

    @Override
    public void onDestroy() {
        // Bar controls are destroyed here, because super.onDestroy clears only the scene's own
        // control list.
        for (Control control : actionControls) {
            control.destroy();
        }
        actionControls.clear();
        super.onDestroy();
    }
}
