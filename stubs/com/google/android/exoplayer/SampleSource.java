/*
 * Stand-in for ExoPlayer 1.x, which no registry here serves: only what this app calls, written
 * from its callers.
 */
package com.google.android.exoplayer;

import java.io.IOException;

public interface SampleSource {
    /**
     * Opens the media and reads its header; throws when it cannot be had.
     */
    void prepare() throws IOException;

    long getDurationUs();
}
