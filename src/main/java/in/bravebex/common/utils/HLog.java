/*
 * Passes each message to android.util.Log at the matching level. String.valueOf turns a null
 * message into the text "null", and the Throwable form logs the throwable's string form along with
 * its stack trace.
 */
package in.bravebex.common.utils;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log used by every part of the app.
 */
public class HLog {
    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void warn(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void error(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable), throwable);
    }
}
