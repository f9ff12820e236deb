/*
 * Rewrites an M3U playlist file into a repaired copy on a worker thread started by onStartCommand.
 * repairPlaylist reads the source line by line and fills empty or missing tvg-logo attributes with
 * a placeholder logo URL. It also tracks the most recent group-title and writes it into #EXTINF
 * lines that lack one. The result is written as UTF-8 to the destination path, and an "action"
 * broadcast follows on the main thread. The current group is instance state that is kept between
 * runs.
 */
package com.zalsavo.freeIptv.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.zalsavo.freeIptv.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RepairXmlService extends Service {
    private StringBuilder lineBuffer;
    private String currentGroup, groupTitleKey = "group-title=", extinfWithName = "#EXTINF:-1,",
            extinfBare = "#EXTINF:-1", extinfTag = "#EXTINF:", extinfTagPrefix = "#EXTINF:";
    private Context context;
    int total = 0;
    int added = 0;
    int removed = 0;
    int written = 0;

    /**
     * Synchronized on the service, so runs started by several commands do not interleave their use
     * of currentGroup.
     */
    private synchronized void repairPlaylist(File fromFile, File toFile) {
        String fileContents;
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            String channelGroup = getResources().getString(R.string.default_catalog);
            bufferedReader = new BufferedReader(new FileReader(fromFile));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Removes that exact marker text outright and leaves the rest of the line as it
                // is.
                if (line.contains("tvg-name=\"\"radio=true")) {
                    line = line.replace("tvg-name=\"\"radio=true", "");
                }
                // Missing logo
                if (line.contains("tvg-logo=\"\"")) {
                    line = line.replace("tvg-logo=\"\"", "tvg-logo=\"https://images.example/cloud/IPTV/zx.png\"");
                }
                // With no logo attribute at all, only the "#EXTINF:-1," form gets one: a tvg-logo
                // with the placeholder URL is inserted before the comma. For example,
                // "#EXTINF:-1,News" becomes "#EXTINF:-1 tvg-logo=\"...\", News".
                if (!line.contains("tvg-logo=")) {
                    if (line.contains(extinfWithName)) {
                        line = line.replace(extinfWithName, extinfBare + " tvg-logo=\"https://images.example/cloud/IPTV/zx.png\", ");
                    }
                }
                // tvg-logo present, but empty
                if (line.contains("tvg-logo=")) {
                    line = line.replace("tvg-logo=\"\"", "tvg-logo=\"https://images.example/cloud/IPTV/zx.png\"");
                }
                if (line.contains(groupTitleKey)) {
                    // If a line has several group-title values, the loop keeps the last one.
                    // currentGroup then applies to every following line until another group-title
                    // appears.
                    Matcher m = Pattern.compile(groupTitleKey + "\"([^\"]*)\"").matcher(line);
                    while (m.find()) {
                        currentGroup = m.group(1);
                    }
                } else {
                    // currentGroup is a field that is not reset between runs, so once any run sets
                    // it, later runs skip this branch.
                    if (currentGroup == null) {
                        // First line without a group is dropped and the default group is used from now on
                        currentGroup = channelGroup;
                        continue;
                    } else {
                        if (line.contains(extinfWithName)) {
                            // Matcher.quoteReplacement stops a $ or \ in the group name from being
                            // read as replacement syntax by replaceFirst.
                            line = line.replaceFirst(extinfWithName, extinfTagPrefix + groupTitleKey + "\"" + Matcher.quoteReplacement(currentGroup) + "\",");
                        } else if (line.contains(extinfTag)) {
                            line = line.replaceFirst(extinfTag, extinfTagPrefix + groupTitleKey + "\"" + Matcher.quoteReplacement(currentGroup) + "\"");
                        }
                    }
                }

                stringBuilder.append(line);
                stringBuilder.append('\n');
            }
            bufferedReader.close();
        } catch (Exception e) {
            try {
                if (bufferedReader != null) bufferedReader.close();
            } catch (Exception ignored) {
            }
        }

        fileContents = stringBuilder.toString();
        try {
            Writer bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(toFile), "UTF-8"));
            try {
                bufferedWriter.write(fileContents);
            } finally {
                bufferedWriter.close();
                if (written == 0) {
                    written = 1;
                }
                // The Handler posts to the main looper. The "action" broadcast goes
                // out 1500 ms after the file is closed.
                new Handler(Looper.getMainLooper()).postDelayed(
                        new Runnable() {
                            public void run() {
                                sendBroadcast(new Intent("action"));
                            }
                        }, 1500);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The repair runs on a worker thread, one command at a time; a sticky restart brings no
        // intent and so nothing to repair.
        if (intent == null) {
            return START_STICKY;
        }
        context = getApplicationContext();
        // Both extras must be present: a null path makes new File throw inside the worker thread,
        // where nothing catches it.
        String from = intent.getStringExtra("from");
        String to = intent.getStringExtra("to");
        new Thread(new Runnable() {
            public void run() {
                repairPlaylist(new File(from), new File(to));
            }
        }).start();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
