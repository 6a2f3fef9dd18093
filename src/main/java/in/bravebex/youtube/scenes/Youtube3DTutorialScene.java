/*
 * Runs a four-page tutorial in which the page index passed to onPageCreated picks one builder that
 * adds an info icon, a title, an illustration and, on most pages, a body text to the page layout.
 * The builders are protected so that a subclass can reuse them in its own page order. setVideoUrl
 * stores a URL that completeTutorial opens through the scene manager, if it is non-empty, before
 * the base tutorial completion runs.
 */
package in.bravebex.youtube.scenes;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import in.bravebex.common.controls.FrameLayout;
import in.bravebex.common.controls.ImageControl;
import in.bravebex.common.framework.ResourcesManager;
import in.bravebex.common.framework.SceneManager;
import in.bravebex.common.framework.SoundManager;
import in.bravebex.common.framework.TutorialScene;
import in.bravebex.youtube.R;

public class Youtube3DTutorialScene extends TutorialScene {
    /**
     * Null until setVideoUrl runs; completeTutorial skips opening when this is null or empty.
     */
    protected String videoUrl = null;

    public Youtube3DTutorialScene(SceneManager sceneManager, ResourcesManager resourcesManager, SoundManager soundManager) {
        super(sceneManager, resourcesManager, soundManager);
    }

    @Override
    public void onPageCreated(FrameLayout layout, int page) {
        // Page indexes 0 to 3 map to the builders in display order, and any other index adds
        // nothing; this must match getPageCount returning 4.
        switch (page) {
            case 0:
                buildActivityPanelStep(layout);
                break;
            case 1:
                buildFreezeStep(layout);
                break;
            case 2:
                buildPlayerControlStep(layout);
                break;
            case 3:
                buildKeyboardStep(layout);
                break;
        }
    }
    @Override
    protected void completeTutorial() {
        // TextUtils.isEmpty covers both null and "", so the open call only ever receives a
        // non-empty URL.
        if(!TextUtils.isEmpty(videoUrl)) {
            getSceneManager().open(videoUrl, true);
        }
        super.completeTutorial();
    }

    /**
     * Layout shared by these steps: a 1 by 1 info icon centred at (hw, 2), the title 2 units lower
     * at y = 4, a 5 by 5 image centred half a unit below the middle, and the body at hh + 3.5; for
     * a layout height of 10, the image spans 3 to 8 and the body starts at 8.5.
     */
    protected void buildActivityPanelStep(FrameLayout layout) {
        final float hw = layout.getWidth() / 2.0f;
        final float hh = layout.getHeight() / 2.0f;
        float y = 2.0f;

        ImageControl infoControl = new ImageControl();
        infoControl.setPivot(0.5f, 0.5f);
        infoControl.setSize(1.f, 1.f);
        infoControl.setPosition(hw, y, 0.0f);
        infoControl.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.tutorial_inform_icon));
        layout.addControl(infoControl);

        y += 2.f;

        addTextLines(
                layout,
                getString(R.string.tutorial_activity_panel_title),
                1.3f,
                hw,
                y,
                1.f,
                1.f,
                1.f);

        final ImageControl image = new ImageControl();
        image.setPivot(0.5f, 0.5f);
        image.setSize(5, 5);
        image.setPosition(hw, hh + 0.5f, 0.f);
        image.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.tutorial_activity_panel));
        layout.addControl(image);

        y = hh + 3.5f;

        addTextLines(
                layout,
                getString(R.string.tutorial_activity_panel_text),
                0.9f,
                hw,
                y,
                0.8f,
                0.8f,
                0.8f);
    }

    /**
     * Builds the display-freeze page with the same positions and sizes as the activity panel page;
     * only the title, illustration and body strings differ.
     */
    protected void buildFreezeStep(FrameLayout layout) {
        final float hw = layout.getWidth() / 2.0f;
        final float hh = layout.getHeight() / 2.0f;
        float y = 2.0f;

        ImageControl infoControl = new ImageControl();
        infoControl.setPivot(0.5f, 0.5f);
        infoControl.setSize(1.f, 1.f);
        infoControl.setPosition(hw, y, 0.0f);
        infoControl.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.tutorial_inform_icon));
        layout.addControl(infoControl);

        y += 2.f;

        addTextLines(
                layout,
                getString(R.string.tutorial_freeze_title),
                1.3f,
                hw,
                y,
                1.f,
                1.f,
                1.f);

        final ImageControl image = new ImageControl();
        image.setPivot(0.5f, 0.5f);
        image.setSize(5, 5);
        image.setPosition(hw, hh + 0.5f, 0.f);
        image.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.tutorial_freeze_display));
        layout.addControl(image);

        y = hh + 3.5f;

        addTextLines(
                layout,
                getString(R.string.tutorial_freeze_display),
                0.9f,
                hw,
                y,
                0.8f,
                0.8f,
                0.8f);
    }

    /**
     * Builds the player-control page with the same positions and sizes as the activity panel page,
     * using its own title, illustration and body strings.
     */
    protected void buildPlayerControlStep(FrameLayout layout) {
        final float hw = layout.getWidth() / 2.0f;
        final float hh = layout.getHeight() / 2.0f;
        float y = 2.0f;

        ImageControl infoControl = new ImageControl();
        infoControl.setPivot(0.5f, 0.5f);
        infoControl.setSize(1.f, 1.f);
        infoControl.setPosition(hw, y, 0.0f);
        infoControl.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.tutorial_inform_icon));
        layout.addControl(infoControl);

        y += 2.f;

        addTextLines(
                layout,
                getString(R.string.tutorial_player_control_title),
                1.3f,
                hw,
                y,
                1.f,
                1.f,
                1.f);

        final ImageControl image = new ImageControl();
        image.setPivot(0.5f, 0.5f);
        image.setSize(5, 5);
        image.setPosition(hw, hh + 0.5f, 0.f);
        image.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.tutorial_player_control));
        layout.addControl(image);

        y = hh + 3.5f;

        addTextLines(
                layout,
                getString(R.string.tutorial_player_control),
                0.9f,
                hw,
                y,
                0.8f,
                0.8f,
                0.8f);
    }

    /**
     * Builds the keyboard page; unlike the other steps it has no body text, and it uses a larger
     * 11 by 8 image, centred half a unit below the middle.
     */
    protected void buildKeyboardStep(FrameLayout layout) {
        final float hw = layout.getWidth() / 2.0f;
        final float hh = layout.getHeight() / 2.0f;
        float y = 2.0f;

        ImageControl infoControl = new ImageControl();
        infoControl.setPivot(0.5f, 0.5f);
        infoControl.setSize(1.f, 1.f);
        infoControl.setPosition(hw, y, 0.0f);
        infoControl.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.tutorial_inform_icon));
        layout.addControl(infoControl);

        y += 2.f;

        addTextLines(
                layout,
                getString(R.string.tutorial_keyboard_guide_title),
                1.3f,
                hw,
                y,
                1.f,
                1.f,
                1.f);

        final ImageControl image = new ImageControl();
        image.setPivot(0.5f, 0.5f);
        image.setSize(11, 8);
        image.setPosition(hw, hh + 0.5f, 0.f);
        image.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.tutorial_keyboard));
        layout.addControl(image);
    }

    /**
     * Stores the URL that completeTutorial opens; the 360 subclass overrides this to store into
     * its own field instead.
     */
    @Override
    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * Four pages, one for each case in onPageCreated.
     */
    @Override
    public int getPageCount() {
        return 4;
    }
}
