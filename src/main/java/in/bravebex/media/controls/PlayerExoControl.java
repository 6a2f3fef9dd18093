/*
 * Embeds a video player in a frame control: it builds an ExoPlayerWrapper for a video URL with an
 * optional separate audio URL, draws it on a display child's surface texture, and keeps a flat or
 * curved progress bar in step with playback. playUrl stores the URLs and posts preparePlayer to
 * the main looper, which releases any earlier player, builds and configures a new one and starts
 * it. The display's surface is attached later from the per-frame onUpdate, once the display has a
 * texture. Clicks on either progress bar become seeks. Player callbacks go to optional listener
 * fields, and onDestroy posts the release on the same looper.
 */
package in.bravebex.media.controls;

import android.graphics.SurfaceTexture;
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

import in.bravebex.common.controls.Control;
import in.bravebex.common.controls.CurvedProgressControl;
import in.bravebex.common.controls.Entity;
import in.bravebex.common.controls.FrameLayout;
import in.bravebex.common.controls.GlowingControl;
import in.bravebex.common.controls.OnControlClick;
import in.bravebex.common.controls.PlayerDisplayControl;
import in.bravebex.common.controls.ProgressControl;
import in.bravebex.common.framework.ParentProvider;
import in.bravebex.common.framework.ResourcesManager;
import in.bravebex.common.framework.animation.Animation;
import in.bravebex.common.utils.Constants;
import in.bravebex.common.utils.HLog;
import in.bravebex.media.exoplayer.DashRendererBuilder;
import in.bravebex.media.exoplayer.ExoPlayerWrapper;
import in.bravebex.media.exoplayer.ExtractorRendererBuilder;
import in.bravebex.media.exoplayer.WidevineTestMediaDrmCallback;

import java.io.IOException;
import java.util.List;

public class PlayerExoControl extends FrameLayout implements AudioCapabilitiesReceiver.Listener,
        OnControlClick, ExoPlayerWrapper.CaptionListener, ExoPlayerWrapper.Id3MetadataListener,
        ExoPlayerWrapper.InfoListener, ExoPlayerWrapper.InternalErrorListener,
        ExoPlayerWrapper.Listener{

    private static String TAG = PlayerExoControl.class.getSimpleName();

    private PlayerDisplayControl displayControl = null;
    private ProgressControl progressControl = null;
    private CurvedProgressControl curvedProgressControl = null;
    private GlowingControl glowingControl = null;

    private String videoUrl = null;
    private String audioUrl = null;

    /**
     * Set only when a new player is built, so prepare() runs once per player instance.
     */
    private boolean needsPrepare;
    private ExoPlayerWrapper player;
    /**
     * Mode 2 puts the display at a corner pivot, shows the curved progress bar and hides the glow
     * and flat bar; every other value uses a centred pivot with the flat bar and glow.
     */
    private int layoutMode = 0;
    private int rotation = 0;
    private ExoPlayerWrapper.CaptionListener captionListener;
    private ExoPlayerWrapper.Id3MetadataListener id3MetadataListener;
    private ExoPlayerWrapper.InternalErrorListener internalErrorListener;
    private ExoPlayerWrapper.InfoListener infoListener;
    private ExoPlayerWrapper.Listener listener;
    private boolean playWhenReady = true;
    private boolean showGlow = true;
    private boolean showProgress = true;
    /**
     * Width-to-height ratio used by onCreate to derive the control's width from its height,
     * roughly 16:9.
     */
    private float aspectRatio = 1.7777f;
    /**
     * Texture already handed to the current player; null means updateSurface still has to attach
     * one.
     */
    private SurfaceTexture surfaceTexture;
    /**
     * Kept so that a level set while no player exists still reaches the next player built by
     * preparePlayer.
     */
    private float volume = 1f;
    private boolean parentAnimationEnabled = true;
    /**
     * Chooses the branch in buildRendererBuilder: 0 builds a DASH source with a DRM callback, 3
     * builds an extractor source, and any other value throws.
     */
    private int sourceType = 3;
    private String drmLicenseUrl = "";
    private String drmUserAgent = "";
    /**
     * Bound to the main looper so that player creation in playUrl and release in onDestroy run on
     * one thread, in the order they were posted.
     */
    private Handler mainHandler;
    /**
     * Fractions of the control's width and height, turned into a position by applyScreen.
     */
    private float screenOffsetX;
    private float screenOffsetY;
    private float screenScale = 1f;

    public PlayerExoControl(final ResourcesManager resourcesManager) {
        super(resourcesManager);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Runs on every onUpdate tick but only acts while no texture is cached. If the display has no
     * texture yet, the method retries on the next tick, and once one is attached it does nothing
     * until preparePlayer or the release clears the cache.
     */
    private void updateSurface() {
        if (surfaceTexture == null && player != null) {
            HLog.debug(TAG, "updateSurface()");
            SurfaceTexture newSurface = displayControl.getSurfaceTexture();
            if (newSurface != null) {
                surfaceTexture = newSurface;
                player.setSurface(new Surface(newSurface));

            }
        }
    }

    private ExoPlayerWrapper.RendererBuilder buildRendererBuilder() {
        // Picks the renderer builder for the current source type.
        switch (sourceType) {
            // The DASH source passes the stored license URL and user agent to the DRM callback;
            // both default to empty strings.
            case 0:
                return new DashRendererBuilder(getResourcesManager().getContext(), Constants.getUserAgent(), videoUrl,
                        new WidevineTestMediaDrmCallback(drmLicenseUrl, drmUserAgent));
            // TextUtils.isEmpty covers both null and "", so either value makes the builder get a
            // null audio Uri rather than a parsed one.
            case 3:
                // Uri.parse throws on a null videoUrl, so playUrl() must be given a non-null video
                // URL.
                return new ExtractorRendererBuilder(getResourcesManager().getContext(), Constants.getUserAgent(), Uri.parse(videoUrl),
                        TextUtils.isEmpty(audioUrl)?null:Uri.parse(audioUrl));
            default:
                throw new IllegalStateException("Unsupported type: " + sourceType);
        }
    }

    /**
     * Tears down any current player and builds a fresh one for the stored URLs, so it must run
     * after playUrl has set videoUrl. It runs on the main looper because playUrl posts it there.
     */
    private void preparePlayer() {
        if (player != null) {
            // When a player already exists, its position replaces resumePosition. A second playUrl
            // call therefore starts the new source where the old one had reached, and a
            // setStartPosition value only takes effect when no player is alive.
            resumePosition = player.getCurrentPosition();
            player.release();
            player = null;
        }

        // Clearing the cached texture forces updateSurface to attach the display's surface to the
        // new player on the next progress tick. Because it is always null here, the surface check
        // further down never fires.
        surfaceTexture = null;

        // Always true here because the block above nulls the player, so every call builds and
        // prepares a new instance.
        if (player == null) {
            player = new ExoPlayerWrapper(buildRendererBuilder());
            player.addListener(this);
            player.setCaptionListener(this);
            player.setMetadataListener(this);
            player.setInternalErrorListener(this);
            // The seek is issued before prepare(), so the new source opens at the saved position;
            // on a first play with no setStartPosition that is 0.
            player.seekTo(resumePosition, true);
            // A volume or mute set before this player existed applies to it too.
            player.setVolume(volume);
            needsPrepare = true;
            player.setInfoListener(this);
        }
        if (needsPrepare) {
            player.prepare();
            needsPrepare = false;
        }

        if (surfaceTexture != null) {
            player.setSurface(new Surface(surfaceTexture));
        }
        // playWhenReady is true, so each new player starts on its own once it has buffered enough.
        player.setPlayWhenReady(playWhenReady);
    }

    private long resumePosition = 0;

    /**
     * Posts the release to the main looper, the same thread that playUrl() uses to build the player,
     * so creation and release cannot interleave. The position is saved before release so a later
     * playUrl() resumes from it.
     */
    private synchronized void releasePlayerAsync() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (player != null) {
                        resumePosition = player.getCurrentPosition();
                        player.release();
                        player = null;
                    }

                    // Clearing the cache means a player built later gets the display's surface
                    // again through updateSurface.
                    surfaceTexture = null;
                } catch (Exception e) {
                    HLog.error(TAG, e);
                }
            }
        });
    }

    public void pausePlayback() {
        if (player != null) {
            player.pause();
        }
    }

    /**
     * Does nothing while no player exists, for example before the posted preparePlayer has run.
     */
    public void togglePlayback() {
        if (player != null) {
            boolean playing = player.isPlaying();
            if (playing) {
                player.pause();
            } else {
                player.play();
            }
        }
    }

    /**
     * Seeks to a share of the duration and redraws both progress bars at once instead of waiting
     * for the next onUpdate tick. Any exception is printed and swallowed, so a failed seek leaves
     * playback as it was.
     */
    public void seekToPercent(double percent) {
        try {
            if (player != null) {
                long duration = player.getDuration();
                HLog.debug(TAG, "updateStreamPosition, duration: " + duration + " percent: " + percent);
                // A duration of zero or below counts as not yet known, and no seek is made then.
                if (duration > 0) {
                    // With a 60,000 ms duration and percent 0.5: duration/100 is 600, times 0.5 is
                    // 300, and times 100 gives 30,000 ms. percent acts as a fraction of the whole,
                    // and the target is rounded down to a 100 ms step; any duration under 100 ms
                    // seeks to 0.
                    long seekPos = (long) ((float) percent*(duration/100))*100;
                    player.seekTo(seekPos, false);
                    long currentPos = player.getCurrentPosition();
                    progressControl.setProgress((int) currentPos, (int) duration);
                    curvedProgressControl.setProgress((int) currentPos, (int) duration);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stored so the value survives until a player exists: it is applied immediately if a player is
     * already present, and to each new player.
     */
    public void setVolume(float volume) {
        this.volume = volume;
        if (player != null) {
            player.setVolume(this.volume);
        }
    }

    /**
     * This and the other player callbacks pass their arguments on unchanged to the matching
     * listener field and drop the event when that field is null.
     */
    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        if (listener != null) {
            listener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        }
    }

    @Override
    public void onDroppedFrames(int count, long elapsed) {
        if (infoListener != null) {
            infoListener.onDroppedFrames(count, elapsed);
        }
    }

    @Override
    public void onLoadStarted(int sourceId, long length, int type, int trigger, Format format, long mediaStartTimeMs, long mediaEndTimeMs) {
        if (infoListener != null) {
            infoListener.onLoadStarted(sourceId, length, type, trigger, format, mediaStartTimeMs, mediaEndTimeMs);
        }
    }

    @Override
    public void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, Format format, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs) {
        if (infoListener != null) {
            infoListener.onLoadCompleted(sourceId, bytesLoaded, type, trigger, format, mediaStartTimeMs, mediaEndTimeMs, elapsedRealtimeMs, loadDurationMs);
        }
    }

    @Override
    public void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate) {
        if (infoListener != null) {
            infoListener.onBandwidthSample(elapsedMs, bytes, bitrateEstimate);
        }
    }

    @Override
    public void onAvailableRangeChanged(int sourceId, TimeRange availableRange) {
        if (infoListener != null) {
            infoListener.onAvailableRangeChanged(sourceId, availableRange);
        }
    }

    @Override
    public void onLoadError(int sourceId, IOException e) {
        if (internalErrorListener != null) {
            internalErrorListener.onLoadError(sourceId, e);
        }
    }

    /**
     * Per-frame hook: it attaches the surface while one is pending and refreshes both progress
     * bars only while playing, so a paused player keeps its last drawn progress.
     */
    @Override
    public void onUpdate(long currentTime) {
        super.onUpdate(currentTime);
        if (player != null) {
            updateSurface();

            boolean playing = isPlaying();
            if (playing) {
                // Progress controls work in units of 100 ms.
                long duration = player.getDuration() / 100;
                // A position of 125,430 ms becomes 1254; the integer division truncates, and the
                // int casts assume durations that fit in int after division.
                long currentPos = player.getCurrentPosition() / 100;
                progressControl.setProgress((int) currentPos, (int) duration);
                curvedProgressControl.setProgress((int) currentPos, (int) duration);
            }
        }
    }

    @Override
    public void onCryptoError(MediaCodec.CryptoException e) {
        if (internalErrorListener != null) {
            internalErrorListener.onCryptoError(e);
        }
    }

    @Override
    public void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e) {
        if (internalErrorListener != null) {
            internalErrorListener.onDecoderInitializationError(e);
        }
    }

    @Override
    public void onAudioTrackInitializationError(AudioTrack.InitializationException e) {
        if (internalErrorListener != null) {
            internalErrorListener.onAudioTrackInitializationError(e);
        }
    }

    @Override
    public void onAudioTrackWriteError(AudioTrack.WriteException e) {
        if (internalErrorListener != null) {
            internalErrorListener.onAudioTrackWriteError(e);
        }
    }

    @Override
    public void onVideoFormatEnabled(Format format, int trigger, long mediaTimeMs) {
        if (infoListener != null) {
            infoListener.onVideoFormatEnabled(format, trigger, mediaTimeMs);
        }
    }

    /**
     * Both bars share this control as their click listener, so the source control decides which
     * bar's clicked position is read.
     */
    @Override
    public void onClick(Control control) {
        if (control == progressControl) {
            double percent = progressControl.getClickedPercent();
            // A negative value is skipped; only zero or above leads to a seek.
            if (percent >= 0) {
                seekToPercent(percent);
            }
        } else if (control == curvedProgressControl) {
            double percent = curvedProgressControl.getClickedPercent();
            if (percent >= 0) {
                seekToPercent(percent);
            }
        }
    }

    @Override
    public void onError(Exception e) {
        if (listener != null) {
            listener.onError(e);
        }
    }

    /**
     * Audio capability changes are ignored; the player is not rebuilt for them.
     */
    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
    }

    @Override
    public void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs) {
        if (infoListener != null) {
            infoListener.onDecoderInitialized(decoderName, elapsedRealtimeMs, initializationDurationMs);
        }
    }

    @Override
    public void onCues(List<Cue> cues) {
        if (captionListener != null) {
            captionListener.onCues(cues);
        }
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        if (listener != null) {
            listener.onStateChanged(playWhenReady, playbackState);
        }
    }

    /**
     * Builds the child controls from the settings stored so far, so rotation, layout mode and
     * visibility flags set before creation take effect here.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // A height of 9 with the 1.7777 ratio gives a width of about 16.
        setWidth(getHeight()*aspectRatio);

        displayControl = new PlayerDisplayControl();
        displayControl.setSize(getWidth(), getHeight());
        displayControl.setRotation(rotation);
        // Sort indices stack the glow at -200 behind the display at -100, with both progress bars
        // at 20 in front.
        displayControl.setSortIndex(-100);
        displayControl.setDisplayMode(layoutMode);
        if (layoutMode != 2) {
            displayControl.setPivot(0.5f, 0.5f);
        }
        addControl(displayControl);

        // In mode 2 the display's animations are routed to this control's parent, and its alpha
        // follows this control's alpha.
        if (layoutMode == 2 && parentAnimationEnabled) {
            displayControl.setParentProvider(new ParentProvider() {
                @Override
                public Animation animate(final Animation animation, final Entity entity, final String sourceId, final Interpolator interpolator) {
                    return PlayerExoControl.this.parent.animate(animation, entity, sourceId, interpolator);
                }

                @Override
                public float getParentAlpha() {
                    return PlayerExoControl.this.getAlpha();
                }
            });
        }

        progressControl = new ProgressControl(getResourcesManager());
        progressControl.setSize(15f, 2f);
        progressControl.setPivot(0.5f, 0.5f);
        // The flat bar sits 2.5 units below the display's bottom edge and slightly in front of it
        // on the depth axis.
        progressControl.setPosition(0f, displayControl.getBottom()+2.5f, -0.2f);
        progressControl.setOnClickListener(this);
        progressControl.setSortIndex(20);
        progressControl.setVisible(layoutMode != 2 && showProgress);
        addControl(progressControl);

        curvedProgressControl = new CurvedProgressControl(getResourcesManager());
        curvedProgressControl.setSize(15f, 2f);
        curvedProgressControl.setPivot(0.5f, 0.5f);
        curvedProgressControl.setPosition(0f, getHeight()/2.0f, -0.5f);
        curvedProgressControl.setOnClickListener(this);
        // Only one of the two bars is visible at a time, chosen by layout mode and gated by
        // showProgress.
        curvedProgressControl.setVisible(layoutMode == 2 && showProgress);
        curvedProgressControl.setSortIndex(20);
        addControl(curvedProgressControl);

        glowingControl = new GlowingControl();
        glowingControl.setSize(displayControl.getWidth(), displayControl.getHeight());
        glowingControl.setPivot(0.5f, 0.5f);
        glowingControl.setGlowSize(2.25f, 0.10f);
        glowingControl.setGlowIntensity(0.20f);
        glowingControl.setVisible(layoutMode != 2 && showGlow);
        glowingControl.setSortIndex(-200);
        addControl(glowingControl);
    }

    @Override
    public void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
        if (internalErrorListener != null) {
            internalErrorListener.onAudioTrackUnderrun(bufferSize, bufferSizeMs, elapsedSinceLastFeedMs);
        }
    }

    @Override
    public void onAudioFormatEnabled(Format format, int trigger, long mediaTimeMs) {
        if (infoListener != null) {
            infoListener.onAudioFormatEnabled(format, trigger, mediaTimeMs);
        }
    }

    @Override
    public void onRendererInitializationError(Exception e) {
        if (internalErrorListener != null) {
            internalErrorListener.onRendererInitializationError(e);
        }
    }

    /**
     * Returns at once; the player is built later on the main looper. videoUrl must not be null for
     * the extractor source.
     */
    public void playUrl(String videoUrl, String audioUrl) {
        this.videoUrl = videoUrl;
        this.audioUrl = audioUrl;
        HLog.debug(TAG, "playUrl: " + videoUrl + " audioUrl: " + audioUrl);

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                preparePlayer();
            }
        });
    }

    @Override
    public void onId3Metadata(List<Id3Frame> id3Frames) {
        if (id3MetadataListener != null) {
            id3MetadataListener.onId3Metadata(id3Frames);
        }
    }

    /**
     * The release is only posted, so it runs after super.onDestroy() returns, on the main looper.
     */
    @Override
    public void onDestroy() {
        releasePlayerAsync();
        super.onDestroy();
    }

    /**
     * Stored for onCreate and also applied directly when the display already exists.
     */
    public void setRotation(final int rotation) {
        this.rotation = rotation;
        if (displayControl != null) {
            displayControl.setRotation(this.rotation);
        }
    }

    /**
     * False while no player exists, which also stops onUpdate from touching the progress bars.
     */
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    public void onDrmSessionManagerError(Exception e) {
        if (internalErrorListener != null) {
            internalErrorListener.onDrmSessionManagerError(e);
        }
    }

    /**
     * Does nothing when the mode is unchanged. Before onCreate, only the field is stored and
     * onCreate reads it.
     */
    public void setDisplayMode(int mode) {
        if (layoutMode != mode) {
            layoutMode = mode;
            // Both branches reset the display to the origin, so an offset from setScreenOffset
            // stays lost until applyScreen runs again.
            if (displayControl != null) {
                if (layoutMode == 2) {
                    displayControl.setPosition(0f, 0f, 0f);
                    displayControl.setPivot(0f, 0f);
                } else {
                    displayControl.setPivot(0.5f, 0.5f);
                    displayControl.setPosition(0f, 0f, 0f);
                }
                displayControl.setDisplayMode(layoutMode);
                displayControl.invalidate();
                // Mode 2 hands the display a provider that forwards animations and the resources
                // manager to this control's parent. Other modes restore the default child
                // provider.
                ParentProvider parentProvider = layoutMode == 2 ? new ParentProvider() {
                    @Override
                    public Animation animate(final Animation animation, final Entity entity, final String sourceId, final Interpolator interpolator) {
                        return PlayerExoControl.this.parent.animate(animation, entity, sourceId, interpolator);
                    }

                    @Override
                    public ResourcesManager provideResourcesManager() {
                        return PlayerExoControl.this.parent.provideResourcesManager();
                    }

                    @Override
                    public float getParentAlpha() {
                        return PlayerExoControl.this.getAlpha();
                    }
                } : getChildParentProvider();

                displayControl.setParentProvider(parentProvider);
            }
            // Visibility is recomputed from the new mode together with the stored glow and
            // progress flags.
            if (glowingControl != null) {
                glowingControl.setVisible(layoutMode != 2 && showGlow);
            }
            if (progressControl != null) {
                progressControl.setVisible(layoutMode != 2 && showProgress);
            }
            if (curvedProgressControl != null) {
                curvedProgressControl.setVisible(layoutMode == 2 && showProgress);
            }
        }
    }

    /**
     * Only stores the flag; it is read at onCreate and on the next display mode change, not
     * applied to an existing glow control.
     */
    public void setGlowEnabled(boolean visible) {
        this.showGlow = visible;
    }
    /**
     * Applies at once to whichever bar exists, still respecting the layout mode.
     */
    public void setProgressVisible(boolean visible) {
        this.showProgress = visible;
        if (progressControl != null) {
            progressControl.setVisible(layoutMode != 2 && showProgress);
        }
        if (curvedProgressControl != null) {
            curvedProgressControl.setVisible(layoutMode == 2 && showProgress);
        }
    }

    /**
     * Where the next player starts, in milliseconds.
     */
    public void setStartPosition(int positionMs) {
        // Stored directly in resumePosition, which preparePlayer seeks to before preparing a new
        // player.
        resumePosition = positionMs;
    }

    /**
     * Moves the screen within the control by a share of its size: (0.4, -0.4) puts the centre
     * 0.4 widths right and 0.4 heights up.
     */
    public void setScreenOffset(float offsetX, float offsetY) {
        screenOffsetX = offsetX;
        screenOffsetY = offsetY;
        applyScreen();
    }

    /**
     * Shrinks or grows the screen within the control.
     */
    public void setScreenScale(float scale) {
        screenScale = scale;
        applyScreen();
    }

    /**
     * Does nothing before onCreate has created displayControl. The stored offset and scale are
     * applied by the next call.
     */
    private void applyScreen() {
        if (displayControl != null) {
            // In a 16 by 9 control, an offset of (0.4, -0.4) sets the position to (6.4, 3.6).
            displayControl.setPosition(screenOffsetX * getWidth(), -screenOffsetY * getHeight(), 0f);
            displayControl.setScale(screenScale);
        }
    }

    /**
     * Unmuting sets full volume 1.0 rather than the level from an earlier setVolume call.
     */
    public void setMuted(boolean muted) {
        setVolume(muted?0f:1f);
    }
}
