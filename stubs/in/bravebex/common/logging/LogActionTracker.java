/*
 * Stand-in for the analytics service, which this build does not include: it writes each tracked
 * action to the log and sends nothing anywhere.
 */
package in.bravebex.common.logging;

import android.os.Bundle;

import in.bravebex.common.utils.HLog;

public class LogActionTracker implements IActionTracker {
    private static final String TAG = "Analytics";

    @Override
    public void trackAction(String action, Bundle params) {
        HLog.debug(TAG, action + " " + params);
    }
}
