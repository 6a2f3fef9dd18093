/*
 * Base for tests that start YoutubeActivity under Robolectric, with YoutubeService and
 * SocialService created beside it and all settings pointing at StandIn.url(). A subclass calls
 * launch first, which sets activity and sceneManager; top, until and the lookup helpers depend on
 * these. The helpers find controls in the scene tree, read the scene's visible text and drive the
 * main looper so that animations and server replies come through. stop then tears down the
 * activity and the services and clears sticky events.
 */
package in.bravebex.youtube;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import in.bravebex.StandIn;
import in.bravebex.common.controls.Control;
import in.bravebex.common.controls.FrameLayout;
import in.bravebex.common.controls.TextboxControl;
import in.bravebex.common.controls.ViewControl;
import in.bravebex.common.framework.EngineTest;
import in.bravebex.common.framework.ActionsScene;
import in.bravebex.common.framework.Scene;
import in.bravebex.common.framework.SceneManager;
import in.bravebex.social.service.SocialService;
import in.bravebex.youtube.service.YoutubeService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Starts the app as a user does: YoutubeActivity with the services Android would create, the
 * settings pointing at the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ActivityTest {
    protected ActivityController<YoutubeActivity> activity;
    protected SceneManager sceneManager;
    private ServiceController<YoutubeService> youtubeService;
    private ServiceController<SocialService> socialService;

    @Before
    public void pointAtTheStandIn() {
        // Both tutorial flags are stored as done, so launches go straight to the requested scene;
        // BrowseTest clears tutorial_channel to get the tutorial.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("youtube_base_url", StandIn.url()).putString("social_base_url", StandIn.url())
                .putString("social_profile", "alice")
                .putBoolean("tutorial_channel", true).putBoolean("tutorial_search_youtube", true).commit();
    }

    @After
    public void stop() {
        if (activity != null) {
            // Walks the activity through pause, stop and destroy, in lifecycle order, before the
            // services are destroyed.
            activity.pause().stop().destroy();
        }
        youtubeService.destroy();
        socialService.destroy();
        // Clears sticky events such as the sign-in state, so the next test starts without them.
        EventBus.getDefault().removeAllStickyEvents();
    }

    protected void launch(String scene) {
        // The services are created before the activity is built, so they already exist when it
        // starts.
        youtubeService = Robolectric.buildService(YoutubeService.class).create();
        socialService = Robolectric.buildService(SocialService.class).create();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YoutubeActivity.class);
        // Without the extra the activity opens its default first scene, which BrowseTest expects
        // to be ChannelScene.
        if (scene != null) {
            intent.putExtra(YoutubeActivity.EXTRA_SCENE, scene);
        }
        // setup takes the activity through create, start and resume and makes it visible.
        activity = Robolectric.buildActivity(YoutubeActivity.class, intent).setup();
        sceneManager = activity.get().getSceneManager();
    }

    protected Scene top() {
        // The top scene can hold another scene; getActiveScene returns the one shown, which the
        // tests inspect and click.
        return sceneManager.getTopScene().getActiveScene();
    }

    /**
     * Lets the app run (frames every 16 ms of the clock) until the condition holds.
     */
    protected void until(BooleanSupplier condition) {
        StandIn.await(() -> {
            // Each poll advances the clock 50 ms, about three 16 ms frames, before testing the
            // condition.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    protected void frames(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }


    protected static List<Control> find(List<Control> controls, Predicate<Control> match) {
        return EngineTest.find(controls, match);
    }

    protected static <T> T first(Scene scene, Class<T> type) {
        // get(0) throws IndexOutOfBoundsException when the scene holds no control of that type.
        return type.cast(EngineTest.find(scene.getControls(), type::isInstance).get(0));
    }

    /**
     * What the scene shows as text: its visible textboxes and the titles of its visible views.
     */
    protected static List<String> texts(Scene scene) {
        List<String> texts = new ArrayList<>();
        collectTexts(scene.getControls(), texts);
        return texts;
    }

    private static void collectTexts(List<Control> controls, List<String> texts) {
        for (Control control : controls) {
            // A hidden or fully faded control is skipped together with all its children.
            if (!control.isVisible() || control.getTargetAlpha() <= 0) {
                continue;
            }
            if (control instanceof TextboxControl) {
                texts.add(((TextboxControl) control).getText());
            } else if (control instanceof ViewControl) {
                // Only these three TextViews count, and only when they are not empty.
                for (int id : new int[]{R.id.title, R.id.fullName, R.id.message}) {
                    View view = ((ViewControl) control).findViewById(id);
                    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                        texts.add(((TextView) view).getText().toString());
                    }
                }
            } else if (control instanceof FrameLayout) {
                collectTexts(((FrameLayout) control).getControls(), texts);
            }
        }
    }

    /**
     * The view control showing the text.
     */
    protected static ViewControl item(Scene scene, String title) {
        for (Control control : find(scene.getControls(), c -> c instanceof ViewControl)) {
            View view = ((ViewControl) control).findViewById(R.id.title);
            // contentEquals compares the characters of the CharSequence, so styled text still
            // matches.
            if (view instanceof TextView && title.contentEquals(((TextView) view).getText())) {
                return (ViewControl) control;
            }
        }
        throw new AssertionError("no item " + title);
    }

    protected static void action(Scene scene, int id) {
        ((ActionsScene) scene).onActionSelected(id);
    }
}
