// Stand-in for ExoPlayer r1.5 (com.google.android.exoplayer.hls.HlsMasterPlaylist): the variant
// and subtitle URIs of a master playlist.
package com.google.android.exoplayer.hls;

import java.util.List;

public class HlsMasterPlaylist extends HlsPlaylist {
    public final List<String> variants;
    public final List<String> subtitles;

    public HlsMasterPlaylist(String baseUri, List<String> variants, List<String> subtitles) {
        super(baseUri);
        this.variants = variants;
        this.subtitles = subtitles;
    }
}
