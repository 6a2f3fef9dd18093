package in.bravebex.social.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import in.bravebex.common.R;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The social back end's addresses, from the settings (defaults in res/values/settings.xml), and
 * the reaction tags. configure() reads the settings; the social service calls it on start.
 */
public class SocialConstants {
    public static final String KEY_BASE_URL = "social_base_url";
    public static final String KEY_PROFILE = "social_profile";

    /**
     * The reactions offered, in order; the last tag is the comments count, which the reaction
     * rows leave out.
     */
    public static final String[] REACTION_TAGS = {"like", "love", "laugh", "wow", "sad", "comments"};
    public static final AtomicInteger requestCounter = new AtomicInteger();

    private static volatile String baseUrl = "";

    public static void configure(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        baseUrl = settings.getString(KEY_BASE_URL, context.getString(R.string.default_social_base_url));
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static String getApiUrl() {
        return baseUrl + "/api";
    }
}
