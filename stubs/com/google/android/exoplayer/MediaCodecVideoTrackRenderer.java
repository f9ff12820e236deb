// Stand-in for ExoPlayer r1.5 (com.google.android.exoplayer.MediaCodecVideoTrackRenderer): no
// decoder; it holds its source and the surface sent to it.
package com.google.android.exoplayer;

import android.content.Context;

import com.google.android.exoplayer.hls.HlsSampleSource;

public class MediaCodecVideoTrackRenderer extends TrackRenderer {
    public static final int MSG_SET_SURFACE = 1;

    private Object surface;

    /**
     * The context, selector and scaling mode go unused here; the library decodes with them.
     */
    public MediaCodecVideoTrackRenderer(Context context, HlsSampleSource source, MediaCodecSelector selector, int videoScalingMode) {
        super(source);
    }

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
        if (messageType == MSG_SET_SURFACE) {
            surface = message;
        }
    }
}
