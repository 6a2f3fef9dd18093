/*
 * Checks a scene's action bar: a button is chosen by looking at it and pressing the trigger, and
 * the bar can be rebuilt from fresh items.
 */
package in.bravebex.common.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import in.bravebex.common.R;
import in.bravebex.common.controls.Control;
import in.bravebex.common.controls.TextboxControl;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ActionsSceneTest extends EngineTest {
    private final List<Integer> selected = new ArrayList<>();
    /**
     * Read by createActionItems each time the bar is built, so changing it before reloadActions
     * changes the number of buttons.
     */
    private int itemCount = 2;

    private ActionsScene createScene() {
        return new ActionsScene(sceneManager, resourcesManager, soundManager) {
            @Override
            protected ArrayList<ActionItem> createActionItems() {
                ArrayList<ActionItem> items = new ArrayList<>();
                for (int i = 0; i < itemCount; i++) {
                    // Action ids run from 0 to itemCount - 1, and the tests read them back as the
                    // buttons' uids.
                    items.add(new ActionItem(i, R.drawable.back_normal, R.drawable.back_pressed, getString(R.string.actionbar_back)));
                }
                return items;
            }

            @Override
            public void onActionSelected(int actionId) {
                selected.add(actionId);
            }
        };
    }

    /**
     * The bar's buttons, which carry their action's id.
     */
    private List<Control> buttons(ActionsScene scene) {
        List<Control> buttons = new ArrayList<>();
        for (Control control : scene.getActionControls()) {
            // Text labels in the bar are skipped so that only the buttons remain.
            if (!(control instanceof TextboxControl)) {
                buttons.add(control);
            }
        }
        return buttons;
    }

    @Test
    public void lookingDownAtTheBarAndTappingSelectsTheAction() {
        ActionsScene scene = createScene();
        sceneManager.showScene(scene);
        assertEquals(2, buttons(scene).size());

        // The bar sits 45 degrees below the horizon; its second button is 1.3 units right of
        // centre.
        double right = Math.atan2(1.3, 12 / Math.cos(Math.PI / 4));
        // 12 / cos(45°), about 16.97, is the distance to the bar along the downward gaze, so
        // atan(1.3 / 16.97) is the yaw to the second button; the yaw is negated to turn right.
        sceneManager.setHeadOrientation((float) -Math.PI / 4, (float) -right, 0);
        run(20);
        assertTrue(buttons(scene).get(1).isFocused());
        // The trigger clicks the focused button, which passes its id to onActionSelected.
        assertTrue(sceneManager.onTrigger());
        assertEquals(List.of(1), selected);
    }

    @Test
    public void reloadActionsRebuildsTheBar() {
        ActionsScene scene = createScene();
        sceneManager.showScene(scene);
        itemCount = 3;
        scene.reloadActions();
        assertEquals(3, buttons(scene).size());
        assertEquals(2, buttons(scene).get(2).getUid());
    }
}
