package in.bravebex.common.utils;

import android.os.Build;

public class Constants {
    /**
     * Distance in scene units from the viewer at which scenes are placed by default.
     */
    public static float BASE_DISTANCE = 12f;

    public static String getUserAgent() {
        // Built on each call from the running Android release.
        return "BravebexVR/1.0 (Linux; Android " + Build.VERSION.RELEASE + ")";
    }
}
