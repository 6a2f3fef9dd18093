/*
 * Shows one timeline comment in a rounded panel: an inflated Android layout with avatar, name,
 * formatted timestamp and message, plus an emoji sprite and two side buttons. The owner passes a
 * comment with setComment, or only a total with setCommentCount; both call refresh, which does
 * nothing until onCreate has built the controls, then either fills the layout through
 * populateComment or shows the empty-state text. populateComment also runs from the inflate
 * callback, so a comment set before the view exists still appears once it is inflated. Taps become
 * YoutubeCommentsActionEvent posts on the default EventBus: 1 from the add button, the empty text
 * and the background, 2 from the list button.
 */
package in.bravebex.youtube.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import in.bravebex.common.components.Sprite;
import in.bravebex.common.components.SpriteBucket;
import in.bravebex.common.controls.Control;
import in.bravebex.common.controls.FrameLayout;
import in.bravebex.common.controls.OnControlClick;
import in.bravebex.common.controls.RectangleControl;
import in.bravebex.common.controls.SpriteControl;
import in.bravebex.common.controls.TextboxControl;
import in.bravebex.common.controls.ViewControl;
import in.bravebex.common.controls20.ButtonControl;
import in.bravebex.common.framework.ResourcesManager;
import in.bravebex.common.framework.SceneManager;
import in.bravebex.common.framework.SoundManager;
import in.bravebex.common.framework.Utilities;
import in.bravebex.common.utils.MemoryCache;
import in.bravebex.social.model.ProfileItem;
import in.bravebex.social.model.ResourceItem;
import in.bravebex.social.views.CircleImageView;
import in.bravebex.youtube.R;
import in.bravebex.youtube.events.YoutubeCommentsActionEvent;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

public class SingleCommentFragment extends FrameLayout {
    private static final String TAG = SingleCommentFragment.class.getSimpleName();
    /**
     * Supplies the button textures; it must be set before onCreate, since createButton reads it
     * whenever a texture name is given.
     */
    protected SpriteBucket spriteBucket;
    /**
     * Source of the emoji sprites looked up by populateComment; it is needed before a comment is
     * populated.
     */
    protected SpriteBucket emojiBucket;
    protected ButtonControl addCommentButton;
    protected ButtonControl commentsListButton;
    protected TextboxControl emptyTextbox;
    protected ViewControl layoutControl;
    protected SpriteControl emojiControl;

    private EventBus eventBus = EventBus.getDefault();

    private ResourceItem comment = null;
    private int commentPosition = 0;
    private int commentCount = 0;
    /**
     * The four view fields stay null until the layout is inflated; populateComment returns early
     * while the avatar, name or message view is missing.
     */
    private CircleImageView avatarView = null;
    private TextView fullNameText = null;
    private TextView messageText = null;
    private TextView durationText = null;
    /**
     * Bitmap cache taken from the ResourcesManager, keyed by avatar URL, and read both here and
     * from the download thread.
     */
    private final MemoryCache imageCache;

    public SingleCommentFragment(SceneManager pSceneManager, ResourcesManager pResourcesManager, SoundManager pSoundManager) {
        super(pSceneManager, pResourcesManager, pSoundManager);
        imageCache = pResourcesManager.getMemoryCache();
    }

    /**
     * Guards on two controls created in onCreate, so calls made earlier only store state;
     * layoutControl and emojiControl come from the same onCreate. With no comment the emoji sprite
     * is cleared as well as hidden, so an earlier emoji cannot reappear.
     */
    private void refresh() {
        if(emptyTextbox != null && commentsListButton != null) {
            if(comment != null) {
                populateComment();
                emptyTextbox.setVisible(false);
                layoutControl.setVisible(true);
            }else {
                emojiControl.setSprite(null);
                emojiControl.setAlpha(0.0f);
                layoutControl.setVisible(false);
                emptyTextbox.setVisible(true);
            }

            // Uses the timeline total, not the shown comment: a total of 0 hides the list button
            // even while a comment is set.
            commentsListButton.setVisible(commentCount > 0);
        }
    }

    private void postCommentsAction() {
        eventBus.post(new YoutubeCommentsActionEvent(1));
    }

    private TextboxControl createTextbox(float pX, float pY, String text) {
        TextboxControl textbox = new TextboxControl();
        textbox.setPivot(0.5f, 0.5f);
        textbox.setSize(0f, 0.65f);
        textbox.setTextColor(Color.WHITE);
        textbox.setAutoWidth(true);
        textbox.alignCenter();
        textbox.setPosition(pX, pY, 0);
        textbox.setText(text);
        textbox.setDisableDepth(true);
        addControl(textbox);
        return textbox;
    }

    /**
     * The type becomes the button's uid, which onControlClick switches on; buttons are 1.3 square,
     * matching the 1.3-wide strip left beside the layout view.
     */
    private ButtonControl createButton(float pX, float pY, String pNormalTextureName, String pActiveTextureName, int type) {
        ButtonControl pButton = new ButtonControl();
        pButton.setUid(type);
        pButton.setPivot(0.5f, 0.5f);
        pButton.setPosition(pX, pY, 0);
        pButton.setSize(1.3f, 1.3f);
        if(!TextUtils.isEmpty(pNormalTextureName))
            pButton.setNormalSprite(spriteBucket.getSprite(pNormalTextureName));
        if(!TextUtils.isEmpty(pActiveTextureName))
            pButton.setFocusedSprite(spriteBucket.getSprite(pActiveTextureName));
        pButton.setOnClickListener(new OnControlClick() {
            @Override
            public void onClick(Control pTappedControl) {
                onControlClick(pTappedControl);
            }
        });
        pButton.setDisableDepth(true);
        addControl(pButton);
        return pButton;
    }

    private void onControlClick(Control pControl) {
        // Uids other than 1 and 2 do nothing.
        switch ((int) pControl.getUid()) {
            case 1:
                postCommentsAction();
                break;
            case 2:
                eventBus.post(new YoutubeCommentsActionEvent(2));
                break;
        }
    }

    /**
     * Any missing piece (views, comment, extras, payload bundle, owner name or id) ends the method
     * before anything changes, so the views keep what they showed before.
     */
    private void populateComment() {
        if(avatarView == null || fullNameText == null || messageText == null || comment == null)
            return;
        Bundle data = comment.getExtras();
        if(data == null)
            return;
        final Bundle payload = data.getBundle("payload");
        final String fullName = comment.getOwnerName();
        final String ownerId = comment.getOwnerId();
        if(payload == null || fullName == null || ownerId == null)
            return;
        messageText.setText(payload.getString("message", ""));
        fullNameText.setText(fullName);
        durationText.setText(Utilities.formatTimestamp(comment.getTimestamp()));

        String payloadEmoji = payload.getString("emoji", null);
        // The sprite name is the payload emoji with "_active" appended, so "smile" looks up
        // "smile_active"; an empty or absent emoji gives null.
        Sprite sprite = TextUtils.isEmpty(payloadEmoji) ? null : emojiBucket.getSprite(String.format(Locale.ENGLISH, "%s_active", payloadEmoji));
        // Without a sprite the control becomes transparent at once; with one it is given a target
        // alpha of 1 instead of a direct alpha.
        if(sprite == null)
            emojiControl.setAlpha(0.0f);
        else {
            emojiControl.setSprite(sprite);
            emojiControl.setTargetAlpha(1.0f);
        }

        // The avatar URL is derived from a ProfileItem that holds only the owner id.
        ProfileItem profileItem = new ProfileItem();
        profileItem.setUserId(ownerId);
        final String avatarUrl = profileItem.getAvatarUrl();
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(avatarUrl)) {
            bitmap = imageCache.get(avatarUrl);
        }

        // A cached bitmap is shown at once; otherwise the placeholder icon is shown and, when
        // there is a URL, a new thread fetches the image.
        if (bitmap != null) {
            avatarView.setImageBitmap(bitmap);
        }else {
            avatarView.setImageResource(R.drawable.preview_icon);
            if (!TextUtils.isEmpty(avatarUrl)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Looks in the cache again, since another thread may have stored this URL
                        // after the first lookup.
                        Bitmap bitmap = imageCache.get(avatarUrl);

                        if (bitmap == null) {
                            try {
                                URL url = new URL(avatarUrl);
                                URLConnection connection = url.openConnection();
                                connection.connect();
                                try (InputStream in = connection.getInputStream()) {
                                    bitmap = BitmapFactory.decodeStream(in);
                                }
                                imageCache.put(avatarUrl, bitmap);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The avatar is set from the worker thread, unless the fragment shows
                        // another owner's comment by then. Any exception is only printed.
                        if (bitmap != null && comment != null && ownerId.equals(comment.getOwnerId())) {
                            try {
                                avatarView.setImageBitmap(bitmap);
                                layoutControl.invalidate();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
            }
        }
        // Asks the layout control to redraw after the texts and images above have changed.
        layoutControl.invalidate();
    }

    public void setSpriteBucket(SpriteBucket spriteBucket) {
        this.spriteBucket = spriteBucket;
    }

    /**
     * A null comment switches the panel to the empty-state text on refresh; TimelineFragment
     * passes the current interval's comment count as the position.
     */
    public void setComment(ResourceItem comment, int commentPosition, int commentCount) {
        this.comment = comment;
        this.commentPosition = commentPosition;
        this.commentCount = commentCount;

        refresh();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The fragment size set by the owner before creation; every control below is placed in
        // these units.
        float w = getWidth();
        float h = getHeight();

        RectangleControl background = new RectangleControl();
        background.setRadius(0.2f);
        background.setPivot(0.0f, 0.0f);
        background.setSize(w, h);
        background.setColor(0.12f , 0.12f, 0.12f);
        background.setAlpha(0.7f);
        background.setFocusable(false);
        background.setDisableDepth(true);
        background.setOnClickListener(new OnControlClick() {
            @Override
            public void onClick(Control pTappedControl) {
                // Background taps act as the add action only while no comment is shown.
                if(comment == null)
                    postCommentsAction();
            }
        });
        addControl(background);

        layoutControl = new ViewControl(getResourcesManager());
        layoutControl.setPivot(0, 0);
        // Leaves a 1.3-wide column on the right for the two buttons, whose centres sit at w -
        // 0.65.
        layoutControl.setViewSize(w - 1.3f, h);
        layoutControl.setLayout(R.layout.youtube_single_message);
        layoutControl.setOnViewInflateListener(new ViewControl.OnViewInflateListener() {
            @Override
            public void onViewInflated(@NonNull View pView) {
                avatarView = (CircleImageView) pView.findViewById(R.id.image);
                fullNameText = (TextView) pView.findViewById(R.id.fullName);
                durationText = (TextView) pView.findViewById(R.id.duration);
                messageText = (TextView) pView.findViewById(R.id.message);
                // Populating here covers a comment that was set before inflation finished.
                populateComment();
            }
        });
        addControl(layoutControl);

        // options
        commentsListButton = createButton(w - 0.65f, 0.6f, "comments_list_icon_normal", "comments_list_icon_active", 2);
        // Both buttons sit in the right-hand column, 0.6 from the top and bottom edges: uid 2
        // requests the list and uid 1 the add action.
        addCommentButton = createButton(w - 0.65f, h - 0.6f, "add_comment_icon_normal", "add_comment_icon_active", 1);

        // Centred in the panel and shown only while no comment is set.
        emptyTextbox = createTextbox(w / 2.0f, h / 2.0f, getResourcesManager().getString(R.string.timeline_no_comments));
        emptyTextbox.setOnClickListener(new OnControlClick() {
            @Override
            public void onClick(Control pTappedControl) {
                postCommentsAction();
            }
        });

        emojiControl = new SpriteControl();
        // Starts transparent; populateComment raises it once an emoji sprite is found.
        emojiControl.setAlpha(0.0f);
        emojiControl.setDisableDepth(true);
        emojiControl.setSize(1, 1);
        emojiControl.setPivot(0.5f, 0.5f);
        emojiControl.setPosition(1.7f, h - 0.65f, 0);
        emojiControl.setSortIndex(10);
        addControl(emojiControl);

        updateLayout();

        // Applies any comment or total handed in before creation.
        refresh();
    }

    public void setEmojiBucket(SpriteBucket emojiBucket) {
        this.emojiBucket = emojiBucket;
    }

    public void setCommentCount(int commentCount) {
        // Changes only the total, which decides whether the list button is visible.
        this.commentCount = commentCount;
        refresh();
    }
}
