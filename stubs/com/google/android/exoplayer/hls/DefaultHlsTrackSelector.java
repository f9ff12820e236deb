// Stand-in for ExoPlayer r1.5 (com.google.android.exoplayer.hls.DefaultHlsTrackSelector): selects
// nothing, since no chunks are loaded here.
package com.google.android.exoplayer.hls;

import android.content.Context;

public class DefaultHlsTrackSelector {
    private DefaultHlsTrackSelector() {
    }

    public static DefaultHlsTrackSelector newDefaultInstance(Context context) {
        return new DefaultHlsTrackSelector();
    }
}
