/*
 * Stand-in for ExoPlayer 1.x, which no registry here serves: only what this app calls, written
 * from its callers. It loads the manifest on a worker thread and answers on the looper.
 */
package com.google.android.exoplayer.util;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.upstream.DataSpec;
import com.google.android.exoplayer.upstream.UriDataSource;
import com.google.android.exoplayer.upstream.UriLoadable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ManifestFetcher<T> {
    public interface ManifestCallback<T> {
        void onSingleManifest(T manifest);

        void onSingleManifestError(IOException e);
    }

    private final String url;
    private final UriDataSource dataSource;
    private final UriLoadable.Parser<T> parser;

    public ManifestFetcher(String url, UriDataSource dataSource, UriLoadable.Parser<T> parser) {
        this.url = url;
        this.dataSource = dataSource;
        this.parser = parser;
    }

    public void singleLoad(Looper looper, final ManifestCallback<T> callback) {
        final Handler handler = new Handler(looper);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    dataSource.open(new DataSpec(Uri.parse(url)));
                    try {
                        int read;
                        while ((read = dataSource.read(buffer, 0, buffer.length)) != -1) {
                            bytes.write(buffer, 0, read);
                        }
                    } finally {
                        dataSource.close();
                    }
                    final T manifest = parser.parse(url, new ByteArrayInputStream(bytes.toByteArray()));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSingleManifest(manifest);
                        }
                    });
                } catch (final IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSingleManifestError(e);
                        }
                    });
                }
            }
        }, "ManifestFetcher").start();
    }
}
