/*
 * Looks up the programme on air for the channel PlayerM3u8 is playing and publishes it through
 * static fields. onStartCommand clears the statics, matches the played title to a guide channel id
 * with findChannelId, and then scans EpgManager.programs with findProgram. It always broadcasts
 * "epgok" and stops itself, so receivers of that broadcast read either the found programme or the
 * cleared values.
 */
package com.zalsavo.freeIptv.epgXml;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.zalsavo.freeIptv.espelhamentocast.common.MediaItem;
import com.zalsavo.freeIptv.espelhamentocast.mp.PlayerM3u8;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Started by PlayerM3u8: finds in EpgManager.programs the programme on air for the channel being
 * played (PlayerM3u8.currentItem), keeps it in the statics below and sends "epgok".
 */
public class SearchEPGService extends Service {

    /**
     * Index in EpgManager.programs of the programme on air, -1 when none was found.
     */
    public static int programIndex = -1;
    public static String programTitle = "";
    public static String programDescription = "";
    /**
     * "HH:mm - HH:mm" of the programme on air, null when none was found.
     */
    public static String programTime;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cleared first so a search that finds nothing never leaves the previous channel's
        // programme behind.
        programIndex = -1;
        programTitle = "";
        programDescription = "";
        programTime = null;
        MediaItem item = PlayerM3u8.currentItem;
        if (item != null && item.getTitle() != null) {
            // The played title is normalised the way the guide names are compared: "Canal Um "
            // becomes "canalum".
            String channelId = findChannelId(item.getTitle().toLowerCase().replaceAll(" ", "").trim());
            if (channelId != null) {
                findProgram(channelId);
            }
        }
        // Sent whether or not a programme was found; START_NOT_STICKY keeps the system from
        // recreating the service after it is killed.
        sendBroadcast(new Intent("epgok"));
        stopSelf();
        return START_NOT_STICKY;
    }

    /**
     * The guide channel whose display name, or id before its first dot, equals the played name
     * (lowercased, without spaces).
     */
    private String findChannelId(String name) {
        for (ChannelEntry channel : EpgManager.channels) {
            // The first matching channel wins; an id such as "canalum.br" matches the name
            // "canalum" through the part before its first dot.
            if (name.equals(channel.getDisplayName().toLowerCase().replaceAll(" ", ""))
                    || name.equals(channel.getId().toLowerCase().split("\\.")[0])) {
                return channel.getId();
            }
        }
        return null;
    }

    private void findProgram(String channelId) {
        for (int i = 0; i < EpgManager.programs.size(); i++) {
            EpgProgram program = EpgManager.programs.get(i);
            if (!program.getChannelId().equalsIgnoreCase(channelId)) {
                continue;
            }
            // Now is computed per programme, in that programme's own offset, so its digits compare
            // directly with start and stop.
            long now = nowIn(program.getGmtOffset());
            // Both bounds are inclusive; the first on-air programme in list order is taken and the
            // scan stops there.
            if (now >= program.getStart() && now <= program.getStop()) {
                programIndex = i;
                programTitle = program.getTitle();
                programDescription = program.getDescription();
                programTime = hourOf(program.getStart()) + " - " + hourOf(program.getStop());
                return;
            }
        }
    }

    /**
     * Now as yyyyMMddHHmmss digits in the zone of an offset such as "+0200" or "-0300".
     */
    @SuppressLint("SimpleDateFormat")
    private static long nowIn(String gmtOffset) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        // Only a five-character offset is applied, so "+0200" becomes zone "GMT+02:00"; any other
        // value leaves the formatter in the device's default zone.
        if (gmtOffset != null && gmtOffset.length() == 5) {
            format.setTimeZone(TimeZone.getTimeZone("GMT" + gmtOffset.substring(0, 3) + ":" + gmtOffset.substring(3)));
        }
        return Long.parseLong(format.format(new Date()));
    }

    private static String hourOf(long time) {
        String digits = String.valueOf(time);
        // Characters 8-9 are the hour and 10-11 the minutes, so digits ending in 203000 give
        // "20:30".
        return digits.substring(8, 10) + ":" + digits.substring(10, 12);
    }
}
