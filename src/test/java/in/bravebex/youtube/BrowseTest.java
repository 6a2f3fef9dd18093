/*
 * End-to-end browsing checks built on ActivityTest. Each test launches the app at a scene and
 * drives it as a user would: clicking controls, typing on the on-screen keyboard, speaking,
 * picking actions or holding a controller stick. It then reads the scene's visible text with texts
 * to see what opened. Scene changes are read from top() straight after a click or action, while
 * content from the server is awaited with until. One test skips the UI and posts a request on
 * EventBus directly, collecting the service's reply with an EventCollector.
 */
package in.bravebex.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.SpeechRecognizer;
import android.view.InputDevice;
import android.view.MotionEvent;

import de.greenrobot.event.EventBus;

import in.bravebex.EventCollector;
import in.bravebex.common.controls.ButtonControl;
import in.bravebex.common.controls.Control;
import in.bravebex.common.controls.DoubleImageControl;
import in.bravebex.common.controls.RectangleControl;
import in.bravebex.common.controls.KeyboardControl;
import in.bravebex.common.controls.TextboxControl;
import in.bravebex.common.controls.menus.AbstractColumnsMenuControl;
import in.bravebex.common.controls.menus.GridMenuControl;
import in.bravebex.common.controls.menus.SpiralMenuControl;
import in.bravebex.common.framework.Scene;
import in.bravebex.examples.MenusExampleScene;
import in.bravebex.social.events.SocialRequestEvent;
import in.bravebex.youtube.events.YoutubeListEvent;
import in.bravebex.youtube.events.YoutubeRequestEvent;
import in.bravebex.youtube.scenes.ChannelScene;
import in.bravebex.youtube.scenes.ChannelScene360;
import in.bravebex.youtube.scenes.SearchResultScene;
import in.bravebex.youtube.scenes.SearchResultScene360;
import in.bravebex.youtube.scenes.SearchScene;
import in.bravebex.youtube.scenes.SearchScene360;
import in.bravebex.youtube.scenes.VideoPlayerScene;
import in.bravebex.youtube.scenes.Youtube360TutorialScene;
import in.bravebex.youtube.scenes.Youtube3DTutorialScene;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BrowseTest extends ActivityTest {
    /**
     * Each space-separated word is a key label, so "w a l k enter" presses five keys. Only a
     * TextboxControl with that text and a click listener counts, so a plain label with the same
     * text is never pressed; a missing key throws IndexOutOfBoundsException.
     */
    private void type(Scene scene, String keys) {
        KeyboardControl keyboard = first(scene, KeyboardControl.class);
        for (String key : keys.split(" ")) {
            scene.handleClick(find(keyboard.getControls(), c -> c instanceof TextboxControl
                    && key.equals(((TextboxControl) c).getText()) && c.hasClickListener()).get(0));
        }
    }

    @Test
    public void channelListShowsTheUsersChannelsAndOpensOne() {
        launch(null);
        Scene channels = top();
        assertTrue(channels instanceof ChannelScene);
        // The channel list fills in after the server replies, so the test waits for one title
        // before checking another.
        until(() -> texts(channels).contains("Space Flights"));
        assertTrue("titles are shown as text", texts(channels).contains("Nature & Wildlife"));
        // Clicking an item opens that channel's videos as a SearchResultScene whose heading is the
        // title plus " videos".
        channels.handleClick(item(channels, "Space Flights"));
        Scene videos = top();
        assertTrue(videos instanceof SearchResultScene);
        until(() -> texts(videos).contains("Orbit around the Earth 360"));
        assertTrue(texts(videos).contains("Space Flights videos"));

        // Action 0 goes back to the channel list; on that first scene it finishes the activity.
        action(videos, 0);
        assertTrue(top() instanceof ChannelScene);
        action(top(), 0);
        assertTrue("home on the first scene ends the app", activity.get().isFinishing());
    }

    @Test
    public void channel360SearchesAndShowsItsTutorial() {
        launch("ChannelScene360");
        Scene channels = top();
        assertTrue(channels instanceof ChannelScene360);
        until(() -> texts(channels).contains("City Tours 360"));
        // Action 1 opens search, action 0 there leaves it, and action 2 on the channel list opens
        // the 360 tutorial.
        action(channels, 1);
        assertTrue("search opens the 360 search alone", top() instanceof SearchScene360);
        action(top(), 0);
        action(channels, 2);
        assertTrue(top() instanceof Youtube360TutorialScene);
    }

    @Test
    public void searchTypesKeysAndOpensResults() {
        launch("SearchScene");
        Scene search = top();
        assertTrue(search instanceof SearchScene);
        // Enter with an empty input keeps the search scene on top.
        type(search, "enter");
        assertTrue("nothing typed opens nothing", top() == search);
        type(search, "w a l k enter");
        Scene results = top();
        assertTrue(results instanceof SearchResultScene);
        // The heading is the typed text plus " videos" and shows before the results arrive, which
        // is why only the titles are awaited.
        assertTrue(texts(results).contains("walk videos"));
        until(() -> texts(results).contains("Forest walk at dawn"));
        assertTrue("flat videos only", texts(results).contains("Tokyo night walk"));
        assertFalse(texts(results).contains("River rapids in 3D"));
    }

    @Test
    public void searchTakesSpokenWords() {
        launch("SearchScene");
        Scene search = top();
        // Robolectric keeps the last recognizer that was created, so results can be fed straight
        // to its listener.
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of("walk")));
        // Partial results only fill the input; the search starts on the final results.
        shadowOf(recognizer).triggerOnPartialResults(heard);
        assertTrue("partial words fill the input", texts(search).contains("walk"));
        assertTrue(top() == search);
        shadowOf(recognizer).triggerOnResults(heard);
        Scene results = top();
        assertTrue(results instanceof SearchResultScene);
        until(() -> texts(results).contains("Tokyo night walk"));
    }

    @Test
    public void tutorialsPageThroughAndAreOfferedOnceCompleted() {
        // Marking the channel tutorial as not done makes the first launch show it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("tutorial_channel", false).commit();
        launch(null);
        Scene tutorial = top();
        assertTrue("offered on the first start", tutorial instanceof Youtube3DTutorialScene);
        frames(1000);
        assertTrue(texts(tutorial).contains("Activity panel"));
        // Each click with no target turns one page, so three clicks go from page 1 to page 4;
        // frames lets each transition finish.
        for (int page = 1; page < 4; page++) {
            tutorial.handleClick(null);
            frames(1000);
        }
        assertTrue(texts(tutorial).contains("Look at a key and tap to type"));
        List<Control> dots = find(tutorial.getControls(), c -> c instanceof DoubleImageControl && c.isVisible());
        assertEquals("four dots on each of the four pages", 16, dots.size());
        // Action 1 completes the tutorial and stores the flag; action 0 on a reopened tutorial
        // only closes it.
        action(tutorial, 1);
        frames(1000);
        assertTrue(top() instanceof ChannelScene);
        assertTrue("completion is stored", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("tutorial_channel", false));

        // Once the tutorial is completed, action 1 on the channel list opens it again.
        action(top(), 1);
        Scene again = top();
        assertTrue(again instanceof Youtube3DTutorialScene);
        action(again, 0);
        frames(1000);
        assertTrue("closing dismisses", top() instanceof ChannelScene);
    }

    @Test
    public void gridAndSpiralMenusBuiltByTheirBuildersPageAndClick() {
        launch(null);
        MenusExampleScene example = new MenusExampleScene(sceneManager, sceneManager.getResourcesManager(), sceneManager.getSoundManager());
        sceneManager.showScene(example);
        // Lets the menus lay out before their tiles are counted.
        frames(100);
        GridMenuControl grid = first(example, GridMenuControl.class);
        List<Control> gridTiles = find(grid.getControls(), c -> c instanceof TextboxControl && c.isVisible());
        assertEquals("one page of three by two", 6, gridTiles.size());
        example.handleClick(gridTiles.get(4));
        assertTrue(texts(example).contains("Tile 5"));
        // The first visible button pages forward; page two starts at tile 7 because page one held
        // six.
        example.handleClick(find(grid.getControls(), c -> c instanceof ButtonControl && c.isVisible()).get(0));
        assertEquals("7", ((TextboxControl) find(grid.getControls(), c -> c instanceof TextboxControl && c.isVisible()).get(0)).getText());

        SpiralMenuControl spiral = first(example, SpiralMenuControl.class);
        List<Control> spiralTiles = find(spiral.getControls(), c -> c instanceof TextboxControl && c.isVisible());
        // Focusing the front tile shows the clickable focus frame over it.
        spiralTiles.get(0).setFocused(true);
        frames(100);
        Control frame = find(spiral.getControls(), c -> c instanceof RectangleControl && c.hasClickListener()).get(0);
        assertTrue("the focus frame shows on the front tile", frame.isVisible());
        example.handleClick(frame);
        assertTrue(texts(example).contains("Tile 1"));

        // Holding the stick at -1 for a second scrolls the spiral, so the frame then sits over
        // another tile.
        axis(-1f);
        frames(1000);
        example.handleClick(frame);
        assertFalse("a controller's stick held to one side scrolls on", texts(example).contains("Tile 1"));
        // Holding +1 for two seconds scrolls back to the first tile; 0 releases the stick before
        // the click.
        axis(1f);
        frames(2000);
        axis(0f);
        example.handleClick(frame);
        assertTrue("and to the other back to the first tile", texts(example).contains("Tile 1"));
    }

    /**
     * A game controller's stick held at x.
     */
    private void axis(float x) {
        // One pointer is enough for a stick event; AXIS_X carries the deflection.
        MotionEvent.PointerProperties[] pointer = {new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        coords[0].setAxisValue(MotionEvent.AXIS_X, x);
        // SOURCE_JOYSTICK marks this as a controller event, and it goes through the activity's
        // generic-motion path rather than as a touch.
        activity.get().dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, pointer, coords,
                0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_JOYSTICK, 0));
    }

    @Test
    public void search360OpensMergedResults() {
        launch("ChannelScene360");
        action(top(), 1);
        type(top(), "m o o n enter");
        Scene results = top();
        assertTrue(results instanceof SearchResultScene360);
        until(() -> texts(results).contains("Moon landing in 3D 360"));
        // Results from both sources are merged, so a title found in each appears only once.
        assertEquals("a video from both sources is listed once", 1, Collections.frequency(texts(results), "Moon landing in 3D 360"));

        // Created before the click so it catches the SocialRequestEvent the player scene posts
        // when it opens.
        EventCollector<SocialRequestEvent> requests = new EventCollector<>(SocialRequestEvent.class);
        results.handleClick(item(results, "Moon landing in 3D 360"));
        assertTrue(top() instanceof VideoPlayerScene);
        assertEquals("the player's resource is the video's", "youtube:moon0005",
                requests.awaitLast(e -> true).getExtras().getString("resourceid"));
        requests.stop();
    }

    @Test
    public void resultsScrollWithTheArrowsAndPlayTheClickedVideo() {
        launch("SearchScene");
        Scene search = top();
        // An empty Enter first leaves the scene in place, as searchTypesKeysAndOpensResults shows,
        // before the query is typed.
        type(search, "enter");
        type(search, "w a l k enter");
        Scene results = top();
        until(() -> texts(results).contains("Tokyo night walk"));
        AbstractColumnsMenuControl<?> menu = first(results, AbstractColumnsMenuControl.class);
        // The next arrow is the button to the right of centre, with x > 0.
        Control next = find(results.getControls(), c -> c instanceof ButtonControl && c.getX() > 0).get(0);
        next.setFocused(true);
        // Focusing the arrow would scroll the columns, but with two results in one column the
        // target offset stays 0.
        assertEquals("two results fit one column: nowhere to scroll", 0f, menu.getTargetOffset(), 0);
        results.handleClick(item(results, "Tokyo night walk"));
        assertTrue(top() instanceof VideoPlayerScene);
    }

    @Test
    public void resourceListingPagesTheResourceService() {
        launch(null);
        EventCollector<YoutubeListEvent> replies = new EventCollector<>(YoutubeListEvent.class);
        Bundle request = new Bundle();
        request.putInt("requestId", 9001);
        request.putInt("per_page", 2);
        request.putInt("page", 0);
        // Code 5 on YoutubeRequestEvent lists resources; the filter keeps those tagged 360, and
        // fields limits each item to its title.
        request.putString("filter", "metaTags:$in:360");
        request.putString("fields", "title");
        request.putBoolean("trending", false);
        EventBus.getDefault().post(new YoutubeRequestEvent(5, request));
        // Matches this requestId and reply type 1, ignoring any other list events.
        YoutubeListEvent page = replies.awaitLast(e -> e.getRequestId() == 9001 && e.getType() == 1);
        replies.stop();
        // The total counts all 3 matches, while the page holds only the per_page 2 items.
        assertEquals(3, page.getTotalCount());
        assertEquals("orbit004", page.getItems().get(0).getId());
        assertEquals(2, page.getItems().size());
        // Fields that weren't asked for are absent, so metaTags is missing even though the filter
        // used it.
        assertFalse(page.getItems().get(0).getExtras().containsKey("metaTags"));
    }
}
