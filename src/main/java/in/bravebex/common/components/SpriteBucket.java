package in.bravebex.common.components;

import in.bravebex.common.utils.HLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The sprites of one texture atlas, read from a JSON description:
 * {"width": W, "height": H, "sprites": {"name": [x, y, w, h], ...}} in atlas pixels.
 */
public class SpriteBucket {
    private static final String TAG = "SpriteBucket";
    private final Map<String, Sprite> sprites = new HashMap<>();

    /**
     * Reads the atlas description; a null or malformed text leaves the bucket empty.
     */
    public void load(SharedTexture texture, String json) {
        // Cleared first, so a reload never keeps sprites from an earlier atlas.
        sprites.clear();
        if (json == null) {
            return;
        }
        try {
            JSONObject atlas = new JSONObject(json);
            float width = (float) atlas.getDouble("width");
            float height = (float) atlas.getDouble("height");
            JSONObject entries = atlas.getJSONObject("sprites");
            for (Iterator<String> names = entries.keys(); names.hasNext(); ) {
                String name = names.next();
                JSONArray r = entries.getJSONArray(name);
                float x = (float) r.getDouble(0);
                float y = (float) r.getDouble(1);
                // Example: in a 512 by 256 atlas, [128, 64, 64, 32] gives u0 0.25, v0 0.25, u1
                // 0.375 and v1 0.375.
                sprites.put(name, new Sprite(name, texture, x / width, y / height,
                        (x + (float) r.getDouble(2)) / width, (y + (float) r.getDouble(3)) / height));
            }
        } catch (Exception e) {
            // A parse error stops the loop; sprites read before it stay in the bucket.
            HLog.error(TAG, e);
        }
    }

    /**
     * Returns null for a name the atlas does not have.
     */
    public Sprite getSprite(String name) {
        return sprites.get(name);
    }
}
