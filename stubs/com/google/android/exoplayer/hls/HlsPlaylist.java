/*
 * Stand-in for ExoPlayer 1.x, which no registry here serves: only what this app calls, written
 * from its callers. A playlist: its base address and the lines it lists.
 */
package com.google.android.exoplayer.hls;

import java.util.List;

public class HlsPlaylist {
    public final String baseUri;
    final List<String> lines;

    HlsPlaylist(String baseUri, List<String> lines) {
        this.baseUri = baseUri;
        this.lines = lines;
    }
}
