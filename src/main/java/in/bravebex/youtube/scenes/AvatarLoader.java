/*
 * Fetches a commenter's avatar on a worker thread and puts it into one list row's circular image.
 * run first looks in the scene's shared image cache by avatar URL. On a miss it downloads and
 * decodes the image and stores it in that cache, so later binds of the same user in
 * CommentsListAdapter.bindItem find it there without starting another thread.
 */
package in.bravebex.youtube.scenes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import in.bravebex.social.model.ProfileItem;
import in.bravebex.social.views.CircleImageView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

class AvatarLoader implements Runnable {

    final ProfileItem item;
    final CircleImageView view;
    final CommentsListScene.ResourceItemHolder holder;
    final CommentsListAdapter adapter;


    AvatarLoader(CommentsListAdapter adapter, ProfileItem item, CircleImageView view, CommentsListScene.ResourceItemHolder holder) {
        this.adapter = adapter;
        this.item = item;
        this.view = view;
        this.holder = holder;
    }

    @Override
    public void run() {
        // The URL is the cache key, the same key bindItem checked before starting this runnable;
        // another loader may have filled it since.
        Bitmap bitmap = adapter.scene.imageCache.get(item.getAvatarUrl());
        if (bitmap == null) {
            try {
                URL url = new URL(item.getAvatarUrl());
                URLConnection connection = url.openConnection();
                connection.connect();
                try (InputStream in = connection.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
                adapter.scene.imageCache.put(item.getAvatarUrl(), bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            view.setImageBitmap(bitmap);
            holder.content.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
