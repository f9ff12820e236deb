// Stand-in for ExoPlayer r1.5 (com.google.android.exoplayer.ExoPlayer): no decoding happens here.
// The player keeps play-when-ready, position and duration (read from the HLS playlist its
// renderers were given) and tells its listeners of state changes on the looper it was made on.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArraySet;

public class ExoPlayer {
    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;
    public static final long UNKNOWN_TIME = -1;

    public interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    public interface ExoPlayerComponent {
        void handleMessage(int messageType, Object message) throws ExoPlaybackException;
    }

    public static final class Factory {
        private Factory() {
        }

        public static ExoPlayer newInstance(int rendererCount) {
            return new ExoPlayer();
        }
    }

    private final Handler eventHandler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();
    private TrackRenderer[] renderers;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long positionMs;
    private boolean released;

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /**
     * Both state changes are posted at once, so listeners see PREPARING and then READY with no
     * buffering; the library reaches READY only after its renderers have prepared and buffered.
     */
    public void prepare(TrackRenderer... renderers) {
        this.renderers = renderers;
        setState(STATE_PREPARING);
        setState(STATE_READY);
    }

    /**
     * Listeners are not told here; the library reports a play-when-ready change through
     * onPlayerStateChanged and then onPlayWhenReadyCommitted.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void seekTo(long positionMs) {
        long duration = getDuration();
        this.positionMs = Math.max(0, duration == UNKNOWN_TIME ? positionMs : Math.min(positionMs, duration));
    }

    public void stop() {
        if (state != STATE_IDLE) {
            setState(STATE_ENDED);
            setState(STATE_IDLE);
        }
    }

    public void release() {
        released = true;
        renderers = null;
        listeners.clear();
    }

    public long getDuration() {
        if (renderers == null) {
            return UNKNOWN_TIME;
        }
        for (TrackRenderer renderer : renderers) {
            long us = renderer.getDurationUs();
            if (us != TrackRenderer.UNKNOWN_TIME_US) {
                return us / 1000;
            }
        }
        return UNKNOWN_TIME;
    }

    /**
     * Only seekTo moves this position; it never advances during playback, as it does in the
     * library.
     */
    public long getCurrentPosition() {
        return positionMs;
    }

    public void sendMessage(final ExoPlayerComponent target, final int messageType, final Object message) {
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver(target, messageType, message);
            }
        });
    }

    public void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message) {
        deliver(target, messageType, message);
    }

    private void deliver(ExoPlayerComponent target, int messageType, Object message) {
        try {
            target.handleMessage(messageType, message);
        } catch (ExoPlaybackException e) {
            for (Listener listener : listeners) {
                listener.onPlayerError(e);
            }
        }
    }

    private void setState(final int newState) {
        state = newState;
        final boolean ready = playWhenReady;
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                for (Listener listener : listeners) {
                    listener.onPlayerStateChanged(ready, newState);
                }
            }
        });
    }
}
