/*
 * Exercises the social reaction row and the emotion picker inside a Scene, with SocialService
 * running against StandIn.url() as profile "bob". showScene builds a sprite atlas that holds a
 * plain sprite and an "_active" sprite for each reaction tag, which both fragments use for their
 * icons. The tests click controls through the scene, run the engine clock and read the fragments'
 * public arrays. stopService destroys the service and clears sticky events so that none carry into
 * the next test.
 */
package in.bravebex.social.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import de.greenrobot.event.EventBus;

import in.bravebex.StandIn;
import in.bravebex.common.components.SharedTexture;
import in.bravebex.common.components.SpriteBucket;
import in.bravebex.common.controls.Control;
import in.bravebex.common.framework.EngineTest;
import in.bravebex.common.framework.Scene;
import in.bravebex.social.data.SocialConstants;
import in.bravebex.social.data.Tools;
import in.bravebex.social.service.SocialService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

public class SocialFragmentsTest extends EngineTest {
    private Scene scene;
    private SpriteBucket sprites;
    private ServiceController<SocialService> service;

    @Before
    public void showScene() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("social_base_url", StandIn.url()).putString("social_profile", "bob").commit();
        service = Robolectric.buildService(SocialService.class).create();
        scene = new Scene(sceneManager, resourcesManager, soundManager);
        sceneManager.showScene(scene);
        StringBuilder atlas = new StringBuilder("{\"width\": 64, \"height\": 64, \"sprites\": {");
        for (String tag : SocialConstants.REACTION_TAGS) {
            // All plain sprites share one 8×8 cell and all active ones the next cell, so only the
            // sprite name tells the two states apart.
            atlas.append('"').append(tag).append("\": [0, 0, 8, 8], \"").append(tag).append("_active\": [8, 0, 8, 8], ");
        }
        sprites = new SpriteBucket();
        // The loop leaves a trailing ", ", so the extra "x" entry closes the sprites object as
        // valid JSON.
        sprites.load(new SharedTexture(), atlas.append("\"x\": [0, 0, 1, 1]}}").toString());
    }

    @After
    public void stopService() {
        service.destroy();
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void reactionsSelectOneAtATimeFollowTheServerAndCloseWhenGazeLeaves() throws Exception {
        final List<String> filled = new ArrayList<>();
        // An array so that the auto-close lambda can increment it.
        final int[] closed = {0};
        final ReactionsListFragment reactions = new ReactionsListFragment(sceneManager, resourcesManager, soundManager);
        reactions.setSize(12, 3);
        reactions.setPivot(0.5f, 0.5f);
        reactions.setSpriteBucket(sprites);
        reactions.setResourceId("youtube:moon0005");
        reactions.setAutoClose(true);
        reactions.setAutoCloseListener(() -> closed[0]++);
        // Records each info call as the tag plus "+" when activated or "-" when cleared.
        reactions.setInfoProvider((payloads, active, type) -> filled.add(type + (active ? "+" : "-")));
        scene.addControl(reactions);
        assertEquals(SocialConstants.REACTION_TAGS.length - 1, reactions.reactionControls.length);
        // The summary also counts the last tag, which the row leaves out.
        Tools.executeQuery(StandIn.url() + "/api/resources/youtube%3Amoon0005/reactions", "{\"tag\": \"comments\", \"user\": \"carol\"}", null);
        reactions.start();
        // The first count box turning fully opaque marks the server's summary as loaded.
        StandIn.await(() -> reactions.countBoxes[0].getAlpha() == 1f);
        assertEquals("0", reactions.countBoxes[1].getText());

        // Selecting love raises its count at once and swaps in its active sprite.
        scene.handleClick(reactions.reactionControls[1]);
        run(200);
        assertTrue(reactions.selectedFlags[1]);
        assertEquals("1", reactions.countBoxes[1].getText());
        assertEquals("love_active", reactions.reactionControls[1].getSpriteName());

        // A second selection clears the first; the info calls show love being cleared before laugh
        // is set.
        scene.handleClick(reactions.reactionControls[2]);
        run(200);
        assertFalse(reactions.selectedFlags[1]);
        assertTrue(reactions.selectedFlags[2]);
        assertEquals(List.of("love+", "love-", "laugh+"), filled);
        // Each poll runs the engine 20 ms, until the server's counts match the new selection.
        StandIn.await(() -> {
            run(20);
            return "1".equals(reactions.countBoxes[2].getText()) && "0".equals(reactions.countBoxes[1].getText());
        });

        // Gaze rests on the plate behind the row, then leaves it: the reactions close.
        sceneManager.setHeadOrientation((float) Math.atan2(1.2, 12), (float) Math.atan2(5.5, 12), 0);
        run(20);
        // Setting 1.5 on the second angle moves the gaze off the plate.
        sceneManager.setHeadOrientation(0, 1.5f, 0);
        run(20);
        assertEquals(1, closed[0]);
        // Closing fades the row to target alpha 0 and calls the auto-close listener exactly once.
        assertEquals(0f, reactions.getTargetAlpha(), 0);
    }

    @Test
    public void emotionsKeepOneSelectionAndSkipTheLastTag() {
        EmotionsFragment emotions = new EmotionsFragment(sceneManager, resourcesManager, soundManager);
        emotions.setSize(10, 1.2f);
        emotions.setSpriteBucket(sprites);
        scene.addControl(emotions);
        // Like the reaction row, the picker leaves out the last tag.
        assertEquals(SocialConstants.REACTION_TAGS.length - 1, emotions.emotionControls.length);
        assertNull(emotions.getSelectedEmotion());

        Control laugh = emotions.emotionControls[2];
        scene.handleClick(laugh);
        run(200);
        assertEquals("laugh", emotions.getSelectedEmotion());
        assertEquals("laugh_active", emotions.emotionControls[2].getSpriteName());
        // handleClick returns false here because the selected emotion ignores clicks.
        assertFalse("the selected one takes no click", scene.handleClick(laugh));

        scene.handleClick(emotions.emotionControls[0]);
        run(200);
        assertEquals("like", emotions.getSelectedEmotion());
        // Picking like puts laugh back on its plain sprite.
        assertEquals("laugh", emotions.emotionControls[2].getSpriteName());
    }
}
