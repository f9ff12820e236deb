// Stand-in for ExoPlayer r1.5 (com.google.android.exoplayer.hls.HlsMediaPlaylist): the segment
// URIs of a media playlist, its total duration and whether it is live (no #EXT-X-ENDLIST).
package com.google.android.exoplayer.hls;

import java.util.List;

public class HlsMediaPlaylist extends HlsPlaylist {
    public final List<String> segments;
    public final long durationUs;
    public final boolean live;

    public HlsMediaPlaylist(String baseUri, List<String> segments, long durationUs, boolean live) {
        super(baseUri);
        this.segments = segments;
        this.durationUs = durationUs;
        this.live = live;
    }
}
