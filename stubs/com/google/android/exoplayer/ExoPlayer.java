/*
 * Stand-in for ExoPlayer 1.x, which no registry here serves: only what this app calls, written
 * from its callers. The player opens its sources on a worker thread, reports preparing,
 * then buffering and ready (or an error), moves the position with the clock while playing and
 * reports the end at the duration the media declares.
 */
package com.google.android.exoplayer;

public interface ExoPlayer {
    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;
    long UNKNOWN_TIME = -1;

    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(ExoPlaybackException error);
    }

    interface ExoPlayerComponent {
        void handleMessage(int messageType, Object message) throws ExoPlaybackException;
    }

    final class Factory {
        private Factory() {
        }

        /**
         * Events reach the listeners on the looper of the thread that calls this.
         */
        public static ExoPlayer newInstance(int rendererCount, int minBufferMs, int minRebufferMs) {
            // All three arguments are ignored here. ExoPlayer uses them for the renderer count and
            // the buffering thresholds.
            return new ExoPlayerImpl();
        }
    }

    void addListener(Listener listener);

    void prepare(TrackRenderer... renderers);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    void seekTo(long positionMs);

    void sendMessage(ExoPlayerComponent target, int messageType, Object message);

    void release();

    int getPlaybackState();

    long getDuration();

    long getCurrentPosition();
}
