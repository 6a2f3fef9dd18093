/*
 * Runs a video scene with a stream player, a title bar, a three-group icon menu, two columns of
 * four choice buttons, and a camera-preview panel. initialize builds every control and starts
 * playback from stream URLs looked up for the item passed to setDescription, so setDescription
 * with a non-null item must come first. The settingsOpen flag is flipped by clicks that the base
 * class leaves unhandled. applyPanelState turns that flag into visibility, pose and player
 * placement: while it is true the panel controls hide, the camera display shows, and the player
 * moves to the corner and scale picked by cornerIndex and sizeIndex. onResume opens a camera
 * shared by all instances and onPause releases it, while a frame listener counts preview frames
 * that onUpdate then latches into the display texture.
 */
package in.bravebex.youtube.scenes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.animation.Interpolator;

import de.greenrobot.event.EventBus;

import in.bravebex.common.controls.ButtonControl;
import in.bravebex.common.controls.Control;
import in.bravebex.common.controls.Entity;
import in.bravebex.common.controls.ImageControl;
import in.bravebex.common.controls.OnControlClick;
import in.bravebex.common.controls.OnControlSelect;
import in.bravebex.common.controls.PlayerDisplayControl;
import in.bravebex.common.controls.TextboxControl;
import in.bravebex.common.controls.menus.GroupMenu;
import in.bravebex.common.controls.menus.GroupMenuAdapter;
import in.bravebex.common.events.ActivityStatusEvent;
import in.bravebex.common.framework.ActionsScene;
import in.bravebex.common.framework.ParentProvider;
import in.bravebex.common.framework.ResourcesManager;
import in.bravebex.common.framework.SceneManager;
import in.bravebex.common.framework.SoundManager;
import in.bravebex.common.framework.animation.Animation;
import in.bravebex.common.utils.HLog;
import in.bravebex.media.controls.PlayerExoControl;
import in.bravebex.youtube.R;
import in.bravebex.youtube.service.data.YoutubeItemDescription;
import in.bravebex.youtube.service.data.YoutubeUrlHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Acts as its own GroupMenuAdapter, so the menu asks this scene for group counts and icons, and as
 * the OnControlSelect that receives the menu's picks.
 */
public class PlayerHUDScene extends ActionsScene implements OnControlSelect, GroupMenuAdapter {
    private static final int ACTION_BACK = 0;
    /**
     * Static, so one camera is shared by every instance; initCamera opens it only while it is
     * null, and onPause nulls it after release.
     */
    private static Camera camera;
    /**
     * Height of the camera display in scene units; once the camera opens, its width becomes this
     * times the preview aspect ratio.
     */
    private final float panelRadius = 50f;
    protected EventBus eventBus = EventBus.getDefault();
    private YoutubeItemDescription description;
    /**
     * Receives the view vector in onViewChanged and becomes the display's parent provider.
     */
    private PanelParentProvider displayParentProvider = new PanelParentProvider();
    private PlayerExoControl player = null;
    private TextboxControl titleBox = null;
    private ImageControl background = null;
    private ImageControl separator = null;
    private GroupMenu menu = null;
    private String title = null;
    /**
     * When true, the panel controls are hidden and the camera display is shown; each change must
     * be followed by applyPanelState to take effect.
     */
    private boolean settingsOpen = false;
    private boolean audioMuted = false;
    private boolean needsMenuSync = false;
    private int startPosition = 0;
    private PlayerDisplayControl display = null;
    /**
     * Filled by initialize; until then every slot is null and the update loops stop at the first
     * null.
     */
    private ButtonControl[] cornerButtons = new ButtonControl[4];
    private ButtonControl[] sizeButtons = new ButtonControl[4];
    /**
     * Player scale for each size button, indexed by sizeIndex; the default index 3 gives 0.8.
     */
    private float[] sizeScales = new float[]{0.4f, 0.55f, 0.7f, 0.8f};
    /**
     * Index 0 to 3 into cornerButtons; the same index chooses the player's corner in
     * applyPanelState.
     */
    private int cornerIndex = 0;
    private int sizeIndex = 3;

    /**
     * Rows are menu groups and columns are their items: play/pause, volume on/off, and a single
     * lock-screen icon. onSelect decodes picks against these rows.
     */
    private final int[][] iconResources = {{R.drawable.play_icon, R.drawable.pause_icon},
            {R.drawable.volume_icon, R.drawable.volume_icon_disabled}, {R.drawable.lockscreen_icon}};

    public PlayerHUDScene(SceneManager sceneManager, ResourcesManager resourcesManager, SoundManager soundManager) {
        super(sceneManager, resourcesManager, soundManager);
    }

    private void updateSizeButtons() {
        if (sizeButtons != null) {
            for (int i = 0; i < sizeButtons.length; i++) {
                // Stops at the first unbuilt button, which makes the call a no-op before
                // initialize.
                if (sizeButtons[i] == null) {
                    break;
                }
                sizeButtons[i].setVisible(!settingsOpen);
                // The selected size stays at scale 1 on hover, is disabled and tinted blue; the
                // others grow to 1.1 on hover, stay enabled and are white.
                sizeButtons[i].setHoverScale(i == sizeIndex ? 1f : 1.1f);
                sizeButtons[i].setEnabled(i != sizeIndex);
                if (i == sizeIndex) {
                    sizeButtons[i].setColor(0.5f, 0.5f, 1f);
                } else {
                    sizeButtons[i].setColor(1f, 1f, 1f);
                }
            }
        }
    }

    /**
     * Null-checks every control so initialize can call it before any control exists, when only the
     * pose and the action bar are set.
     */
    private void applyPanelState() {
        if (settingsOpen) {
            // Camera view: the player shrinks into the selected corner
            setRotation(0f, 0f, 0f);
            if (player != null) {
                // Worked example with a player width of 20, so half is 10: cornerIndex 0 gives
                // scene offset (-10, -10) and screen offset (0.4, -0.4); 1 gives (10, -10) and
                // (0.4, 0.4); 2 gives (10, 10) and (-0.4, 0.4); 3 gives (-10, 10) and (-0.4,
                // -0.4).
                float half = player.getWidth() / 2f;
                setOffsetX(cornerIndex == 0 || cornerIndex == 3 ? -half : half);
                setOffsetY(cornerIndex == 0 || cornerIndex == 1 ? -half : half);
                player.setScreenOffset(cornerIndex == 0 || cornerIndex == 1 ? 0.4f : -0.4f,
                        cornerIndex == 0 || cornerIndex == 3 ? -0.4f : 0.4f);
                player.setScreenScale(sizeScales[sizeIndex]);
            }
        } else {
            // Closing restores full-size, centred playback and resets the scene pose.
            if (player != null) {
                player.setScreenOffset(0f, 0f);
                player.setScreenScale(1f);
            }
            setPosition(0f, 0f, 0f);
            setRotation(1f, 1.8479956f, 1f);
            setPitch(0f);
            setRoll(0f);
        }

        // The display shows only while the other panel controls hide, and the reverse.
        setActionsVisible(!settingsOpen);
        if (titleBox != null) {
            titleBox.setVisible(!settingsOpen);
        }
        if (player != null) {
            player.setProgressVisible(!settingsOpen);
        }
        if (background != null) {
            background.setVisible(!settingsOpen);
        }
        if (separator != null) {
            separator.setVisible(!settingsOpen);
        }
        if (display != null) {
            display.setVisible(settingsOpen);
        }
        if (menu != null) {
            menu.setVisible(!settingsOpen);
        }

        // Both button columns take the same flag, so they hide while settingsOpen is true.
        updateCornerButtons();
        updateSizeButtons();
    }

    /**
     * Both menu and player must be non-null. initialize calls this only after creating them, and
     * onUpdate can also run it when needsMenuSync is set.
     */
    private void syncMenuState() {
        // Item 1 of group 0 is the pause icon, shown while playing; item 1 of group 1 is the
        // disabled-volume icon, shown while muted.
        menu.selectItem(0, player.isPlaying() ? 1 : 0);
        menu.selectItem(1, audioMuted ? 1 : 0);
    }

    /**
     * Set from initCamera's result on each onResume; while true, onUpdate does not touch the
     * surface texture.
     */
    private boolean cameraFailed = false;
    /**
     * Taken from the display once the camera opens; onUpdate latches new preview frames into it.
     */
    private SurfaceTexture surfaceTexture;

    /**
     * Same marking as updateSizeButtons, for the corner column: the chosen corner is disabled and
     * tinted, and the rest are white and clickable.
     */
    private void updateCornerButtons() {
        if (cornerButtons != null) {
            for (int i = 0; i < cornerButtons.length; i++) {
                if (cornerButtons[i] == null) {
                    break;
                }
                cornerButtons[i].setVisible(!settingsOpen);
                cornerButtons[i].setHoverScale(i == cornerIndex ? 1f : 1.1f);
                cornerButtons[i].setEnabled(i != cornerIndex);
                if (i == cornerIndex) {
                    cornerButtons[i].setColor(0.5f, 0.5f, 1f);
                } else {
                    cornerButtons[i].setColor(1f, 1f, 1f);
                }
            }
        }
    }

    /**
     * Hides the action bar while settingsOpen is true, matching setActionsVisible in
     * applyPanelState.
     */
    @Override
    public boolean hasActionBar() {
        return !settingsOpen;
    }

    /**
     * One group per iconResources row, so three.
     */
    @Override
    public int getGroupCount() {
        return iconResources.length;
    }

    /**
     * Builds a fresh ImageControl with a newly decoded bitmap on every call; group and item must
     * lie within iconResources.
     */
    @Override
    public Control getControl(int group, int item) {
        ImageControl imageControl = new ImageControl();
        imageControl.setBitmap(BitmapFactory.decodeResource(getResources(), iconResources[group][item]));

        return imageControl;
    }

    /**
     * Incremented by the camera's frame callback and drained by onUpdate; atomic because
     * SurfaceTexture may deliver frame callbacks on another thread.
     */
    private final AtomicInteger newFrameCount = new AtomicInteger();

    @Override
    public void onUpdate(long delta) {
        if (needsMenuSync) {
            needsMenuSync = false;
            syncMenuState();
        }

        if (!cameraFailed) {
            try {
                // getAndSet(0) reads and clears the count in one step, so several frames that
                // arrived since the last update cost a single updateTexImage, which latches the
                // newest frame.
                if (newFrameCount.getAndSet(0) > 0) {
                    surfaceTexture.updateTexImage();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onUpdate(delta);
    }

    /**
     * Also copies the item's title into the title box; initialize later reads this description's
     * id to fetch streams.
     */
    public void setDescription(YoutubeItemDescription description) {
        this.description = description;
        if (this.description != null) {
            setTitle(this.description.getTitle());
        }
    }

    @Override
    public int getItemCount(int group) {
        return iconResources[group].length;
    }

    /**
     * The display's provider gets all three components before the base class handles the change.
     * The first component is compared against -π/3 (about -1.05), the same bound that handleClick
     * uses.
     */
    @Override
    protected void onViewChanged(float[] vector) {
        displayParentProvider.setViewX(vector[0]);
        displayParentProvider.setViewY(vector[1]);
        displayParentProvider.setViewZ(vector[2]);
        super.onViewChanged(vector);
        if (settingsOpen) {
            // Looking past the bound closes the panel: at vector[0] = -1.2 settingsOpen turns
            // false, and at -0.9 nothing changes.
            if (vector[0] < -(float) Math.PI / 3f) {
                settingsOpen = false;
                applyPanelState();
            }
        }
    }

    /**
     * Every pick ends in syncMenuState, so the menu's selected icons follow the player's real
     * playback and mute state rather than the tapped item.
     */
    @Override
    public void onSelect(Control control) {
        boolean refreshState = false;
        // Menu item ids are encoded as group * 100 + item
        long id = control.getUid();
        // Example: uid 101 gives group 1, item 1, the disabled-volume entry.
        int groupId = (int) (id / 100);
        int itemId = (int) (id % 100);

        switch (groupId) {
            // Playback toggles without a layout change.
            case 0:
                player.togglePlayback();
                refreshState = false;
                break;
            case 1:
                audioMuted = !audioMuted;
                player.setMuted(audioMuted);
                break;
            // The lock-screen group opens the panel, which needs applyPanelState to rearrange the
            // scene.
            case 2:
                settingsOpen = true;
                refreshState = true;
                break;
        }
        syncMenuState();
        if (refreshState) {
            applyPanelState();
        }
    }

    /**
     * ACTION_BACK is the only action that createActionItems makes; it dismisses the scene.
     */
    @Override
    public void onActionSelected(int action) {
        super.onActionSelected(action);

        switch (action) {
            case ACTION_BACK:
                dismiss();
                break;
        }
    }

    /**
     * A click the base class does not consume toggles settingsOpen, but only while the head
     * orientation's first value is at or above -π/3; at -1.2 the click is swallowed without a
     * toggle. Returns true in every case, so no click passes beyond this scene.
     */
    @Override
    public boolean handleClick(@Nullable Control control) {
        if (!super.handleClick(control)) {
            float[] rotation = getHeadOrientation();

            if (rotation != null && rotation[0] >= -(float) Math.PI / 3f) {
                settingsOpen = !settingsOpen;
                applyPanelState();
            }
        }

        return true;
    }

    /**
     * Keeps the title for initialize when the box is not built yet; a null or empty title leaves
     * the current text unchanged.
     */
    public void setTitle(String title) {
        this.title = title;
        if (titleBox != null && !TextUtils.isEmpty(this.title)) {
            titleBox.setText(this.title);
        }
    }

    /**
     * The first applyPanelState runs before any control exists. The button columns and the menu
     * are each synced as soon as they are built, and the display comes last.
     */
    @Override
    public void initialize() {
        super.initialize();

        applyPanelState();

        this.background = new ImageControl();
        Bitmap bitmap_menu_bar = BitmapFactory.decodeResource(this.getResources(), R.drawable.menu_bar);
        this.background.setBitmap(bitmap_menu_bar);
        bitmap_menu_bar.recycle();
        this.background.setSize(30f, 0.08f);
        this.background.setPivot(0.5f, 0.5f);
        this.background.setPosition(0f, -8f, 0f);
        this.background.setSortIndex(-20);
        addControl(this.background);

        this.titleBox = new TextboxControl();
        this.titleBox.setSize(30f, 1.5f);
        this.titleBox.alignCenter();
        this.titleBox.setTextColor(Color.WHITE);
        this.titleBox.setBackgroundColor(Color.TRANSPARENT);
        this.titleBox.setSortIndex(-10);
        this.titleBox.setPivot(0.5f, 0.5f);
        this.titleBox.setPosition(0, -9, 0);
        if (!TextUtils.isEmpty(title)) {
            this.titleBox.setText(title);
        }
        addControl(titleBox);

        this.player = new PlayerExoControl(getResourcesManager());
        this.player.setPosition(0f, 0f, 2f);
        this.player.setSize(0, 11.5f);
        this.player.setStartPosition(startPosition);
        // Screen glow follows the stored preference, off when it is unset.
        this.player.setGlowEnabled(getResourcesManager().getBoolean("PREFERENCE_SCREEN_GLOWING", false));
        addControl(this.player);
        this.player.setDisplayMode(0);
        this.player.setStartPosition(0);

        YoutubeUrlHandler.StreamsUrls urls = null;
        try {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // Requests streams for half the longer screen side: a 2560 x 1440 display asks for
            // height 1280.
            int height = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels) / 2;
            urls = YoutubeUrlHandler.getStreamsUrls(height, description.getId());
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (urls != null) {
            player.playUrl(urls.primaryUrl, urls.secondaryUrl);
        }

        // Finds the clicked button's slot by identity; a click on the corner already chosen, or on
        // an unknown control, changes nothing. The new index only moves the player when
        // applyPanelState next runs with settingsOpen true.
        OnControlClick cornerClick = new OnControlClick() {

            @Override
            public void onClick(Control control) {
                int cornerIndex = -1;

                for (int i = 0; i < cornerButtons.length; i++) {
                    if (cornerButtons[i] == control) {
                        cornerIndex = i;
                        break;
                    }
                }

                if (cornerIndex >= 0 && PlayerHUDScene.this.cornerIndex != cornerIndex) {
                    PlayerHUDScene.this.cornerIndex = cornerIndex;

                    updateCornerButtons();
                }
            }

        };

        // The corner column starts at y = -6 and steps 3 units, placing the four buttons at -6,
        // -3, 0 and 3.
        float currentTopPosition = -6;

        cornerButtons[0] = new ButtonControl();
        Bitmap left_top_bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_left_top);
        cornerButtons[0].setImages(left_top_bitmap, null);
        left_top_bitmap.recycle();
        // The size column reuses the same y positions and differs from this one by the sign of the
        // second offset value.
        cornerButtons[0].setOffset(0, -0.8);
        cornerButtons[0].setPivot(0.5F, 0.5F);
        cornerButtons[0].setSize(3f, 3f);
        cornerButtons[0].setPosition(0f, currentTopPosition, 1f);
        cornerButtons[0].setHoverScale(1.1f);
        cornerButtons[0].setOnClickListener(cornerClick);

        addControl(cornerButtons[0]);

        currentTopPosition += 3f;

        cornerButtons[1] = new ButtonControl();
        Bitmap right_top_bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_right_top);
        cornerButtons[1].setImages(right_top_bitmap, null);
        right_top_bitmap.recycle();
        cornerButtons[1].setOffset(0, -0.8);
        cornerButtons[1].setPivot(0.5f, 0.5f);
        cornerButtons[1].setSize(3f, 3f);
        cornerButtons[1].setPosition(0f, currentTopPosition, 1f);
        cornerButtons[1].setHoverScale(1.1f);
        cornerButtons[1].setOnClickListener(cornerClick);
        addControl(cornerButtons[1]);

        currentTopPosition += 3f;

        cornerButtons[2] = new ButtonControl();
        Bitmap right_bottom_bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_right_bottom);
        cornerButtons[2].setImages(right_bottom_bitmap, null);
        right_bottom_bitmap.recycle();
        cornerButtons[2].setPivot(0.5F, 0.5F);
        cornerButtons[2].setOffset(0, -0.8);
        cornerButtons[2].setSize(3f, 3f);
        cornerButtons[2].setHoverScale(1.1f);
        cornerButtons[2].setPosition(0f, currentTopPosition, 1f);
        cornerButtons[2].setOnClickListener(cornerClick);

        addControl(cornerButtons[2]);

        cornerButtons[3] = new ButtonControl();
        Bitmap left_bottom_bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_left_bottom);
        cornerButtons[3].setImages(left_bottom_bitmap, null);
        left_bottom_bitmap.recycle();
        cornerButtons[3].setPivot(0.5F, 0.5F);
        cornerButtons[3].setSize(3f, 3f);
        cornerButtons[3].setOffset(0, -0.8);
        cornerButtons[3].setHoverScale(1.1f);
        currentTopPosition += 3f;
        cornerButtons[3].setPosition(0f, currentTopPosition, 1f);
        cornerButtons[3].setOnClickListener(cornerClick);
        addControl(cornerButtons[3]);

        // Marks the default corner, index 0, now that all four buttons exist.
        updateCornerButtons();

        // Same lookup as the corner handler, run against sizeButtons; the new scale applies on the
        // next applyPanelState with settingsOpen true.
        OnControlClick sizeClick = new OnControlClick() {

            @Override
            public void onClick(Control control) {
                int sizeIndex = -1;

                for (int i = 0; i < sizeButtons.length; i++) {
                    if (sizeButtons[i] == control) {
                        sizeIndex = i;
                        break;
                    }
                }

                if (sizeIndex >= 0 && PlayerHUDScene.this.sizeIndex != sizeIndex) {
                    PlayerHUDScene.this.sizeIndex = sizeIndex;
                    updateSizeButtons();
                }
            }

        };

        // Reset to -6 so the size column lines up with the corner column.
        currentTopPosition = -6;

        sizeButtons[0] = new ButtonControl();
        Bitmap size0_bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_size_0);
        sizeButtons[0].setImages(size0_bitmap, null);
        size0_bitmap.recycle();
        sizeButtons[0].setOffset(0, 0.8);
        sizeButtons[0].setPivot(0.5F, 0.5F);
        sizeButtons[0].setSize(3f, 3f);
        sizeButtons[0].setPosition(0f, currentTopPosition, 1f);
        sizeButtons[0].setHoverScale(1.1f);
        sizeButtons[0].setOnClickListener(sizeClick);

        addControl(sizeButtons[0]);

        currentTopPosition += 3f;

        sizeButtons[1] = new ButtonControl();
        Bitmap size1_bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_size_1);
        sizeButtons[1].setImages(size1_bitmap, null);
        size1_bitmap.recycle();
        sizeButtons[1].setOffset(0, 0.8);
        sizeButtons[1].setPivot(0.5F, 0.5F);
        sizeButtons[1].setSize(3f, 3f);
        sizeButtons[1].setPosition(0f, currentTopPosition, 1f);
        sizeButtons[1].setHoverScale(1.1f);
        sizeButtons[1].setOnClickListener(sizeClick);

        addControl(sizeButtons[1]);

        currentTopPosition += 3f;

        sizeButtons[2] = new ButtonControl();
        Bitmap size2_bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_size_2);
        sizeButtons[2].setImages(size2_bitmap, null);
        size2_bitmap.recycle();
        sizeButtons[2].setPivot(0.5F, 0.5F);
        sizeButtons[2].setOffset(0, 0.8);
        sizeButtons[2].setSize(3f, 3f);
        sizeButtons[2].setHoverScale(1.1f);
        sizeButtons[2].setPosition(0f, currentTopPosition, 1f);

        sizeButtons[2].setOnClickListener(sizeClick);

        addControl(sizeButtons[2]);

        sizeButtons[3] = new ButtonControl();
        Bitmap size3_bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_size_3);
        sizeButtons[3].setImages(size3_bitmap, null);
        size3_bitmap.recycle();
        sizeButtons[3].setPivot(0.5F, 0.5F);
        sizeButtons[3].setSize(3f, 3f);
        sizeButtons[3].setOffset(0, 0.8);
        sizeButtons[3].setHoverScale(1.1f);
        currentTopPosition += 3f;
        sizeButtons[3].setPosition(0f, currentTopPosition, 1f);
        sizeButtons[3].setOnClickListener(sizeClick);

        addControl(sizeButtons[3]);

        // Marks the default size, index 3.
        updateSizeButtons();

        this.separator = new ImageControl();
        Bitmap separator_line_bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.separator_line);
        this.separator.setBitmap(separator_line_bitmap);
        separator_line_bitmap.recycle();
        this.separator.setSize(10f, 0.06f);
        this.separator.setPivot(0.5f, 0.5f);
        this.separator.setPosition(0f, 8.5f, 0f);
        this.separator.setSortIndex(-20);
        addControl(this.separator);

        // The menu pulls its groups and icons from this scene as adapter and reports picks to
        // onSelect.
        this.menu = new GroupMenu.Builder(getResourcesManager()).build();
        this.menu.setPosition(0f, 9f, 0f);
        this.menu.setPivot(0.5f, 0f);
        this.menu.setAdapter(this);
        this.menu.setOnSelectListener(this);
        addControl(this.menu);
        // Player and menu both exist at this point, which syncMenuState requires.
        syncMenuState();

        // The camera display starts at 50 x 50 at z 11, with the lowest sort index in the scene;
        // initCamera later resizes it to the preview's aspect ratio.
        display = new PlayerDisplayControl();
        display.setPosition(0f, 0f, 11f);
        display.setSortIndex(-100);
        display.setSize(panelRadius, panelRadius);
        display.setPivot(0.5f, 0.5f);
        addControl(display);
        // The panel provider forwards animations to the scene's own provider while carrying the
        // view vector.
        display.setParentProvider(displayParentProvider);
    }

    /**
     * Unregisters from the event bus if onResume registered this scene; any exception from the bus
     * is ignored, so destruction always reaches the base class.
     */
    @Override
    public void onDestroy() {
        try {
            if (eventBus.isRegistered(this)) {
                eventBus.unregister(this);
            }
        } catch (Exception e) {

        }

        super.onDestroy();
    }

    /**
     * EventBus delivers events to subscribers through this method name; playback pauses when the
     * activity goes inactive while this scene is active.
     */
    public void onEvent(ActivityStatusEvent event) {
        if (isActive() && !event.isActive() && player != null) {
            player.pausePlayback();
        }
    }

    /**
     * One action, back, whose id ACTION_BACK lets onActionSelected dismiss the scene.
     */
    @Override
    protected ArrayList<ActionsScene.ActionItem> createActionItems() {
        ArrayList<ActionsScene.ActionItem> actionItems = new ArrayList<>();

        actionItems.add(new ActionsScene.ActionItem(ACTION_BACK, R.drawable.back_normal, R.drawable.back_pressed, getString(R.string.actionbar_back)));

        return actionItems;
    }

    /**
     * Returns true if the camera is already open or opens now, and false on any exception. It
     * needs the display from initialize, because it sizes the display and takes its surface
     * texture; an exception there also counts as failure.
     */
    protected boolean initCamera() {
        try {
            if (camera == null) {
                camera = Camera.open();
                Camera.Parameters parameters = camera.getParameters();

                Camera.Size size = parameters.getPreviewSize();
                // Example: a 640 x 480 preview gives a ratio of 1.333, so the display becomes
                // about 66.7 x 50.
                float ratio = (float) size.width / size.height;
                display.setSize(panelRadius * ratio, panelRadius);
                display.initTexture();
                // Hidden here whatever settingsOpen says; the next applyPanelState sets its
                // visibility again.
                display.setVisible(false);

                surfaceTexture = display.getSurfaceTexture();
                surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {

                    @Override
                    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                        // Only counts; the texture itself is updated in onUpdate.
                        newFrameCount.incrementAndGet();
                    }

                });
                try {
                    camera.setPreviewTexture(surfaceTexture);
                } catch (IOException ioe) {
                    // A failed preview texture is only logged, and the preview is still started.
                    HLog.error("Setting preview texture", ioe.getMessage());
                }
                camera.startPreview();

                // Clears the count so only frames from this preview session are latched.
                newFrameCount.set(0);

                HLog.debug("fftf", "initCamera success: " + camera);
            }

            return true;
        } catch (Exception e) {
            HLog.error("CAMERA", e.toString());
            e.printStackTrace();

            // A camera opened before the failing step is released, so it is not left locked.
            if (camera != null) {
                camera.release();
            }
            camera = null;

            return false;
        }
    }

    /**
     * Opens the camera on every resume and records failure so onUpdate stops updating the texture;
     * the registration check keeps repeated resumes from subscribing twice.
     */
    @Override
    public void onResume() {
        super.onResume();

        cameraFailed = !initCamera();

        try {
            if (!eventBus.isRegistered(this)) {
                eventBus.register(this);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            HLog.error("PlayerHUDScene", ex.toString());
        }
    }

    /**
     * Releases the shared camera and clears it, so the next onResume opens a new one; playback
     * pauses before the base class pauses.
     */
    @Override
    public void onPause() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (player != null) {
            player.pausePlayback();
        }
        super.onPause();
    }

    /**
     * Stores the view vector passed from onViewChanged through setters inherited from
     * ParentProvider, while animations are handled by the scene's own parent provider.
     */
    protected class PanelParentProvider extends ParentProvider {
        protected PanelParentProvider() {
        }

        @Override
        public Animation animate(Animation sourceAnimation, Entity entity, String prefix, Interpolator defaultInterpolator) {
            return PlayerHUDScene.this.getParentProvider().animate(sourceAnimation, entity, prefix, defaultInterpolator);
        }

    }
}
