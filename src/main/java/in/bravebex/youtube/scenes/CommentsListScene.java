/*
 * Shows a paged list of comments for one resource id inside an action scene turned a quarter turn.
 * onStart subscribes to the event bus and posts a comments request tagged with a fresh request id.
 * onEvent accepts only the SocialCommentsEvent that carries that id, stores the list and sets a
 * flag that onUpdate applies to the arrow buttons and page dots on the next frame. initialize
 * builds the panels, status text, page menu and buttons; it reads sprites from spriteBucket, so
 * setSpriteBucket must come first, and setResourceId must come before onStart for any request to
 * be posted.
 */
package in.bravebex.youtube.scenes;

import android.opengl.GLES20;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;

import de.greenrobot.event.EventBus;

import in.bravebex.common.components.SpriteBucket;
import in.bravebex.common.controls.Control;
import in.bravebex.common.controls.FrameLayout;
import in.bravebex.common.controls.OnControlClick;
import in.bravebex.common.controls.RectangleControl;
import in.bravebex.common.controls.SpriteControl;
import in.bravebex.common.controls.TextboxControl;
import in.bravebex.common.controls.ViewControl;
import in.bravebex.common.controls.menus.AbstractPageMenuControl;
import in.bravebex.common.controls20.ButtonControl;
import in.bravebex.common.framework.ActionsScene;
import in.bravebex.common.framework.ResourcesManager;
import in.bravebex.common.framework.SceneManager;
import in.bravebex.common.framework.SoundManager;
import in.bravebex.common.utils.HLog;
import in.bravebex.common.utils.MemoryCache;
import in.bravebex.social.data.SocialConstants;
import in.bravebex.social.events.SocialCommentsEvent;
import in.bravebex.social.events.SocialRequestEvent;
import in.bravebex.social.model.ResourceItem;
import in.bravebex.youtube.R;

import java.util.ArrayList;

public class CommentsListScene extends ActionsScene {

    protected final EventBus eventBus = EventBus.getDefault();
    /**
     * Shared with CommentsListAdapter and AvatarLoader; avatars are keyed by URL.
     */
    final MemoryCache imageCache;
    protected final LayoutInflater inflater;
    protected boolean closeRequested = false;
    protected float dotsY = 0;
    protected float dotSpacing = 1;
    protected float dotSize = 0.5f;
    /**
     * Stays null until a TYPE_LOADED event matches the pending request; getCount treats null as
     * empty.
     */
    protected ArrayList<ResourceItem> comments = null;
    /**
     * Set from the matching event's type in onEvent and read by updateStatus to pick the status
     * text.
     */
    protected int loadState = -1;
    /**
     * Id of the last posted request; onEvent drops events carrying any other requestId, so replies
     * to earlier requests cannot replace the list.
     */
    protected int pendingRequestId = -1;
    protected SpriteBucket spriteBucket;
    protected TextboxControl statusText = null;
    protected SpriteBucket emojiBucket;
    protected RectangleControl dismissArea;
    private ArrayList<SpriteControl> dots = new ArrayList<SpriteControl>();
    private AbstractPageMenuControl<ResourceItemHolder> pageMenu = null;
    private AbstractPageMenuControl.AbstractPageMenuAdapter<ResourceItemHolder> pageAdapter = null;
    /**
     * Set by onEvent and consumed by onUpdate, which refreshes the arrows and dots once for each
     * time it is set.
     */
    private boolean refreshPending = false;
    /**
     * Time in ms of the last accepted page click; 0 means no click yet.
     */
    private long lastNavTime = 0;
    private ButtonControl prevButton = null;
    private ButtonControl nextButton = null;
    protected String resourceId = null;

    public CommentsListScene(SceneManager sm, ResourcesManager rm, SoundManager soundManager) {
        super(sm, rm, soundManager);
        setSize(21.0f, 18.0f);
        imageCache = rm.getMemoryCache();
        inflater = LayoutInflater.from(rm.getContext());
    }

    /**
     * Panels have a top-left pivot at (x, y), a dark translucent gray fill, and are added to the
     * scene at once.
     */
    private RectangleControl createPanel(float x, float y, float z, float w, float h) {
        RectangleControl panel = new RectangleControl();
        panel.setPosition(x, y, z);
        panel.setPivot(0, 0);
        panel.setSize(w, h);
        panel.setColor(0.12f, 0.12f, 0.12f);
        panel.setAlpha(0.7f);
        panel.setHighlightOnFocus(false);
        panel.setDisableWhenTransparent(true);
        addControl(panel);
        return panel;
    }

    /**
     * Textboxes start at zero width with auto width on, centered on (x, y) at the given height,
     * and are added to the scene at once.
     */
    private TextboxControl createTextbox(float x, float y, float height, String text) {
        TextboxControl textbox = new TextboxControl();
        textbox.setPivot(0.5f, 0.5f);
        textbox.setSize(0.0f, height);
        textbox.alignCenter();
        textbox.setAutoWidth(true);
        textbox.refreshText();
        textbox.setPosition(x, y, 0.0f);
        textbox.setText(text);
        textbox.setDisableWhenTransparent(true);
        addControl(textbox);
        return textbox;
    }

    /**
     * The tag becomes the button uid, which onPageButtonClick switches on: 0 is previous and 1 is
     * next.
     */
    private ButtonControl createButton(float x, float y, float z, float w, float h, String normal, String active, int tag) {
        ButtonControl button = new ButtonControl();
        button.setUid(tag);
        button.setPivot(0.5f, 0.5f);
        button.setPosition(x, y, z);
        button.setSize(w, h);
        if (!TextUtils.isEmpty(normal))
            button.setNormalSprite(spriteBucket.getSprite(normal));
        if (!TextUtils.isEmpty(active))
            button.setFocusedSprite(spriteBucket.getSprite(active));
        button.setOnClickListener(new OnControlClick() {
            @Override
            public void onClick(Control control) {
                onPageButtonClick(control);
            }
        });
        button.setDisableWhenTransparent(true);
        addControl(button);
        return button;
    }

    private void updateDots() {
        int count = pageMenu.getPageCount();
        int current = pageMenu.getCurrentPage();
        // Dots are rebuilt only when the page count changes; otherwise the existing dots are moved
        // and re-skinned.
        if (count != dots.size()) {
            for (Control dot : dots) {
                removeControl(dot);
            }
            dots.clear();
            for (int i = 0; i < count; ++i) {
                SpriteControl dot = new SpriteControl();
                dot.setSize(dotSize, dotSize);
                dot.setPivot(0.5f, 0.5f);
                addControl(dot);
                dots.add(dot);
            }
        }
        // Dots are centered on x = 0: with 3 pages and spacing 1, x starts at -1 and the dots land
        // at -1, 0 and 1.
        float x = -dotSpacing * (Math.max(0, count - 1)) * 0.5f;
        for (int i = 0; i < count; ++i) {
            SpriteControl dot = dots.get(i);
            dot.setPosition(x, dotsY, 0);
            dot.setSprite(spriteBucket.getSprite(i == current ? "dot_active" : "dot_inactive"));
            x += dotSpacing;
        }
    }

    private void updateArrows() {
        // With a page size of 5 and 12 comments, previous shows once offset > 0, and next hides at
        // offset 10 because 15 < 12 is false.
        prevButton.setTargetAlpha(pageMenu.getOffset() > 0 ? 1.0f : 0.0f);
        nextButton.setTargetAlpha(pageMenu.getOffset() + pageMenu.getPageSize() < pageAdapter.getCount() ? 1.0f : 0.0f);
    }

    private AbstractPageMenuControl.AbstractPageMenuAdapter<ResourceItemHolder> createAdapter() {
        pageAdapter = new CommentsListAdapter(this);
        return pageAdapter;
    }

    private void onPageButtonClick(Control control) {
        // Page clicks closer than 500 ms apart are ignored
        switch ((int) control.getUid()) {
            case 0: {
                if ((lastNavTime == 0) || (lastNavTime + 500 < System.currentTimeMillis())) {
                    int offset = pageMenu.getOffset();
                    if (offset > 0) {
                        // The offset clamps at 0: offset 3 with page size 5 goes to 0, not -2.
                        pageMenu.setOffset(Math.max(0, offset - pageMenu.getPageSize()));
                        updateArrows();
                        updateDots();
                    }
                    // An accepted click records its time even when the offset could not move, so
                    // the next click must still wait 500 ms.
                    lastNavTime = System.currentTimeMillis();
                }
                break;
            }
            case 1: {
                if ((lastNavTime == 0) || (lastNavTime + 500 < System.currentTimeMillis())) {
                    int offset = pageMenu.getOffset();
                    // The offset moves forward only while items remain past the current page:
                    // offset 5, page size 5 and 12 comments give offset 10.
                    if (offset + pageMenu.getPageSize() < pageAdapter.getCount()) {
                        pageMenu.setOffset(offset + pageMenu.getPageSize());
                        updateArrows();
                        updateDots();
                    }
                    lastNavTime = System.currentTimeMillis();
                }
                break;
            }
        }
    }

    /**
     * Nothing is posted without a resource id. The new id from the shared counter is stored in
     * pendingRequestId before posting so onEvent can match the reply.
     */
    private void requestComments() {
        if (!TextUtils.isEmpty(resourceId)) {
            Bundle data = new Bundle();
            pendingRequestId = SocialConstants.requestCounter.incrementAndGet();
            data.putInt("requestId", pendingRequestId);
            // Up to 500 comments are asked for in one request; the page menu pages them locally.
            data.putInt("per_page", 500);
            data.putString("resourceid", resourceId);
            data.putString("sort", "-created");
            eventBus.post(new SocialRequestEvent(11, data));
        }
    }

    /**
     * TYPE_LOADED shows the empty-list text, but it is made invisible whenever the loaded list has
     * items.
     */
    private void updateStatus() {
        switch (loadState) {
            case SocialCommentsEvent.TYPE_DEFAULT: {
                statusText.setText(getString(R.string.loading));
                break;
            }
            case SocialCommentsEvent.TYPE_LOADED: {
                statusText.setText(getString(R.string.comments_empty));
                break;
            }
            case SocialCommentsEvent.TYPE_ERROR: {
                statusText.setText(getString(R.string.comments_error));
                break;
            }
        }
        // The status text is hidden only once comments have loaded and the list is not empty
        statusText.setAlpha((loadState == SocialCommentsEvent.TYPE_LOADED) && (comments != null) && !comments.isEmpty() ? 0.0f : 1.0f);
    }

    @Override
    public void onUpdate(long dt) {
        super.onUpdate(dt);
        // Arrows and dots are refreshed here, one frame after onEvent, rather than inside the
        // event handler.
        if (refreshPending) {
            refreshPending = false;
            updateArrows();
            updateDots();
        }
        // dismiss runs from onUpdate, not from inside dismissArea's click handler.
        if (closeRequested) {
            closeRequested = false;
            dismiss();
        }
    }

    public void setSpriteBucket(SpriteBucket spriteBucket) {
        this.spriteBucket = spriteBucket;
    }

    @Override
    public void draw(float[] m, float[] v, float[] p) {
        // With depth testing off, the scene's controls draw in draw order regardless of z; it is
        // turned back on for whatever is drawn after.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        super.draw(m, v, p);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
    }

    public void setEmojiBucket(SpriteBucket emojiBucket) {
        this.emojiBucket = emojiBucket;
    }

    @Override
    public void onActionSelected(int id) {
        super.onActionSelected(id);
        // Action id 0 is the back item built in createActionItems.
        switch (id) {
            case 0: {
                dismiss();
                break;
            }
        }
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    @Override
    public void initialize() {
        super.initialize();
        float w = getWidth();
        float h = getHeight();
        float hw = w * 0.5f;
        float hh = h * 0.5f;
        // Rotates the scene by π/2 radians, a quarter turn.
        setRotation((float) Math.PI / 2.0f);
        setBackground(pageBackground);
        setForeground(pageBackground);
        RectangleControl commentsList = createPanel(-hw, -hh, 0.2f, w, h);
        commentsList.setClickable(true);
        commentsList.setOnClickListener(new OnControlClick() {
            @Override
            public void onClick(Control control) {

            }
        });
        // The dismiss strip is 3 units tall and sits 0.3 units above the list panel's top;
        // clicking it sets closeRequested.
        dismissArea = createPanel(-hw, commentsList.getTop() + 0.3f, 0.2f, w, 3.0f);
        dismissArea.setHighlightOnFocus(true);
        dismissArea.setOnClickListener(new OnControlClick() {
            @Override
            public void onClick(Control control) {
                closeRequested = true;
            }
        });
        Control clickToClose = createTextbox(
            0,
            dismissArea.getBottom() + dismissArea.getHeight() * 0.5f,
            0.8f,
            getString(R.string.click_to_close));
        clickToClose.setClickable(false);
        clickToClose.setFocusable(false);
        statusText = createTextbox(0, 0, 1.0f, null);
        // Dots sit 1.2 units above the bottom edge: with height 18, that is y = -7.8.
        dotsY = -hh + 1.2f;
        pageMenu = new AbstractPageMenuControl<ResourceItemHolder>(getResourcesManager());
        pageMenu.setSize(w - 1.0f, 15.0f);
        pageMenu.setItemSize(w - 1.0f, 3.0f);
        pageMenu.setPivot(0.5f, 0.5f);
        pageMenu.setSpacing(0.1f);
        pageMenu.setPosition(0, 0.7f, 0);
        pageMenu.setAdapter(createAdapter());
        addControl(pageMenu);
        // The arrows sit on the left and right edges at the page menu's y and start transparent;
        // updateArrows reveals them.
        prevButton = createButton(-hw, pageMenu.getY(), -1.0f, 2.5f, 2.5f, "arrow_left_normal", "arrow_left_pressed", 0);
        prevButton.setAlpha(0.0f);
        prevButton.setSortIndex(1);
        nextButton = createButton(hw, pageMenu.getY(), -1.0f, 2.5f, 2.5f, "arrow_right_normal", "arrow_right_pressed", 1);
        nextButton.setAlpha(0.0f);
        nextButton.setSortIndex(2);
        // This first pass runs before any comments arrive, so the item count is zero and both
        // arrows stay hidden.
        updateArrows();
        updateDots();
        updateStatus();
    }

    /**
     * An event is dropped when its requestId differs from pendingRequestId or when there is no
     * resource id. Only TYPE_LOADED replaces the list; other types change only the status text.
     * notifyDataChanged updates the menu at once, while arrows and dots wait for onUpdate.
     */
    public void onEvent(SocialCommentsEvent event) {
        int requestId = event.getExtras().getInt("requestId", -1);
        if ((pendingRequestId == requestId) && (!TextUtils.isEmpty(resourceId))) {
            loadState = event.getEventType();
            switch (loadState) {
                case SocialCommentsEvent.TYPE_LOADED: {
                    comments = event.getComments();
                    HLog.debug("CommentsListScene", "comments: " + comments.size() + "  " + comments);
                    pageMenu.notifyDataChanged();
                    refreshPending = true;
                    break;
                }
            }
            updateStatus();
        }
    }

    @Override
    protected ArrayList<ActionItem> createActionItems() {
        ArrayList<ActionItem> items = new ArrayList<ActionItem>();
        items.add(new ActionItem(0,
            R.drawable.back_normal,
            R.drawable.back_pressed,
            getString(R.string.actionbar_back)));
        return items;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // The scene subscribes before requestComments posts, so it is already registered when
            // the reply arrives.
            eventBus.registerSticky(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestComments();
        updateStatus();
    }

    @Override
    public void onStop() {
        try {
            // After unregistering, onEvent no longer receives events; a failure here is printed
            // and ignored.
            eventBus.unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    /**
     * One list row: an Android view inflated from youtube_single_message inside a ViewControl,
     * with an emoji sprite laid over it. content and emojiSprite stay null until onCreate runs,
     * and bindItem and clearHolder depend on both being set.
     */
    static class ResourceItemHolder extends FrameLayout {

        ViewControl content = null;
        SpriteControl emojiSprite = null;
        final LayoutInflater inflater;

        public ResourceItemHolder(LayoutInflater inflater, ResourcesManager resourcesManager) {
            super(resourcesManager);
            this.inflater = inflater;
        }

        @Override
        public void onCreate() {
            super.onCreate();
            content = new ViewControl(getResourcesManager());
            content.setViewSize(getWidth(), getHeight());
            content.setView(inflater.inflate(R.layout.youtube_single_message, null));
            addControl(content);
            emojiSprite = new SpriteControl();
            // The emoji starts hidden; bindItem fades it in when the comment has one.
            emojiSprite.setAlpha(0.0f);
            emojiSprite.setDisableWhenTransparent(true);
            emojiSprite.setSize(1, 1);
            emojiSprite.setPosition(2.5f, getHeight() - 0.5f, -0.2f);
            emojiSprite.setPivot(0.5f, 0.5f);
            emojiSprite.setSortIndex(10);
            addControl(emojiSprite);
        }
    }
}
