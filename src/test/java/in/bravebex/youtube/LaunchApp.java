/*
 * Runs the app once under Robolectric for a human to look at, not as a check. System properties
 * choose the server address, the profile and the first scene, and these go into the shared
 * preferences before both services and YoutubeActivity are created. After about three seconds of
 * waiting, it prints the class of the bottom scene, the class of any scene shown over it, and the
 * visible texts of the bottom scene as an indented tree.
 */
package in.bravebex.youtube;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import in.bravebex.common.controls.Control;
import in.bravebex.common.controls.FrameLayout;
import in.bravebex.common.controls.TextboxControl;
import in.bravebex.common.controls.ViewControl;
import in.bravebex.common.framework.Scene;
import in.bravebex.common.framework.SceneManager;
import in.bravebex.social.service.SocialService;
import in.bravebex.youtube.service.YoutubeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The host's part of a run (started by run.sh, not by the tests): points the settings at the
 * stand-in server, creates the services and YoutubeActivity with the first scene named in
 * launch.scene, lets it run and prints what the first scene shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() {
        String url = System.getProperty("launch.url", "http://127.0.0.1:8080");
        String scene = System.getProperty("launch.scene", "ChannelScene");
        // Both base URLs get the same address, and commit() writes synchronously, so the values
        // are stored before the services and the activity below are created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("youtube_base_url", url).putString("social_base_url", url)
                .putString("social_profile", System.getProperty("launch.profile", "alice")).commit();
        Robolectric.buildService(YoutubeService.class).create();
        Robolectric.buildService(SocialService.class).create();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YoutubeActivity.class).putExtra(YoutubeActivity.EXTRA_SCENE, scene);
        SceneManager sceneManager = Robolectric.buildActivity(YoutubeActivity.class, intent).setup().get().getSceneManager();
        // Each of the 60 rounds runs 50 ms of main-looper time and then sleeps 50 ms of real time.
        // That gives posted work about 3 s of simulated time and background threads at least 3 s
        // of wall time. An interrupt ends the wait early, and the printing still happens.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
        // Index 0 is taken as the first scene the activity showed. A scene pushed later, such as a
        // dialog, is caught by the identity check below.
        Scene first = sceneManager.getScenes().get(0);
        System.out.println("First scene: " + first.getClass().getSimpleName());
        if (sceneManager.getTopScene() != first) {
            System.out.println("Shown over it: " + sceneManager.getTopScene().getClass().getSimpleName());
        }
        print(first.getControls(), "  ");
    }

    /**
     * Walks the control tree depth first and indents each nested FrameLayout by two more spaces. A
     * control that is hidden, or whose target alpha is zero or less, is skipped together with all
     * of its children.
     */
    private static void print(Iterable<Control> controls, String indent) {
        for (Control control : controls) {
            if (!control.isVisible() || control.getTargetAlpha() <= 0) {
                continue;
            }
            if (control instanceof TextboxControl) {
                System.out.println(indent + ((TextboxControl) control).getText());
            } else if (control instanceof ViewControl) {
                // A ViewControl prints only when its R.id.title view is a TextView, and the text
                // goes in brackets to set it apart from textbox text. Any other control prints
                // nothing.
                View title = ((ViewControl) control).findViewById(R.id.title);
                if (title instanceof TextView) {
                    System.out.println(indent + "[" + ((TextView) title).getText() + "]");
                }
            } else if (control instanceof FrameLayout) {
                print(((FrameLayout) control).getControls(), indent + "  ");
            }
        }
    }
}
