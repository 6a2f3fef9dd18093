/*
 * Stand-in for ExoPlayer 1.x, which no registry here serves: only what this app calls, written
 * from its callers. It estimates the bitrate from the bytes and time of the last transfer.
 */
package com.google.android.exoplayer.upstream;

import android.os.SystemClock;

public class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {
    private long startTime;
    private long bytes;
    private long estimate = NO_ESTIMATE;

    @Override
    public synchronized void onTransferStart() {
        startTime = SystemClock.elapsedRealtime();
        bytes = 0;
    }

    @Override
    public synchronized void onBytesTransferred(int bytesTransferred) {
        bytes += bytesTransferred;
    }

    @Override
    public synchronized void onTransferEnd() {
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        if (elapsed > 0) {
            // Only the last transfer counts, where ExoPlayer keeps a sliding percentile over many.
            estimate = bytes * 8000 / elapsed;
        }
    }

    @Override
    public synchronized long getBitrateEstimate() {
        return estimate;
    }
}
