/*
 * Stand-in for ExoPlayer 1.x, which no registry here serves: only what this app calls, written
 * from its callers.
 */
package com.google.android.exoplayer.audio;

public final class AudioTrack {
    public static final class InitializationException extends Exception {
        public InitializationException(String message) {
            super(message);
        }
    }

    public static final class WriteException extends Exception {
        public WriteException(String message) {
            super(message);
        }
    }

    private AudioTrack() {
    }
}
