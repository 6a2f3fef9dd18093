/*
 * Lays out the dialogue on top of MessageScene's plate: the header and message as centred,
 * non-focusable text, then one or two clickable text buttons on a row 2 units above the bottom
 * edge. Each button dismisses the dialogue and then calls the listener, if one is set.
 */
package in.bravebex.common.framework;

import android.graphics.Color;

import in.bravebex.common.R;
import in.bravebex.common.controls.Control;
import in.bravebex.common.controls.FrameLayout;
import in.bravebex.common.controls.OnControlClick;
import in.bravebex.common.controls.TextboxControl;

/**
 * A warning with a header, a message and an OK button (and Cancel when cancelable); either button
 * tells the listener and closes the dialogue.
 */
public class AlertDialogueScene extends MessageScene {
    public interface OnAlertResultListener {
        void onConfirm();

        void onCancel();
    }

    /**
     * These start empty, so a dialogue built without the setters shows blank header and message
     * text.
     */
    private String header = "";
    private String message = "";
    private boolean cancelable;
    private OnAlertResultListener listener;

    public AlertDialogueScene(SceneManager sceneManager, ResourcesManager resourcesManager, SoundManager soundManager) {
        super(sceneManager, resourcesManager, soundManager);
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setListener(OnAlertResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreateView(FrameLayout layout) {
        // super adds the dark plate first, so the text controls come after it in the layout.
        super.onCreateView(layout);
        float w = layout.getWidth();
        addText(layout, header, w / 2, 1.5f, 1.2f, null);
        addText(layout, message, w / 2, 3.5f, 0.9f, null);
        float buttonY = layout.getHeight() - 2f;
        // OK sits centred when it is alone, or at a third of the width beside Cancel. With the
        // default 16 by 9 panel it sits at x 8, or at 5.33 with Cancel at 10.67, and both buttons
        // sit at y 7.
        addText(layout, getString(R.string.actionbar_ok), cancelable ? w / 3 : w / 2, buttonY, 1.2f, new OnControlClick() {
            @Override
            public void onClick(Control control) {
                // Dismissing first means the listener runs only after the dialogue has closed.
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        if (cancelable) {
            addText(layout, getString(R.string.cancel_button), 2 * w / 3, buttonY, 1.2f, new OnControlClick() {
                @Override
                public void onClick(Control control) {
                    dismiss();
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            });
        }
    }

    /**
     * The text height is size and its width follows the text. A null click gives a plain,
     * non-focusable caption; any other value gives an orange, clickable button.
     */
    private void addText(FrameLayout layout, String text, float x, float y, float size, OnControlClick click) {
        TextboxControl textbox = new TextboxControl();
        textbox.setSize(0, size);
        textbox.setAutoWidth(true);
        textbox.setPivot(0.5f, 0.5f);
        textbox.setPosition(x, y, 0);
        textbox.setTextColor(Color.WHITE);
        textbox.alignCenter();
        textbox.setText(text);
        if (click != null) {
            textbox.setBackgroundColor(Color.rgb(230, 100, 20));
            textbox.setOnClickListener(click);
        } else {
            textbox.setFocusable(false);
        }
        layout.addControl(textbox);
    }
}
