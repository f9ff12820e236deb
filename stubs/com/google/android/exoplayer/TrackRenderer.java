// Stand-in for ExoPlayer r1.5 (com.google.android.exoplayer.TrackRenderer): renders nothing; it
// holds the sample source it was given and reports that source's duration.
package com.google.android.exoplayer;

import com.google.android.exoplayer.hls.HlsSampleSource;

public abstract class TrackRenderer implements ExoPlayer.ExoPlayerComponent {
    public static final long UNKNOWN_TIME_US = -1;

    protected final HlsSampleSource source;

    protected TrackRenderer(HlsSampleSource source) {
        this.source = source;
    }

    protected long getDurationUs() {
        return source == null ? UNKNOWN_TIME_US : source.getDurationUs();
    }

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
    }
}
