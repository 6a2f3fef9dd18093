/*
 * Drives two video player controls against media served from StandIn.url(), using Robolectric's
 * paused main looper. Each test adds a player to the Scene shown in showScene and starts a stream
 * with playUrl. It then waits on the playback states and errors the listener records, or on
 * isPlaying, and steps the clock with advance to check positions. Only the listener that
 * addYoutubePlayer installs fills the states and errors lists, so the HUD player test checks
 * isPlaying alone.
 */
package in.bravebex.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import in.bravebex.StandIn;
import in.bravebex.common.framework.EngineTest;
import in.bravebex.common.framework.Scene;
import in.bravebex.media.controls.PlayerExoControl;
import in.bravebex.media.exoplayer.ExoPlayerWrapper;
import in.bravebex.youtube.fragments.YoutubePlayerControl;
import in.bravebex.youtube.service.data.YoutubeConstants;
import in.bravebex.youtube.service.data.YoutubeUrlHandler;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class PlayerControlsTest extends EngineTest {
    /**
     * Every playbackState the listener receives, in arrival order and with repeats; tests read it
     * for the sequence and for the final state.
     */
    private final List<Integer> states = new ArrayList<>();
    private final List<Exception> errors = new ArrayList<>();
    private Scene scene;

    @Before
    public void showScene() {
        // commit writes synchronously, so the base URL is already stored when
        // YoutubeConstants.configure runs on the next line.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("youtube_base_url", StandIn.url()).commit();
        YoutubeConstants.configure(RuntimeEnvironment.getApplication());
        scene = new Scene(sceneManager, resourcesManager, soundManager);
        sceneManager.showScene(scene);
    }

    /**
     * Moves Robolectric's main-looper clock forward by ms and runs everything due in that span,
     * which is what moves the playback position on.
     */
    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Added to the scene as VideoPlayerScene does, recording the player's states and errors.
     */
    private YoutubePlayerControl addYoutubePlayer() {
        YoutubePlayerControl player = new YoutubePlayerControl(resourcesManager, resourcesManager.getContext());
        // Width 0 with height 11.5; once the player is added, its width is expected to come out as
        // 11.5 × 1.7777 ≈ 20.44.
        player.setSize(0, 11.5f);
        player.setPlayerListener(new ExoPlayerWrapper.Listener() {
            @Override
            public void onStateChanged(boolean playWhenReady, int playbackState) {
                states.add(playbackState);
            }

            @Override
            public void onError(Exception e) {
                errors.add(e);
            }

            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            }
        });
        scene.addControl(player);
        return player;
    }

    @Test
    public void youtubePlayerPlaysPausesSeeksAndReportsTheEnd() throws IOException {
        YoutubePlayerControl player = addYoutubePlayer();
        assertEquals("the width follows the height at 16:9", 11.5f * 1.7777f, player.getWidth(), 1e-3);
        YoutubeUrlHandler.StreamsUrls streams = YoutubeUrlHandler.getStreamsUrls(400, "forest01");
        player.playUrl(streams.primaryUrl, streams.secondaryUrl);
        // Returns once state 4 has been seen, the last of the three expected in the sequence
        // below.
        StandIn.await(() -> states.contains(4));
        List<Integer> changes = new ArrayList<>();
        // Collapses runs of equal states, so a record like 2, 2, 3, 4, 4 becomes 2, 3, 4 and
        // repeated callbacks don't fail the check.
        for (int state : states) {
            if (changes.isEmpty() || changes.get(changes.size() - 1) != state) {
                changes.add(state);
            }
        }
        assertEquals("preparing, buffering, ready", List.of(2, 3, 4), changes);
        assertEquals("the duration comes from the file", 12500, player.getDuration());

        advance(1000);
        assertEquals(1000, player.getCurrentPosition());
        player.pausePlayback();
        // While paused, a further second leaves the position at 1000.
        advance(1000);
        assertEquals(1000, player.getCurrentPosition());
        assertFalse(player.isPlaying());

        // Toggling resumes from the pause; seeking to half of 12500 gives 6250, which the player
        // places at 6200.
        player.togglePlayback();
        player.seekToPercent(0.5);
        assertEquals("a fraction of the duration, on a 100 ms step", 6200, player.getCurrentPosition());
        // 6200 + 7000 would run past the end, so the position stops at the 12500 duration and the
        // last recorded state is 5.
        advance(7000);
        assertEquals(12500, player.getCurrentPosition());
        assertEquals(Integer.valueOf(5), states.get(states.size() - 1));
        assertTrue(errors.isEmpty());
    }

    @Test
    public void unreachableOrUnplayableMediaReportsAnError() {
        YoutubePlayerControl player = addYoutubePlayer();
        player.playUrl(StandIn.url() + "/media/forest01/18", null);
        StandIn.await(() -> !errors.isEmpty());
        assertFalse(player.isPlaying());
        // The HTTP status is read from the error's cause, not from the error itself.
        assertTrue("an unsigned address is refused", errors.get(0).getCause().getMessage().contains("HTTP 403"));

        player.playUrl(StandIn.url() + "/nothing-here", null);
        // A path the server doesn't have must add a second error after the first.
        StandIn.await(() -> errors.size() > 1);
    }

    @Test
    public void hudPlayerPlaysTogglesAndStopsOnAnError() throws IOException {
        PlayerExoControl player = new PlayerExoControl(resourcesManager);
        player.setSize(0, 9);
        scene.addControl(player);
        // Height 9 at 16:9 gives a width of 16.
        assertEquals(16f, player.getWidth(), 1e-2);
        YoutubeUrlHandler.StreamsUrls streams = YoutubeUrlHandler.getStreamsUrls(1080, "orbit004");
        assertTrue("the 1080 stream has its sound apart", streams.secondaryUrl.contains("/140?"));
        // Picture and sound go as two URLs; playback counts as started once isPlaying turns true.
        player.playUrl(streams.primaryUrl, streams.secondaryUrl);
        StandIn.await(player::isPlaying);
        player.togglePlayback();
        assertFalse(player.isPlaying());
        player.togglePlayback();
        assertTrue(player.isPlaying());

        player.playUrl(StandIn.url() + "/media/missing/22.mp4", null);
        // The missing file ends playback; nothing records this player's errors, so the test waits
        // for isPlaying to turn false.
        StandIn.await(() -> !player.isPlaying());
    }
}
