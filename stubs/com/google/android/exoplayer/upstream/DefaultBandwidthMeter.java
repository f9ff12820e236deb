// Stand-in for ExoPlayer r1.5 (com.google.android.exoplayer.upstream.DefaultBandwidthMeter):
// measures nothing, since no media chunks are loaded here.
package com.google.android.exoplayer.upstream;

public class DefaultBandwidthMeter {
}
