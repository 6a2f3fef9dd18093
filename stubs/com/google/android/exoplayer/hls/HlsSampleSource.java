/*
 * Stand-in for ExoPlayer 1.x, which no registry here serves: only what this app calls, written
 * from its callers. Preparing reads the first playlist the chunk source names and sums
 * its segment durations (#EXTINF).
 */
package com.google.android.exoplayer.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer.LoadControl;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.upstream.DataSpec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class HlsSampleSource implements SampleSource {
    public interface EventListener {
    }

    private final HlsChunkSource chunkSource;
    private long durationUs;

    /**
     * Only the chunk source is kept; the load control, buffer size, handler and listener are
     * ignored, so no HLS events are ever reported.
     */
    public HlsSampleSource(HlsChunkSource chunkSource, LoadControl loadControl, int bufferSizeContribution,
                           Handler eventHandler, EventListener eventListener, int eventSourceId) {
        this.chunkSource = chunkSource;
    }

    /**
     * This blocks its caller while it downloads the first variant only; ExoPlayer's HLS source
     * loads chunks in the background and picks variants by bandwidth.
     */
    @Override
    public void prepare() throws IOException {
        HlsPlaylist playlist = chunkSource.playlist;
        String text = null;
        if (playlist instanceof HlsMasterPlaylist && !((HlsMasterPlaylist) playlist).variants.isEmpty()) {
            String variant = ((HlsMasterPlaylist) playlist).variants.get(0).url;
            Uri media = variant.contains("://") ? Uri.parse(variant) : Uri.withAppendedPath(Uri.parse(playlist.baseUri.substring(0, playlist.baseUri.lastIndexOf('/'))), variant);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            chunkSource.dataSource.open(new DataSpec(media));
            try {
                int read;
                while ((read = chunkSource.dataSource.read(buffer, 0, buffer.length)) != -1) {
                    bytes.write(buffer, 0, read);
                }
            } finally {
                chunkSource.dataSource.close();
            }
            text = bytes.toString("UTF-8");
        }
        double seconds = 0;
        for (String line : text != null ? text.split("\n") : playlist.lines.toArray(new String[0])) {
            if (line.startsWith("#EXTINF:")) {
                seconds += Double.parseDouble(line.substring(8).split(",")[0].trim());
            }
        }
        durationUs = (long) (seconds * 1000000);
    }

    @Override
    public long getDurationUs() {
        return durationUs;
    }
}
