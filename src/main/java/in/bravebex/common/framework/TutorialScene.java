/*
 * Runs a paged, swipe-style tutorial over the scene. initialize() logs a start event, decodes the
 * two dot bitmaps on a background thread, sizes pages from getPageCount() and advances to the
 * first page. Each page is built on its first show with a translucent plate, a row of position
 * dots and whatever onPageCreated adds, then fades in while sliding from shownX to 0, as the
 * previous page fades out toward hiddenX. nextPage() is reached from action 1 and from clicks the
 * base scene leaves unhandled; past the last page it records completion, logs it and hides the
 * current page with dismissal. With the base page count of 0, initialize goes straight to
 * completeTutorial, and hidePage(-1, true) dismisses the scene.
 */
package in.bravebex.common.framework;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import in.bravebex.common.R;
import in.bravebex.common.components.SharedTexture;
import in.bravebex.common.controls.Control;
import in.bravebex.common.controls.DoubleImageControl;
import in.bravebex.common.controls.Entity;
import in.bravebex.common.controls.FrameLayout;
import in.bravebex.common.controls.RectangleControl;
import in.bravebex.common.controls.TextboxControl;
import in.bravebex.common.framework.animation.Animation;
import in.bravebex.common.logging.IActionTracker;

import java.util.ArrayList;

public class TutorialScene extends ActionsScene {
    /**
     * Milliseconds of animation per unit of horizontal travel when hiding a page; at hiddenX = -30
     * a page starting from 0 hides in 300 ms.
     */
    private final long hideMillisPerUnit = 10;
    /**
     * Milliseconds per unit of travel when showing a page; a new page at shownX = 40 slides in
     * over 800 ms.
     */
    private final long showMillisPerUnit = 20;
    /**
     * The X position a page slides out to when hidden.
     */
    private final float hiddenX = -30;
    /**
     * X where a newly built page starts before sliding to 0; the show animation ends at 0, not at
     * this value.
     */
    private final float shownX = 40;
    /**
     * One slot per page, null until that page is first shown; the array itself is null until
     * initialize().
     */
    private FrameLayout[] pages = null;
    /**
     * Both textures are shared by every dot on every page; initialize() fills their bitmaps
     * off-thread and onDestroy() releases them.
     */
    private SharedTexture activeDotTexture = new SharedTexture();
    private SharedTexture inactiveDotTexture = new SharedTexture();
    /**
     * Starts at -1 so the first nextPage() call shows index 0.
     */
    private int currentPage = -1;
    /**
     * Dot spacing, size and distance above the scene's bottom edge, in scene units.
     */
    private float dotSpacing = 1;
    private float dotSize = 0.5f;
    private float dotOffsetY = 2f;
    private final IActionTracker actionTracker;
    /**
     * The preference key under which completing the tutorial is stored.
     */
    private String tutorialTag;

    public TutorialScene(SceneManager sceneManager, ResourcesManager resourcesManager, SoundManager soundManager) {
        super(sceneManager, resourcesManager, soundManager);
        actionTracker = sceneManager.getActionTracker();
        setSize(18, 18);
    }

    /**
     * Also true while pages is null, so actions built before initialize() show the finish item.
     */
    private boolean isLastPage(){
        return pages == null || currentPage >= pages.length - 1;
    }

    /**
     * Fades the page out and moves it to hiddenX. When finish is true the scene is dismissed in
     * every path: bad index, page never built, animation finished, cancelled or not started. Must
     * not be called before initialize() sets pages.
     */
    protected void hidePage(int pageIndex, final boolean finish) {
        // Out-of-range covers -1, which completeTutorial passes when no page was ever shown.
        if(pageIndex < 0 || pageIndex >= pages.length){
            if(finish){
                dismiss();
            }
            return;
        }

        final FrameLayout page = pages[pageIndex];
        if(page == null){
            if(finish){
                dismiss();
            }
            return;
        }

        // A null result means the animation did not start, so the page is hidden at once
        if(animationManager.startAnimation(new Animation() {
            // The animation key page_<index>_<hashCode> matches the one showPage uses; the
            // interpolator is the hide one when the page rests at X 0 and the interrupted one when
            // it is caught mid-slide.
            float startAlpha = 0;
            float startX = 0;
            private long duration;

            @Override
            public long getStartDelay() {
                return 0;
            }

            @Override
            public void onStart(Entity object) {
                // A page hidden mid-animation fades and moves from where it is.
                startAlpha = object.getAlpha();
                startX = object.getX();
                // Duration is proportional to distance left, at least 1 ms so a page already at
                // hiddenX still finishes and fires onFinish.
                duration = Math.max(1L, (long) (Math.abs(startX - hiddenX)*hideMillisPerUnit));
                // Keeps the page drawn while it fades; onFinish clears it.
                object.setProperty("visible", 1);
            }

            @Override
            public void onUpdate(Entity object, float t) {
                // With x0 = 0 and x1 = 1, t is the fraction done: a page from X 0 is at -15 when t
                // is 0.5, and alpha 1 becomes 0.75 at t 0.25.
                object.setAlpha(Utilities.interpolateFloat(t, 0, 1, startAlpha, 0));
                object.setX(Utilities.interpolateFloat(t, 0, 1, startX, hiddenX));
            }

            @Override
            public int getRepeatCount() {
                return 1;
            }

            @Override
            public void onFinish(Entity object) {
                object.setProperty("visible", 0);
                if(finish){
                    dismiss();
                }
            }

            @Override
            public long getDuration() {
                return duration;
            }

            @Override
            public void onCancel(Entity object) {
                // A cancelled hide leaves the page where it stopped; only the dismissal still
                // happens.
                if(finish){
                    dismiss();
                }
            }
        }, page, "page_" + pageIndex + "_" + hashCode(), page.getX() == 0 ? resourcesManager.getHideInterpolator() : resourcesManager.getInterruptedInterpolator()) == null) {
            // No animation was started, so the end state is applied directly.
            page.setAlpha(0);
            page.setX(hiddenX);
            page.setVisible(false);
            if(finish){
                dismiss();
            }
        }
    }

    /**
     * Subclass hook, called once per page after the plate and dots exist and before the page is
     * stored in pages.
     */
    public void onPageCreated(FrameLayout page, int pageIndex) {
    }

    /**
     * Subclasses return their page count; initialize() reads it once to size pages.
     */
    public int getPageCount() {
        return 0;
    }

    protected void addDots(FrameLayout page, int currentPageIndex, int pagesCount) {
        // Centres the row: width 18, 4 pages, spacing 1 gives (18 - 3) / 2 = 7.5, so dots sit at
        // 7.5, 8.5, 9.5 and 10.5.
        float startX = (page.getWidth() - Math.max(0, pagesCount - 1) * dotSpacing) / 2f;
        for(int i=0; i < pagesCount; i++){
            DoubleImageControl dot = new DoubleImageControl();
            dot.setSize(dotSize, dotSize);
            // Uses the scene height; pages are built the same size as the scene.
            dot.setPosition(startX, getHeight() - dotOffsetY, 0);
            dot.setPivot(0.5f, 0.5f);
            dot.setTextures(activeDotTexture, inactiveDotTexture);
            page.addControl(dot);
            startX += dotSpacing;

            // Factor 1 shows the active texture on the current page's dot and 0 the inactive one.
            dot.setActiveFactor(i == currentPageIndex ? 1f : 0f);
        }
    }

    protected void addTextLines(FrameLayout page, String text, float textSize, float x, float y, float red, float green, float blue) {
        // Each line gets its own textbox, centred on x and stacked textSize apart starting at y.
        String[] lines = TextUtils.split(text, "\n");
        for(String line : lines){
            TextboxControl textboxControl = new TextboxControl();
            textboxControl.setSize(0, textSize);
            textboxControl.setPivot(0.5f, 0.5f);
            textboxControl.setPosition(x, y, 0);
            // Components run 0 to 1 and are scaled and truncated, so 0.5 becomes 127.
            textboxControl.setTextColor(Color.rgb((int) (red * 255), (int) (green * 255), (int) (blue * 255)));
            textboxControl.setText(line);
            textboxControl.refreshText();
            textboxControl.setAutoWidth(true);
            page.addControl(textboxControl);
            y += textSize;
        }
    }

    /**
     * With no tag, completing the tutorial writes no preference.
     */
    public void setTutorialTag(String tutorialTag) {
        this.tutorialTag = tutorialTag;
    }

    /**
     * Tutorials that open a video on completion take its address here; the base opens none.
     */
    public void setVideoUrl(String videoUrl) {
    }

    /**
     * Writes the preference and logs before hiding, since hidePage with finish dismisses the
     * scene.
     */
    protected void completeTutorial(){
        if (tutorialTag != null) {
            resourcesManager.getPreferences().edit().putBoolean(tutorialTag, true).apply();
        }
        Bundle params = new Bundle();
        params.putString("TutorialId", getClass().getSimpleName());
        actionTracker.trackAction("Tutorial_Complete", params);

        hidePage(currentPage, true);
    }

    @Override
    public void onActionSelected(int actionId) {
        switch (actionId) {
            // Close hides and dismisses, then logs which page was open and the total page count.
            case 0:
                hidePage(currentPage, true);

                Bundle params = new Bundle();
                params.putString("TutorialId", getClass().getSimpleName());
                params.putString("Click", "Close");
                params.putInt("CurrentPage", currentPage);
                params.putInt("AllPages", pages == null ? 0 : pages.length);
                actionTracker.trackAction("Tutorial_Action", params);

                break;
            // Same path as a click: next page, or completion on the last page.
            case 1:
                nextPage();
                break;
        }
    }

    /**
     * Requires pages to be set; an out-of-range index does nothing.
     */
    protected void showPage(int pageIndex){
        if(pageIndex < 0 || pageIndex >= pages.length){
            return;
        }

        FrameLayout page = pages[pageIndex];
        if(page == null) {
            page = new FrameLayout(sceneManager, resourcesManager, soundManager);
            page.setSize(getWidth(), getHeight());
            page.setPivot(0.5f, 0.5f);
            // Each later page sits 0.125 further back in depth, so page 2 is at -0.25.
            page.setPosition(shownX, 0, -pageIndex * 0.125f);
            page.setAlpha(0);
            addControl(page);

            RectangleControl plate = new RectangleControl();
            plate.setDepth(0.2f);
            plate.setSize(getWidth(), getHeight());
            plate.setColor(0.12f, 0.12f, 0.12f);
            plate.setAlpha(0.8f);
            page.addControl(plate);

            addDots(page, pageIndex, pages.length);

            onPageCreated(page, pageIndex);

            // Stored only after building, so a later show of this index reuses the page and keeps
            // its current alpha and X.
            pages[pageIndex] = page;
        }

        // A null result means no animation started, and the shown state is applied directly below.
        if (animationManager.startAnimation(new Animation() {
            float startAlpha = 0;
            float startX = shownX;
            private long duration;

            @Override
            public long getStartDelay() {
                return 0;
            }

            @Override
            public void onStart(Entity object) {
                object.setProperty("visible", 1);
                startAlpha = object.getAlpha();
                startX = object.getX();
                // Duration follows the distance to 0: a fresh page at 40 takes 800 ms, one
                // interrupted at X 10 takes 200 ms, and the minimum is 1 ms.
                duration = Math.max(1L, (long) (Math.abs(startX) * showMillisPerUnit));
            }

            @Override
            public void onUpdate(Entity object, float t) {
                object.setAlpha(Utilities.interpolateFloat(t, 0, 1, startAlpha, 1f));
                object.setX(Utilities.interpolateFloat(t, 0, 1, startX, 0));
            }

            @Override
            public int getRepeatCount() {
                return 1;
            }

            @Override
            public void onFinish(Entity object) {
                object.setProperty("visible", 1);
            }

            @Override
            public long getDuration() {
                return duration;
            }

            @Override
            public void onCancel(Entity object) {
            }
        }, page, "page_" + pageIndex + "_" + hashCode(), resourcesManager.getShowInterpolator()) == null) {
            page.setAlpha(1);
            page.setVisible(true);
            page.setX(0);
        }
    }

    @Override
    public boolean handleClick(@Nullable Control clickedControl) {
        // Clicks the base scene does not handle advance the tutorial; every click is reported as
        // handled.
        if (!super.handleClick(clickedControl)) {
            nextPage();
        }
        return true;
    }

    @Override
    public void initialize() {
        super.initialize();

        Bundle params = new Bundle();
        params.putString("TutorialId", getClass().getSimpleName());
        actionTracker.trackAction("Tutorial_Start", params);

        setDistance(10);
        setAngle((float) Math.PI / 2.0f);

        // Decoding runs off the calling thread, so the first page below can be built before the
        // bitmaps arrive; any exception is printed and swallowed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    activeDotTexture.setBitmap(BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.dot_active));
                    inactiveDotTexture.setBitmap(BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.dot_inactive));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

        // Must precede nextPage(), which reads pages.length.
        pages = new FrameLayout[getPageCount()];
        nextPage();
    }

    @Override
    public void onDestroy() {
        // Textures are released before the base teardown runs and the fields are cleared after.
        activeDotTexture.release();
        inactiveDotTexture.release();
        activeDotTexture = null;
        inactiveDotTexture = null;
        super.onDestroy();
    }

    @Override
    protected ArrayList<ActionItem> createActionItems() {
        // Ids 0 and 1 match the cases in onActionSelected; only the icon and label of action 1
        // change on the last page.
        ArrayList<ActionItem> actions = new ArrayList<>();
        actions.add(new ActionItem(0, R.drawable.close_icon_normal, R.drawable.close_icon_pressed, resourcesManager.getString(R.string.actionbar_close)));
        if (isLastPage())
            actions.add(new ActionItem(1, R.drawable.check_icon_normal, R.drawable.check_icon_pressed, resourcesManager.getString(R.string.actionbar_finish)));
        else
            actions.add(new ActionItem(1, R.drawable.skip_normal, R.drawable.skip_pressed, resourcesManager.getString(R.string.actionbar_next)));
        return actions;
    }

    protected void nextPage(){
        // With 3 pages and currentPage 2, 3 < 3 fails and the tutorial completes.
        if (currentPage + 1 < pages.length){
            hidePage(currentPage, false);
            // Increments before reloadActions() so isLastPage sees the new index and swaps next
            // for finish.
            showPage(++currentPage);
            reloadActions();
            return;
        }

        completeTutorial();
    }
}
