/*
 * Stand-in for ExoPlayer 1.x, which no registry here serves: only what this app calls, written
 * from its callers.
 */
package com.google.android.exoplayer.hls;

import android.content.Context;

public final class DefaultHlsTrackSelector implements HlsTrackSelector {
    private DefaultHlsTrackSelector() {
    }

    /**
     * The context is ignored and the audio instance is no different from this one, unlike
     * ExoPlayer.
     */
    public static DefaultHlsTrackSelector newDefaultInstance(Context context) {
        return new DefaultHlsTrackSelector();
    }

    public static DefaultHlsTrackSelector newAudioInstance() {
        return new DefaultHlsTrackSelector();
    }
}
