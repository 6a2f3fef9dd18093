/*
 * Stand-in for ExoPlayer 1.x, which no registry here serves: only what this app calls, written
 * from its callers. Preparing downloads the media through the data source and reads
 * the duration from its MP4 movie header (moov/mvhd); anything else is an error.
 */
package com.google.android.exoplayer.extractor;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DataSpec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public final class ExtractorSampleSource implements SampleSource {
    public interface EventListener {
        void onLoadError(int sourceId, IOException e);
    }

    /**
     * Loading stops once about 16 MiB has been read, so a file whose moov box lies beyond that
     * fails to prepare; the library reads media incrementally with no such cap.
     */
    private static final int MAX_BYTES = 16 * 1024 * 1024;

    private final Uri uri;
    private final DataSource dataSource;
    private final Handler eventHandler;
    private final EventListener eventListener;
    private final int eventSourceId;
    private long durationUs = -1;

    /**
     * The allocator and requestedBufferSize are ignored here; the library buffers samples through
     * them.
     */
    public ExtractorSampleSource(Uri uri, DataSource dataSource, Allocator allocator, int requestedBufferSize,
                                 Handler eventHandler, EventListener eventListener, int eventSourceId) {
        this.uri = uri;
        this.dataSource = dataSource;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
        this.eventSourceId = eventSourceId;
    }

    @Override
    public void prepare() throws IOException {
        if (durationUs >= 0) {
            return;
        }
        try {
            durationUs = readDurationUs(load());
        } catch (final IOException e) {
            if (eventHandler != null && eventListener != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        eventListener.onLoadError(eventSourceId, e);
                    }
                });
            }
            throw e;
        }
    }

    private byte[] load() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[16 * 1024];
        dataSource.open(new DataSpec(uri));
        try {
            int read;
            while ((read = dataSource.read(buffer, 0, buffer.length)) != -1 && bytes.size() < MAX_BYTES) {
                bytes.write(buffer, 0, read);
            }
        } finally {
            dataSource.close();
        }
        return bytes.toByteArray();
    }

    /**
     * Walks the top-level boxes to moov, then its children to mvhd: duration over timescale.
     */
    static long readDurationUs(byte[] media) throws IOException {
        ByteBuffer data = ByteBuffer.wrap(media);
        int end = media.length;
        while (data.position() + 8 <= end) {
            int start = data.position();
            long size = data.getInt() & 0xffffffffL;
            String type = new String(media, start + 4, 4, "ISO-8859-1");
            data.position(start + 8);
            if (size < 8 || start + size > end) {
                break;
            }
            if (type.equals("moov")) {
                end = (int) (start + size);
                continue;
            }
            if (type.equals("mvhd")) {
                int version = data.get() & 0xff;
                data.position(data.position() + 3 + (version == 1 ? 16 : 8));
                long timescale = data.getInt() & 0xffffffffL;
                long duration = version == 1 ? data.getLong() : data.getInt() & 0xffffffffL;
                if (timescale == 0) {
                    break;
                }
                return duration * 1000000L / timescale;
            }
            data.position((int) (start + size));
        }
        throw new IOException("No MP4 movie header");
    }

    @Override
    public long getDurationUs() {
        return Math.max(0, durationUs);
    }
}
