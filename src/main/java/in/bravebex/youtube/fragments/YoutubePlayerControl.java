/*
 * Plays a video stream, with an optional separate audio stream, through an ExoPlayerWrapper and
 * shows it in the scene graph as a PlayerDisplayControl with a GlowingControl behind it. playUrl
 * stores the URLs and posts preparePlayer to a main-thread handler, which releases any earlier
 * player, builds a new one and resumes at the old position. After that, each frame's onUpdate
 * attaches the display control's SurfaceTexture as soon as one is available. The control registers
 * itself for the player's callbacks and passes each one to the matching outside listener when one
 * is set. Volume is read and written as a 0..1 fraction of the device's music stream, and
 * displayMode 2 switches the display to a corner pivot, parent-driven animation and no glow.
 */
package in.bravebex.youtube.fragments;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;
import android.view.animation.Interpolator;

import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.TimeRange;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.metadata.id3.Id3Frame;
import com.google.android.exoplayer.text.Cue;

import in.bravebex.common.controls.Entity;
import in.bravebex.common.controls.FrameLayout;
import in.bravebex.common.controls.GlowingControl;
import in.bravebex.common.controls.PlayerDisplayControl;
import in.bravebex.common.framework.ParentProvider;
import in.bravebex.common.framework.ResourcesManager;
import in.bravebex.common.framework.Utilities;
import in.bravebex.common.framework.animation.Animation;
import in.bravebex.common.utils.Constants;
import in.bravebex.common.utils.HLog;
import in.bravebex.media.exoplayer.ExoPlayerWrapper;
import in.bravebex.media.exoplayer.ExtractorRendererBuilder;

import java.io.IOException;
import java.util.List;

public class YoutubePlayerControl extends FrameLayout implements AudioCapabilitiesReceiver.Listener,
    ExoPlayerWrapper.CaptionListener, ExoPlayerWrapper.Id3MetadataListener,
    ExoPlayerWrapper.InfoListener, ExoPlayerWrapper.InternalErrorListener, ExoPlayerWrapper.Listener {
    private static final String TAG = YoutubePlayerControl.class.getSimpleName();
    /**
     * Track index handed to the display control, either in init or straight away by
     * setSelectedTrack once the control exists.
     */
    private int selectedTrack = 0;
    private PlayerDisplayControl displayControl = null;
    private GlowingControl glowControl = null;

    private ExoPlayerWrapper player;

    /**
     * Non-null only after updateSurface has bound it to the current player; preparePlayer and
     * releasePlayer reset it to null so the next player gets bound again.
     */
    private SurfaceTexture surfaceTexture;

    private String videoUrl = null;
    private String audioUrl = null;

    private int displayMode = 0;
    private boolean glowEnabled = true;
    /**
     * Width-to-height ratio used by init to size the control from its height, roughly 16:9.
     */
    private float aspectRatio = 1.7777f;
    /**
     * Only read in init: with displayMode 2, animations of the display control are then routed
     * through this control's parent.
     */
    private boolean parentAnimated = true;
    
    private ExoPlayerWrapper.CaptionListener captionListener;
    private ExoPlayerWrapper.Id3MetadataListener id3MetadataListener;
    private ExoPlayerWrapper.InfoListener infoListener;
    private ExoPlayerWrapper.InternalErrorListener internalErrorListener;
    private ExoPlayerWrapper.Listener playerListener;

    /**
     * Position in ms taken from the previous player just before it is released, so a replacement
     * player starts where the old one stopped.
     */
    private long resumePosition = 0;

    private AudioManager audioManager = null;
    /**
     * Top of the music stream's volume scale, used to map it to and from 0..1; it starts at 1
     * until the constructor reads the real value.
     */
    private int maxVolume = 1;
    private Handler handler;
    private final Context context;

    public YoutubePlayerControl(ResourcesManager resourcesManager, Context context) {
        super(resourcesManager);
        this.context = context;
        // Bound to the main looper so that building and releasing players run on one thread, in
        // the order they were posted, whatever thread calls playUrl or onDestroy.
        handler = new Handler(Looper.getMainLooper());
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Binds the display texture to the player only once per player, because the check needs
     * surfaceTexture to be null. If the display control has no texture yet, the field stays null
     * and onUpdate tries again on the next frame.
     */
    private void updateSurface() {
        if(surfaceTexture == null && player != null) {
            HLog.debug(TAG, "updateSurface()");
            surfaceTexture = displayControl.getSurfaceTexture();
            if(surfaceTexture != null)
                player.setSurface(new Surface(surfaceTexture));
        }
    }

    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
    }

    /**
     * An empty or null audioUrl gives a null audio Uri, so only the video URL is played; videoUrl
     * is whatever playUrl last stored.
     */
    private ExoPlayerWrapper.RendererBuilder buildRendererBuilder() {
        String userAgent = Constants.getUserAgent();
        return new ExtractorRendererBuilder(context, userAgent, Uri.parse(videoUrl), TextUtils.isEmpty(audioUrl) ? null : Uri.parse(audioUrl));
    }

    /**
     * Runs on the handler thread. Replacing the player keeps its position: if the old one was at
     * 42000 ms, the new one is asked to seek to 42000 before prepare. On the first call the
     * position is 0.
     */
    private void preparePlayer() {
        if(player != null) {
            resumePosition = player.getCurrentPosition();
            player.release();
            player = null;
        }
        // Clearing the texture forces updateSurface to attach it to the new player, because a
        // Surface bound to the released player is not reused.
        surfaceTexture = null;
        player = new ExoPlayerWrapper(buildRendererBuilder());
        // Listeners are attached before prepare, so state, info and error callbacks from
        // preparation reach this control.
        player.addListener(this);
        player.setCaptionListener(this);
        player.setMetadataListener(this);
        player.setInternalErrorListener(this);
        player.seekTo(resumePosition, true);
        player.setInfoListener(this);
        player.prepare();
        if(surfaceTexture != null)
            player.setSurface(new Surface(surfaceTexture));
        // Playback starts on its own once the player is ready, so calling playUrl is enough to
        // begin playing.
        player.setPlayWhenReady(true);
    }

    /**
     * Release is posted instead of run inline, so it happens on the main thread after any
     * preparePlayer that was posted earlier.
     */
    private synchronized void releasePlayer() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (player != null) {
                        player.release();
                        player = null;
                    }
                    surfaceTexture = null;
                } catch (Exception e) {
                    HLog.error(TAG, e);
                }
            }
        });
    }

    public void pausePlayback() {
        if(player != null) {
            player.pause();
        }
    }

    public void togglePlayback() {
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.play();
            }
        }
    }

    /**
     * Turns the current music stream volume, on a scale from 0 to maxVolume, into a value from 0
     * to 1 through Utilities.interpolateFloat.
     */
    public float getVolume() {
        return Utilities.interpolateFloat(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), 0, maxVolume, 0, 1);
    }

    public long getCurrentPosition() {
        // Returns 0 when no player exists, for example before playUrl has run or after
        // releasePlayer.
        return player != null ? player.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    /**
     * percentage is a fraction of the duration, 0..1. Seeks only when the duration is known and
     * positive, so an unknown duration leaves the position unchanged.
     */
    public void seekToPercent(double percentage) {
        try {
            if (player != null) {
                long duration = player.getDuration();
                HLog.debug(TAG, "updateStreamPosition, duration: " + duration + " percent: " + percentage);
                if (duration > 0) {
                    // The target is rounded down to a multiple of 100 ms: with duration 123456 and
                    // 0.5, 1234 * 0.5 = 617, then * 100 = 61700.
                    player.seekTo(((long)(((float) (duration/100) * (float)percentage)))*100, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps 0..1 back onto 0..maxVolume; the int cast drops the fraction, so each step rounds
     * toward zero. The flags argument is 0, so no system volume UI is shown.
     */
    public void setVolume(float volume) {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)Utilities.interpolateFloat(volume, 0, 1, 0, maxVolume), 0);
    }

    /**
     * This and the other listener callbacks below forward each event unchanged to the matching
     * outside listener, and drop it when that listener is null.
     */
    @Override
    public void onVideoSizeChanged(int width, int height, int rotationDegrees, float pixelRatio) {
        if(playerListener != null) {
            playerListener.onVideoSizeChanged(width, height, rotationDegrees, pixelRatio);
        }
    }

    @Override
    public void onDroppedFrames(int count, long elapsed) {
        if(infoListener != null)
            infoListener.onDroppedFrames(count, elapsed);
    }

    @Override
    public void onLoadStarted(int sourceId, long length, int type, int trigger, Format format, long mediaStartTimeMs, long mediaEndTimeMs) {
        if(infoListener != null)
            infoListener.onLoadStarted(sourceId, length, type, trigger, format, mediaStartTimeMs, mediaEndTimeMs);
    }

    @Override
    public void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, Format format, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs) {
        if(infoListener != null)
            infoListener.onLoadCompleted(sourceId, bytesLoaded, type, trigger, format, mediaStartTimeMs, mediaEndTimeMs, elapsedRealtimeMs, loadDurationMs);
    }

    @Override
    public void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate) {
        if(infoListener != null)
            infoListener.onBandwidthSample(elapsedMs, bytes, bitrateEstimate);
    }

    @Override
    public void onAvailableRangeChanged(int sourceId, TimeRange range) {
        if(infoListener != null)
            infoListener.onAvailableRangeChanged(sourceId, range);
    }

    @Override
    public void onLoadError(int sourceId, IOException e) {
        if(internalErrorListener != null)
            internalErrorListener.onLoadError(sourceId, e);
    }

    /**
     * Called every frame by the framework; while a player exists it retries the surface binding
     * until it succeeds.
     */
    @Override
    public void onUpdate(long time) {
        super.onUpdate(time);
        if(player != null) {
            updateSurface();
        }
    }
    
    @Override
    public void onCryptoError(MediaCodec.CryptoException e) {
        if(internalErrorListener != null)
            internalErrorListener.onCryptoError(e);
    }

    @Override
    public void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e) {
        if(internalErrorListener != null)
            internalErrorListener.onDecoderInitializationError(e);
    }

    @Override
    public void onAudioTrackInitializationError(AudioTrack.InitializationException e) {
        if(internalErrorListener != null)
            internalErrorListener.onAudioTrackInitializationError(e);
    }

    @Override
    public void onAudioTrackWriteError(AudioTrack.WriteException e) {
        if(internalErrorListener != null)
            internalErrorListener.onAudioTrackWriteError(e);
    }

    @Override
    public void onVideoFormatEnabled(Format format, int trigger, long mediaTimeMs) {
        if(infoListener != null)
            infoListener.onVideoFormatEnabled(format, trigger, mediaTimeMs);
    }

    public void setInfoListener(ExoPlayerWrapper.InfoListener l) {
        this.infoListener = l;
    }

    public void setPlayerListener(ExoPlayerWrapper.Listener l) {
        this.playerListener = l;
    }

    @Override
    public void onError(Exception error) {
        if(playerListener != null)
            playerListener.onError(error);
    }

    @Override
    public void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs) {
        if(infoListener != null)
            infoListener.onDecoderInitialized(decoderName, elapsedRealtimeMs, initializationDurationMs);
    }

    @Override
    public void onCues(List<Cue> cues) {
        if(captionListener != null)
            captionListener.onCues(cues);
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int state) {
        if(playerListener != null)
            playerListener.onStateChanged(playWhenReady, state);
    }

    /**
     * Sets the width from the height before creating the children, so both children take the final
     * size; with height 9 the width becomes about 16.
     */
    @Override
    public void init() {
        super.init();
        setWidth(getHeight() * aspectRatio);
        displayControl = new PlayerDisplayControl();
        displayControl.setSize(getWidth(), getHeight());
        displayControl.setSelectedTrack(selectedTrack);
        displayControl.setDisplayMode(displayMode);
        displayControl.setSortIndex(-1000);
        // In mode 2 the pivot is left at its default here, while setDisplayMode sets it to the
        // corner (0, 0); every other mode centres it.
        if(displayMode != 2)
            displayControl.setPivot(0.5f, 0.5f);
        addControl(displayControl);
        // This provider is installed only when init runs with mode 2 and parentAnimated is true;
        // otherwise the display keeps its default provider until setDisplayMode changes the mode.
        if(displayMode == 2 && parentAnimated) {
            displayControl.setParentProvider(new ParentProvider() {
                @Override
                public Animation animate(Animation animation, Entity displayEntity, String entityName, Interpolator interpolator) {
                    return parent.animate(animation, displayEntity, entityName, interpolator);
                }

                @Override
                public float getParentAlpha() {
                    return YoutubePlayerControl.this.getAlpha();
                }
            });
        }

        // The glow is sized from the display control, so it matches the size init has just
        // computed.
        glowControl = new GlowingControl();
        glowControl.setSize(displayControl.getWidth(), displayControl.getHeight());
        glowControl.setPivot(0.5f, 0.5f);
        glowControl.setGlowSize(2.25f, 0.1f);
        glowControl.setGlowIntensity(0.2f);
        // Glow appears only outside mode 2 and only when enabled; setGlowEnabled alone does not
        // update it after this.
        glowControl.setVisible(displayMode != 2 && glowEnabled);
        addControl(glowControl);
    }

    @Override
    public void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
        if(internalErrorListener != null)
            internalErrorListener.onAudioTrackUnderrun(bufferSize, bufferSizeMs, elapsedSinceLastFeedMs);
    }

    @Override
    public void onAudioFormatEnabled(Format format, int trigger, long mediaTimeMs) {
        if(infoListener != null)
            infoListener.onAudioFormatEnabled(format, trigger, mediaTimeMs);
    }

    @Override
    public void onRendererInitializationError(Exception e) {
        if(internalErrorListener != null)
            internalErrorListener.onRendererInitializationError(e);
    }

    /**
     * Can be called from any thread: only the fields are set here, and the player is rebuilt later
     * on the main thread. Calling it again with other URLs replaces the running player.
     */
    public void playUrl(String videoUrl, String audioUrl) {
        this.videoUrl = videoUrl;
        this.audioUrl = audioUrl;
        HLog.debug(TAG, "playUrl: "+this.videoUrl+" audioUrl: "+this.audioUrl);

        handler.post(new Runnable() {
            @Override
            public void run() {
                preparePlayer();
            }
        });
    }

    @Override
    public void onId3Metadata(List<Id3Frame> id3Frames) {
        if(id3MetadataListener != null)
            id3MetadataListener.onId3Metadata(id3Frames);
    }

    /**
     * The release is only queued here, so it runs on the main thread after this method and
     * super.onDestroy have returned.
     */
    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Can be called before init: the value is stored and init passes it to the display control
     * later.
     */
    public void setSelectedTrack(int selectedTrack) {
        this.selectedTrack = selectedTrack;
        if(displayControl != null)
            displayControl.setSelectedTrack(this.selectedTrack);
    }

    @Override
    public void onDrmSessionManagerError(Exception error) {
        if(internalErrorListener != null)
            internalErrorListener.onDrmSessionManagerError(error);
    }
    
    /**
     * Does nothing when the mode is unchanged. Before init only the field is stored, and init
     * applies it. After init, the pivot, the parent provider and the glow are all switched
     * together, so they always agree with the current mode.
     */
    public void setDisplayMode(int displayMode) {
        if(this.displayMode != displayMode) {
            this.displayMode = displayMode;
            if(displayControl != null) {
                if(this.displayMode == 2)
                    displayControl.setPivot(0.0f, 0.0f);
                else
                    displayControl.setPivot(0.5f, 0.5f);
                displayControl.setDisplayMode(this.displayMode);
                displayControl.invalidate();
                // Mode 2 gets a provider that sends animations and resources to this control's
                // parent and takes alpha from this control; any other mode goes back to the
                // default child provider.
                displayControl.setParentProvider(this.displayMode == 2 ? new ParentProvider() {
                    @Override
                    public Animation animate(Animation animation, Entity displayEntity, String entityName, Interpolator interpolator) {
                        return parent.animate(animation, displayEntity, entityName, interpolator);
                    }

                    @Override
                    public ResourcesManager provideResourcesManager() {
                        return parent.provideResourcesManager();
                    }

                    @Override
                    public float getParentAlpha() {
                        return YoutubePlayerControl.this.getAlpha();
                    }

                } : getChildParentProvider());
            }
            if(glowControl != null) {
                glowControl.setVisible(this.displayMode != 2 && glowEnabled);
            }
        }
    }
    
    /**
     * Only stores the flag; the glow's visibility changes at the next init or the next real
     * display mode change.
     */
    public void setGlowEnabled(boolean glowEnabled) {
        this.glowEnabled = glowEnabled;
    }

    /**
     * False when no player exists, so callers need no null check.
     */
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

}
