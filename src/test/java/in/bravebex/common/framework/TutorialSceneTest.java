/*
 * Walks a three-page tutorial scene from its first page to completion, and checks that a scene
 * offers its tutorial after it first shows. Pages are built lazily through onPageCreated, clicks
 * on the scene turn pages, and the label of the last action control changes from Next to Finish on
 * the last page. Completing stores true under the tutorial tag in resourcesManager, while closing
 * does not.
 */
package in.bravebex.common.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import in.bravebex.common.controls.Control;
import in.bravebex.common.controls.FrameLayout;
import in.bravebex.common.controls.TextboxControl;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class TutorialSceneTest extends EngineTest {
    private final List<Integer> created = new ArrayList<>();

    private TutorialScene createTutorial() {
        TutorialScene tutorial = new TutorialScene(sceneManager, resourcesManager, soundManager) {
            @Override
            public int getPageCount() {
                return 3;
            }

            @Override
            public void onPageCreated(FrameLayout page, int pageIndex) {
                created.add(pageIndex);
                // The text is split at the line break into one textbox per line.
                addTextLines(page, "Page " + pageIndex + "\nsecond line", 1f, 9f, 4f, 1f, 1f, 1f);
            }
        };
        tutorial.setTutorialTag("tutorial_test");
        return tutorial;
    }

    private String lastActionLabel(TutorialScene tutorial) {
        List<Control> controls = tutorial.getActionControls();
        return ((TextboxControl) controls.get(controls.size() - 1)).getText();
    }

    private List<String> texts(FrameLayout page) {
        List<String> texts = new ArrayList<>();
        for (Control control : page.getControls()) {
            if (control instanceof TextboxControl) {
                texts.add(((TextboxControl) control).getText());
            }
        }
        return texts;
    }

    @Test
    public void clicksPageThroughToCompletionWhichIsStored() {
        Scene owner = new Scene(sceneManager, resourcesManager, soundManager);
        sceneManager.showScene(owner);
        TutorialScene tutorial = createTutorial();
        owner.openScene(tutorial);
        // run(1000) lets the opening and page animations finish before state is read; only page 0
        // exists so far.
        run(1000);
        assertEquals(List.of(0), created);
        assertEquals("Next", lastActionLabel(tutorial));
        FrameLayout first = (FrameLayout) tutorial.getControls().get(0);
        assertEquals(List.of("Page 0", "second line"), texts(first));
        assertEquals(1f, first.getAlpha(), 1e-6);

        // A click with no control still advances one page.
        tutorial.handleClick(null);
        run(1000);
        assertFalse("the first page slides away and hides", first.isVisible());
        tutorial.handleClick(null);
        run(1000);
        assertEquals(List.of(0, 1, 2), created);
        assertEquals("Finish", lastActionLabel(tutorial));
        // Reaching the last page does not yet mark the tutorial as done.
        assertFalse(resourcesManager.getBoolean("tutorial_test", false));

        // Action 1 completes the tutorial: it closes back to the owner and stores the tag as true.
        tutorial.onActionSelected(1);
        run(1000);
        assertSame(owner, sceneManager.getTopScene());
        assertTrue(resourcesManager.getBoolean("tutorial_test", false));
    }

    @Test
    public void sceneOffersItsTutorialOnceAfterItFirstShows() {
        final int[] offered = {0};
        Scene owner = new Scene(sceneManager, resourcesManager, soundManager) {
            @Override
            public Scene createTutorialScene() {
                offered[0]++;
                return createTutorial();
            }

            @Override
            public boolean isTutorialShown() {
                // Once offered, the tutorial counts as shown, which stops a second offer when the
                // owner comes back to the top.
                return offered[0] > 0;
            }
        };
        sceneManager.showScene(owner);
        run(20);
        assertEquals(1, offered[0]);
        assertTrue(sceneManager.getTopScene() instanceof TutorialScene);
        ((TutorialScene) sceneManager.getTopScene()).onActionSelected(0);
        run(1000);
        assertSame(owner, sceneManager.getTopScene());
        assertEquals(1, offered[0]);
        assertFalse("closing is not completing", resourcesManager.getBoolean("tutorial_test", false));
    }
}
