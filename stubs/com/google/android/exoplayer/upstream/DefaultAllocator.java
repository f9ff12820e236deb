// Stand-in for ExoPlayer r1.5 (com.google.android.exoplayer.upstream.DefaultAllocator): holds its
// segment size; nothing is allocated since no media is buffered here.
package com.google.android.exoplayer.upstream;

public class DefaultAllocator {
    private final int individualAllocationSize;

    public DefaultAllocator(int individualAllocationSize) {
        this.individualAllocationSize = individualAllocationSize;
    }
}
