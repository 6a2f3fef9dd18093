/*
 * Shows a centred row of emotion sprites, one for each reaction tag but the last, and lets the
 * user pick one. onCreate lays the sprites out and stores each one's row index as its uid, which
 * the focus, hint and selection code read back. Focusing a sprite moves a floating label over it;
 * clicking has the parent play a short pulse on it and then makes that index the selection.
 * refreshSelection shows the selected sprite in its "_active" form and waits until both the sprite
 * bucket and the sprites exist.
 */
package in.bravebex.social.fragments;

import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.TextView;

import in.bravebex.common.components.SpriteBucket;
import in.bravebex.common.controls.Control;
import in.bravebex.common.controls.Entity;
import in.bravebex.common.controls.FrameLayout;
import in.bravebex.common.controls.OnControlClick;
import in.bravebex.common.controls.OnControlFocus;
import in.bravebex.common.controls.SpriteControl;
import in.bravebex.common.controls.ViewControl;
import in.bravebex.common.framework.ResourcesManager;
import in.bravebex.common.framework.SceneManager;
import in.bravebex.common.framework.SoundManager;
import in.bravebex.common.framework.Utilities;
import in.bravebex.common.framework.animation.Animation;
import in.bravebex.common.utils.HLog;
import in.bravebex.social.R;
import in.bravebex.social.data.SocialConstants;

import java.util.Locale;

public class EmotionsFragment extends FrameLayout {
    private static final String TAG = EmotionsFragment.class.getSimpleName();

    /**
     * Sprite source looked up by name; while null, refreshSelection leaves every sprite as it is.
     */
    protected SpriteBucket spriteBucket;

    protected String[] emotionCodes;
    protected String[] labels;
    protected SpriteControl[] emotionControls;
    /**
     * -1 means nothing is selected; otherwise an index into both emotionCodes and emotionControls.
     */
    protected int selectedIndex = -1;
    /**
     * Its uid holds the index of the sprite it currently labels, or -1 while it labels none.
     */
    private ViewControl hintControl = null;
    /**
     * Set only when the hint's layout is inflated; until then showHint does nothing.
     */
    private TextView hintTitle = null;
    private boolean showAll = false;

    /**
     * Read when the hint's view is inflated, so setHintTextSize only affects a hint inflated after
     * the call.
     */
    private float hintTextSize = 26f;
    /**
     * Read by createHintControl during onCreate, so setHintSize only takes effect if called before
     * it.
     */
    private float hintWidth = 2.6f;
    private float hintHeight = 1.4f;

    public EmotionsFragment(final SceneManager scene, final ResourcesManager resourcesManager, final SoundManager soundManager) {
        super(scene, resourcesManager, soundManager);

    }

    /**
     * Compares sprite names first so setSprite runs only for sprites that change. With codes a, b,
     * c and selectedIndex 1, the sprites become a, b_active and c, and only the middle one is not
     * clickable.
     */
    private void refreshSelection() {
        if (spriteBucket != null && emotionControls != null) {
            final int emotionCount = emotionControls.length;
            for (int i = 0; i < emotionCount; ++i) {
                final SpriteControl emotionControl = emotionControls[i];
                // Assumes emotionCodes is at least as long as emotionControls, which onCreate()
                // guarantees.
                final String emotionCode = (i != selectedIndex) ? emotionCodes[i] :
                        String.format(Locale.ENGLISH, "%s_active", emotionCodes[i]);
                emotionControl.setClickable(i != selectedIndex);
                if (!emotionCode.equals(emotionControl.getSpriteName())) {
                    emotionControl.setSprite(spriteBucket.getSprite(emotionCode));
                }
            }
        }
    }

    /**
     * Builds the floating label, pivoted at its bottom centre so it stands above the point it is
     * moved to.
     */
    private ViewControl createHintControl() {
        final ViewControl hint = new ViewControl(getResourcesManager());
        hint.setPivot(0.5f, 1f);
        hint.setViewSize(hintWidth, hintHeight);
        hint.setUid(-1L);
        hint.setLayout(R.layout.simple_button);
        // hintTitle is filled in here, which may happen after this method returns.
        hint.setOnViewInflateListener(new ViewControl.OnViewInflateListener() {
            @Override
            public void onViewInflated(@NonNull final View view) {
                view.setBackgroundResource(R.drawable.emotion_hint_background);
                hintTitle = (TextView) view.findViewById(R.id.title);
                hintTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, hintTextSize);

                hint.invalidate();
            }
        });
        // The hint's uid is the index of the sprite it labels, so clicking it selects that sprite.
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
     * Selection happens when the pulse finishes; with no parent, or when animate returns null
     * because nothing started, it selects at once so the click still counts.
     */
    private void playClickAnimation(final Control control) {
        if (parent == null) {
            HLog.warn(TAG, "can't start animation without parent ");
            selectEmotion(control);
        } else {
            final ResourcesManager resManager = getResourcesManager();
            // Picks between two interpolators depending on the comparison of getTargetScale() and scale.
            final Interpolator interpolator = getTargetScale() > scale ? resManager.getGrowInterpolator() : resManager.getShrinkInterpolator();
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
                        // then back over the second, so the entity ends at normal size and
                        // opacity.
                        entity.setProperty("scale", Utilities.interpolateFloat(value, 0.f, 0.5f, 1.f, 1.5f));
                        entity.setProperty("alpha", Utilities.interpolateFloat(value, 0.f, 0.5f, 1.f, 0.5f));
                    } else {
                        entity.setProperty("scale", Utilities.interpolateFloat(value, 0.5f, 1.f, 1.5f, 1.f));
                        entity.setProperty("alpha", Utilities.interpolateFloat(value, 0.5f, 1.f, 0.5f, 1.f));
                    }
                }

                @Override
                public int getRepeatCount() {
                    return 1;
                }

                @Override
                public void onFinish(final Entity entity) {
                    selectEmotion((Control) entity);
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
                selectEmotion(control);
            }
        }
    }

    /**
     * The control's id holds its index in the row, set in onCreate().
     */
    private void selectEmotion(Control control) {
        final int controlIndex = (int) control.getUid();
        // Picking the index already selected does nothing.
        if (controlIndex != selectedIndex) {
            selectedIndex = controlIndex;
            refreshSelection();
        }
    }

    /**
     * Moves the hint only when it labels a different sprite, so repeated focus does not restart
     * it; it is reset to alpha 0 with target 1 and placed at the sprite's position. labels needs
     * an entry for every sprite index.
     */
    private void showHint(final Control control) {
        final int controlIndex = (int) control.getUid();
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
        // Hides only if the hint still labels this control, so an unfocus arriving after another
        // sprite's focus leaves the newer label shown.
        if (hintControl != null && hintControl.getUid() == (int) control.getUid()) {
            hintControl.setUid(-1L);
            hintControl.setAlpha(0f);
            hintControl.setVisible(false);
        }
    }

    public void setHintTextSize(final float size) {
        hintTextSize = size;
    }

    /**
     * Sprites appear only once a bucket is set; this may be called before or after onCreate().
     */
    public void setSpriteBucket(final SpriteBucket bucket) {
        spriteBucket = bucket;
        refreshSelection();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        hintControl = createHintControl();
        hintControl.setAlpha(0f);

        labels = getResourcesManager().getResources().getStringArray(R.array.emotions);
        // This is the shared array itself, not a copy, so it must not be changed here.
        emotionCodes = SocialConstants.REACTION_TAGS;

        // With showAll false, as it starts, six tags give five sprites.
        final int reactionCount = emotionCodes.length - (showAll ? 0 : 1);
        emotionControls = new SpriteControl[reactionCount];

        final float w = getWidth();
        final float h = getHeight();

        // For w = 8, h = 1 and five sprites: spriteSize is min(1, 1.6) = 1, spacing is min(0.3,
        // 3/7) = 0.3, the row is 5 + 4 * 0.3 = 6.2 wide, and the first centre is (8 - 6.2 + 1) / 2
        // = 1.4, leaving 0.9 on each side.
        final float spriteSize = Math.min(h, w / reactionCount);
        final float spacing = Math.min(0.3f, (w - (spriteSize * reactionCount)) / (reactionCount + 2));
        // center the row of sprites horizontally
        float xPos = (w - (reactionCount * spriteSize + (reactionCount - 1) * spacing) + spriteSize) / 2f;
        final float yPos = h / 2;

        for (int i = 0; i < reactionCount; ++i) {
            final SpriteControl spriteControl = new SpriteControl();

            spriteControl.setUid(i);
            spriteControl.setPosition(xPos, yPos, 0f);
            spriteControl.setPivot(0.5f, 0.5f);
            spriteControl.setSize(spriteSize, spriteSize);
            spriteControl.setFocusable(true);

            spriteControl.setOnFocusListener(new OnControlFocus() {
                @Override
                public void onFocus(final Control control) {
                    showHint(control);
                }

                @Override
                public void onUnfocus(final Control control) {
                    hideHint(control);
                }
            });

            spriteControl.setOnClickListener(new OnControlClick() {
                @Override
                public void onClick(final Control control) {
                    playClickAnimation(control);
                }
            });

            addControl(spriteControl);
            xPos += spriteSize + spacing;

            emotionControls[i] = spriteControl;
        }
        // Applies sprites now if the bucket was set before onCreate.
        refreshSelection();
    }

    public void setHintSize(final float w, final float h) {
        hintWidth = w;
        hintHeight = h;
    }

    /**
     * Null until a sprite has been selected.
     */
    public String getSelectedEmotion() {
        return selectedIndex >= 0 ? emotionCodes[selectedIndex] : null;
    }
}
