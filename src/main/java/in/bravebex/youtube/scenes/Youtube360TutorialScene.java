/*
 * Extends the four-page 3D tutorial to six pages by adding a 360/3D explanation page and a
 * mode-switch page between the player-control page and the keyboard page. It reuses the parent's
 * protected page builders and adds two builders that follow the same layout. setVideoUrl is
 * overridden to store into videoUrl2, not the parent's videoUrl. completeTutorial therefore opens
 * videoUrl2 itself before handing over to the parent's completion.
 */
package in.bravebex.youtube.scenes;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import in.bravebex.common.controls.FrameLayout;
import in.bravebex.common.controls.ImageControl;
import in.bravebex.common.framework.ResourcesManager;
import in.bravebex.common.framework.SceneManager;
import in.bravebex.common.framework.SoundManager;
import in.bravebex.youtube.R;

public class Youtube360TutorialScene extends Youtube3DTutorialScene {

    protected String videoUrl2 = null;

    public Youtube360TutorialScene(SceneManager sceneManager, ResourcesManager resourcesManager, SoundManager soundManager) {
        super(sceneManager, resourcesManager, soundManager);
    }

    /**
     * Page indexes 0 to 5 map to builders in display order, and any other index adds nothing; this
     * switch must stay in step with getPageCount returning 6.
     */
    @Override
    public void onPageCreated(FrameLayout layout, int page) {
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
                build360Step(layout);
                break;
            case 4:
                buildSwitchModeStep(layout);
                break;
            case 5:
                buildKeyboardStep(layout);
                break;
        }
    }

    @Override
    protected void completeTutorial() {
        // The video is opened only when a non-empty URL was given, and always before the parent's
        // completion runs.
        if(!TextUtils.isEmpty(videoUrl2)) {
            getSceneManager().open(videoUrl2, true);
        }
        super.completeTutorial();
    }

    /**
     * Same vertical layout as the parent's steps (icon at y = 2, title at 4, body at hh + 3.5),
     * except that the image is centred exactly at hh; for a layout height of 12, the 4-tall image
     * spans 4 to 8 and the body text starts at 9.5.
     */
    protected void buildSwitchModeStep(FrameLayout layout) {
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
                getString(R.string.tutorial_switch_360_3d_title),
                1.3f,
                hw,
                y,
                1.f,
                1.f,
                1.f);

        final ImageControl image = new ImageControl();
        image.setPivot(0.5f, 0.5f);
        // The 6.22 by 4 size gives this image a wide aspect rather than the square used on most
        // other pages.
        image.setSize(6.22f, 4);
        image.setPosition(hw, hh, 0.f);
        image.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.tutorial_switch_mode));
        layout.addControl(image);

        y = hh + 3.5f;

        addTextLines(
                layout,
                getString(R.string.tutorial_switch_360_3d_text),
                0.9f,
                hw,
                y,
                0.8f,
                0.8f,
                0.8f);
    }

    /**
     * Builds the 360/3D page with the same icon, title, image and body arrangement, using a square
     * 4.5 by 4.5 image centred at the layout midpoint.
     */
    protected void build360Step(FrameLayout layout) {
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
                getString(R.string.tutorial_360_3D_title),
                1.3f,
                hw,
                y,
                1.f,
                1.f,
                1.f);

        final ImageControl image = new ImageControl();
        image.setPivot(0.5f, 0.5f);
        image.setSize(4.5f, 4.5f);
        image.setPosition(hw, hh, 0.f);
        image.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.tutorial_360_3d));
        layout.addControl(image);

        y = hh + 3.5f;

        addTextLines(
                layout,
                getString(R.string.tutorial_360_3D_text),
                0.9f,
                hw,
                y,
                0.8f,
                0.8f,
                0.8f);
    }

    /**
     * Stores into videoUrl2 instead of the parent's field, so only this class's completeTutorial
     * check sees the URL passed here.
     */
    @Override
    public void setVideoUrl(String videoUrl) {
        this.videoUrl2 = videoUrl;
    }

    /**
     * Six pages, one for each case in onPageCreated.
     */
    @Override
    public int getPageCount() {
        return 6;
    }
}
