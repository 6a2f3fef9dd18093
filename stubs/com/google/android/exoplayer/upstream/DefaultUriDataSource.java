/*
 * Stand-in for ExoPlayer 1.x, which no registry here serves: only what this app calls, written
 * from its callers. It reads http(s) addresses with HttpURLConnection and local files
 * directly.
 */
package com.google.android.exoplayer.upstream;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DefaultUriDataSource implements UriDataSource {
    private final String userAgent;
    private final TransferListener listener;
    private HttpURLConnection connection;
    private InputStream stream;

    public DefaultUriDataSource(Context context, String userAgent) {
        this(context, null, userAgent);
    }

    public DefaultUriDataSource(Context context, TransferListener listener, String userAgent) {
        this.listener = listener;
        this.userAgent = userAgent;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        String scheme = dataSpec.uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            connection = (HttpURLConnection) new URL(dataSpec.uri.toString()).openConnection();
            connection.setRequestProperty("User-Agent", userAgent);
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            int code = connection.getResponseCode();
            // Only codes of 400 and above fail here; ExoPlayer's HTTP source rejects any code
            // outside 200 to 299.
            if (code >= 400) {
                connection.disconnect();
                throw new IOException("HTTP " + code + " for " + dataSpec.uri);
            }
            stream = connection.getInputStream();
        } else {
            // Every other scheme is read as a file path; ExoPlayer also opens asset and content
            // addresses.
            stream = new FileInputStream(dataSpec.uri.getPath());
        }
        if (listener != null) {
            listener.onTransferStart();
        }
        return connection != null ? connection.getContentLengthLong() : -1;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        int read = stream.read(buffer, offset, readLength);
        if (read > 0 && listener != null) {
            listener.onBytesTransferred(read);
        }
        return read;
    }

    @Override
    public void close() throws IOException {
        try {
            if (stream != null) {
                stream.close();
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (listener != null && stream != null) {
                listener.onTransferEnd();
            }
            stream = null;
            connection = null;
        }
    }
}
