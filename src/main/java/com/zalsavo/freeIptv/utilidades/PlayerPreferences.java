package com.zalsavo.freeIptv.utilidades;

import android.content.Context;
import android.content.SharedPreferences;

public class PlayerPreferences {

    // The stored preference is an index into this array; 8 ("escolher") is the default
    public static String[] playerPackages = {
            "appplayer",
            "appplayer2",
            "com.mxtech.videoplayer.ad", // MX Player
            "com.mxtech.videoplayer.pro", // MX Player Pro
            "de.stefanpledl.localcast", // Localcast
            "org.videolan.vlc", // VLC
            "video.player.videoplayer",
            "com.bsplayer.bspandroid.free", // BS Player
            "escolher"
    };


    /**
     * Returns an index into playerPackages. Returns 8 ("escolher") when nothing has been stored
     * yet.
     */
    public static int getDefaultPlayer(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "playerpadrao", Context.MODE_PRIVATE);
        return prefs.getInt("player", 8);
    }


    /**
     * Nothing checks the range here. Callers must pass 0 to 8 so later lookups stay inside
     * playerPackages. apply() writes to disk asynchronously.
     */
    public static void setDefaultPlayer(Context context, int player) {
        SharedPreferences prefs = context.getSharedPreferences(
                "playerpadrao", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("player", player);
        editor.apply();
    }
}
