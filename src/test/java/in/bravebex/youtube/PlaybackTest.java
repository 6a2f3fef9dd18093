/*
 * Drives the whole app end to end through its scenes. Each test reaches a video by typing a search
 * on the on-screen keyboard and clicking a result, then clicks player buttons by uid and waits on
 * visible text, playback state or posted events. The helpers share the activity that launch sets
 * up. Every check waits first, with until or frames, because clicks, loading and server replies
 * take effect later. Two helpers reach past the UI: storedReactions asks the back end directly,
 * and volume reads private fields by reflection.
 */
package in.bravebex.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;

import in.bravebex.EventCollector;
import in.bravebex.StandIn;
import in.bravebex.common.controls.Control;
import in.bravebex.common.controls.KeyboardControl;
import in.bravebex.common.controls.PlayerDisplayControl;
import in.bravebex.common.controls.SpriteControl;
import in.bravebex.common.controls.TextboxControl;
import in.bravebex.common.controls.ViewControl;
import in.bravebex.common.controls.menus.GroupMenu;
import in.bravebex.common.framework.Scene;
import in.bravebex.media.controls.PlayerExoControl;
import in.bravebex.media.exoplayer.ExoPlayerWrapper;
import in.bravebex.social.data.Tools;
import in.bravebex.social.events.SocialAuthEvent;
import in.bravebex.social.events.SocialSendResourceResultEvent;
import in.bravebex.social.fragments.ReactionsListFragment;
import in.bravebex.social.views.CircleImageView;
import in.bravebex.youtube.fragments.KeyboardFragment;
import in.bravebex.youtube.fragments.PlayerControlsFragment;
import in.bravebex.youtube.fragments.SingleCommentFragment;
import in.bravebex.youtube.fragments.TimelineFragment;
import in.bravebex.youtube.fragments.YoutubePlayerControl;
import in.bravebex.youtube.scenes.CommentsListScene;
import in.bravebex.youtube.scenes.NewCommentScene;
import in.bravebex.youtube.scenes.PlayerHUDScene;
import in.bravebex.youtube.scenes.SearchResultScene;
import in.bravebex.youtube.scenes.StreamsMenuScene;
import in.bravebex.youtube.scenes.VideoPlayerScene;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

public class PlaybackTest extends ActivityTest {
    /**
     * Searches (flat videos) for the word and opens the video, in the player or the HUD.
     */
    private Scene open(String word, String title, boolean hud) {
        launch("SearchScene");
        Scene search = top();
        KeyboardControl keyboard = first(search, KeyboardControl.class);
        // Turns the word into one key per character plus enter. For example, "walk" becomes " w a
        // l k ", which is trimmed, joined with " enter" and split into w, a, l, k, enter. A key
        // with no matching clickable textbox makes get(0) throw.
        for (String key : (word.replace("", " ").trim() + " enter").split(" ")) {
            search.handleClick(find(keyboard.getControls(), c -> c instanceof TextboxControl
                    && key.equals(((TextboxControl) c).getText()) && c.hasClickListener()).get(0));
        }
        // The enter key must have put a SearchResultScene on top; otherwise the cast fails the
        // test.
        SearchResultScene results = (SearchResultScene) top();
        // This is set before the click so that the chosen item opens in the HUD or in the plain
        // player, and the returned top scene is that one.
        results.setPlayerHud(hud);
        // Results arrive asynchronously, so clicking before the title shows would find no item.
        until(() -> texts(results).contains(title));
        results.handleClick(item(results, title));
        return top();
    }

    /**
     * Returns the first ButtonControl with the uid among the direct children of any control of the
     * holder type. Each matching holder must be a FrameLayout, or the cast throws.
     */
    private static Control button(Scene scene, Class<?> holder, int uid) {
        for (Control layout : find(scene.getControls(), holder::isInstance)) {
            for (Control control : find(((in.bravebex.common.controls.FrameLayout) layout).getControls(),
                    c -> c instanceof in.bravebex.common.controls20.ButtonControl && c.getUid() == uid)) {
                return control;
            }
        }
        throw new AssertionError("no button " + uid);
    }

    /**
     * A click on a player control, which acts after its 100 ms pulse.
     */
    private void press(Scene scene, Class<?> holder, int uid) {
        // frames(200) runs past the button's delayed action, so callers can check the result as
        // soon as press returns.
        scene.handleClick(button(scene, holder, uid));
        frames(200);
    }

    /**
     * The reactions that the back end holds for the resource, as alice sees them.
     */
    private static String storedReactions(String resourceId) {
        // Queries the back end over HTTP instead of the app, so a test can tell that a reaction
        // was stored and not just drawn. An IOException fails the test at once.
        try {
            return Tools.executeQuery(StandIn.url() + "/api/resources/" + resourceId + "/reactions?user=alice", null, null).body;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The account that the sign-in picks.
     */
    private static void profile(String name) {
        // commit() writes synchronously, so the next sign-in attempt already sees the new name.
        // The compose test passes an empty name to start out signed out.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("social_profile", name).commit();
    }

    /**
     * The volume that the HUD's player plays at.
     */
    private static float volume(PlayerExoControl control) throws ReflectiveOperationException {
        // Reads the control's private player field, then the private float volume of that wrapper.
        // A renamed field throws NoSuchFieldException, and a player that is still null makes
        // getFloat throw NullPointerException.
        Field player = PlayerExoControl.class.getDeclaredField("player");
        player.setAccessible(true);
        Field volume = ExoPlayerWrapper.class.getDeclaredField("volume");
        volume.setAccessible(true);
        return volume.getFloat(player.get(control));
    }

    private static String status(Scene player) {
        // Only the first top-level textbox counts as the status line. The result is its text while
        // its target alpha is above zero, "" once it has faded out, and null when the scene has no
        // textbox. That is why tests wait on "".equals(...) for loading to end.
        for (Control control : player.getControls()) {
            if (control instanceof TextboxControl) {
                return control.getTargetAlpha() > 0 ? ((TextboxControl) control).getText() : "";
            }
        }
        return null;
    }

    @Test
    public void videoPlaysPausesRewindsAtTheEndAndReportsTheWatchTime() {
        VideoPlayerScene player = (VideoPlayerScene) open("walk", "Forest walk at dawn", false);
        YoutubePlayerControl video = first(player, YoutubePlayerControl.class);
        assertEquals("Loading…", status(player));
        // Both conditions are needed: the status must be gone and playback must have started
        // before the toggle checks below mean anything.
        until(() -> "".equals(status(player)) && video.isPlaying());
        // Two presses of uid 2 must turn playback off and then on again.
        press(player, PlayerControlsFragment.class, 2);
        assertFalse(video.isPlaying());
        press(player, PlayerControlsFragment.class, 2);
        assertTrue(video.isPlaying());

        // 13000 frames run the video past its end, so the player's own end handling is what gets
        // checked, not a press.
        frames(13000);
        assertFalse("the end pauses", video.isPlaying());
        assertEquals("and rewinds", 0, video.getCurrentPosition());
        press(player, PlayerControlsFragment.class, 2);
        assertTrue(video.isPlaying());

        // The activity lifecycle pauses playback here, not a button. resume() brings the activity
        // back before dismissal, and playback after it is not checked.
        activity.pause();
        assertFalse("the app going inactive pauses", video.isPlaying());
        activity.resume();

        // The collector is registered before dismiss() so the report posted on dismissal cannot be
        // missed. awaitLast skips result events of other types, and stop() unregisters the
        // collector.
        EventCollector<SocialSendResourceResultEvent> sent = new EventCollector<>(SocialSendResourceResultEvent.class);
        player.dismiss();
        SocialSendResourceResultEvent watch = sent.awaitLast(e -> "stop-watch".equals(e.getExtras().getString("type")));
        sent.stop();
        assertEquals(1, watch.getEventType());
        assertEquals("youtube:forest01", watch.getExtras().getString("resourceid"));
    }

    @Test
    public void qualityMenuSwitchesTheStream() {
        // This video opens at 360p, so picking hd720 later gives a visible change.
        VideoPlayerScene player = (VideoPlayerScene) open("walk", "Tokyo night walk", false);
        until(() -> "".equals(status(player)));
        assertTrue(texts(player).contains("360p"));
        press(player, PlayerControlsFragment.class, 7);
        // uid 7 opens the streams menu as a child scene, and frames(500) gives the menu time to
        // fill its list.
        Scene menu = player.getActiveScene();
        assertTrue(menu instanceof StreamsMenuScene);
        frames(500);
        List<String> qualities = texts(menu);
        assertTrue(qualities.containsAll(List.of("hd1080", "hd720", "medium")));
        // Choosing a stream closes the menu at once. The player then reloads, so the label and the
        // hidden status are waited for together.
        menu.handleClick(item(menu, "hd720"));
        assertFalse(player.hasChildScene());
        until(() -> texts(player).contains("720p") && "".equals(status(player)));
    }

    @Test
    public void hudPlaysTogglesMutesAndOpensTheCameraView() throws Exception {
        // Passing true to open makes setPlayerHud send the result to a PlayerHUDScene.
        PlayerHUDScene hud = (PlayerHUDScene) open("walk", "Forest walk at dawn", true);
        PlayerExoControl player = first(hud, PlayerExoControl.class);
        GroupMenu menu = first(hud, GroupMenu.class);
        // Menu items are used by index. As the asserts show, index 2 starts playback, index 0
        // toggles it, index 1 shows while playing and index 4 leaves the action bar.
        List<Control> items = menu.getControls();
        hud.handleClick(items.get(2));
        until(player::isPlaying);
        // A tolerance of 0 demands exactly 0f, not just a low volume.
        assertEquals("muted before the player was built", 0f, volume(player), 0);
        hud.handleClick(items.get(0));
        assertFalse(player.isPlaying());
        hud.handleClick(items.get(0));
        assertTrue(player.isPlaying());
        // frames(100) lets the icon swap happen before its visibility is checked.
        frames(100);
        assertTrue("the pause icon shows while playing", items.get(1).isVisible());

        hud.handleClick(items.get(4));
        assertFalse(hud.hasActionBar());
        PlayerDisplayControl screen = first(hud, PlayerDisplayControl.class);
        assertEquals("the camera view shrinks the player", 0.8f, screen.getScale(), 1e-6);
    }

    @Test
    public void timelineMarksCommentsAndShowsTheOneAtThePlaybackTime() {
        VideoPlayerScene player = (VideoPlayerScene) open("walk", "Forest walk at dawn", false);
        TimelineFragment timeline = first(player, TimelineFragment.class);
        // Markers are the SpriteControls that have a parent provider and a width of 0.5. Two or
        // more of them mean the video's comments have been placed on the timeline.
        until(() -> find(timeline.getControls(), c -> c instanceof SpriteControl && c.getParentProvider() != null
                && c.getWidth() == 0.5f).size() >= 2);
        YoutubePlayerControl video = first(player, YoutubePlayerControl.class);
        until(() -> "".equals(status(player)));
        press(player, PlayerControlsFragment.class, 2);
        // The comment on show depends on where playback stands, so the expected text and author
        // are picked from the position, split at 5000 ms. The test then holds however far loading
        // let the video run.
        boolean first = video.getCurrentPosition() < 5000;
        until(() -> texts(player).contains(first ? "Beautiful light!" : "Where is this?"));
        assertTrue(texts(player).contains(first ? "Alice Moreau" : "Bob Tanaka"));
        // uid 2 on the single-comment fragment opens the full list as a child scene.
        press(player, SingleCommentFragment.class, 2);
        assertTrue(player.getActiveScene() instanceof CommentsListScene);
    }

    @Test
    public void commentsListPagesWithAvatarsOrSaysThereAreNone() {
        VideoPlayerScene player = (VideoPlayerScene) open("walk", "Forest walk at dawn", false);
        until(() -> texts(player).contains("Alice Moreau") || texts(player).contains("Bob Tanaka"));
        press(player, SingleCommentFragment.class, 2);
        Scene comments = player.getActiveScene();
        until(() -> texts(comments).contains("Where is this?"));
        // The first wait is for text. This one waits for an avatar that has loaded: a 48 px wide
        // bitmap in a CircleImageView. Each poll runs frames(100) so the image download can be
        // delivered.
        until(() -> {
            frames(100);
            for (Control holder : find(comments.getControls(), c -> c instanceof ViewControl)) {
                android.view.View image = ((ViewControl) holder).findViewById(R.id.image);
                if (image instanceof CircleImageView && ((CircleImageView) image).getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) ((CircleImageView) image).getDrawable()).getBitmap().getWidth() == 48) {
                    return true;
                }
            }
            return false;
        });
        // Action 0 closes the list, so only the player remains.
        action(comments, 0);
        assertFalse(player.hasChildScene());

        // On the player, action 0 leads back to the results scene, which top() then returns, and a
        // second video is opened from there.
        action(player, 0);
        Scene results = top();
        results.handleClick(item(results, "Tokyo night walk"));
        VideoPlayerScene quiet = (VideoPlayerScene) top();
        until(() -> "".equals(status(quiet)));
        frames(500);
        press(quiet, SingleCommentFragment.class, 2);
        Scene none = quiet.getActiveScene();
        // This second video has no comments, so the list shows its empty text instead of pages.
        until(() -> texts(none).contains("No comments yet"));
    }

    @Test
    public void aSignedInUserComposesACommentThatJoinsTheTimeline() {
        // An empty profile leaves the user signed out when the player opens.
        profile("");
        VideoPlayerScene player = (VideoPlayerScene) open("walk", "Forest walk at dawn", false);
        until(() -> texts(player).contains("Alice Moreau") || texts(player).contains("Bob Tanaka"));
        PlayerControlsFragment controls = first(player, PlayerControlsFragment.class);
        // The count is taken before any compose step so the last wait can demand exactly one more.
        int before = controls.getCommentCount();
        // Registered before the profile switch and the press, so the sign-in event that the press
        // sets off is caught.
        EventCollector<SocialAuthEvent> auth = new EventCollector<>(SocialAuthEvent.class);
        profile("alice");
        // While signed out, uid 1 must not open a compose scene. It starts a sign-in, which now
        // picks alice.
        press(player, SingleCommentFragment.class, 1);
        assertFalse("signed out: asked to sign in first", player.hasChildScene());
        auth.awaitLast(e -> e.getEventType() == 1);
        auth.stop();
        press(player, SingleCommentFragment.class, 1);
        NewCommentScene compose = (NewCommentScene) player.getActiveScene();
        // The uid 2 button is clicked and 300 frames run before the keyboard fragment and its keys
        // are looked up.
        compose.handleClick(find(compose.getControls(), c -> c.getUid() == 2 && c instanceof in.bravebex.common.controls20.ButtonControl).get(0));
        frames(300);
        KeyboardFragment keyboard = first(compose, KeyboardFragment.class);
        // Keys are found by sprite name, and three clicks type "wow", which must then appear as
        // text in the compose scene.
        for (String key : new String[]{"key_w", "key_o", "key_w"}) {
            compose.handleClick(find(keyboard.getControls(), c -> c instanceof SpriteControl && key.equals(((SpriteControl) c).getSpriteName())).get(0));
        }
        assertTrue(texts(compose).contains("wow"));
        // The ViewControl with uid 5 sends the comment and closes the compose scene. The count
        // then rises by one once the send has been counted.
        compose.handleClick(find(compose.getControls(), c -> c instanceof ViewControl && c.getUid() == 5).get(0));
        assertFalse(player.hasChildScene());
        until(() -> controls.getCommentCount() == before + 1);
    }

    @Test
    public void reactionsOfTheUserSignedInFromTheStartAreStoredCountedAndCloseByThemselves() {
        VideoPlayerScene player = (VideoPlayerScene) open("walk", "Tokyo night walk", false);
        until(() -> "".equals(status(player)));
        PlayerControlsFragment controls = first(player, PlayerControlsFragment.class);
        ReactionsListFragment reactions = first(player, ReactionsListFragment.class);
        // uid 6 opens the reactions panel, which shows as a target alpha of exactly 1.
        press(player, PlayerControlsFragment.class, 6);
        assertEquals(1f, reactions.getTargetAlpha(), 0);
        int before = controls.getReactCount();
        // The SpriteControl with uid 0 is a toggle. The first click adds the reaction and the
        // second removes it, as the count checks show.
        Control like = find(reactions.getControls(), c -> c instanceof SpriteControl && c.getUid() == 0).get(0);
        player.handleClick(like);
        frames(200);
        until(() -> controls.getReactCount() == before + 1);
        // The back end is polled until it lists the like, and only then is its body checked for
        // the selected flag.
        until(() -> storedReactions("youtube:tokyo007").contains("\"like\""));
        assertTrue("the back end holds the user's reaction", storedReactions("youtube:tokyo007").contains("\"selected\": true"));
        player.handleClick(like);
        frames(200);
        until(() -> controls.getReactCount() == before);

        // Setting focus to true and then to false on the panel's first child stands in for gaze
        // entering and leaving.
        Control overlay = reactions.getControls().get(0);
        overlay.setFocused(true);
        overlay.setFocused(false);
        assertEquals("gaze leaving the reactions closes them", 0f, reactions.getTargetAlpha(), 0);
    }
}
