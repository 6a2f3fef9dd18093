/*
 * Stand-in for ExoPlayer 1.x, which no registry here serves: only what this app calls, written
 * from its callers. A master playlist: the variant streams and alternative audio.
 */
package com.google.android.exoplayer.hls;

import java.util.List;

public final class HlsMasterPlaylist extends HlsPlaylist {
    public final List<Variant> variants;
    public final List<Variant> audios;

    HlsMasterPlaylist(String baseUri, List<String> lines, List<Variant> variants, List<Variant> audios) {
        super(baseUri, lines);
        this.variants = variants;
        this.audios = audios;
    }
}
