// Stand-in for ExoPlayer r1.5 (com.google.android.exoplayer.hls.HlsChunkSource): loads no chunks;
// it holds what it is given and reports the duration of its playlist (unknown when live or master).
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

public class HlsChunkSource {
    private final DefaultUriDataSource dataSource;
    private final HlsPlaylist playlist;

    public HlsChunkSource(boolean isMaster, DefaultUriDataSource dataSource, HlsPlaylist playlist,
                          DefaultHlsTrackSelector trackSelector, DefaultBandwidthMeter bandwidthMeter,
                          PtsTimestampAdjusterProvider timestampAdjusterProvider, int adaptiveMode) {
        this.dataSource = dataSource;
        this.playlist = playlist;
    }

    long getDurationUs() {
        if (playlist instanceof HlsMediaPlaylist && !((HlsMediaPlaylist) playlist).live) {
            return ((HlsMediaPlaylist) playlist).durationUs;
        }
        return TrackRenderer.UNKNOWN_TIME_US;
    }
}
