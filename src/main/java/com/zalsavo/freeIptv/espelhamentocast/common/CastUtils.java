/*
 * Static helpers with no state: formatMillis turns a playback time into a label, the two screen
 * helpers read the context's current resources, and showErrorDialog raises a simple alert.
 */
package com.zalsavo.freeIptv.espelhamentocast.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AlertDialog;

import java.util.Locale;

/**
 * Helpers shared by the players: time labels, screen size and orientation, the error dialog.
 */
public class CastUtils {

    /**
     * Private so the class is only used through its static methods.
     */
    private CastUtils() {
    }

    /**
     * Formats milliseconds as m:ss, or h:mm:ss from one hour on. A negative (unknown) time is 0:00.
     */
    public static String formatMillis(int millis) {
        // Integer division drops the leftover milliseconds: 3725000 gives 3725 seconds, hours 1,
        // minutes 2, seconds 5 and "1:02:05"; 65000 gives "1:05".
        int seconds = Math.max(millis, 0) / 1000;
        int hours = seconds / 3600;
        int minutes = (seconds / 60) % 60;
        seconds = seconds % 60;
        if (hours > 0) {
            // Locale.ROOT keeps ASCII digits whatever the device language.
            return String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.ROOT, "%d:%02d", minutes, seconds);
    }

    public static boolean isOrientationPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static Point getDisplaySize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pixel size for the current configuration, so width and height swap when the screen
        // rotates.
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Shows the message in a dialog with an OK button; nothing is shown once the activity is
     * finishing.
     */
    public static void showErrorDialog(Context context, String message) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
