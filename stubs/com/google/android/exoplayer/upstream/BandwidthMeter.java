/*
 * Stand-in for ExoPlayer 1.x, which no registry here serves: only what this app calls, written
 * from its callers.
 */
package com.google.android.exoplayer.upstream;

public interface BandwidthMeter {
    long NO_ESTIMATE = -1;

    long getBitrateEstimate();
}
