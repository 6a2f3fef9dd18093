/*
 * Stand-in for ExoPlayer 1.x, which no registry here serves: only what this app calls, written
 * from its callers. It reads no metadata.
 */
package com.google.android.exoplayer.metadata;

import android.os.Looper;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;

public class MetadataTrackRenderer<T> extends TrackRenderer {
    public interface MetadataRenderer<T> {
        void onMetadata(T metadata);
    }

    /**
     * The parser, renderer and looper are ignored, so onMetadata is never called, unlike
     * ExoPlayer.
     */
    public MetadataTrackRenderer(SampleSource source, MetadataParser<T> parser, MetadataRenderer<T> renderer, Looper looper) {
        super(source);
    }
}
