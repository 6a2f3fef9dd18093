/*
 * Builds and drives a player control bar: a seek bar with elapsed and duration texts, a title,
 * icon buttons with count and label texts, and a volume panel that swaps in over the three centre
 * buttons. Every button carries a uid action code; a click plays a short pulse on the button and
 * then handleAction dispatches on the uid, either to the listener or to local volume and panel
 * changes. setSpriteBucket must be called before onCreate, which builds all controls, and update
 * re-lays their positions from the current width on every frame. The title, count, duration,
 * position and volume setters check for null controls, so they can run before onCreate. The icon,
 * view-mode and quality setters touch their controls directly and need onCreate to have run.
 */
package in.bravebex.youtube.fragments;

import android.text.TextUtils;
import android.view.animation.BaseInterpolator;

import in.bravebex.common.components.SpriteBucket;
import in.bravebex.common.controls.Control;
import in.bravebex.common.controls.Entity;
import in.bravebex.common.controls.FrameLayout;
import in.bravebex.common.controls.OnControlClick;
import in.bravebex.common.controls.OnControlFocus;
import in.bravebex.common.controls.RectangleControl;
import in.bravebex.common.controls.TextboxControl;
import in.bravebex.common.controls20.ButtonControl;
import in.bravebex.common.controls20.ProgressControl;
import in.bravebex.common.framework.ParentProvider;
import in.bravebex.common.framework.ResourcesManager;
import in.bravebex.common.framework.SceneManager;
import in.bravebex.common.framework.SoundManager;
import in.bravebex.common.framework.Utilities;
import in.bravebex.common.framework.animation.Animation;
import in.bravebex.common.utils.HLog;
import in.bravebex.youtube.R;

import java.util.Locale;

public class PlayerControlsFragment extends FrameLayout {
    private static final String TAG = PlayerControlsFragment.class.getSimpleName();
    private RectangleControl background;
    private TextboxControl elapsedText;
    private TextboxControl durationText;
    private TextboxControl titleText;
    private ProgressControl seekBar;
    private ButtonControl reactButton;
    private TextboxControl reactCountText;
    private ButtonControl commentsButton;
    private TextboxControl commentCountText;
    private ButtonControl playButton;
    private ButtonControl soundButton;
    private ButtonControl subtitlesButton;
    private ButtonControl qualityButton;
    private TextboxControl qualityText;
    private ButtonControl viewModeButton;
    private TextboxControl viewModeText;
    private ButtonControl volumeUpButton;
    private ButtonControl volumeDownButton;
    private ProgressControl volumeBar;
    private RectangleControl controlsPanel;

    /**
     * Source of every sprite; createButton and onCreate read it, so it must be set first.
     */
    private SpriteBucket spriteBucket;
    /**
     * Loaded in onCreate from the video_qualities array and indexed by qualityIndex.
     */
    private String[] qualities = null;
    /**
     * Codes 0 to 4 select a view-mode icon in updateViewModeIcon.
     */
    private int viewMode = 0;
    private int qualityIndex = 0;
    /**
     * Starts at 1, and setDuration ignores non-positive values, so it never drops below 1.
     */
    private long duration = 1;
    private long position = 0;
    private OnPlayerControlsListener listener = null;

    private IVolumeProvider volumeProvider = null;

    /**
     * Percent, kept between 0 and 100.
     */
    private int volume = 100;
    /**
     * Each volume up or down press moves by 25, so going from 0 to 100 takes four presses.
     */
    private int volumeStep = 25;
    protected String title = null;

    private boolean playing = false;
    private boolean commentsOpen = false;
    private boolean reacted = false;
    private int commentCount = 0;
    private int reactCount = 0;

    public PlayerControlsFragment(SceneManager sceneManager, ResourcesManager resourcesManager, SoundManager soundManager) {
        super(sceneManager, resourcesManager, soundManager);
    }

    /**
     * Pivot (0.5, 0) puts the text's top centre at (x, y), so labels centre under the button at
     * the same x.
     */
    private TextboxControl createTextbox(float x, float y, String text) {
        TextboxControl textControl = new TextboxControl();
        textControl.setPivot(0.5f, 0f);
        textControl.setSize(0f, 0.65f);
        textControl.setTextColor(0xFFFFFFFF);
        textControl.setAutoWidth(true);
        textControl.refreshText();
        textControl.setPosition(x, y, 0);
        textControl.setText(text);
        textControl.setFocusable(true);
        addControl(textControl);

        return textControl;
    }

    /**
     * iconId becomes the uid that handleAction switches on. A null or empty sprite name leaves
     * that sprite unset; the react and comments buttons get theirs from updateReactIcon and
     * updateCommentsIcon at the end of onCreate.
     */
    private ButtonControl createButton(float x, float y, String normalSpriteName, String activeSpriteName, int iconId) {

        final ButtonControl button = new ButtonControl();
        button.setUid(iconId);
        button.setPivot(0.5f, 0.5f);
        button.setPosition(x, y, 0);
        button.setSize(1.3f, 1.3f);
        button.setFocusable(true);
        if (!TextUtils.isEmpty(normalSpriteName)) {
            button.setNormalSprite(spriteBucket.getSprite(normalSpriteName));
        }
        if (!TextUtils.isEmpty(activeSpriteName)) {
            button.setFocusedSprite(spriteBucket.getSprite(activeSpriteName));
        }
        button.setOnClickListener(new OnControlClick() {
            @Override
            public void onClick(Control control) {
                PlayerControlsFragment.this.animateClick(control);
            }
        });
        addControl(button);
        return button;
    }

    /**
     * Fades out the play, sound and subtitles buttons and makes them unclickable, so the volume
     * bar and its buttons in the same spot take the clicks. Showing controlsPanel lets its unfocus
     * handler switch back later.
     */
    private void showVolumeControls() {
        soundButton.setTargetAlpha(0);
        playButton.setTargetAlpha(0);
        subtitlesButton.setTargetAlpha(0);
        soundButton.setClickable(false);
        playButton.setClickable(false);
        subtitlesButton.setClickable(false);
        if (volumeProvider != null) {
            // setVolume goes through setVolumeLevel, so syncing from the provider updates the bar
            // without calling listener.onVolumeChanged.
            setVolume(volumeProvider.getVolume());
        }
        volumeBar.setTargetAlpha(1);
        volumeUpButton.setTargetAlpha(1);
        volumeUpButton.setClickable(true);
        volumeDownButton.setTargetAlpha(1);
        volumeDownButton.setClickable(true);
        controlsPanel.setVisible(true);
    }

    /**
     * Reverses showVolumeControls. Hiding controlsPanel stops its unfocus handler, which acts only
     * while the panel is visible, from firing again.
     */
    private void showMainControls() {
        soundButton.setTargetAlpha(1);
        playButton.setTargetAlpha(1);
        subtitlesButton.setTargetAlpha(1);
        soundButton.setClickable(true);
        playButton.setClickable(true);
        subtitlesButton.setClickable(true);
        volumeBar.setTargetAlpha(0);
        volumeUpButton.setTargetAlpha(0);
        volumeUpButton.setClickable(false);
        volumeDownButton.setTargetAlpha(0);
        volumeDownButton.setClickable(false);
        controlsPanel.setVisible(false);
    }

    // Plays a short pulse on the clicked control and runs its action once the pulse ends
    private void animateClick(final Control control) {
        // Without a parent there is no one to run the animation, so the action runs at once.
        final ParentProvider owner = parent;
        if (owner == null) {
            HLog.warn("control", "can't start animation without parent ");
            handleAction(control);
            return;
        }
        ResourcesManager resourcesManager = owner.provideResourcesManager();
        // Chooses the grow interpolator when this fragment's target scale is above its current
        // scale, and the shrink one otherwise. It is null when there is no resources manager.
        final BaseInterpolator interpolator = resourcesManager == null ? null
                : getTargetScale() > scale ? resourcesManager.getGrowInterpolator()
                : resourcesManager.getShrinkInterpolator();
        if (owner.animate(new Animation() {
            @Override
            public long getStartDelay() {
                return 0;
            }

            @Override
            public void onStart(Entity entity) {
            }

            @Override
            public void onUpdate(Entity entity, float progress) {
                // The first half of the pulse takes the control from scale 1, alpha 1 to scale
                // 1.5, alpha 0.5 at progress 0.5; the second half brings it back to 1 and 1.
                if (progress < 0.5f) {
                    entity.setScale(Utilities.interpolateFloat(progress, 0f, 0.5f, 1f, 1.5f));
                    entity.setAlpha(Utilities.interpolateFloat(progress, 0f, 0.5f, 1f, 0.5f));
                } else {
                    entity.setScale(Utilities.interpolateFloat(progress, 0.5f, 1f, 1.5f, 1f));
                    entity.setAlpha(Utilities.interpolateFloat(progress, 0.5f, 1f, 0.5f, 1f));
                }
            }

            @Override
            public int getRepeatCount() {
                return 1;
            }

            @Override
            public void onFinish(Entity entity) {
                // The action runs only when the 100 ms pulse finishes, so listener calls come
                // slightly after the click.
                handleAction((Control) entity);
            }

            @Override
            public long getDuration() {
                return 100;
            }

            @Override
            public void onCancel(Entity entity) {
            }
        }, control, "click" + this.hashCode(), interpolator) == null) {
            // A null return means the animation did not start, so the action runs directly and the
            // click isn't lost.
            HLog.warn("control", "can't start animation");
            handleAction(control);
        }
    }

    private void handleAction(Control control) {

        // Uid codes: 1 sound opens the volume panel, 2 play, 3 comments, 4 and 5 volume up and
        // down, 6 react, 7 quality, 8 subtitles, 9 view mode. Other uids are ignored. Listener
        // events are skipped without a listener, but volume steps still apply locally.
        switch ((int) control.getUid()) {
            case 1:
                showVolumeControls();
                break;
            case 2:
                if (listener != null) {
                    listener.onPlayClicked();
                }
                break;
            case 3:
                if (listener != null) {
                    listener.onCommentsClicked();
                }
                break;
            case 4:
                adjustVolume(volumeStep);
                break;
            case 5:
                adjustVolume(-volumeStep);
                break;
            case 6:
                if (listener != null) {
                    listener.onReactClicked();
                }
                break;
            case 7:
                if (listener != null) {
                    listener.onQualityClicked();
                }
                break;
            case 8:
                if (listener != null) {
                    listener.onSubtitlesClicked();
                }
                break;
            case 9:
                if (listener != null) {
                    listener.onViewModeClicked();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Hours appear only when non-zero: 3725 gives "1:02:05" and 125 gives "2:05".
     */
    private String formatTime(long timeSeconds) {
        long hours = timeSeconds / 3600;
        long minutes = (timeSeconds % 3600) / 60;
        long seconds = timeSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format(Locale.ENGLISH, "%d:%02d", minutes, seconds);
        }
    }

    private void adjustVolume(int delta) {
        applyVolume(volume + delta);
    }

    /**
     * Clamps to 0..100 and does nothing when the value doesn't change. For example, at 90 a +25
     * step gives 100 and notifies 1.0, and a further step at 100 sends no callback.
     */
    private void applyVolume(int value) {
        int newVolume = Math.max(0, Math.min(100, value));
        if (volume != newVolume) {
            volume = newVolume;
            if (volumeBar != null) {
                volumeBar.setProgress(volume, 100);
            }
            if (listener != null) {
                listener.onVolumeChanged((float) volume / 100);
            }
        }
    }

    /**
     * Swaps the play button between pause and play sprites to match the playing flag.
     */
    protected void updatePlayIcon() {
        if (playing) {
            playButton.setFocusedSprite(spriteBucket.getSprite("pause_icon_active"));
            playButton.setNormalSprite(spriteBucket.getSprite("pause_icon_normal"));
        } else {
            playButton.setFocusedSprite(spriteBucket.getSprite("play_icon_active"));
            playButton.setNormalSprite(spriteBucket.getSprite("play_icon_normal"));
        }
    }

    /**
     * When open, the normal sprite is the "active" one and the focused sprite is the "hover" one.
     */
    protected void updateCommentsIcon() {
        if (commentsOpen) {
            commentsButton.setFocusedSprite(spriteBucket.getSprite("close_comments_icon_hover"));
            commentsButton.setNormalSprite(spriteBucket.getSprite("close_comments_icon_active"));
        } else {
            commentsButton.setFocusedSprite(spriteBucket.getSprite("comments_icon_active"));
            commentsButton.setNormalSprite(spriteBucket.getSprite("comments_icon_normal"));
        }
    }

    protected void updateReactIcon() {
        if (reacted) {
            reactButton.setFocusedSprite(spriteBucket.getSprite("react_icon_hover"));
            reactButton.setNormalSprite(spriteBucket.getSprite("react_icon_active"));
        } else {
            reactButton.setFocusedSprite(spriteBucket.getSprite("react_icon_hover"));
            reactButton.setNormalSprite(spriteBucket.getSprite("react_icon_normal"));
        }
    }

    /**
     * A viewMode outside 0..4 leaves the current icon as it is.
     */
    protected void updateViewModeIcon() {
        switch (viewMode) {
            case 0:
                viewModeButton.setFocusedSprite(spriteBucket.getSprite("2d_view_mode_active"));
                viewModeButton.setNormalSprite(spriteBucket.getSprite("2d_view_mode"));
                break;
            case 1:
                viewModeButton.setFocusedSprite(spriteBucket.getSprite("spherical_icon_active"));
                viewModeButton.setNormalSprite(spriteBucket.getSprite("spherical_icon_normal"));
                break;
            case 2:
                viewModeButton.setFocusedSprite(spriteBucket.getSprite("hor_3d_view_active"));
                viewModeButton.setNormalSprite(spriteBucket.getSprite("hor_3d_view_mode_normal"));
                break;
            case 3:
                viewModeButton.setFocusedSprite(spriteBucket.getSprite("vert_3d_view_mode_active"));
                viewModeButton.setNormalSprite(spriteBucket.getSprite("vert_3d_view_mode"));
                break;
            case 4:
                viewModeButton.setFocusedSprite(spriteBucket.getSprite("spherical_3d_icon_active"));
                viewModeButton.setNormalSprite(spriteBucket.getSprite("spherical_3d_icon_normal"));
                break;

        }
    }

    /**
     * seekBar exists only after onCreate.
     */
    public float getSeekBarWidth()
    {
        return seekBar.getWidth();
    }

    public int getCommentCount() {
        return commentCount;
    }

    /**
     * Takes a 0..1 fraction and truncates it to percent, e.g. 0.756 gives 75. It doesn't notify
     * the listener.
     */
    public void setVolume(float volume) {
        setVolumeLevel((int) (volume * 100f));
    }

    /**
     * onSeek receives the seek bar's yaw at the moment of the click, and onVolumeChanged receives
     * volume as a 0..1 fraction.
     */
    public static interface OnPlayerControlsListener {
        void onSeek(double offset);

        void onVolumeChanged(float volume);

        void onReactClicked();

        void onCommentsClicked();

        void onSubtitlesClicked();

        void onPlayClicked();

        void onQualityClicked();

        void onViewModeClicked();
    }

    /**
     * Read each time the volume panel opens, as a 0..1 fraction.
     */
    public static interface IVolumeProvider {
        float getVolume();
    }

    public void setSpriteBucket(SpriteBucket spriteBucket) {
        this.spriteBucket = spriteBucket;
    }

    public void setVolumeProvider(IVolumeProvider volumeProvider) {
        this.volumeProvider = volumeProvider;
    }

    public void setListener(OnPlayerControlsListener listener) {
        this.listener = listener;
    }

    public int getReactCount() {
        return reactCount;
    }

    @Override
    public void onCreate() {
        // The panel is 20.8 by about 4.55 units; the layout numbers below are multiples of 0.65
        // within it.
        super.onCreate();
        setSize(20.8f, 4.5499997f);
        // Loaded before updateQuality runs further down, which indexes into it.
        qualities = getResourcesManager().getResources().getStringArray(R.array.video_qualities);

        // Anchored at its top-left corner; update sizes it to the whole fragment each frame.
        background = new RectangleControl();
        background.setZ(0.2f);
        background.setPivot(0f, 0f);
        background.setColor(0.12f, 0.12f, 0.12f);
        background.setAlpha(0.7f);
        background.setFocusable(true);
        background.setHighlightOnFocus(false);
        addControl(background);
        // Swallows clicks that land on the panel background
        background.setOnClickListener(new OnControlClick() {
            @Override
            public void onClick(Control control) {

            }
        });

        elapsedText = new TextboxControl();
        elapsedText.setSize(0f, 0.65f);
        elapsedText.setTextColor(0xFFFFFFFF);
        elapsedText.setAutoWidth(true);
        // Both times start as "0:00" until setPlaybackPosition and setDuration are called.
        String content = formatTime(0);
        elapsedText.setText(content);
        addControl(elapsedText);

        durationText = new TextboxControl();
        durationText.setSize(0f, 0.65f);
        durationText.setTextColor(0xFFFFFFFF);
        durationText.setAutoWidth(true);
        durationText.setText(content);
        addControl(durationText);

        titleText = new TextboxControl();
        titleText.setSize(0f, 0.65f);
        titleText.setTextColor(0xFFA0A0A0);
        titleText.setAutoWidth(true);
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
        addControl(titleText);

        seekBar = new ProgressControl(getResourcesManager());
        // Leaves a 0.325 margin at each side, since x is set to half of 0.65.
        seekBar.setSize(getWidth() - 0.65f, 1.3f);
        seekBar.setThumbSize(0.97499996f);
        seekBar.setPivot(0f, 0.5f);
        seekBar.setX(0.65f / 2f);
        seekBar.setThumbSprite(spriteBucket.getSprite("progress_selector"));
        seekBar.setProgressSprites(spriteBucket.getSprite("progress_background"),
                spriteBucket.getSprite("progress_background_select"));
        seekBar.setProgress(position, duration);
        seekBar.setFocusable(true);
        seekBar.setOnClickListener(new OnControlClick() {
            @Override
            public void onClick(Control control) {
                if (listener != null) {
                    listener.onSeek(seekBar.getYaw());
                }
            }
        });
        addControl(seekBar);

        // With width 20.8 the centre buttons sit one button plus one gap apart: play at 8.45,
        // sound at 10.4, subtitles at 12.35.
        float halfWidth = getWidth() / 2;

        playButton = createButton(halfWidth - 1.3f - 0.65f, 2.6f, "play_icon_normal", "play_icon_active", 2);
        soundButton = createButton(halfWidth, 2.6f, "sound_icon_normal", "sound_icon_active", 1);
        subtitlesButton = createButton(halfWidth + 1.3f + 0.65f, 2.6f, "show_icon_normal", "show_icon_active", 8);

        // Right edge group: view mode at 19.5 and quality one pitch left at 17.55, each labelled
        // 0.65 below its centre.
        viewModeButton = createButton(getWidth() - 0.65f - 0.65f, 2.6f, "2d_view_mode", "2d_view_mode_active", 9);
        viewModeText = createTextbox(viewModeButton.getX(), 3.25f, getResourcesManager().getString(R.string.title_mode));

        qualityButton = createButton(getWidth() - 0.65f - 0.65f - 1.3f - 0.65f, 2.6f, "quality_icon_normal", "quality_icon_active", 7);
        qualityText = createTextbox(qualityButton.getX(), 3.25f, "HD");
        // qualityText must exist before this call, and qualityIndex must be a valid index into
        // qualities.
        updateQuality();

        // No sprites are passed for react and comments; the icon updates at the end of onCreate
        // set them.
        reactButton = createButton(1.3f, 2.6f, null, null, 6);
        reactCountText = createTextbox(reactButton.getX(), 3.25f, String.valueOf(reactCount));

        commentsButton = createButton(3.25f, 2.6f, null, null, 3);
        commentCountText = createTextbox(commentsButton.getX(), 3.25f, String.valueOf(commentCount));

        // Invisible area over the volume controls; leaving it switches back to the main controls
        controlsPanel = new RectangleControl();
        controlsPanel.setColor(1f, 1f, 1f);
        controlsPanel.setPivot(0.5f, 0.5f);
        controlsPanel.setAlpha(0f);
        controlsPanel.setVisible(false);
        // Centred on the centre buttons and placed at z -0.1, the same depth as the volume bar and
        // its buttons.
        controlsPanel.setPosition(getWidth() / 2f, 2.6f, -0.1f);
        controlsPanel.setOnFocusListener(new OnControlFocus() {
            @Override
            public void onFocus(Control control) {

            }

            @Override
            public void onUnfocus(Control control) {
                if (control.isVisible()) {
                    showMainControls();
                }
            }
        });
        addControl(controlsPanel);


        volumeBar = new ProgressControl(getResourcesManager());
        float maxBarWidth = 8.775f;
        volumeBar.setSize(maxBarWidth, 1.3f);
        volumeBar.setPivot(0f, 0.5f);
        // The 8.775-wide bar starts at 10.4 - 4.3875 = 6.0125, so it is centred on the fragment.
        volumeBar.setPosition(halfWidth - maxBarWidth / 2, 2.6f, -0.1f);
        volumeBar.setProgress(volume, 100);
        volumeBar.setFocusable(true);
        volumeBar.setThumbSprite(spriteBucket.getSprite("progress_selector"));
        volumeBar.setProgressSprites(spriteBucket.getSprite("progress_background"),
                spriteBucket.getSprite("progress_background_select"));
        volumeBar.setOnClickListener(new OnControlClick() {
            @Override
            public void onClick(Control control) {
                // The yaw fraction is truncated to percent and goes through applyVolume, which
                // notifies the listener on change.
                applyVolume((int) (volumeBar.getYaw() * 100.0));
            }
        });

        // Starts hidden at once; showVolumeControls later fades it in via the target alpha.
        volumeBar.setAlpha(0);
        addControl(volumeBar);

        // Placed half a button beyond each bar end: 10.4 + 5.0375 = 15.4375 for up and 5.3625 for
        // down.
        volumeUpButton = createButton(halfWidth + (maxBarWidth + 1.3f) / 2, 2.6f, "sound_inc_icon_normal", "sound_inc_icon_active", 4);
        volumeUpButton.setZ(-0.1f);
        volumeUpButton.setAlpha(0);

        volumeDownButton = createButton(halfWidth - (maxBarWidth + 1.3f) / 2, 2.6f, "sound_dec_icon_normal", "sound_dec_icon_active", 5);
        volumeDownButton.setZ(-0.1f);
        volumeDownButton.setAlpha(0);

        // Lays the controls out once now, as update() does on every frame.
        updateLayout();

        // These give the react and comments buttons their first sprites from the current flags.
        updateCommentsIcon();
        updateReactIcon();
    }

    /**
     * The title is stored so that onCreate can apply it if the text control doesn't exist yet.
     */
    public void setTitle(String title) {
        this.title = title;
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    @Override
    public void update() {
        // Runs every frame and uses controls built in onCreate, so onCreate must have run first.
        super.update();

        float width = getWidth();
        float halfWidth = width / 2;

        background.setSize(width, getHeight());
        elapsedText.setPosition(0.65f / 2, 0.65f / 2, 0f);
        durationText.setPivot(1f, 0f);
        durationText.setPosition(width - 0.65f / 2, 0.65f / 2, 0f);

        titleText.setPivot(0.5f, 0f);
        titleText.setPosition(halfWidth, 0.65f / 2, 0f);
        titleText.refreshText();

        seekBar.setPosition(0.65f / 2, 1.3f, -0.1f);
        controlsPanel.setSize(11.7f, 1.9499999f);
        // Recentres the volume bar if the fragment width changes.
        volumeBar.setX(halfWidth - (volumeBar.getWidth() / 2f));

    }

    public void setViewMode(int viewMode) {
        if (this.viewMode != viewMode) {
            this.viewMode = viewMode;
            updateViewModeIcon();
        }
    }

    /**
     * Non-positive or unchanged durations are ignored, so the texts and seek bar change only on a
     * real update.
     */
    public void setDuration(long duration) {

        if (this.duration != duration) {
            if (duration > 0) {
                this.duration = duration;
                if (durationText != null) {
                    durationText.setText(formatTime(this.duration));
                }
                if (seekBar != null) {
                    seekBar.setProgress(position, this.duration);
                }
            }
        }
    }

    public void setQualityIndex(int qualityIndex) {
        if (this.qualityIndex != qualityIndex) {
            this.qualityIndex = qualityIndex;
            updateQuality();
        }
    }

    public void setPlaybackPosition(long position) {
        // The position is truncated to int before it is compared and stored.
        if (this.position != (int) position) {
            this.position = (int) position;
            if (elapsedText != null) {
                elapsedText.setText(formatTime(this.position));
            }
            if (seekBar != null) {
                seekBar.setProgress(this.position, this.duration);
            }
        }
    }

    /**
     * Clamps, e.g. 130 becomes 100, and updates the bar without calling the listener, unlike
     * applyVolume.
     */
    public void setVolumeLevel(int volume) {
        this.volume = Math.max(0, Math.min(100, volume));
        if (volumeBar != null) {
            volumeBar.setProgress(this.volume, 100);
        }
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
        if (commentCountText != null) {
            commentCountText.setText(String.valueOf(this.commentCount));
        }
    }

    public void setReactCount(int reactCount) {
        // Negative counts show as 0; setCommentCount doesn't clamp.
        this.reactCount = Math.max(0, reactCount);
        if (reactCountText != null) {
            reactCountText.setText(String.valueOf(this.reactCount));
        }
    }

    /**
     * Redraws only on a change, and needs commentsButton from onCreate.
     */
    public void setCommentsOpen(boolean commentsOpen) {
        if (this.commentsOpen != commentsOpen) {
            this.commentsOpen = commentsOpen;
            updateCommentsIcon();
        }
    }

    /**
     * Redraws only on a change, and needs reactButton from onCreate.
     */
    public void setReacted(boolean reacted) {
        if (this.reacted != reacted) {
            this.reacted = reacted;
            updateReactIcon();
        }
    }

    /**
     * Redraws only on a change, and needs playButton from onCreate.
     */
    public void setPlaying(boolean playing) {
        if (this.playing != playing) {
            this.playing = playing;
            updatePlayIcon();
        }
    }


    protected void updateQuality() {
        // qualityIndex must be within the loaded qualities array, or this line throws.
        HLog.debug(TAG, "updateQuality: " + qualityIndex + "  " + qualities[qualityIndex]);
        qualityText.setText(qualities[qualityIndex]);
    }
}
