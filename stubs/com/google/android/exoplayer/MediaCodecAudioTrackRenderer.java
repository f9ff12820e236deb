// Stand-in for ExoPlayer r1.5 (com.google.android.exoplayer.MediaCodecAudioTrackRenderer): no
// decoder; it holds its source.
package com.google.android.exoplayer;

import com.google.android.exoplayer.hls.HlsSampleSource;

public class MediaCodecAudioTrackRenderer extends TrackRenderer {
    public MediaCodecAudioTrackRenderer(HlsSampleSource source, MediaCodecSelector selector) {
        super(source);
    }
}
