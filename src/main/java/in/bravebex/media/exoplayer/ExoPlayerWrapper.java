/*
 * prepare asks the RendererBuilder for renderers and reports a preparing state until the builder
 * answers. It answers through onRenderers, which hands the video and audio renderers the stored
 * surface and volume and prepares the player, or through onRenderersError. Player state changes,
 * player errors, load errors and ID3 metadata arrive through the listener interfaces this class
 * implements, and are forwarded. State changes are passed on only when they differ from the last
 * report. Playback controls pass straight through to the player, and release cancels any build and
 * releases the player.
 */
package in.bravebex.media.exoplayer;

import android.media.MediaCodec;
import android.os.Handler;
import android.view.Surface;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TimeRange;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.metadata.MetadataTrackRenderer;
import com.google.android.exoplayer.metadata.id3.Id3Frame;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.upstream.BandwidthMeter;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wraps an ExoPlayer: a RendererBuilder supplies the renderers for the media, and the player's
 * state, errors and load events are handed on to the listeners set here, on the thread that
 * created the wrapper.
 */
public class ExoPlayerWrapper implements ExoPlayer.Listener, HlsSampleSource.EventListener, ExtractorSampleSource.EventListener,
        MediaCodecVideoTrackRenderer.EventListener, MediaCodecAudioTrackRenderer.EventListener,
        MetadataTrackRenderer.MetadataRenderer<List<Id3Frame>> {

    /**
     * A builder may answer synchronously inside buildRenderers, as DashRendererBuilder does with
     * onRenderersError, or later. cancel is called before each new build and on release.
     */
    public interface RendererBuilder {
        /**
         * Builds the renderers and hands them to onRenderers, or the failure to onRenderersError.
         */
        void buildRenderers(ExoPlayerWrapper player);

        void cancel();
    }

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    public interface InternalErrorListener {
        void onRendererInitializationError(Exception e);

        void onAudioTrackInitializationError(AudioTrack.InitializationException e);

        void onAudioTrackWriteError(AudioTrack.WriteException e);

        void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs);

        void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e);

        void onCryptoError(MediaCodec.CryptoException e);

        void onLoadError(int sourceId, IOException e);

        void onDrmSessionManagerError(Exception e);
    }

    public interface InfoListener {
        void onVideoFormatEnabled(Format format, int trigger, long mediaTimeMs);

        void onAudioFormatEnabled(Format format, int trigger, long mediaTimeMs);

        void onDroppedFrames(int count, long elapsed);

        void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate);

        void onLoadStarted(int sourceId, long length, int type, int trigger, Format format, long mediaStartTimeMs, long mediaEndTimeMs);

        void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, Format format, long mediaStartTimeMs,
                             long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs);

        void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs);

        void onAvailableRangeChanged(int sourceId, TimeRange availableRange);
    }

    public interface CaptionListener {
        void onCues(List<Cue> cues);
    }

    public interface Id3MetadataListener {
        void onId3Metadata(List<Id3Frame> id3Frames);
    }

    /**
     * The player is created with this many renderer slots. TYPE_VIDEO and TYPE_AUDIO are the
     * indexes read from the array passed to onRenderers.
     */
    public static final int RENDERER_COUNT = 4;
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_AUDIO = 1;

    private final RendererBuilder rendererBuilder;
    private final ExoPlayer player;
    /**
     * A Handler created with no Looper argument is bound to the Looper of the thread constructing
     * the wrapper, so that thread must have one.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Copy-on-write, so a listener may be added while the list is being iterated to deliver a
     * callback.
     */
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * While true, getPlaybackState reports STATE_PREPARING whatever the player itself says.
     */
    private boolean buildingRenderers;
    /**
     * Starting at idle with playWhenReady false means the first report fires only once the state
     * or playWhenReady differs from an idle, paused player.
     */
    private int lastReportedState = ExoPlayer.STATE_IDLE;
    private boolean lastReportedPlayWhenReady;
    private TrackRenderer videoRenderer;
    private TrackRenderer audioRenderer;
    /**
     * Surface and volume are kept so onRenderers can resend them to renderers built after they
     * were set.
     */
    private Surface surface;
    private float volume = 1f;
    private InternalErrorListener internalErrorListener;
    private InfoListener infoListener;
    private CaptionListener captionListener;
    private Id3MetadataListener id3MetadataListener;

    public ExoPlayerWrapper(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
        // Four renderer slots, plus the minimum buffering and rebuffering times of 1000 and 5000
        // ms.
        player = ExoPlayer.Factory.newInstance(RENDERER_COUNT, 1000, 5000);
        player.addListener(this);
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void setInternalErrorListener(InternalErrorListener listener) {
        internalErrorListener = listener;
    }

    public void setInfoListener(InfoListener listener) {
        infoListener = listener;
    }

    public void setCaptionListener(CaptionListener listener) {
        captionListener = listener;
    }

    public void setMetadataListener(Id3MetadataListener listener) {
        id3MetadataListener = listener;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        player.sendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
    }

    /**
     * The gain of the sound, 0..1; kept for renderers built later.
     */
    public void setVolume(float volume) {
        this.volume = volume;
        player.sendMessage(audioRenderer, MediaCodecAudioTrackRenderer.MSG_SET_VOLUME, volume);
    }

    /**
     * Builds the renderers for the media; the state is preparing until the player has them.
     */
    public void prepare() {
        // Any earlier build is cancelled and the old renderers dropped before the new build
        // starts.
        rendererBuilder.cancel();
        videoRenderer = null;
        audioRenderer = null;
        buildingRenderers = true;
        // The report comes before the build because a builder may call back inside buildRenderers.
        // With DashRendererBuilder, listeners see PREPARING here, then the error, then a return to
        // the player's own state from onRenderersError.
        reportState();
        rendererBuilder.buildRenderers(this);
    }

    /**
     * The renderers by type; an entry may be null when the media has no such track.
     */
    public void onRenderers(TrackRenderer[] renderers, BandwidthMeter bandwidthMeter) {
        // Clearing the flag first lets the player's real state show once prepare runs.
        buildingRenderers = false;
        videoRenderer = renderers[TYPE_VIDEO];
        audioRenderer = renderers[TYPE_AUDIO];
        player.sendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
        player.sendMessage(audioRenderer, MediaCodecAudioTrackRenderer.MSG_SET_VOLUME, volume);
        player.prepare(renderers);
    }

    public void onRenderersError(Exception e) {
        buildingRenderers = false;
        // The internal error listener hears the failure first, then each Listener. The state
        // report comes last and drops from PREPARING to the player's own state.
        if (internalErrorListener != null) {
            internalErrorListener.onRendererInitializationError(e);
        }
        for (Listener listener : listeners) {
            listener.onError(e);
        }
        reportState();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    public void play() {
        player.setPlayWhenReady(true);
    }

    public void pause() {
        player.setPlayWhenReady(false);
    }

    /**
     * Playing or about to: asked to play and neither idle nor at the end.
     */
    public boolean isPlaying() {
        int state = getPlaybackState();
        // For example, playWhenReady true while buffering or preparing counts as playing, but
        // playWhenReady true at the end does not.
        return player.getPlayWhenReady() && state != ExoPlayer.STATE_IDLE && state != ExoPlayer.STATE_ENDED;
    }

    /**
     * Moves to the position; restoring is true when it carries over the position of an earlier
     * player before it is prepared. Either way the player seeks.
     */
    public void seekTo(long positionMs, boolean restoring) {
        player.seekTo(positionMs);
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    /**
     * In milliseconds; -1 while unknown.
     */
    public long getDuration() {
        return player.getDuration();
    }

    public int getPlaybackState() {
        // Every state read here and in reportState goes through this check, so a build in progress
        // shows as PREPARING.
        return buildingRenderers ? ExoPlayer.STATE_PREPARING : player.getPlaybackState();
    }

    public void release() {
        rendererBuilder.cancel();
        buildingRenderers = false;
        surface = null;
        player.release();
    }

    /**
     * Tells the listeners when the state or the wish to play changed since the last report.
     */
    private void reportState() {
        boolean playWhenReady = player.getPlayWhenReady();
        int state = getPlaybackState();
        // For example, a player callback that only repeats the last state and playWhenReady
        // reaches no listener.
        if (state != lastReportedState || playWhenReady != lastReportedPlayWhenReady) {
            lastReportedState = state;
            lastReportedPlayWhenReady = playWhenReady;
            for (Listener listener : listeners) {
                listener.onStateChanged(playWhenReady, state);
            }
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The arguments are ignored: reportState rereads both values, so the building flag and the
        // last report decide what is sent.
        reportState();
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        // Player errors go only to the Listener list; load errors below go only to the internal
        // error listener.
        for (Listener listener : listeners) {
            listener.onError(e);
        }
    }

    @Override
    public void onLoadError(int sourceId, IOException e) {
        if (internalErrorListener != null) {
            internalErrorListener.onLoadError(sourceId, e);
        }
    }

    @Override
    public void onMetadata(List<Id3Frame> id3Frames) {
        // Metadata is dropped when no metadata listener is set.
        if (id3MetadataListener != null) {
            id3MetadataListener.onId3Metadata(id3Frames);
        }
    }
}
