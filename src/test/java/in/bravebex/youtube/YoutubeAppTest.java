/*
 * Base for tests that need the app's services running. Before each test it writes the base URLs,
 * profile and user id to the shared preferences, then creates YoutubeService and SocialService.
 * After each test it destroys them and clears sticky EventBus events. runUntil keeps frames
 * running while it polls a condition, and texts flattens a control tree into its textbox strings
 * for assertions.
 */
package in.bravebex.youtube;

import android.preference.PreferenceManager;

import de.greenrobot.event.EventBus;

import in.bravebex.StandIn;
import in.bravebex.common.controls.Control;
import in.bravebex.common.controls.FrameLayout;
import in.bravebex.common.controls.TextboxControl;
import in.bravebex.common.framework.EngineTest;
import in.bravebex.social.service.SocialService;
import in.bravebex.youtube.service.YoutubeService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The app's managers and services, with the settings pointing at the stand-in server.
 */
public abstract class YoutubeAppTest extends EngineTest {
    protected ServiceController<YoutubeService> youtubeService;
    protected ServiceController<SocialService> socialService;

    @Before
    public void startServices() {
        // The preferences are committed before the services are created, so each service starts
        // with the test server's address.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("youtube_base_url", StandIn.url()).putString("social_base_url", StandIn.url())
                .putString("social_profile", "alice").putString("youtube_user_id", "demo_user").commit();
        youtubeService = Robolectric.buildService(YoutubeService.class).create();
        socialService = Robolectric.buildService(SocialService.class).create();
    }

    @After
    public void stopServices() {
        youtubeService.destroy();
        // A test may destroy the social service itself and null the field, as ScenesRulesTest
        // does, so it is destroyed here only when still set.
        if (socialService != null) {
            socialService.destroy();
        }
        // Sticky events stay on the default bus after a test ends, so they are dropped here to
        // keep one test's replies from reaching the next test.
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * Runs frames and the main looper until the condition holds.
     */
    protected void runUntil(BooleanSupplier condition) {
        // Each poll runs 20 frames before checking, so scenes keep updating while StandIn.await
        // waits.
        StandIn.await(() -> {
            run(20);
            return condition.getAsBoolean();
        });
    }

    /**
     * The texts of the textboxes among the controls and inside their layouts.
     */
    protected static List<String> texts(List<Control> controls) {
        // Texts come out depth first in control order. A FrameLayout adds its nested texts at its
        // own place in the list.
        List<String> texts = new ArrayList<>();
        for (Control control : controls) {
            if (control instanceof TextboxControl) {
                texts.add(((TextboxControl) control).getText());
            } else if (control instanceof FrameLayout) {
                texts.addAll(texts(((FrameLayout) control).getControls()));
            }
        }
        return texts;
    }
}
