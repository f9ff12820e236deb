// Stand-in for ExoPlayer r1.5 (com.google.android.exoplayer.hls.PtsTimestampAdjusterProvider):
// no timestamps are adjusted here.
package com.google.android.exoplayer.hls;

public class PtsTimestampAdjusterProvider {
}
