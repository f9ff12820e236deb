// Stand-in for ExoPlayer r1.5 (com.google.android.exoplayer.chunk.Format): only named as a type
// by the sample source listener.
package com.google.android.exoplayer.chunk;

public class Format {
}
