/*
 * Fetches an HLS playlist once and, when it arrives, builds the video, audio and ID3 metadata
 * renderers that ExoPlayerWrapper plays. buildRenderers creates an AsyncRendererBuilder, whose
 * ManifestFetcher loads the playlist on the player's main looper and calls back with either the
 * parsed playlist or an IOException. On success the inner buildRenderers wires chunk sources,
 * sample sources and renderers over one load control, bandwidth meter and timestamp adjuster
 * provider, then passes the array to player.onRenderers. On failure player.onRenderersError gets
 * the exception. cancel only raises a flag, so a load already in flight still finishes but its
 * result is dropped.
 */
package in.bravebex.media.exoplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.os.Handler;

import com.google.android.exoplayer.DefaultLoadControl;
import com.google.android.exoplayer.LoadControl;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.hls.DefaultHlsTrackSelector;
import com.google.android.exoplayer.hls.HlsChunkSource;
import com.google.android.exoplayer.hls.HlsMasterPlaylist;
import com.google.android.exoplayer.hls.HlsPlaylist;
import com.google.android.exoplayer.hls.HlsPlaylistParser;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.hls.HlsTrackSelector;
import com.google.android.exoplayer.hls.PtsTimestampAdjusterProvider;
import com.google.android.exoplayer.metadata.MetadataTrackRenderer;
import com.google.android.exoplayer.metadata.id3.Id3Parser;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.ManifestFetcher;

import java.io.IOException;

public class HlsRendererBuilder implements ExoPlayerWrapper.RendererBuilder {

    /**
     * Allocation unit of the shared allocator, 65,536 bytes; the buffer budgets below are counted
     * in these units.
     */
    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
    /**
     * Video buffer budget: 254 × 65,536 = 16,646,144 bytes.
     */
    private static final int VIDEO_BUFFER_SEGMENTS = 254;
    /**
     * Audio buffer budget for a separate audio rendition: 54 × 65,536 = 3,538,944 bytes, used only
     * when the playlist lists one.
     */
    private static final int AUDIO_BUFFER_SEGMENTS = 54;

    private Context context;
    private String userAgent;
    private String manifestUrl;

    /**
     * Builder from the latest buildRenderers call; null before the first call and after cancel.
     */
    private AsyncRendererBuilder currentAsyncBuilder;

    public HlsRendererBuilder(Context context, String userAgent, String manifestUrl) {
        this.context = context;
        this.userAgent = userAgent;
        this.manifestUrl = manifestUrl;
    }

    @Override
    public void cancel() {
        // With no builder pending, or on a second call, cancel does nothing.
        if (currentAsyncBuilder != null) {
            currentAsyncBuilder.cancel();
            currentAsyncBuilder = null;
        }
    }

    @Override
    public void buildRenderers(ExoPlayerWrapper player) {
        currentAsyncBuilder = new AsyncRendererBuilder(context, userAgent, manifestUrl, player);
        currentAsyncBuilder.startLoad();
    }

    private static final class AsyncRendererBuilder implements ManifestFetcher.ManifestCallback<HlsPlaylist> {

        private final Context context;
        private final String userAgent;

        private final ExoPlayerWrapper player;
        private final ManifestFetcher<HlsPlaylist> playlistFetcher;

        /**
         * Set by cancel and checked only when a callback arrives, so once it is set neither
         * renderers nor an error reach the player.
         */
        private boolean canceled;

        public AsyncRendererBuilder(Context context, String userAgent, String url,
                                    ExoPlayerWrapper player) {
            this.context = context;
            this.userAgent = userAgent;
            this.player = player;
            HlsPlaylistParser parser = new HlsPlaylistParser();
            playlistFetcher = new ManifestFetcher<HlsPlaylist>(url,
                    new DefaultUriDataSource(context, userAgent), parser);
        }

        public void startLoad() {
            // Loading on the main handler's looper delivers onSingleManifest and
            // onSingleManifestError on that thread.
            playlistFetcher.singleLoad(player.getMainHandler().getLooper(), this);
        }

        public void cancel() {
            canceled = true;
        }

        public void buildRenderers(HlsPlaylist manifest) {
            if (canceled)
                return;
            Handler mainHandler = player.getMainHandler();
            // The video and audio sample sources share this one load control and allocator, so
            // both draw buffers from a single pool.
            LoadControl loadControl = new DefaultLoadControl(
                    new DefaultAllocator(BUFFER_SEGMENT_SIZE));
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            // Shared by both chunk sources so video and audio segment timestamps are adjusted
            // together.
            PtsTimestampAdjusterProvider timestampAdjusterProvider =
                    new PtsTimestampAdjusterProvider();

            // Build the video renderer.
            boolean hasContentAudio = manifest instanceof HlsMasterPlaylist && !((HlsMasterPlaylist) manifest).audios.isEmpty();
            // Passing the bandwidth meter lets it measure each download; the same meter goes to
            // the chunk source and finally to the player.
            DataSource videoDataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent);
            HlsTrackSelector trackSelector = DefaultHlsTrackSelector.newDefaultInstance(context);
            HlsChunkSource videoChunkSource = new HlsChunkSource(true /* isMaster */, videoDataSource,
                    manifest, trackSelector, bandwidthMeter, timestampAdjusterProvider,
                    0);
            // The trailing 0 here and the 1 on the audio source tag each source's events for the
            // shared player listener.
            HlsSampleSource videoSampleSource = new HlsSampleSource(videoChunkSource, loadControl,
                    VIDEO_BUFFER_SEGMENTS * BUFFER_SEGMENT_SIZE, mainHandler, player,
                    0);
            // 5000 is the joining time in milliseconds, and 50 is the dropped-frame count after
            // which the listener is told.
            TrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(context, videoSampleSource,
                    MediaCodecSelector.DEFAULT, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT,
                    5000, mainHandler, player, 50);

            // Build the ID3 metadata renderer.
            TrackRenderer metadataRenderer = new MetadataTrackRenderer<>(
                    videoSampleSource,
                    new Id3Parser(),
                    player,
                    mainHandler.getLooper());

            // Build the audio chunk source and audio renderer.
            final TrackRenderer audioRenderer;
            // True only for a master playlist with a non-empty audios list; a media playlist is
            // not an HlsMasterPlaylist and takes the else branch.
            if (hasContentAudio) {
                DataSource audioDataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent);
                HlsChunkSource audioChunkSource = new HlsChunkSource(false /* isMaster */, audioDataSource,
                        manifest, DefaultHlsTrackSelector.newAudioInstance(), bandwidthMeter,
                        timestampAdjusterProvider, 0);
                HlsSampleSource audioSampleSource = new HlsSampleSource(audioChunkSource, loadControl,
                        AUDIO_BUFFER_SEGMENTS * BUFFER_SEGMENT_SIZE, mainHandler, player, 1);
                // With a separate audio rendition, the renderer reads from both the video source,
                // which may carry muxed audio, and the audio source.
                audioRenderer = new MediaCodecAudioTrackRenderer(
                        new SampleSource[]{videoSampleSource, audioSampleSource},
                        MediaCodecSelector.DEFAULT, null, true, player.getMainHandler(), player,
                        AudioCapabilities.getCapabilities(context), AudioManager.STREAM_MUSIC);
            } else {
                 /*
                 Media content is not containing audio renderer.
                 Just pass the video data source to audio renderer to create one if needed.
                  */
                audioRenderer = new MediaCodecAudioTrackRenderer(
                        videoSampleSource,
                        MediaCodecSelector.DEFAULT, null, true, player.getMainHandler(), player,
                        AudioCapabilities.getCapabilities(context), AudioManager.STREAM_MUSIC);
            }
            // Invoke the callback.
            TrackRenderer[] renderers = new TrackRenderer[ExoPlayerWrapper.RENDERER_COUNT];
            renderers[ExoPlayerWrapper.TYPE_VIDEO] = videoRenderer;
            renderers[ExoPlayerWrapper.TYPE_AUDIO] = audioRenderer;
            // Slot 3 is a fixed index, so RENDERER_COUNT must be at least 4; any slots left unset
            // stay null.
            renderers[3] = metadataRenderer;
            // The bandwidth meter is handed over with the renderers.
            player.onRenderers(renderers, bandwidthMeter);
        }

        @Override
        public void onSingleManifestError(IOException e) {
            // After cancel the error is dropped, so a stale request cannot report to the player.
            if (canceled) {
                return;
            }

            player.onRenderersError(e);
        }

        @Override
        public void onSingleManifest(HlsPlaylist manifest) {
            // This is also reached after cancel; the flag check at the top of buildRenderers then
            // discards the playlist.
            buildRenderers(manifest);
        }

    }
}
