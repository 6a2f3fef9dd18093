/*
 * Stand-in for ExoPlayer 1.x, which no registry here serves: only what this app calls, written
 * from its callers.
 */
package com.google.android.exoplayer.metadata.id3;

import com.google.android.exoplayer.metadata.MetadataParser;

import java.util.List;

public class Id3Parser implements MetadataParser<List<Id3Frame>> {
}
