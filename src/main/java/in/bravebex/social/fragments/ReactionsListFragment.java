/*
 * Shows a dimmed overlay holding a row of reaction sprites, each with a count beneath it, for one
 * resource id. start registers this object on the event bus and posts a summary request tagged
 * with a fresh requestId; sprites and counts stay hidden until a matching reply of a type other
 * than TYPE_DEFAULT, whose counts and selected flags refreshReactions then shows. Clicking a
 * sprite pulses it, then toggles it, posting an add or remove request and changing the local count
 * at once. With autoClose set, a focus then unfocus on the overlay fades the fragment out.
 */
package in.bravebex.social.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import in.bravebex.common.components.SpriteBucket;
import in.bravebex.common.controls.Control;
import in.bravebex.common.controls.Entity;
import in.bravebex.common.controls.FrameLayout;
import in.bravebex.common.controls.OnControlClick;
import in.bravebex.common.controls.OnControlFocus;
import in.bravebex.common.controls.RectangleControl;
import in.bravebex.common.controls.SpriteControl;
import in.bravebex.common.controls.TextboxControl;
import in.bravebex.common.controls.ViewControl;
import in.bravebex.common.framework.ResourcesManager;
import in.bravebex.common.framework.SceneManager;
import in.bravebex.common.framework.SoundManager;
import in.bravebex.common.framework.Utilities;
import in.bravebex.common.framework.animation.Animation;
import in.bravebex.common.utils.HLog;
import in.bravebex.social.R;
import in.bravebex.social.data.SocialConstants;
import in.bravebex.social.events.SocialBaseEvent;
import in.bravebex.social.events.SocialRequestEvent;
import in.bravebex.social.events.SocialSummaryReactionsEvent;
import in.bravebex.social.model.SummaryReactionItem;

import java.util.Locale;

public class ReactionsListFragment extends FrameLayout implements OnControlFocus {
    private static final String TAG = ReactionsListFragment.class.getSimpleName();

    protected SpriteBucket spriteBucket;

    /**
     * The shared tag array, not a copy; the last tag gets no sprite.
     */
    protected String[] reactionCodes;

    /**
     * Counts per sprite, set from a loaded summary and moved by one on each toggle without waiting
     * for the server.
     */
    protected int[] counts;
    /**
     * toggleReaction leaves at most one flag true, though a summary may set several.
     */
    protected boolean[] selectedFlags;
    protected String[] labels;

    protected SpriteControl[] reactionControls;
    protected TextboxControl[] countBoxes;
    /**
     * Hidden from creation; shown only after a matching TYPE_DEFAULT reply.
     */
    private TextboxControl loadingText;

    protected EventBus eventBus = EventBus.getDefault();

    private RectangleControl overlay;
    private ViewControl hintControl = null;
    private TextView hintTitle = null;
    protected String resourceId = null;
    /**
     * Values of 0 or below mean no summary request is outstanding; requestSummary posts only then,
     * and onEvent accepts only replies carrying this value.
     */
    protected int requestId = -1;
    /**
     * TYPE_DEFAULT until a matching reply of another type arrives; while it stays so, sprites and
     * counts are hidden.
     */
    private int summaryState = SocialBaseEvent.TYPE_DEFAULT;
    /**
     * Set by focus on the overlay and consumed by the following unfocus.
     */
    private boolean overlayPressed = false;
    private ResourceInfoProvider infoProvider = null;
    private boolean autoClose = false;
    private OnReactionsAutoclose autoCloseListener = null;

    private float hintTextSize = 26f;
    private float hintWidth = 2.6f;
    private float hintHeight = 1.4f;

    /**
     * Lets the host add entries to an add request's payloads; for a removal it gets null, so
     * implementations must accept null.
     */
    public interface ResourceInfoProvider {
        void onReactionsInfoFill(@Nullable final Bundle payloads,
               final boolean active,
               @NonNull final String type);
    }

    /**
     * Called after an auto-close has started the fade-out.
     */
    public interface OnReactionsAutoclose {
        void onAutoclose();
    }

    public ReactionsListFragment(final SceneManager scene, final ResourcesManager resourcesManager, final SoundManager soundManager) {
        super(scene, resourcesManager, soundManager);
    }

    /**
     * Needs selectedFlags, counts and countBoxes sized like reactionControls, as onCreate() sets them up.
     */
    private void refreshReactions() {
        if (spriteBucket != null && reactionControls != null) {
            final int reactionCount = reactionControls.length;
            for (int i = 0; i < reactionCount; ++i) {
                final SpriteControl reactionControl = reactionControls[i];
                final String reactionCode = selectedFlags[i] ? String.format(Locale.ENGLISH, "%s_active", reactionCodes[i]) :
                        reactionCodes[i];
                if (!reactionCode.equals(reactionControl.getSpriteName())) {
                    reactionControl.setSprite(spriteBucket.getSprite(reactionCode));
                }

                // Count text is rewritten on every refresh, even for sprites whose image is
                // unchanged.
                countBoxes[i].setText(String.valueOf(counts[i]));
            }
        }
    }

    /**
     * Built the same way as in EmotionsFragment; its uid is the index of the labelled sprite, so
     * clicking it toggles that reaction.
     */
    private ViewControl createHintControl() {
        final ViewControl hint = new ViewControl(getResourcesManager());
        hint.setPivot(0.5f, 1f);
        hint.setViewSize(hintWidth, hintHeight);
        hint.setUid(-1L);
        hint.setLayout(R.layout.simple_button);
        hint.setOnViewInflateListener(new ViewControl.OnViewInflateListener() {
            @Override
            public void onViewInflated(@NonNull final View view) {
                view.setBackgroundResource(R.drawable.emotion_hint_background);
                hintTitle = (TextView) view.findViewById(R.id.title);
                hintTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, hintTextSize);

                hint.invalidate();
            }
        });
        hint.setOnClickListener(new OnControlClick() {
            @Override
            public void onClick(final Control control) {
                playClickAnimation(control);
            }
        });
        hint.setOnFocusListener(new OnControlFocus() {
            @Override
            public void onFocus(final Control control) {
                if (!hint.isHighlighted()) {
                    hint.setHighlighted(true);
                    hint.invalidate();
                }
            }

            @Override
            public void onUnfocus(final Control control) {
                if (hint.isHighlighted()) {
                    hint.setHighlighted(false);
                    hint.invalidate();
                }
            }
        });
        hint.invalidate();
        hint.setDisableWhenTransparent(true);
        addControl(hint);
        return hint;
    }

    /**
     * Draws the next value from the shared counter so replies can be told apart, and posts a
     * request event of type 3 carrying it with the resource id. Nothing is sent without a resource
     * id or while a request is outstanding.
     */
    private void requestSummary() {
        if (requestId <= 0 && !TextUtils.isEmpty(resourceId)) {
            requestId = SocialConstants.requestCounter.incrementAndGet();

            final Bundle extras = new Bundle(3);
            extras.putInt("requestId", requestId);
            extras.putString("resourceid", resourceId);
            eventBus.post(new SocialRequestEvent(3, extras));
        }
    }

    private SpriteControl createReactionControl(final int reactionIndex,
                                                final float x,
                                                final float y,
                                                final float size) {
        final SpriteControl reactionControl = new SpriteControl();

        // The uid is the index into reactionCodes, selectedFlags and counts that toggleReaction
        // and the hint code read back.
        reactionControl.setUid(reactionIndex);
        reactionControl.setPosition(x, y, 0f);
        reactionControl.setPivot(0.5f, 0.5f);
        reactionControl.setSize(size, size);
        reactionControl.setFocusable(true);
        // Shares the fragment's sort index, like the other children.
        reactionControl.setSortIndex(sortIndex);
        reactionControl.setDisableWhenTransparent(true);

        reactionControl.setOnFocusListener(new OnControlFocus() {
            @Override
            public void onFocus(final Control control) {
                showHint(control);
            }

            @Override
            public void onUnfocus(final Control control) {
                hideHint(control);
            }
        });

        reactionControl.setOnClickListener(new OnControlClick() {
            @Override
            public void onClick(final Control control) {
                playClickAnimation(control);
            }
        });

        addControl(reactionControl);
        return reactionControl;
    }

    /**
     * Serves for both the count labels and the loading text: width starts at 0 and auto width
     * sizes the box to its text, while bottomOffset becomes its height.
     */
    private TextboxControl createCountBox(final float x, final float y, final float bottomOffset, final String text) {
        final TextboxControl textbox = new TextboxControl();

        textbox.setPivot(0.5f, 0.5f);
        textbox.setSize(0f, bottomOffset);
        textbox.setUid(-1);
        textbox.setAutoWidth(true);
        textbox.refreshText();
        textbox.setPosition(x, y, 0f);
        textbox.setText(text);
        textbox.setSortIndex(sortIndex);
        textbox.setDisableWhenTransparent(true);

        addControl(textbox);
        return textbox;
    }

    /**
     * An add (type 4) hands the provider a fresh Bundle and sends it as "payloads"; a removal
     * (type 5) hands it null and sends none. With no resource id nothing is posted, though
     * toggleReaction still changes the local state.
     */
    private void sendReactionRequest(final boolean active, @NonNull final String type) {
        if (!TextUtils.isEmpty(resourceId)) {
            final Bundle extras = new Bundle(3);
            extras.putString("resourceid", resourceId);
            extras.putString("type", type);

            Bundle payloads = active ? new Bundle() : null;
            if (infoProvider != null) {
                infoProvider.onReactionsInfoFill(payloads, active, type);
            }
            if (payloads != null) {
                extras.putBundle("payloads", payloads);
            }

            eventBus.post(new SocialRequestEvent(active ? 4 : 5, extras));
        }
    }

    /**
     * Does nothing before onCreate has built the controls; any type other than TYPE_DEFAULT,
     * TYPE_ERROR included, counts as done, so sprites then show with whatever counts they hold.
     */
    private void updateSummaryVisibility() {
        if (reactionControls != null && loadingText != null && countBoxes != null) {
            refreshReactions();

            // while the summary is still pending only the loading text is visible
            final boolean summaryPending = summaryState == SocialBaseEvent.TYPE_DEFAULT;

            for (final SpriteControl control : reactionControls) {
                control.setAlpha(summaryPending ? 0f : 1f);
            }

            for (final TextboxControl textboxControl : countBoxes) {
                textboxControl.setAlpha(summaryPending ? 0f : 1f);
            }

            loadingText.setAlpha(summaryPending ? 1f : 0f);
        }
    }

    /**
     * Returns -1 for unknown codes and for the last code, which the row leaves out, so the
     * server's reactions that have no sprite are ignored.
     */
    private int indexOfReaction(final String code) {
        int result = -1;
        int i = 0;
        for (final String reactionCode : reactionCodes) {
            // With six tags counts has five entries, so a match at i = 5 is skipped and the result
            // stays -1; if a code appears twice, the first index wins.
            if (i < counts.length && reactionCode.equals(code)) {
                result = i;
                break;
            }
            i++;
        }
        return result;
    }

    /**
     * The toggle runs when the pulse finishes; with no parent, or when animate returns null, it
     * runs at once so the click still counts.
     */
    private void playClickAnimation(final Control control) {
        if (parent == null) {
            HLog.warn(TAG, "can't start animation without parent ");
            toggleReaction(control);
        } else {
            final ResourcesManager resManager = getResourcesManager();
            // Chooses grow when the clicked control's target scale exceeds its current scale,
            // otherwise shrink.
            final Interpolator interpolator = control.getTargetScale() > control.getScale() ? resManager.getGrowInterpolator() : resManager.getShrinkInterpolator();
            if (parent.animate(new Animation() {
                @Override
                public long getStartDelay() {
                    return 0;
                }

                @Override
                public void onStart(final Entity entity) {

                }

                @Override
                public void onUpdate(final Entity entity, final float value) {
                    // pulse: grow and fade during the first half, then return
                    if (value < 0.5f) {
                        // Scale goes from 1 to 1.5 and alpha from 1 to 0.5 over the first half,
                        // then back, so the control ends at normal size and opacity.
                        entity.setScale(Utilities.interpolateFloat(value, 0.f, 0.5f, 1.f, 1.5f));
                        entity.setAlpha(Utilities.interpolateFloat(value, 0.f, 0.5f, 1.f, 0.5f));
                    } else {
                        entity.setScale(Utilities.interpolateFloat(value, 0.5f, 1.f, 1.5f, 1.f));
                        entity.setAlpha(Utilities.interpolateFloat(value, 0.5f, 1.f, 0.5f, 1.f));
                    }
                }

                @Override
                public int getRepeatCount() {
                    return 1;
                }

                @Override
                public void onFinish(final Entity entity) {
                    toggleReaction((Control) entity);
                }

                @Override
                public long getDuration() {
                    return 100;
                }

                @Override
                public void onCancel(final Entity entity) {

                }
            }, control, "click" + hashCode(), interpolator) == null) {
                HLog.warn(TAG, "can't start animation");
                toggleReaction(control);
            }
        }
    }

    private void toggleReaction(final Control control) {
        boolean active;
        final int reactionIndex = (int) control.getUid();
        String type = null;
        // only one reaction may be active: toggle the clicked one and clear any other
        for (int i = 0; i < selectedFlags.length; ++i) {
            active = selectedFlags[i];
            if (i != reactionIndex && !active) {
                continue;
            }
            // Example: flags [F, T, F, F, F] and a click on index 3: index 1 becomes false with a
            // remove and its count drops by one, then index 3 becomes true with an add and its
            // count rises. Clicking the already active index instead just removes it.
            active = (i == reactionIndex) && !active;
            type = reactionCodes[i];
            sendReactionRequest(active, type);

            selectedFlags[i] = active;
            // Local counts are overwritten by the next loaded summary.
            counts[i] += (active ? 1 : -1);
        }
        refreshReactions();
    }

    private void showHint(final Control control) {
        final int controlIndex = (int) control.getUid();
        // Moves the hint only when it labels a different sprite; it restarts from alpha 0 with
        // target 1 at the sprite's position.
        if (hintControl != null && hintTitle != null && hintControl.getUid() != controlIndex) {
            hintTitle.setText(labels[controlIndex]);
            hintControl.invalidate();
            hintControl.setUid(controlIndex);
            hintControl.setVisible(true);
            hintControl.setAlpha(0f);
            hintControl.setTargetAlpha(1f);
            hintControl.setPosition(control.getX(), control.getY(), 0f);
        }
    }

    private void hideHint(final Control control) {
        // Hides only if the hint still labels this control, so a late unfocus leaves a newer label
        // shown.
        if (hintControl != null && hintControl.getUid() == (int) control.getUid()) {
            hintControl.setUid(-1L);
            hintControl.setAlpha(0f);
            hintControl.setVisible(false);
        }
    }

    /**
     * Forgets any outstanding summary so the next start() posts a new one, and stops replies
     * reaching onEvent; summaryState, counts and flags are kept.
     */
    public void resetRequest() {
        requestId = -1;
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
    }

    public void showOverlay() {
        // Clearing overlayPressed here and in hideOverlay stops an older overlay focus from
        // triggering auto-close.
        overlayPressed = false;
        setTargetAlpha(1f);
    }

    public void hideOverlay() {
        overlayPressed = false;
        setTargetAlpha(0f);
    }

    public void setHintTextSize(final float size) {
        hintTextSize = size;
    }

    /**
     * May be called before or after onCreate; refreshReactions waits for both the bucket and the
     * controls.
     */
    public void setSpriteBucket(final SpriteBucket bucket) {
        spriteBucket = bucket;
        refreshReactions();
    }

    public void setAutoCloseListener(final OnReactionsAutoclose listener) {
        autoCloseListener = listener;
    }

    public void setInfoProvider(final ResourceInfoProvider provider) {
        infoProvider = provider;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        final float w = getWidth();
        final float h = getHeight();
        final float halfW = w / 2f;
        final float halfH = h / 2f;

        overlay = new RectangleControl();
        overlay.setDepth(0.2f);
        overlay.setSize(w, h);
        overlay.setColor(0.12f, 0.12f, 0.12f);
        overlay.setAlpha(0.7f);
        overlay.setHighlightOnFocus(false);
        overlay.setDisableWhenTransparent(true);
        overlay.setSortIndex(sortIndex);
        // The click listener does nothing; overlay presses are tracked through the focus callbacks
        // this fragment receives.
        overlay.setOnClickListener(new OnControlClick() {
            @Override
            public void onClick(final Control control) {

            }
        });
        overlay.setOnFocusListener(this);
        addControl(overlay);

        hintControl = createHintControl();
        hintControl.setAlpha(0f);
        hintControl.setSortIndex(sortIndex);

        labels = getResourcesManager().getResources().getStringArray(R.array.emotions);
        reactionCodes = SocialConstants.REACTION_TAGS;

        // Centred in the fragment; starts hidden and is shown by updateSummaryVisibility only
        // after a matching TYPE_DEFAULT reply.
        loadingText = createCountBox(halfW, halfH, 1.2f, getResourcesManager().getString(R.string.loading));
        loadingText.setAlpha(0f);
        loadingText.setSortIndex(sortIndex);
        addControl(loadingText);

        // The last tag always gets no sprite; all four arrays share this length, which
        // refreshReactions and indexOfReaction rely on.
        final int reactionCount = reactionCodes.length - 1;
        selectedFlags = new boolean[reactionCount];
        counts = new int[reactionCount];
        reactionControls = new SpriteControl[reactionCount];
        countBoxes = new TextboxControl[reactionCount];

        // Taking 1.3 off the height leaves room below the sprites for the count boxes. For w = 8,
        // h = 3 and five sprites: imageHeight 1.7, imageWidth 1.4, so spriteSize 1.4; spacing
        // min(0.3, 1/7) = 0.143; the first centre is (8 - 7.571 + 1.4) / 2 = 0.914 and yPos is
        // 0.95.
        final float imageHeight = h - 1.0f - 0.3f;
        final float imageWidth = w / reactionCount - 0.2f;
        final float spriteSize = Math.min(imageHeight, imageWidth);
        final float spacing = Math.min(0.3f, (w - (spriteSize * reactionCount)) / (reactionCount + 2));
        // center the row of sprites horizontally
        float xPos = (w - (reactionCount * spriteSize + (reactionCount - 1) * spacing) + spriteSize) / 2f;
        final float yPos = (h - 1.0f - 0.1f) / 2;

        for (int i = 0; i < reactionCount; ++i) {
            final SpriteControl spriteControl = createReactionControl(i, xPos, yPos, spriteSize);
            // Each count box is centred under its sprite, 0.6 below the sprite's bottom edge.
            final TextboxControl textboxControl = createCountBox(spriteControl.getX(),
                    spriteControl.getBottom() + 0.6f, 1f, "0");
            // Both stay hidden until a matching summary reply of a type other than TYPE_DEFAULT.
            spriteControl.setAlpha(0f);
            textboxControl.setAlpha(0f);

            xPos += spriteSize + spacing;
            reactionControls[i] = spriteControl;
            countBoxes[i] = textboxControl;
        }
        refreshReactions();
    }

    @Override
    public void onFocus(final Control control) {
        if (overlay == control) {
            overlayPressed = true;
        }
    }

    public void setResourceId(final String resourceId) {
        this.resourceId = resourceId;
    }

    @Override
    public void onUnfocus(final Control control) {
        // Focus then unfocus on the overlay counts as a press: with autoClose the whole fragment
        // fades out and the listener is told; without it the press is just cleared.
        if (overlay == control && overlayPressed) {
            overlayPressed = false;
            if (autoClose) {
                setTargetAlpha(0f);
                if (autoCloseListener != null) {
                    autoCloseListener.onAutoclose();
                }
            }
        }
    }

    public void setHintSize(final float w, final float h) {
        hintWidth = w;
        hintHeight = h;
    }

    public void setAutoClose(final boolean value) {
        autoClose = value;
    }

    /**
     * EventBus delivers every posted summary event here while registered. Replies without a
     * requestId, or for another request, are ignored; a TYPE_DEFAULT reply keeps the request open,
     * any other type closes it. Tags with no sprite are skipped, and sprites missing from the
     * reply keep their previous counts and flags.
     */
    public void onEvent(final SocialSummaryReactionsEvent event) {
        final Bundle extras = event.getExtras();
        if (requestId != -1 && (extras != null ? extras.getInt("requestId", -1) : -1) == requestId) {
            summaryState = event.getEventType();
            if (summaryState != SocialBaseEvent.TYPE_DEFAULT) {
                requestId = -1;
            }
            if (summaryState == SocialBaseEvent.TYPE_LOADED) {
                for (final SummaryReactionItem reaction : event.getReactions()) {
                    final int index = indexOfReaction(reaction.getTag());
                    if (index != -1) {
                        counts[index] = reaction.getCount();
                        selectedFlags[index] = reaction.isSelected();
                    }
                }
            }
            updateSummaryVisibility();
        }
    }

    /**
     * Registers before posting, so a reply sent back during the post still reaches onEvent;
     * calling it again while a request is outstanding posts nothing.
     */
    public void start() {
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        requestSummary();
    }
}
