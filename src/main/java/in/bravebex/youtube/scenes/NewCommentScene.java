/*
 * Lets the user compose a comment of up to 140 characters by speech or an on-screen keyboard, pick
 * an emotion, and hand both to a listener on submit. initialize builds every control, placed
 * relative to a dark background rectangle, and must run after setSpriteBucket and
 * setKeyboardSprites, since it reads both buckets. onResume registers with the EventBus and
 * applies the input mode; onPause unregisters and stops the recognizer. Speech result events and
 * keyboard callbacks both go through setCommentText, which trims the text and switches the counter
 * and the Clear, Submit and Done buttons. Profile events fill the header, loading the avatar from
 * the memory cache or, on a worker thread, from its URL.
 */
package in.bravebex.youtube.scenes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.opengl.GLES20;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import in.bravebex.common.components.SpriteBucket;
import in.bravebex.common.controls.Control;
import in.bravebex.common.controls.OnControlClick;
import in.bravebex.common.controls.OnControlFocus;
import in.bravebex.common.controls.RectangleControl;
import in.bravebex.common.controls.TextboxControl;
import in.bravebex.common.controls.ViewControl;
import in.bravebex.common.controls20.ButtonControl;
import in.bravebex.common.events.SpeechCommandEvent;
import in.bravebex.common.framework.ActionsScene;
import in.bravebex.common.framework.ResourcesManager;
import in.bravebex.common.framework.SceneManager;
import in.bravebex.common.framework.SoundManager;
import in.bravebex.common.utils.MemoryCache;
import in.bravebex.social.events.SocialAuthEvent;
import in.bravebex.social.fragments.EmotionsFragment;
import in.bravebex.social.model.ProfileItem;
import in.bravebex.social.views.CircleImageView;
import in.bravebex.youtube.R;
import in.bravebex.youtube.events.YoutubeSpeechResultEvent;
import in.bravebex.youtube.fragments.KeyboardFragment;
import in.bravebex.youtube.fragments.SpeechRecognizerFragment;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Implements the keyboard listener so the KeyboardFragment created in initialize reports typed
 * text back through onTextChanged and onEnter.
 */
public class NewCommentScene extends ActionsScene implements KeyboardFragment.OnKeyboardListener {
    /**
     * Id of the single action item made in createActionItems; onActionSelected dismisses the scene
     * when it is chosen.
     */
    private static final int ACTION_BACK = 0;

    /**
     * Button uids read back in onButtonClick and updateSubmitState; BUTTON_MIC and BUTTON_KEYBOARD
     * are also the two values the mode field takes.
     */
    private static final int BUTTON_MIC = 1;
    private static final int BUTTON_KEYBOARD = 2;
    private static final int BUTTON_CLEAR = 3;
    private static final int BUTTON_DONE = 4;
    private static final int BUTTON_SUBMIT = 5;


    /**
     * Registered as sticky in onResume, so the most recent sticky SocialAuthEvent is delivered as
     * soon as the scene resumes.
     */
    protected final EventBus eventBus = EventBus.getDefault();

    /**
     * Bitmap cache keyed by avatar URL, taken from the resources manager and filled by the loader
     * thread in updateProfile.
     */
    private final MemoryCache imageCache;

    /**
     * Sprites for the mic and keyboard buttons and the speech fragment; addButton looks up sprite
     * names in it, so it must be set before initialize.
     */
    private SpriteBucket spriteBucket;
    private SpriteBucket keyboardSprites;
    private SpriteBucket emotionSprites;
    private ButtonControl micButton;
    private ButtonControl keyboardButton;
    private ViewControl headerView;

    /**
     * Set by the click-to-close strip and consumed in onUpdate, which clears it and dismisses
     * once.
     */
    private boolean pendingClose = false;
    /**
     * Starts as BUTTON_MIC, so the first onResume shows the speech panel and starts listening.
     */
    private int mode = BUTTON_MIC;
    private SpeechRecognizerFragment speechFragment;
    private KeyboardFragment keyboardFragment;
    private EmotionsFragment emotionsFragment;

    /**
     * Format string with one integer placeholder for the remaining-character count; loaded in
     * initialize before its first use there.
     */
    private String charsLeftFormat = null;
    private TextboxControl keyboardTitle = null;
    private TextboxControl micTitle = null;
    private TextboxControl counterText = null;
    private ViewControl clearButton = null;
    private ViewControl submitButton = null;
    private ViewControl doneButton = null;
    private CircleImageView avatarImage = null;
    private TextboxControl commentInput = null;
    private TextView fullNameView = null;
    private ViewControl hintView;
    private TextView hintText;

    /**
     * Profile from the last loaded SocialAuthEvent; stays null until one arrives, and
     * updateProfile does nothing until then.
     */
    private ProfileItem profile = null;
    private OnCommentComposedListener composedListener = null;

    public NewCommentScene(
            final SceneManager sceneManager,
            final ResourcesManager resourcesManager,
            final SoundManager soundManager
    ) {
        super(sceneManager, resourcesManager, soundManager);

        imageCache = resourcesManager.getMemoryCache();

        // Size in scene units that initialize lays out against: width 21 and height 18 give a half
        // width of 10.5.
        setSize(21.0f, 18.0f);
    }

    /**
     * Builds a dark, 70% translucent rectangle pivoted at its top-left corner, with focus
     * highlighting off; callers enable it where a rectangle should react to focus.
     */
    private RectangleControl addRectangle(
            final float x,
            final float y,
            final float z,
            final float width,
            final float height
    ) {
        final RectangleControl rectangle = new RectangleControl();
        rectangle.setPosition(x, y, z);
        rectangle.setPivot(0.0f, 0.0f);
        rectangle.setSize(width, height);
        rectangle.setColor(0.12f, 0.12f, 0.12f);
        rectangle.setAlpha(0.7f);

        rectangle.setHighlightOnFocus(false);
        rectangle.setDisableWhenTransparent(true);
        addControl(rectangle);

        return rectangle;
    }

    /**
     * Builds a white label centered on (x, y) whose width grows to fit the text, so only the text
     * height is fixed here.
     */
    private TextboxControl addTextbox(
            final float x,
            final float y,
            final float textHeight,
            final String text
    ) {
        final TextboxControl textbox = new TextboxControl();
        textbox.setPivot(0.5f, 0.5f);
        textbox.setSize(0.0f, textHeight);
        textbox.setTextColor(Color.WHITE);
        textbox.setAutoWidth(true);
        textbox.alignCenter();
        textbox.setPosition(x, y, 0.0f);
        textbox.setText(text);

        textbox.setDisableWhenTransparent(true);
        addControl(textbox);

        return textbox;
    }

    /**
     * Builds a button from a layout that is inflated later; the inflate listener applies the
     * background, the title and a pixel font size, then invalidates so the rendered view picks
     * them up. Clicks go to onButtonClick, and focus changes toggle the highlight and call
     * updateSubmitState.
     */
    private ViewControl addViewButton(
            final float x,
            final float y,
            final float width,
            final float height,
            final float fontSize,
            final String title,
            final @DrawableRes int backgroundResId,
            final int id
    ) {
        final ViewControl button = new ViewControl(getResourcesManager());
        button.setPivot(0.0f, 0.0f);
        button.setViewSize(width, height);
        button.setPosition(x, y, 0.0f);
        button.setUid(id);
        button.setLayout(R.layout.simple_button);
        button.setOnViewInflateListener(new ViewControl.OnViewInflateListener() {
            @Override
            public void onViewInflated(@NonNull final View view) {
                view.setBackgroundResource(backgroundResId);
                TextView textView = (TextView) view.findViewById(R.id.title);
                textView.setText(title);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

                button.invalidate();
            }
        });

        button.setOnClickListener(new OnControlClick() {
            @Override
            public void onClick(final Control control) {
                NewCommentScene.this.onButtonClick(control);
            }
        });

        button.setOnFocusListener(new OnControlFocus() {
            @Override
            public void onFocus(final Control control) {
                // Acts only on a real change of highlight, so repeated focus events neither redraw
                // nor re-run the submit check.
                if(!button.isHighlighted()) {

                    button.setHighlighted(true);
                    button.invalidate();
                    updateSubmitState(control, true);
                }
            }

            @Override
            public void onUnfocus(final Control control) {
                if(button.isHighlighted()) {

                    button.setHighlighted(false);
                    button.invalidate();
                    updateSubmitState(control, false);
                }
            }
        });

        button.invalidate();
        button.setDisableWhenTransparent(true);
        addControl(button);

        return button;
    }

    /**
     * Builds a 2.6 by 2.6 sprite button centered on (x, y), with sprites looked up by name in
     * spriteBucket; clicks go to onButtonClick.
     */
    private ButtonControl addButton(
            final float x,
            final float y,
            final String normalImage,
            final String focusedImage,
            final int id
    ) {
        final ButtonControl button = new ButtonControl();
        button.setUid(id);
        button.setPivot(0.5f, 0.5f);
        button.setPosition(x, y, 0.0f);
        button.setSize(2.6f, 2.6f);
        // An empty or null image name leaves that sprite unset.
        if(!TextUtils.isEmpty(normalImage)) {
            button.setNormalSprite(spriteBucket.getSprite(normalImage));
        }
        if(!TextUtils.isEmpty(focusedImage)) {
            button.setFocusedSprite(spriteBucket.getSprite(focusedImage));
        }

        button.setOnClickListener(new OnControlClick() {
            @Override
            public void onClick(final Control control) {
                NewCommentScene.this.onButtonClick(control);
            }
        });

        button.setDisableWhenTransparent(true);
        addControl(button);

        return button;
    }

    /**
     * Only the Submit button reacts. A comment that is empty or one character long, for example
     * "a", is too short: focusing Submit then shows the short-comment hint and the button is made
     * unclickable, while two or more characters make it clickable with no hint.
     */
    private void updateSubmitState(final Control control, final boolean focused) {
        int id = (int)control.getUid();

        switch (id) {
            case BUTTON_SUBMIT: {
                final String comment = commentInput.getText();
                final boolean invalidComment = TextUtils.isEmpty(comment) || comment.length() < 2;
                final String submitHint = invalidComment? getString(R.string.hint_short_comment): null;

                if(focused && !TextUtils.isEmpty(submitHint)) {
                    showHint(control, submitHint);
                } else {
                    hideHint();
                }

                // Clickability is recomputed only here, on focus and unfocus of Submit, from the
                // text at that moment.
                control.setClickable(!invalidComment);

                break;
            }
        }
    }

    /**
     * Does nothing until the hint layout has been inflated, because hintText is assigned only in
     * its inflate callback. Fades the hint in from alpha 0 to 1 at the control's position; the
     * hint's bottom-center pivot puts its bottom edge at that point.
     */
    private void showHint(final Control control, final String message) {
        if(hintView == null || hintText == null) return;

        hintText.setText(message);
        hintView.invalidate();
        hintView.setVisible(true);
        hintView.setAlpha(0.0f);
        hintView.setTargetAlpha(1.0f);
        hintView.setPosition(control.getX(), control.getY(), 0.0f);
    }

    /**
     * In mic mode the speech panel appears at once and listening starts, the keyboard button and
     * title fade in as the way to switch, and the keyboard fades out; keyboard mode mirrors this.
     * Any other mode value changes nothing, and every control used here must already exist from
     * initialize.
     */
    private void applyMode() {
        switch (mode) {
            case BUTTON_MIC:
                speechFragment.setAlpha(1.0f);
                speechFragment.startListening();

                keyboardButton.setTargetAlpha(1.0f);
                keyboardTitle.setTargetAlpha(1.0f);

                micButton.setTargetAlpha(0.0f);
                micTitle.setTargetAlpha(0.0f);

                keyboardFragment.setTargetAlpha(0.0f);
                break;
            case BUTTON_KEYBOARD:
                speechFragment.setAlpha(0.0f);
                speechFragment.stopListening();

                keyboardButton.setTargetAlpha(0.0f);
                keyboardTitle.setTargetAlpha(0.0f);

                micButton.setTargetAlpha(1.0f);
                micTitle.setTargetAlpha(1.0f);

                keyboardFragment.setTargetAlpha(1.0f);
                break;
        }
    }

    /**
     * Builds the floating hint bubble with a bottom-center pivot and uid -1, which matches no
     * button case. It uses the social module's layout and ids, and hintText is captured when the
     * layout inflates.
     */
    private ViewControl createHintView() {
        final ViewControl hintView = new ViewControl(getResourcesManager());
        hintView.setPivot(0.5f, 1.0f);
        hintView.setViewSize(0.0f, 1.2f);

        hintView.setUid(-1L);
        hintView.setLayout(in.bravebex.social.R.layout.simple_button);
        hintView.setOnViewInflateListener(new ViewControl.OnViewInflateListener() {
            @Override
            public void onViewInflated(@NonNull final View view) {
                view.setBackgroundResource(in.bravebex.social.R.drawable.emotion_hint_background);
                hintText = (TextView) view.findViewById(in.bravebex.social.R.id.title);
                hintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24.0f);

                hintView.invalidate();
            }
        });

        hintView.invalidate();
        hintView.setDisableWhenTransparent(true);
        addControl(hintView);

        return hintView;
    }

    /**
     * Hides the hint at once, with no fade, and is safe to call before initialize has created it.
     */
    private void hideHint() {
        if(hintView == null) return;

        hintView.setAlpha(0.0f);
        hintView.setVisible(false);
    }

    /**
     * Routes a click by the control's uid; ids with no case are ignored.
     */
    private void onButtonClick(final Control control) {
        int id = (int) control.getUid();

        switch (id) {
            case BUTTON_MIC:
                mode = BUTTON_MIC;
                applyMode();
                break;

            case BUTTON_KEYBOARD:
                mode = BUTTON_KEYBOARD;
                applyMode();
                break;

            case BUTTON_CLEAR:
                // An empty, non-interim text runs the usual sync: the keyboard buffer empties, the
                // counter resets to 140 and Clear hides itself.
                setCommentText("", false);
                break;

            case BUTTON_DONE:
                // Done is visible only while interim speech is showing and simply stops the
                // recognizer.
                speechFragment.stopListening();
                break;

            case BUTTON_SUBMIT:
                // Sends the current text and the selected emotion code; with no listener set,
                // submitting only closes the scene.
                if(composedListener != null) {
                    composedListener.onCommentComposed(
                            commentInput.getText(),
                            emotionsFragment.getSelectedEmotion()
                    );
                }
                dismiss();
                break;
        }
    }

    /**
     * 140 minus the text length, floored at 0: for example, 25 characters leave 115.
     */
    private int remainingChars() {
        return Math.max(
                0,
                140 - commentInput.getText().length()
        );
    }

    /**
     * Needs both the profile from the event and the views from the header's inflate callback, and
     * is called from both places, so whichever arrives last fills the header. A cached avatar is
     * shown at once; otherwise the placeholder icon is shown and, if a URL exists, a worker thread
     * fetches it.
     */
    private void updateProfile() {
        if(profile == null || headerView == null || avatarImage == null || fullNameView == null) return;


        fullNameView.setText(profile.getDisplayName());

        final String url = profile.getAvatarUrl();

        Bitmap bitmap = TextUtils.isEmpty(url)? null: imageCache.get(url);
        if(bitmap != null) {
            avatarImage.setImageBitmap(bitmap);
        } else {
            avatarImage.setImageResource(R.drawable.preview_icon);

            if(!TextUtils.isEmpty(url)) {
                new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                // Checks the cache again inside the thread, in case the bitmap was
                                // stored after the first lookup.
                                Bitmap result = imageCache.get(url);

                                if (result == null) {
                                    try {
                                        URL imageUrl = new URL(url);
                                        URLConnection conn = imageUrl.openConnection();
                                        conn.connect();
                                        try (InputStream in = conn.getInputStream()) {
                                            // decodeStream yields null for data it cannot decode,
                                            // and in that case the placeholder stays.
                                            result = BitmapFactory.decodeStream(in);
                                        }
                                        imageCache.put(url, result);
                                    } catch (Exception e) {
                                        // Any network or decoding failure is printed, and the
                                        // placeholder icon stays.
                                        e.printStackTrace();
                                    }
                                }

                                // The fetched bitmap is applied from the worker thread; any
                                // exception raised there is printed and the placeholder stays.
                                if (result != null) {
                                    try {
                                        avatarImage.setImageBitmap(result);
                                        headerView.invalidate();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                ).start();
            }
        }

        // Redraws the header so the new name and the placeholder or cached avatar appear.
        headerView.invalidate();
    }

    @Override
    public void onUpdate(final long timeDelta) {
        super.onUpdate(timeDelta);

        // closing is deferred to the update loop
        if(pendingClose) {
            // The flag is cleared before dismissing, so a single click closes the scene only once.
            pendingClose = false;
            dismiss();
        }
    }

    /**
     * Forwards the bucket to the speech fragment if it already exists; before initialize, the
     * bucket is only stored for addButton and initialize to use.
     */
    public void setSpriteBucket(final SpriteBucket spriteBucket) {
        this.spriteBucket = spriteBucket;
        if(speechFragment != null) {
            speechFragment.setSpriteBucket(spriteBucket);
        }
    }

    public void setOnCommentComposedListener(
            final OnCommentComposedListener composedListener
    ) {
        // May be null; Submit then closes the scene without reporting the comment.
        this.composedListener = composedListener;
    }

    /**
     * The interim flag, set while speech is still being recognised, picks the look of the input.
     * When true, the text is grey on a transparent background, the counter shows the full 140,
     * Clear and Submit are hidden and Done is shown. When false, the text is white on orange, the
     * keyboard is synced and Clear shows only for non-empty text. Null or empty input becomes "",
     * and longer text is cut to 140 chars, so a 150-char value keeps its first 140.
     */
    public void setCommentText(final String value, final boolean interim) {
        commentInput.setTextColor(interim ? 0xFFAAAAAA : Color.WHITE);
        commentInput.setBackgroundColor(interim ? Color.TRANSPARENT : 0xFFF68A1F);

        String text = TextUtils.isEmpty(value) ? "" : value;
        if (text.length() > 140) {
            text = text.substring(0, 140);
        }

        commentInput.setText(text);

        // Only committed text is pushed to the keyboard, so partial speech results never overwrite
        // its buffer.
        if(!interim) keyboardFragment.setText(commentInput.getText());

        // For committed text the counter shows the remaining characters: "hello" gives 135.
        counterText.setText(String.format(charsLeftFormat, interim? 140: remainingChars()));

        final boolean emptyInput = interim || TextUtils.isEmpty(text);

        clearButton.setAlpha(emptyInput? 0.0f: 1.0f);
        submitButton.setAlpha(interim? 0.0f: 1.0f);
        doneButton.setAlpha(interim? 1.0f: 0.0f);
    }

    @Override
    public void draw(float[] mProjectionMatrix, float[] mViewMatrix, float[] mModelMatrix) {
        // Depth testing is off while this scene draws, so its overlapping flat controls are not
        // clipped against each other by depth; it is turned back on for whatever draws next.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        super.draw(mProjectionMatrix, mViewMatrix, mModelMatrix);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
    }

    @Override
    public void onEnter(final String value) {
        setCommentText(value, false);
    }

    /**
     * Stored for initialize and, if the emotion row already exists, forwarded to it at once.
     */
    public void setEmotionSprites(final SpriteBucket emotionSprites) {
        this.emotionSprites = emotionSprites;
        if(emotionsFragment != null) emotionsFragment.setSpriteBucket(this.emotionSprites);
    }

    @Override
    public void onTextChanged(final String value) {
        setCommentText(value, false);
    }

    @Override
    public void onActionSelected(final int id) {
        super.onActionSelected(id);

        // Only the back action is handled here; other ids get just the base class handling.
        switch (id) {
            case ACTION_BACK:
                dismiss();
                break;
        }
    }

    /**
     * Only stored: it is handed to the keyboard when initialize builds it, so it must be set
     * before then.
     */
    public void setKeyboardSprites(final SpriteBucket keyboardSprites) {
        this.keyboardSprites = keyboardSprites;
    }

    @Override
    public void initialize() {
        super.initialize();
        setAngle((float)Math.PI / 2);
        setDistance(defaultDistance);
        setActionsDistance(defaultDistance);

        final float width = getWidth();
        final float height = getHeight();

        final float hw = width / 2;
        final RectangleControl grayBackground = addRectangle(-hw, -height / 2, 0.2f, width, height);
        grayBackground.setClickable(true);
        // The no-op listener makes the clickable background absorb clicks that miss every other
        // control on the panel.
        grayBackground.setOnClickListener(new OnControlClick() {
            @Override
            public void onClick(final Control control) {
                //do nothing
            }
        });

        // A 3-unit strip 0.3 below the background that closes the scene when clicked; it
        // highlights on focus, unlike the background.
        final RectangleControl clickToClose = addRectangle(-hw, grayBackground.getBottom() + 0.3f, 0.2f, width, 3.0f);
        clickToClose.setHighlightOnFocus(true);
        clickToClose.setOnClickListener(new OnControlClick() {
            @Override
            public void onClick(final Control control) {
                pendingClose = true;
            }
        });
        final float cy = clickToClose.getY() + clickToClose.getHeight() / 2;
        final Control title = addTextbox(0, cy, 0.8f, getString(R.string.click_to_close));
        title.setClickable(false);
        title.setFocusable(false);

        // Places the button centers 2.6 above the background's bottom, so a 2.6 button keeps a 1.3
        // margin below it.
        final float buttonY = grayBackground.getBottom() - 1.3f - 1.3f;
        // Keyboard at x = 10.5 - 2.6 = 7.9 and mic at -7.9, mirrored about the center.
        keyboardButton = addButton(hw - 1.3f - 1.3f, buttonY, "keyboard_normal_img", "keyboard_hover_img", BUTTON_KEYBOARD);
        micButton = addButton(-hw + 1.3f + 1.3f, buttonY, "mic_normal_img", "mic_hover_img", BUTTON_MIC);
        keyboardTitle = addTextbox(keyboardButton.getX(), keyboardButton.getBottom() + 0.3f, 0.6f, getString(R.string.title_keyboard));
        micTitle = addTextbox(micButton.getX(), micButton.getBottom() + 0.3f, 0.6f, getString(R.string.title_microphone));

        // All four start fully transparent; applyMode then fades in the pair for the inactive
        // mode.
        keyboardButton.setAlpha(0);
        keyboardTitle.setAlpha(0);
        micButton.setAlpha(0);
        micTitle.setAlpha(0);

        // Input line pivoted at its left-middle, inset 4.5 from the left edge and 3 below the
        // background's top, inside the header area, 21 - 10 = 11 units wide.
        commentInput = new TextboxControl();
        commentInput.setPivot(0, 0.5f);
        commentInput.setTextColor(Color.WHITE);
        commentInput.setBackgroundColor(0xFFF68A1F);
        commentInput.setPosition(
                -hw + 4.5f,
                grayBackground.getY() + 4.5f - 1.5f,
                -0.2f
        );

        commentInput.setSize(width - 10f, 1.0f);
        commentInput.alignLeft();
        addControl(commentInput);

        charsLeftFormat = getString(R.string.chars_left);

        // Counter pivoted at its top-right, 0.5 in from the right edge and 0.9 below the top.
        counterText = addTextbox(
                hw - 0.5f,
                grayBackground.getY() + 0.9f,
                1.0f,
                String.format(charsLeftFormat, remainingChars())
        );
        counterText.setPivot(1.0f, 0.0f);

        // Clear sits right-aligned 1.0 from the right edge and starts hidden; setCommentText shows
        // it only for committed, non-empty text.
        clearButton = addViewButton(
                hw - 1.0f,
                grayBackground.getY() + 4.5f - 2.2f,
                3.5f,
                1.0f,
                24.0f,
                getString(R.string.clear_button),
                R.drawable.button_dark_background,
                BUTTON_CLEAR
        );
        clearButton.setPivot(1.0f, 0.0f);
        clearButton.setAlpha(0);

        // Submit and Done share one spot, and setCommentText makes only one of them visible at a
        // time.
        submitButton = addViewButton(
                0.0f,
                buttonY + 0.5f,
                4.0f,
                1.4f,
                28.0f,
                getString(R.string.submit_button),
                R.drawable.button_orange_background,
                BUTTON_SUBMIT
        );
        submitButton.setPivot(0.5f, 0.5f);
        submitButton.setAlpha(0);

        doneButton = addViewButton(
                0.0f,
                buttonY + 0.5f,
                4.0f,
                1.4f,
                28.0f,
                getString(R.string.done_button),
                R.drawable.button_dark_background,
                BUTTON_DONE
        );
        doneButton.setPivot(0.5f, 0.5f);
        doneButton.setAlpha(0);

        // Fills the space below the header and emotion row: 18 - 9.5 = 8.5 high, starting 6.1
        // below the background's top, with recognition capped at 140 characters like the input.
        speechFragment = new SpeechRecognizerFragment(getSceneManager(), getResourcesManager(), getSoundManager());
        speechFragment.setSize(width, height - 4.5f - 5.0f);
        speechFragment.setPosition(-hw, grayBackground.getY() + 4.5f + 1.6f, 0.0f);
        speechFragment.setSpriteBucket(spriteBucket);
        speechFragment.setMaxLength(140);
        addControl(speechFragment);

        // Starts hidden with this scene as its listener; applyMode fades it in for keyboard mode.
        keyboardFragment = new KeyboardFragment(getSceneManager(), getResourcesManager(), getSoundManager());
        keyboardFragment.setPosition(0, 1.4f, 0);
        keyboardFragment.setSpriteBucket(keyboardSprites);
        keyboardFragment.setMaxLength(140);
        keyboardFragment.setAlpha(0);
        keyboardFragment.setSortIndex(50);
        keyboardFragment.setOnKeyboardListener(this);
        addControl(keyboardFragment);

        // A 1.6-high row of emotions directly under the 4.5-high header; its selection is read on
        // submit.
        emotionsFragment = new EmotionsFragment(getSceneManager(), getResourcesManager(), getSoundManager());
        emotionsFragment.setSize(width, 1.6f);
        emotionsFragment.setPosition(
                -hw,
                grayBackground.getY() + 4.5f,
                -0.2f
        );
        emotionsFragment.setSpriteBucket(emotionSprites);
        emotionsFragment.setSortIndex(50);
        emotionsFragment.setHintSize(2.6f, 1.2f);
        emotionsFragment.setHintTextSize(26.0f);
        addControl(emotionsFragment);

        // Header across the top 4.5 units; once its layout inflates it captures the avatar and
        // name views and calls updateProfile.
        headerView = new ViewControl(getResourcesManager());
        headerView.setLayout(R.layout.compose_message_header);
        headerView.setViewSize(width, 4.5f);
        headerView.setPivot(0, 0);
        headerView.setPosition(-hw, grayBackground.getY(), 0);
        headerView.setOnViewInflateListener(new ViewControl.OnViewInflateListener() {
            @Override
            public void onViewInflated(@NonNull final View view) {
                avatarImage = (CircleImageView) view.findViewById(R.id.image);
                fullNameView = (TextView) view.findViewById(R.id.fullName);

                updateProfile();
            }
        });
        addControl(headerView);

        // Created last and starts transparent; it appears only while a too-short comment has
        // Submit focused.
        hintView = createHintView();
        hintView.setAlpha(0.0f);

        // Announces the new screen on the bus; onDestroy posts the matching destroyed event.
        eventBus.post(new SpeechCommandEvent(SpeechCommandEvent.SCREEN_CREATED));
    }

    @Override
    public void onDestroy() {
        eventBus.post(new SpeechCommandEvent(SpeechCommandEvent.SCREEN_DESTROYED));

        super.onDestroy();
    }

    @SuppressWarnings("unused")
    public void onEvent(final SocialAuthEvent event) {
        if(event.getEventType() == SocialAuthEvent.TYPE_LOADED) {
            profile = event.getProfile();
            updateProfile();
        }
    }

    @SuppressWarnings("unused")
    public void onEvent(final YoutubeSpeechResultEvent event) {
        // A result that is not final is interim, so interim speech shows greyed on a transparent
        // background with the Done button, while a final result restores the editable look and
        // the Submit button.
        setCommentText(event.getText(), !event.isFinal());
    }

    @Override
    protected ArrayList<ActionItem> createActionItems() {
        // A single back action whose id matches ACTION_BACK in onActionSelected.
        final ArrayList<ActionItem> items = new ArrayList<>();
        items.add(new ActionItem(
                ACTION_BACK,
                R.drawable.back_normal,
                R.drawable.back_pressed,
                getString(R.string.actionbar_back)
        ));
        return items;
    }

    @Override
    public void onResume() {
        super.onResume();

        // An exception from registering, for example when already registered, is printed and
        // ignored so resuming continues.
        try {
            eventBus.registerSticky(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Re-applies the current mode, which in mic mode starts listening again after a pause.
        applyMode();
    }

    @Override
    public void onPause() {
        try {
            // Unregisters first so no speech or profile events arrive while paused; an exception
            // is printed and ignored.
            eventBus.unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stops recognition while the scene is paused; onResume restarts it through applyMode in
        // mic mode.
        speechFragment.stopListening();

        super.onPause();
    }

    /**
     * Receives the composed text and the emotion code from the emotion row when Submit is clicked.
     */
    public interface OnCommentComposedListener {
        void onCommentComposed(String message, String emotionCode);
    }
}
