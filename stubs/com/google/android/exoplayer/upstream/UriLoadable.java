/*
 * Stand-in for ExoPlayer 1.x, which no registry here serves: only what this app calls, written
 * from its callers.
 */
package com.google.android.exoplayer.upstream;

import java.io.IOException;
import java.io.InputStream;

public final class UriLoadable {
    public interface Parser<T> {
        T parse(String connectionUrl, InputStream inputStream) throws IOException;
    }

    private UriLoadable() {
    }
}
