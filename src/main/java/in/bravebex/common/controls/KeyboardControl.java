/*
 * Builds a grid of TextboxControl keys, an input box above four rows of characters and a bottom
 * row of delete, space and enter, and edits one StringBuilder as keys are clicked or speech
 * arrives. Each labelled key's uid is its index in the keys list, which onClick uses to find its
 * label. showText copies the buffer into the input box, and enter() trims it, saves it under the
 * input key and passes it to the listener.
 */
package in.bravebex.common.controls;

import android.graphics.Color;

import in.bravebex.common.components.Sprite;
import in.bravebex.common.events.SpeechResultEvent;
import in.bravebex.common.framework.ResourcesManager;

import java.util.ArrayList;
import java.util.List;

/**
 * An on-screen keyboard with a line of input above its keys. Enter, or a final speech result,
 * hands the text to the listener; with an input key set, the last entered text is kept in the
 * preferences under that key and offered again next time.
 */
public class KeyboardControl extends FrameLayout implements OnControlClick {
    public interface OnKeyboardListener {
        void onTextEntered(String text);
    }

    public static class KeyItem {
        public final String label;
        public Sprite sprite;

        public KeyItem(String label) {
            this.label = label;
        }
    }

    static final String SPACE = "space";
    static final String DELETE = "del";
    static final String ENTER = "enter";
    /**
     * Each string is one row of keys, one per character; the character itself is the label
     * appended on click.
     */
    private static final String[] ROWS = {"1234567890", "qwertyuiop", "asdfghjkl", "zxcvbnm"};
    /**
     * Key pitch in scene units; keys are 0.9 of it tall and wide, leaving a 0.16 gap between them.
     */
    private static final float KEY_SIZE = 1.6f;

    /**
     * Entry i holds the label of the key whose uid is i; only labelled keys are added, so the
     * input box takes no index.
     */
    private final List<KeyItem> keys = new ArrayList<>();
    private final StringBuilder text = new StringBuilder();
    private TextboxControl input;
    private OnKeyboardListener listener;
    private String inputKey;

    public KeyboardControl(ResourcesManager resourcesManager) {
        super(resourcesManager);
        setFocusable(false);
    }

    public void setListener(OnKeyboardListener listener) {
        this.listener = listener;
    }

    public void setInputKey(String inputKey) {
        this.inputKey = inputKey;
        text.setLength(0);
        // Loads the last text entered under this key, or an empty one; before onCreate the input
        // box is null and showText does nothing, so onCreate shows it.
        text.append(getResourcesManager().getPreferences().getString(inputKey, ""));
        showText();
    }

    public String getText() {
        return text.toString();
    }

    /**
     * Speech replaces the input and a final result is entered; nothing heard changes nothing.
     */
    public void onEvent(SpeechResultEvent event) {
        if (event.text == null || event.text.isEmpty()) {
            return;
        }
        text.setLength(0);
        text.append(event.text);
        showText();
        if (event.finished) {
            enter();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The input box spans ten key pitches, 16 units, at y 0; with a null label it gets no uid
        // or click listener.
        input = addKey(null, -5 * KEY_SIZE, 0, 10 * KEY_SIZE);
        input.setFocusable(false);
        input.alignLeft();
        showText();
        // Key rows start at y 2.4 and step by 1.6, so after the four rows y is 8.8 for the bottom
        // row.
        float y = KEY_SIZE * 1.5f;
        for (String row : ROWS) {
            // Centres each row on x 0: the ten-key rows start at -8, the nine-key row at -7.2, the
            // seven-key row at -5.6.
            float x = -row.length() * KEY_SIZE / 2;
            for (char c : row.toCharArray()) {
                addKey(String.valueOf(c), x, y, KEY_SIZE * 0.9f);
                x += KEY_SIZE;
            }
            y += KEY_SIZE;
        }
        // Bottom row: delete at x -8 and enter at 4 are 3.84 wide, space at -4 is 7.84 wide.
        addKey(DELETE, -5 * KEY_SIZE, y, KEY_SIZE * 2.4f);
        addKey(SPACE, -2.5f * KEY_SIZE, y, KEY_SIZE * 4.9f);
        addKey(ENTER, 2.5f * KEY_SIZE, y, KEY_SIZE * 2.4f);
    }

    private TextboxControl addKey(String label, float x, float y, float keyWidth) {
        TextboxControl key = new TextboxControl();
        key.setSize(keyWidth, KEY_SIZE * 0.9f);
        key.setPosition(x, y, 0);
        key.setTextColor(Color.WHITE);
        key.setBackgroundColor(Color.argb(200, 40, 40, 40));
        key.alignCenter();
        if (label != null) {
            key.setText(label);
            // The uid is set before the add, so it equals the new KeyItem's index in keys.
            key.setUid(keys.size());
            key.setOnClickListener(this);
            keys.add(new KeyItem(label));
        }
        addControl(key);
        return key;
    }

    @Override
    public void onClick(Control control) {
        // Only labelled keys get this listener, so the uid always indexes keys.
        String label = keys.get((int) control.getUid()).label;
        switch (label) {
            case ENTER:
                // Enter leaves the buffer unchanged, so it returns without redrawing.
                enter();
                return;
            case DELETE:
                // Delete on an empty buffer does nothing.
                if (text.length() > 0) {
                    text.setLength(text.length() - 1);
                }
                break;
            case SPACE:
                text.append(' ');
                break;
            default:
                text.append(label);
        }
        showText();
    }

    private void showText() {
        if (input != null) {
            input.setText(text.toString());
        }
    }

    private void enter() {
        // Leading and trailing spaces are dropped from what is saved and passed on, but the buffer
        // keeps them.
        String entered = text.toString().trim();
        if (inputKey != null) {
            getResourcesManager().getPreferences().edit().putString(inputKey, entered).apply();
        }
        if (listener != null) {
            listener.onTextEntered(entered);
        }
    }
}
