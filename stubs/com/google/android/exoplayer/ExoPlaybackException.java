// Stand-in for ExoPlayer r1.5 (com.google.android.exoplayer.ExoPlaybackException).
package com.google.android.exoplayer;

public class ExoPlaybackException extends Exception {
}
