/*
 * Stand-in for ExoPlayer 1.x, which no registry here serves: only what this app calls, written
 * from its callers. It keeps the surface it is given and draws nothing on it.
 */
package com.google.android.exoplayer;

import android.content.Context;
import android.os.Handler;

public class MediaCodecVideoTrackRenderer extends MediaCodecTrackRenderer {
    public static final int MSG_SET_SURFACE = 1;

    public interface EventListener {
    }

    private Object surface;

    public MediaCodecVideoTrackRenderer(Context context, SampleSource source, MediaCodecSelector selector, int videoScalingMode,
                                        long allowedJoiningTimeMs, Handler eventHandler, EventListener eventListener,
                                        int maxDroppedFrameCountToNotify) {
        super(source);
    }

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
        if (messageType == MSG_SET_SURFACE) {
            surface = message;
        }
    }
}
