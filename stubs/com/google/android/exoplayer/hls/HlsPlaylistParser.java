/*
 * Stand-in for ExoPlayer 1.x, which no registry here serves: only what this app calls, written
 * from its callers. It tells a master playlist (#EXT-X-STREAM-INF) from a media
 * playlist and collects the variants and the audio renditions.
 */
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.upstream.UriLoadable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HlsPlaylistParser implements UriLoadable.Parser<HlsPlaylist> {
    private static final Pattern URI = Pattern.compile("URI=\"([^\"]*)\"");

    @Override
    public HlsPlaylist parse(String connectionUrl, InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        List<String> lines = new ArrayList<>();
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            if (!line.trim().isEmpty()) {
                lines.add(line.trim());
            }
        }
        if (lines.isEmpty() || !lines.get(0).startsWith("#EXTM3U")) {
            throw new IOException("Not a playlist: " + connectionUrl);
        }
        List<Variant> variants = new ArrayList<>();
        List<Variant> audios = new ArrayList<>();
        boolean master = false;
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            if (line.startsWith("#EXT-X-STREAM-INF") && i + 1 < lines.size()) {
                master = true;
                // Only the address on the line after the tag is kept; ExoPlayer also reads the
                // tag's BANDWIDTH, CODECS and RESOLUTION into the variant's format.
                variants.add(new Variant(lines.get(i + 1)));
            } else if (line.startsWith("#EXT-X-MEDIA") && line.contains("TYPE=AUDIO")) {
                Matcher uri = URI.matcher(line);
                if (uri.find()) {
                    audios.add(new Variant(uri.group(1)));
                }
            }
        }
        // A media playlist comes back as a plain HlsPlaylist holding its lines, not parsed into
        // segments as ExoPlayer's HlsMediaPlaylist is.
        return master ? new HlsMasterPlaylist(connectionUrl, lines, variants, audios) : new HlsPlaylist(connectionUrl, lines);
    }
}
