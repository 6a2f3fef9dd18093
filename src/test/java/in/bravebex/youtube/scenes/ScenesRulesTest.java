/*
 * Checks single scenes and fragments against the test server without the activity. Scenes are
 * built directly on the shared managers, shown, and then driven by method calls, clicks and events
 * posted on the EventBus. Video tests follow the status textbox from "Loading…" to hidden or to an
 * error message. Comment tests first seed the back end over HTTP. Some tests read the fields
 * viewMode, results, resultState, requestId and comments directly, to check what the screen alone
 * cannot show.
 */
package in.bravebex.youtube.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import in.bravebex.EventCollector;
import in.bravebex.StandIn;
import in.bravebex.common.components.SharedTexture;
import in.bravebex.common.components.SpriteBucket;
import in.bravebex.common.controls.Control;
import in.bravebex.common.controls.FrameLayout;
import in.bravebex.common.controls.SpriteControl;
import in.bravebex.common.controls.TextboxControl;
import in.bravebex.common.controls.ViewControl;
import in.bravebex.common.framework.Scene;
import in.bravebex.common.framework.Utilities;
import in.bravebex.social.data.Tools;
import in.bravebex.social.events.SocialCommentsTimelineEvent;
import in.bravebex.social.events.SocialRequestEvent;
import in.bravebex.social.events.SocialSendResourceResultEvent;
import in.bravebex.youtube.YoutubeAppTest;
import in.bravebex.youtube.events.YoutubeListEvent;
import in.bravebex.youtube.fragments.KeyboardFragment;
import in.bravebex.youtube.fragments.PlayerControlsFragment;
import in.bravebex.youtube.fragments.TimelineFragment;
import in.bravebex.youtube.service.YoutubeService;
import in.bravebex.youtube.service.data.YoutubeItemDescription;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

public class ScenesRulesTest extends YoutubeAppTest {

    /**
     * Builds a sprite bucket on a fresh SharedTexture from one of the app's JSON assets, for
     * controls that lay out keys or markers from sprites.
     */
    private SpriteBucket bucket(String asset) {
        SpriteBucket bucket = new SpriteBucket();
        bucket.load(new SharedTexture(), Utilities.readAssetText(resourcesManager.getResources().getAssets(), asset));
        return bucket;
    }

    /**
     * Each call builds a new item with the given id and a fixed title, and shows a new player for
     * it on top of the current scene.
     */
    private VideoPlayerScene playVideo(String id) {
        YoutubeItemDescription item = new YoutubeItemDescription();
        item.setId(id);
        item.setTitle("Forest walk at dawn");
        VideoPlayerScene player = new VideoPlayerScene(sceneManager, resourcesManager, soundManager);
        player.setItem(item);
        sceneManager.showScene(player);
        return player;
    }

    /**
     * The first top-level textbox is the player's status line, and the test fails at once if there
     * is none.
     */
    private static TextboxControl status(VideoPlayerScene player) {
        for (Control control : player.getControls()) {
            if (control instanceof TextboxControl) {
                return (TextboxControl) control;
            }
        }
        throw new AssertionError("no status text");
    }

    private static PlayerControlsFragment controls(VideoPlayerScene player) {
        // Throws IndexOutOfBoundsException when the player has no controls fragment.
        return (PlayerControlsFragment) find(player.getControls(), c -> c instanceof PlayerControlsFragment).get(0);
    }

    @Test
    public void videoPlayerShowsLoadingThenPlaysTheNarrowestStreamOnASmallScreen() {
        VideoPlayerScene player = playVideo("forest01");
        assertEquals("Loading…", status(player).getText());
        assertEquals(1f, status(player).getTargetAlpha(), 0);
        // 640 px is the narrowest stream: unsigned, it is resolved before it plays.
        runUntil(() -> status(player).getTargetAlpha() == 0f);
        assertTrue(texts(player.getControls()).contains("360p"));
    }

    @Test
    @Config(qualifiers = "w2560dp-h1440dp")
    public void videoPlayerPicksTheWidestStreamThatFitsHalfTheScreen() {
        VideoPlayerScene player = playVideo("forest01");
        runUntil(() -> status(player).getTargetAlpha() == 0f);
        assertTrue(texts(player.getControls()).contains("720p"));
    }

    @Test
    public void videoPlayerShowsAnErrorForAVideoWithoutStreams() {
        // For an id that has no streams, the status must switch to the error text instead of
        // fading.
        VideoPlayerScene player = playVideo("missing0");
        runUntil(() -> "The video could not be loaded".equals(status(player).getText()));
    }

    @Test
    public void playAfterAFailedStreamListAsksForItAgain() {
        // Pointing the service at a local address where requests fail makes the first stream-list
        // request fail.
        pointYoutubeAt("http://127.0.0.1:9");
        VideoPlayerScene player = playVideo("forest01");
        runUntil(() -> "The video could not be loaded".equals(status(player).getText()));
        pointYoutubeAt(StandIn.url());
        // With the service pointed back at the working address, play must ask for the stream list
        // again and end with the status hidden.
        player.onPlayClicked();
        runUntil(() -> status(player).getTargetAlpha() == 0f);
    }

    /**
     * The YouTube service started again with the setting pointing at the address.
     */
    private void pointYoutubeAt(String url) {
        // The write is committed before the old service is destroyed, so the newly created
        // instance starts with the new address.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("youtube_base_url", url).commit();
        youtubeService.destroy();
        youtubeService = Robolectric.buildService(YoutubeService.class).create();
    }

    @Test
    public void aSentCommentCountsAndAFailedOneIsOfferedAgain() {
        // The timeline event and the hidden status are both awaited before the baseline count is
        // read, so the count is not still changing when the first comment is sent.
        EventCollector<SocialCommentsTimelineEvent> timelines = new EventCollector<>(SocialCommentsTimelineEvent.class);
        VideoPlayerScene player = playVideo("birds003");
        timelines.awaitLast(e -> e.getEventType() == 1);
        timelines.stop();
        runUntil(() -> status(player).getTargetAlpha() == 0f);
        final int before = controls(player).getCommentCount();
        player.onCommentComposed("Great birds", "wow");
        runUntil(() -> controls(player).getCommentCount() == before + 1);

        // The social service is destroyed and its field nulled, which stopServices allows. Nothing
        // then answers the next send, and the test posts the results itself.
        socialService.destroy();
        socialService = null;
        EventCollector<SocialRequestEvent> sends = new EventCollector<>(SocialRequestEvent.class);
        player.onCommentComposed("Again", "");
        // The send request is caught on the bus, and a result built from its own extras is posted
        // back so the player takes it as the answer to that request. As the next wait shows,
        // result 2 brings up the resend dialog.
        Bundle sent = sends.awaitLast(e -> e.getEventType() == 12).getExtras();
        EventBus.getDefault().post(new SocialSendResourceResultEvent(2, sent));
        runUntil(player::hasChildScene);
        Scene dialog = player.getActiveScene();
        assertTrue(texts(dialog.getControls()).contains("The comment could not be sent. Send it again?"));

        // Clicking OK must close the dialog and post a new request whose payloads bundle carries
        // the same message.
        dialog.handleClick(find(dialog.getControls(), c -> c instanceof TextboxControl && "OK".equals(((TextboxControl) c).getText())).get(0));
        assertFalse(player.hasChildScene());
        List<SocialRequestEvent> requests = sends.events();
        assertEquals("the same comment is sent again", "Again",
                requests.get(requests.size() - 1).getExtras().getBundle("payloads").getString("message"));
        // Answering that latest request with result 1 must count the resent comment, making it two
        // above the starting count.
        EventBus.getDefault().post(new SocialSendResourceResultEvent(1, requests.get(requests.size() - 1).getExtras()));
        runUntil(() -> controls(player).getCommentCount() == before + 2);
        sends.stop();
    }

    @Test
    public void searchResultsPlayInTheModeTheirTypeAndTagsGive() throws Exception {
        SearchResultScene360 results = new SearchResultScene360(sceneManager, resourcesManager, soundManager);
        results.setRequestType(2);
        results.setQuery("moon");
        sceneManager.showScene(results);
        // A non-null list and resultState 1 together mean the reply has been applied, and the next
        // line checks that moon0005 came first.
        runUntil(() -> results.results != null && results.resultState == 1);
        assertEquals("moon0005", results.results.get(0).getId());
        results.playItem(0);
        VideoPlayerScene player = (VideoPlayerScene) sceneManager.getTopScene();
        // viewMode is private, so it is read by reflection. The same Field works on any
        // VideoPlayerScene, including the new one on top after the second playItem.
        java.lang.reflect.Field viewMode = VideoPlayerScene.class.getDeclaredField("viewMode");
        viewMode.setAccessible(true);
        assertEquals("360 with vertical 3D tags", 4, viewMode.getInt(player));
        player.dismiss();

        // Overwriting the first result's metaTags in place with only "360" changes the mode that
        // the next playItem picks, with no new reply needed.
        results.results.get(0).getExtras().putStringArray("metaTags", new String[]{"360"});
        results.playItem(0);
        assertEquals("360 without 3D", 1, viewMode.getInt(sceneManager.getTopScene()));
    }

    @Test
    public void searchResultsShowWhenNothingIsFound() {
        SearchResultScene results = new SearchResultScene(sceneManager, resourcesManager, soundManager);
        results.setQuery("no such words");
        sceneManager.showScene(results);
        // "Loading…" is checked right after showScene, before any reply has been handled.
        assertTrue(texts(results.getControls()).contains("Loading…"));
        runUntil(() -> texts(results.getControls()).contains("Nothing found"));
    }

    @Test
    public void aThumbnailThatFailsToLoadIsNotFetchedOverAndOver() throws Exception {
        AtomicInteger fetches = new AtomicInteger();
        // Port 0 lets the system pick a free port. Every request is counted and answered with 404
        // and no body, which is what the length -1 means.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/", exchange -> {
            fetches.incrementAndGet();
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        images.start();
        SearchResultScene results = new SearchResultScene(sceneManager, resourcesManager, soundManager);
        results.setQuery("no such words");
        sceneManager.showScene(results);
        // The scene's own search reply is allowed to finish first, so the list posted below is
        // handled after it.
        runUntil(() -> results.resultState == 1);
        YoutubeItemDescription item = new YoutubeItemDescription();
        item.setId("broken01");
        item.setTitle("Broken thumbnail");
        item.setThumbnailUrl("http://127.0.0.1:" + images.getAddress().getPort() + "/broken01.png");
        Bundle reply = new Bundle();
        // The reply carries the scene's current requestId, so the scene takes the posted list as
        // the answer to its own request.
        reply.putInt("requestId", results.requestId);
        EventBus.getDefault().post(new YoutubeListEvent(1, reply, List.of(item), 1));
        runUntil(() -> fetches.get() > 0);
        // After the first fetch, the count is read once 500 ms have passed and again after another
        // 500 ms. An equal count means the failed thumbnail was not requested again. The server is
        // stopped before the assert, so a failure leaves no port bound.
        long settle = System.currentTimeMillis() + 500;
        runUntil(() -> System.currentTimeMillis() > settle);
        int seen = fetches.get();
        long later = System.currentTimeMillis() + 500;
        runUntil(() -> System.currentTimeMillis() > later);
        images.stop(0);
        assertEquals("the placeholder stays and no download follows", seen, fetches.get());
    }

    @Test
    public void commentPagesStopAtTheLastComment() throws Exception {
        // Seven comments are posted to youtube:pages07 (the colon percent-encoded as %3A), all at
        // position 1000.
        for (int i = 1; i <= 7; i++) {
            Tools.executeQuery(StandIn.url() + "/api/resources/youtube%3Apages07/sent",
                    "{\"type\": \"comments\", \"user\": \"bob\", \"payload\": {\"message\": \"Comment " + i + "\", \"position\": 1000}}", null);
        }
        CommentsListScene comments = new CommentsListScene(sceneManager, resourcesManager, soundManager);
        comments.setResourceId("youtube:pages07");
        comments.setEmojiBucket(bucket("emotions.json"));
        comments.setSpriteBucket(bucket("videoplayer.json"));
        sceneManager.showScene(comments);
        // The scene's comment list is read directly to make sure all seven have loaded before
        // paging starts.
        runUntil(() -> comments.comments != null && comments.comments.size() == 7);
        Control next = find(comments.getControls(), c -> c instanceof in.bravebex.common.controls20.ButtonControl && c.getUid() == 1).get(0);
        AbstractPageMenuOffset offset = new AbstractPageMenuOffset(comments);
        // One click on uid 1 moves the offset by a page of 5, from 0 to 5, showing comments 6 and
        // 7. Another page would start at 10, past the seventh comment, so the second click must
        // leave the offset at 5.
        comments.handleClick(next);
        assertEquals(5, offset.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        comments.handleClick(next);
        assertEquals("the last page holds comments 6 and 7", 5, offset.get());
    }

    /**
     * The comments list's page offset.
     */
    private static final class AbstractPageMenuOffset {
        /**
         * The menu is looked up once, at construction. get() reads its offset at call time, so one
         * wrapper follows every click.
         */
        private final in.bravebex.common.controls.menus.AbstractPageMenuControl<?> menu;

        AbstractPageMenuOffset(CommentsListScene scene) {
            menu = (in.bravebex.common.controls.menus.AbstractPageMenuControl<?>) find(scene.getControls(),
                    c -> c instanceof in.bravebex.common.controls.menus.AbstractPageMenuControl).get(0);
        }

        int get() {
            return menu.getOffset();
        }
    }

    @Test
    public void commentKeyboardKeepsToItsLength() {
        Scene scene = new Scene(sceneManager, resourcesManager, soundManager);
        sceneManager.showScene(scene);
        final List<String> changes = new ArrayList<>();
        final List<String> entered = new ArrayList<>();
        KeyboardFragment keyboard = new KeyboardFragment(sceneManager, resourcesManager, soundManager);
        keyboard.setSpriteBucket(bucket("keyboard.json"));
        // With a maximum length of 3, the key sequence c, a, t, s, del, enter gives these changes:
        // c, ca, cat, then cat again because s is refused but still reported, then ca after del.
        // Enter reports ca once and adds no change.
        keyboard.setMaxLength(3);
        keyboard.setOnKeyboardListener(new KeyboardFragment.OnKeyboardListener() {
            @Override
            public void onEnter(String value) {
                entered.add(value);
            }

            @Override
            public void onTextChanged(String value) {
                changes.add(value);
            }
        });
        scene.addControl(keyboard);
        List<Control> keys = find(keyboard.getControls(), c -> c instanceof SpriteControl);
        // Keys are looked up by sprite name below, so a missing name would make every lookup fail.
        assertNotNull("the keys show their sprites", ((SpriteControl) keys.get(0)).getSpriteName());
        for (String letter : new String[]{"key_c", "key_a", "key_t", "key_s", "key_del", "key_enter"}) {
            scene.handleClick(find(keys, c -> letter.equals(((SpriteControl) c).getSpriteName())).get(0));
        }
        assertEquals(List.of("c", "ca", "cat", "cat", "ca"), changes);
        assertEquals(List.of("ca"), entered);
    }

    @Test
    public void timelineMarksEachIntervalWithComments() throws Exception {
        // Two comments are seeded in reverse time order, at 12000 ms and 1000 ms, and the asserts
        // still expect the 1000 ms slot's marker first.
        Tools.executeQuery(StandIn.url() + "/api/resources/youtube%3Amarks08/sent",
                "{\"type\": \"comments\", \"user\": \"alice\", \"payload\": {\"message\": \"Late\", \"position\": 12000}}", null);
        Tools.executeQuery(StandIn.url() + "/api/resources/youtube%3Amarks08/sent",
                "{\"type\": \"comments\", \"user\": \"bob\", \"payload\": {\"message\": \"Early\", \"position\": 1000}}", null);
        Scene scene = new Scene(sceneManager, resourcesManager, soundManager);
        sceneManager.showScene(scene);
        TimelineFragment timeline = new TimelineFragment(sceneManager, resourcesManager, soundManager);
        timeline.setMarkerWidth(0.5f);
        timeline.setIntervalMillis(5000);
        timeline.setSize(12, 1);
        timeline.setSpriteBucket(bucket("videoplayer.json"));
        timeline.setEmojiBucket(bucket("emotions.json"));
        scene.addControl(timeline);
        // A duration of 12500 ms in 5000 ms intervals makes three slots: 0 to 5000, 5000 to 10000
        // and 10000 to 12500. Across a width of 12 each slot is 4 wide. The asserted x values 2
        // and 10 equal 4 × i + 2 for slots 0 and 2, and slot 1 has no comment.
        timeline.setProgress(0, 12500);
        Bundle request = new Bundle();
        request.putInt("requestId", 1);
        request.putInt("interval", 5000);
        request.putString("resourceid", "youtube:marks08");
        // The test posts the timeline request itself, with requestId 1 and the same 5000 ms
        // interval that the timeline uses.
        EventBus.getDefault().post(new SocialRequestEvent(10, request));
        List<Float> markers = new ArrayList<>();
        // Markers are gathered fresh on each poll until exactly two sprites are present. Clearing
        // first keeps earlier polls from adding to the count.
        runUntil(() -> {
            markers.clear();
            for (Control control : timeline.getControls()) {
                if (control instanceof SpriteControl) {
                    markers.add(control.getX());
                }
            }
            return markers.size() == 2;
        });
        assertEquals("the first of three slots", 2f, markers.get(0), 1e-4);
        assertEquals("the partly filled third interval has its slot", 10f, markers.get(1), 1e-4);
        // Playback at 0 shows the first interval's comment.
        ViewControl comment = (ViewControl) find(timeline.getControls(), c -> c instanceof ViewControl).get(0);
        runUntil(() -> comment.findViewById(in.bravebex.youtube.R.id.message) instanceof TextView
                && "Early".contentEquals(((TextView) comment.findViewById(in.bravebex.youtube.R.id.message)).getText()));
    }
}
