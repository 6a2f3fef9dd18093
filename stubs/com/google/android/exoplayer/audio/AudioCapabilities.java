/*
 * Stand-in for ExoPlayer 1.x, which no registry here serves: only what this app calls, written
 * from its callers.
 */
package com.google.android.exoplayer.audio;

import android.content.Context;

public final class AudioCapabilities {
    private AudioCapabilities() {
    }

    /**
     * The context is ignored and nothing is read, unlike ExoPlayer, which reads HDMI audio
     * support.
     */
    public static AudioCapabilities getCapabilities(Context context) {
        return new AudioCapabilities();
    }
}
