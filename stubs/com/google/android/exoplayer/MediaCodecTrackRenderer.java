/*
 * Stand-in for ExoPlayer 1.x, which no registry here serves: only what this app calls, written
 * from its callers.
 */
package com.google.android.exoplayer;

public abstract class MediaCodecTrackRenderer extends TrackRenderer {
    public static class DecoderInitializationException extends Exception {
        public DecoderInitializationException(String message) {
            super(message);
        }
    }

    protected MediaCodecTrackRenderer(SampleSource... sources) {
        super(sources);
    }
}
