/*
 * Supplies the page menu with comment rows taken from CommentsListScene.comments, one column wide
 * and five rows per page. bindItem fills a holder's inflated layout from a comment's "payload"
 * extras, looks up the emoji sprite and the avatar, and starts an AvatarLoader thread when the
 * avatar is not cached. animateItemIn and animateItemOut slide and fade rows with FadeInAnimation
 * and FadeOutAnimation. When no animation starts, they apply the end state directly. On the way
 * out, the row is cleared here or in FadeOutAnimation.onFinish.
 */
package in.bravebex.youtube.scenes;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import in.bravebex.common.components.Sprite;
import in.bravebex.common.controls.menus.AbstractPageMenuControl;
import in.bravebex.common.framework.Utilities;
import in.bravebex.social.model.ProfileItem;
import in.bravebex.social.model.ResourceItem;
import in.bravebex.social.views.CircleImageView;
import in.bravebex.youtube.R;

import java.util.Locale;

class CommentsListAdapter implements AbstractPageMenuControl.AbstractPageMenuAdapter<CommentsListScene.ResourceItemHolder> {

    final CommentsListScene scene;

    CommentsListAdapter(CommentsListScene scene) {
        this.scene = scene;
    }

    @Override
    public int getCount() {
        // comments stays null until the first TYPE_LOADED event, so the menu sees zero items
        // before then.
        return (scene.comments == null) ? 0 : scene.comments.size();
    }

    @Override
    public void onHolderBound(CommentsListScene.ResourceItemHolder holder) {

    }

    @Override
    public void animateItemIn(CommentsListScene.ResourceItemHolder holder, int index, float x, float y) {
        // With one column, row equals index and column is always 0, so the start delay grows 50 ms
        // per row: index 3 starts after 250 + 150 = 400 ms.
        int columnCount = getColumnCount();
        int row = index / columnCount;
        int column = index % columnCount;
        float offset = 3.0f;
        holder.setAlpha(0.0f);
        // Rows start 3 units right of their slot and fully transparent, then slide left to x while
        // fading in.
        holder.setPosition(x + offset, y, 0);
        // The key joins index and holder hash so each row gets its own entry; a null result is
        // treated as not started, and the final alpha and x are set at once.
        if (scene.startAnimation(new FadeInAnimation(this, row, column, x + offset, x), holder, "appitem_" + index + "_" + holder.hashCode(), null) == null) {
            holder.setAlpha(1.0f);
            holder.setX(x);
        }
    }

    @Override
    public void bindItem(CommentsListScene.ResourceItemHolder control, int groupIndex, int itemIndex) {
        Sprite emojiSprite = null;
        // groupIndex indexes into comments; itemIndex is not read.
        ResourceItem message = scene.comments.get(groupIndex);
        Bundle topLevel = message.getExtras();
        if (topLevel != null) {
            Bundle payload = topLevel.getBundle("payload");
            String fullname = message.getOwnerName();
            String ownerId = message.getOwnerId();
            // A comment missing extras, payload, owner name or owner id is not bound, so the
            // holder keeps whatever clearHolder or an earlier bind left in it.
            if ((payload != null) && (fullname != null) && (ownerId != null)) {
                String emoji = payload.getString("emoji", null);
                if (!TextUtils.isEmpty(emoji)) {
                    // The sprite name is the payload's emoji name with "_active" appended.
                    emojiSprite = scene.emojiBucket.getSprite(String.format(Locale.ENGLISH, "%s_active", emoji));
                }
                control.emojiSprite.setSprite(emojiSprite);
                // With no sprite the emoji is hidden at once; with one it fades toward full
                // opacity.
                if (emojiSprite == null) {
                    control.emojiSprite.setAlpha(0.0f);
                }
                else {
                    control.emojiSprite.setTargetAlpha(1.0f);
                }
                ((TextView) control.content.findViewById(R.id.fullName)).setText(fullname);
                ((TextView) control.content.findViewById(R.id.message)).setText(payload.getString("message", ""));
                ((TextView) control.content.findViewById(R.id.duration)).setText(Utilities.formatTimestamp(message.getTimestamp()));
                // This ProfileItem is built from the owner id only to derive the avatar URL, which
                // serves as the cache key here and in AvatarLoader.
                ProfileItem profileItem = new ProfileItem();
                profileItem.setUserId(ownerId);
                Bitmap bitmap = scene.imageCache.get(profileItem.getAvatarUrl());
                CircleImageView image = (CircleImageView) control.content.findViewById(R.id.image);
                if (bitmap != null) {
                    image.setImageBitmap(bitmap);
                }
                else {
                    // The placeholder icon shows until the loader replaces it; no thread starts
                    // when the derived avatar URL is empty.
                    image.setImageResource(R.drawable.preview_icon);
                    if (!TextUtils.isEmpty(profileItem.getAvatarUrl())) {
                        // Each cache miss starts a new thread, so binding the same user again
                        // before a download finishes starts another one.
                        new Thread(new AvatarLoader(this, profileItem, image, control)).start();
                    }
                }
                control.content.invalidate();
                control.setVisible(true);
            }
        }
    }

    @Override
    public int getColumnCount() {
        return 1;
    }

    @Override
    public CommentsListScene.ResourceItemHolder createItem(float width, float height) {
        CommentsListScene.ResourceItemHolder holder = new CommentsListScene.ResourceItemHolder(scene.inflater, scene.getResourcesManager());
        holder.setPivot(0.5f, 0.5f);
        holder.setSize(width, height);
        return holder;
    }

    @Override
    public void clearHolder(CommentsListScene.ResourceItemHolder control) {
        ((TextView) control.content.findViewById(R.id.fullName)).setText("");
        ((TextView) control.content.findViewById(R.id.message)).setText("");
        ((TextView) control.content.findViewById(R.id.duration)).setText("");
        control.content.invalidate();
        control.emojiSprite.setSprite(null);
        // Hidden so empty holders are not drawn; bindItem makes them visible again.
        control.setVisible(false);
    }

    @Override
    public void animateItemOut(CommentsListScene.ResourceItemHolder holder, int index, float x, float y) {
        int columnCount = getColumnCount();
        int row = index / columnCount;
        int column = index % columnCount;
        // Outgoing rows slide 3 units left while fading, mirroring the entry offset.
        float offset = -3.0f;
        if (scene.startAnimation(new FadeOutAnimation(this, row, column, x, x + offset), holder, "appitem_" + index + "_" + holder.hashCode(), null) == null) {
            holder.setAlpha(0.0f);
            holder.setX(x + offset);
            // Without an animation the holder is cleared here; otherwise FadeOutAnimation.onFinish
            // clears it.
            clearHolder(holder);
        }
    }

    @Override
    public int getRowCount() {
        // With getColumnCount at 1, a page grid holds five comments.
        return 5;
    }
}
