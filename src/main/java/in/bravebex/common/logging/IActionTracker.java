package in.bravebex.common.logging;

import android.os.Bundle;

/**
 * Records what the user does, for analytics.
 */
public interface IActionTracker {
    void trackAction(String action, Bundle params);
}
