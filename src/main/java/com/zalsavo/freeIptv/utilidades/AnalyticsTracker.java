/*
 * Each call writes one info-level log line under the tag "AnalyticsTracker", prefixed "screen:" or
 * "watching:".
 */
package com.zalsavo.freeIptv.utilidades;

import android.content.Context;
import android.util.Log;

/**
 * Analytics calls of the screens. No analytics service is part of this build, so each event is
 * only written to the log.
 */
public class AnalyticsTracker {
    private static final String TAG = "AnalyticsTracker";

    /**
     * Private so only the static methods are used.
     */
    private AnalyticsTracker() {
    }

    public static void trackScreen(Context context, String screenName) {
        Log.i(TAG, "screen: " + screenName);
    }

    public static void trackWatching(Context context, String channelName) {
        Log.i(TAG, "watching: " + channelName);
    }
}
