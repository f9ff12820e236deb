// Stand-in for ExoPlayer r1.5 (com.google.android.exoplayer.MediaCodecSelector): no codecs here.
package com.google.android.exoplayer;

public interface MediaCodecSelector {
    MediaCodecSelector DEFAULT = new MediaCodecSelector() {
    };
}
