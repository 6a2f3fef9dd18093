/*
 * Stand-in for ExoPlayer 1.x, which no registry here serves: only what this app calls, written
 * from its callers. It draws nothing on the surface it is given.
 */
package com.google.android.exoplayer;

import android.content.Context;
import android.os.Handler;

public class MediaCodecVideoTrackRenderer extends MediaCodecTrackRenderer {
    public static final int MSG_SET_SURFACE = 1;

    public interface EventListener {
    }

    public MediaCodecVideoTrackRenderer(Context context, SampleSource source, MediaCodecSelector selector, int videoScalingMode,
                                        long allowedJoiningTimeMs, Handler eventHandler, EventListener eventListener,
                                        int maxDroppedFrameCountToNotify) {
        // Every argument but the source is ignored here.
        super(source);
    }
}
