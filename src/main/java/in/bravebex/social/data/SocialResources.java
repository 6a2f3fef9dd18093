/*
 * Builds a resource key by putting a text prefix before the given id, one prefix for source 0 and
 * another for every other source, then URL-decodes the whole key as UTF-8.
 */
package in.bravebex.social.data;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;

public class SocialResources {
    public static String formatResourceId(int sourceId, String resourceId) {
        switch (sourceId) {
            case 0:
                return urlDecode(String.format(Locale.ENGLISH, "youtube:%s", resourceId));
            default:
                return urlDecode(String.format(Locale.ENGLISH, "unknown:%s", resourceId));
        }
    }

    /**
     * Null or empty input gives an empty string.
     */
    public static String urlDecode(String value) {
        String result = null;
        try {
            result = TextUtils.isEmpty(value) ? "" : URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }
}
