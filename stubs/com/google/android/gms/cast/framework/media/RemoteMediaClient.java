// Stand-in for Google Cast (com.google.android.gms.cast.framework.media.RemoteMediaClient): holds
// its listeners, the media it was asked to load and the position asked for.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;

import java.util.ArrayList;
import java.util.List;

public class RemoteMediaClient {

    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();

        void onAdBreakStatusUpdated();
    }

    private final List<Listener> listeners = new ArrayList<>();
    private MediaInfo mediaInfo;
    private boolean autoplay;
    private long positionMs;

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Cast's load sends the media to the receiver and returns a PendingResult; in this stub
     * nothing is sent and no listener is ever called.
     */
    public void load(MediaInfo mediaInfo, boolean autoplay, long positionMs) {
        this.mediaInfo = mediaInfo;
        this.autoplay = autoplay;
        this.positionMs = positionMs;
    }

    public void seek(long positionMs) {
        this.positionMs = positionMs;
    }
}
