/*
 * Stand-in for ExoPlayer 1.x, which no registry here serves: only what this app calls, written
 * from its callers. It holds the playlist its samples come from.
 */
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.upstream.BandwidthMeter;
import com.google.android.exoplayer.upstream.DataSource;

public class HlsChunkSource {
    final DataSource dataSource;
    final HlsPlaylist playlist;

    /**
     * Only the data source and playlist are kept; ExoPlayer also uses the selector, the meter and
     * the adaptive mode.
     */
    public HlsChunkSource(boolean isMaster, DataSource dataSource, HlsPlaylist playlist, HlsTrackSelector trackSelector,
                          BandwidthMeter bandwidthMeter, PtsTimestampAdjusterProvider timestampAdjusterProvider, int adaptiveMode) {
        this.dataSource = dataSource;
        this.playlist = playlist;
    }
}
