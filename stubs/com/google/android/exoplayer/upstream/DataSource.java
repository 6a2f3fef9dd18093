/*
 * Stand-in for ExoPlayer 1.x, which no registry here serves: only what this app calls, written
 * from its callers.
 */
package com.google.android.exoplayer.upstream;

import java.io.IOException;

public interface DataSource {
    /**
     * Returns the length, or -1 when unknown.
     */
    long open(DataSpec dataSpec) throws IOException;

    /**
     * Returns the bytes read, or -1 at the end.
     */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    void close() throws IOException;
}
