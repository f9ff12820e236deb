// Stand-in for ExoPlayer r1.5 (com.google.android.exoplayer.hls.HlsPlaylist): a parsed playlist.
package com.google.android.exoplayer.hls;

public abstract class HlsPlaylist {
    public final String baseUri;

    protected HlsPlaylist(String baseUri) {
        this.baseUri = baseUri;
    }
}
