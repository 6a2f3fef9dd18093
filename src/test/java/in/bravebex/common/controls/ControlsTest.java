/*
 * Exercises three controls on the shared engine setup: the sprite atlas reader, a textbox that
 * sizes itself to its text, and the on-screen keyboard, which is driven by clicking its key labels
 * and by speech results.
 */
package in.bravebex.common.controls;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import in.bravebex.common.components.SharedTexture;
import in.bravebex.common.components.SpriteBucket;
import in.bravebex.common.events.SpeechResultEvent;
import in.bravebex.common.framework.EngineTest;
import in.bravebex.common.framework.Scene;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ControlsTest extends EngineTest {
    @Test
    public void spriteBucketReadsNamedRectanglesOfTheAtlas() {
        SpriteBucket bucket = new SpriteBucket();
        bucket.load(new SharedTexture(), "{\"width\": 200, \"height\": 100, \"sprites\": {\"play\": [50, 25, 50, 25]}}");
        // The sprite [50, 25, 50, 25] in a 200x100 atlas maps to left 50/200, top 25/100, right
        // 100/200 and bottom 50/100, so the rectangle is normalised left, top, right, bottom.
        assertArrayEquals(new float[]{0.25f, 0.25f, 0.5f, 0.5f}, bucket.getSprite("play").getTextureRect(), 1e-6f);
        assertNull(bucket.getSprite("pause"));
        // Loading a null description is expected to drop the sprites loaded before.
        bucket.load(new SharedTexture(), null);
        assertNull(bucket.getSprite("play"));
    }

    @Test
    public void textboxWithAutoWidthFitsItsText() {
        TextboxControl textbox = new TextboxControl();
        textbox.setSize(0, 1);
        textbox.setAutoWidth(true);
        textbox.setText("a");
        float narrow = textbox.getWidth();
        textbox.setText("a much longer line");
        assertTrue(textbox.getWidth() > narrow);
    }

    @Test
    public void keyboardTypesKeysAndEntersSpeechKeepingTheLastInput() {
        Scene scene = new Scene(sceneManager, resourcesManager, soundManager);
        sceneManager.showScene(scene);
        List<String> entered = new ArrayList<>();
        KeyboardControl keyboard = new KeyboardControl(resourcesManager);
        keyboard.setListener(entered::add);
        keyboard.setInputKey("search_key");
        scene.addControl(keyboard);
        // Keys are found by their label text, and only labels with a click listener are clicked;
        // del removes the s, and after enter the listener is expected to receive exactly "cat".
        for (String label : new String[]{"c", "a", "t", "space", "s", "del", "enter"}) {
            for (Control key : keyboard.getControls()) {
                if (key instanceof TextboxControl && ((TextboxControl) key).getText().equals(label) && key.hasClickListener()) {
                    scene.handleClick(key);
                }
            }
        }
        assertEquals(List.of("cat"), entered);

        // A non-final speech result only replaces the text; a final one also reaches the listener.
        keyboard.onEvent(new SpeechResultEvent("funny dogs", false));
        assertEquals("funny dogs", keyboard.getText());
        keyboard.onEvent(new SpeechResultEvent("funny cats", true));
        assertEquals(List.of("cat", "funny cats"), entered);

        // A new keyboard on the same input key starts from the last text entered under that key.
        KeyboardControl next = new KeyboardControl(resourcesManager);
        next.setInputKey("search_key");
        assertEquals("funny cats", next.getText());
    }
}
