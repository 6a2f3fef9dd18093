package in.bravebex.common.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Thread-safe bitmap cache bounded by the bytes it holds. Putting a null bitmap drops the key.
 */
public class MemoryCache {
    private final LruCache<String, Bitmap> cache;

    public MemoryCache(int maxBytes) {
        cache = new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Sizes are counted in bytes: a 100 × 100 ARGB_8888 bitmap counts 40000 against
                // maxBytes.
                return value.getByteCount();
            }
        };
    }

    public Bitmap get(String key) {
        // LruCache rejects null keys, so a null key is answered here.
        return key == null ? null : cache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        if (key == null) {
            return;
        }
        if (bitmap == null) {
            cache.remove(key);
        } else {
            cache.put(key, bitmap);
        }
    }
}
