package in.bravebex.media.exoplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

/**
 * Renderers for progressive media files: the video, and the sound from a separate audio file
 * when one is given, else from the video file.
 */
public class ExtractorRendererBuilder implements ExoPlayerWrapper.RendererBuilder {
    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
    private static final int BUFFER_SEGMENT_COUNT = 256;

    private final Context context;
    private final String userAgent;
    private final Uri videoUri;
    private final Uri audioUri;

    public ExtractorRendererBuilder(Context context, String userAgent, Uri videoUri, Uri audioUri) {
        this.context = context;
        this.userAgent = userAgent;
        this.videoUri = videoUri;
        this.audioUri = audioUri;
    }

    @Override
    public void buildRenderers(ExoPlayerWrapper player) {
        Handler mainHandler = player.getMainHandler();
        Allocator allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);
        ExtractorSampleSource videoSource = new ExtractorSampleSource(videoUri, new DefaultUriDataSource(context, userAgent),
                allocator, BUFFER_SEGMENT_COUNT * BUFFER_SEGMENT_SIZE, mainHandler, player, 0);
        SampleSource audioSource = audioUri == null ? videoSource : new ExtractorSampleSource(audioUri,
                new DefaultUriDataSource(context, userAgent), allocator, BUFFER_SEGMENT_COUNT * BUFFER_SEGMENT_SIZE, mainHandler, player, 1);

        TrackRenderer[] renderers = new TrackRenderer[ExoPlayerWrapper.RENDERER_COUNT];
        renderers[ExoPlayerWrapper.TYPE_VIDEO] = new MediaCodecVideoTrackRenderer(context, videoSource, MediaCodecSelector.DEFAULT,
                MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 5000, mainHandler, player, 50);
        renderers[ExoPlayerWrapper.TYPE_AUDIO] = new MediaCodecAudioTrackRenderer(audioSource, MediaCodecSelector.DEFAULT, null, true,
                mainHandler, player, AudioCapabilities.getCapabilities(context), AudioManager.STREAM_MUSIC);
        player.onRenderers(renderers, null);
    }

    @Override
    public void cancel() {
    }
}
