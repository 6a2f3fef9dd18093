/*
 * Stand-in for ExoPlayer 1.x, which no registry here serves: only what this app calls, written
 * from its callers. A renderer prepares its sample sources; it decodes nothing.
 */
package com.google.android.exoplayer;

import java.io.IOException;

public abstract class TrackRenderer implements ExoPlayer.ExoPlayerComponent {
    private final SampleSource[] sources;

    protected TrackRenderer(SampleSource... sources) {
        this.sources = sources;
    }

    void prepare() throws IOException {
        for (SampleSource source : sources) {
            source.prepare();
        }
    }

    long getDurationUs() {
        long durationUs = 0;
        for (SampleSource source : sources) {
            durationUs = Math.max(durationUs, source.getDurationUs());
        }
        return durationUs;
    }

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
    }
}
