/*
 * Stand-in for ExoPlayer 1.x, which no registry here serves: only what this app calls, written
 * from its callers.
 */
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

final class ExoPlayerImpl implements ExoPlayer {
    private final Handler eventHandler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable endCheck = new Runnable() {
        @Override
        public void run() {
            checkEnded();
        }
    };
    private TrackRenderer[] renderers = new TrackRenderer[0];
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs = UNKNOWN_TIME;
    private long basePositionMs;
    private long baseTime;
    private int generation;

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void prepare(TrackRenderer... renderers) {
        this.renderers = renderers;
        final int preparing = ++generation;
        setState(STATE_PREPARING);
        // Each prepare starts a new thread to prepare the renderers, whereas ExoPlayer 1.x runs
        // one internal playback thread for the whole life of the player.
        new Thread(new Runnable() {
            @Override
            public void run() {
                long durationUs = 0;
                IOException failure = null;
                try {
                    for (TrackRenderer renderer : ExoPlayerImpl.this.renderers) {
                        if (renderer != null) {
                            renderer.prepare();
                            durationUs = Math.max(durationUs, renderer.getDurationUs());
                        }
                    }
                } catch (IOException e) {
                    failure = e;
                }
                final long preparedDurationUs = durationUs;
                final IOException error = failure;
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (preparing != generation) {
                            return;
                        }
                        if (error != null) {
                            setState(STATE_IDLE);
                            for (Listener listener : listeners) {
                                listener.onPlayerError(new ExoPlaybackException(error));
                            }
                            return;
                        }
                        durationMs = preparedDurationUs / 1000;
                        rebase();
                        setState(STATE_BUFFERING);
                        setState(STATE_READY);
                    }
                });
            }
        }, "ExoPlayerStandIn").start();
    }

    private boolean isAdvancing() {
        return playWhenReady && state == STATE_READY;
    }

    private void rebase() {
        basePositionMs = getCurrentPosition();
        baseTime = SystemClock.elapsedRealtime();
    }

    private void setState(int newState) {
        state = newState;
        for (Listener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
        scheduleEndCheck();
    }

    private void scheduleEndCheck() {
        eventHandler.removeCallbacks(endCheck);
        if (isAdvancing() && durationMs != UNKNOWN_TIME) {
            eventHandler.postDelayed(endCheck, Math.max(0, durationMs - getCurrentPosition()));
        }
    }

    private void checkEnded() {
        if (isAdvancing() && getCurrentPosition() >= durationMs) {
            rebase();
            setState(STATE_ENDED);
        } else {
            scheduleEndCheck();
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            rebase();
            this.playWhenReady = playWhenReady;
            setState(state);
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        basePositionMs = Math.max(0, durationMs != UNKNOWN_TIME ? Math.min(positionMs, durationMs) : positionMs);
        baseTime = SystemClock.elapsedRealtime();
        if (state == STATE_READY || state == STATE_ENDED) {
            setState(STATE_BUFFERING);
            setState(STATE_READY);
        }
    }

    @Override
    public void sendMessage(ExoPlayerComponent target, int messageType, Object message) {
        try {
            if (target != null) {
                target.handleMessage(messageType, message);
            }
        } catch (ExoPlaybackException e) {
            for (Listener listener : listeners) {
                listener.onPlayerError(e);
            }
        }
    }

    @Override
    public void release() {
        generation++;
        eventHandler.removeCallbacks(endCheck);
        state = STATE_IDLE;
        listeners.clear();
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public long getCurrentPosition() {
        long position = basePositionMs + (isAdvancing() ? SystemClock.elapsedRealtime() - baseTime : 0);
        return durationMs != UNKNOWN_TIME ? Math.min(position, durationMs) : position;
    }
}
