/*
 * Keeps a cached XMLTV programme guide current and parses it into the channel and programme lists
 * of EpgManager. Each start checks the cached epg.xml and the day stored in shared preferences. If
 * the file was fetched today it is parsed again; otherwise the URL saved under "epgurl" is fetched
 * through the system DownloadManager, or through EpgDownloadTask when the request is rejected or
 * the file is missing. The gzip is unzipped, or copied as is, into epg.xml and the day is
 * recorded. ParseChannelsTask then starts FilterProgramsTask, because filterPrograms splits the
 * text that parseChannels leaves in xmlContent. The service then stops itself, and restarts once
 * when no programme was found.
 */
package com.zalsavo.freeIptv.epgXml;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.zalsavo.freeIptv.R;
import com.zalsavo.freeIptv.TelaPlay;
import com.zalsavo.freeIptv.Tela_listas;
import com.zalsavo.freeIptv.TimeUtils;
import com.zalsavo.freeIptv.utilidades.appController;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

public class RepassadorXML extends Service {


    /**
     * Static, so it is shared by every instance; it holds the offset of the last programme parsed,
     * which filterPrograms resets for each programme.
     */
    public static String timeOffset = "";
    /**
     * Content length reported by the server to EpgDownloadTask; URLConnection gives -1 when the
     * length is unknown.
     */
    int fileLength;
    public String channelTag = "<channel id=";
    public String displayNameTag = "<display-name";
    public String iconTag = "<icon src=";
    /**
     * How far the current programme got: 1 after channel and times, 2 after title, 3 after
     * sub-title, 4 after description, and 0 once the programme has been added.
     */
    public int parseStage = 0;
    int programCount = 0;
    /**
     * Built by parseChannels and read by filterPrograms, so filterPrograms must run after
     * parseChannels in the same instance.
     */
    StringBuilder xmlContent;
    private Context mContext;
    private ProgressBar pb;
    /**
     * startDownload clears the list before it adds an id, so the list holds at most one pending
     * download.
     */
    private ArrayList<Long> downloadIdList;
    private DownloadManager downloadManager;
    /**
     * Base name of all three files: epg.gz in the external files directory, and epg.gz and epg.xml
     * under check in the cache directory.
     */
    private String fileBaseName = "epg";
    private String programmeTag = "<programme ";
    private String startAttr = "start=";
    private String stopAttr = "stop=";
    private String channelAttr = "channel=";
    private String titleTag = "<title";
    private String subTitleTag = "<sub-title";
    private String descTag = "<desc";
    private StringBuilder sb;
    /**
     * Registered by initDownloader for the download manager's completion broadcast and
     * unregistered in onDestroy; every exception is swallowed, so a failure here only means no
     * parse starts.
     */
    private BroadcastReceiver onComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                long downloadId = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                Log.e("IN", "" + downloadId);
                // downloadId is a primitive long, so this boxes it and calls remove(Object). It
                // removes by value, not by index.
                downloadIdList.remove(downloadId);
                // Continues only once no tracked download is pending; an id that was never tracked
                // leaves the list as it was.
                if (downloadIdList.isEmpty()) {
                    Log.e("INSIDE", "" + downloadId);
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(context)
                                    .setSmallIcon(R.mipmap.ic_launcher)
                                    .setContentTitle(getString(R.string.iptv))
                                    .setContentText(getString(R.string.epgdownok));
                    String pathFile = context.getExternalFilesDir(null) + "/" + fileBaseName + ".gz";
                    String filenovo = context.getCacheDir() + "/check/" + fileBaseName + ".gz";

                    File fileExist = new File(pathFile);
                    File novofilenovo = new File(filenovo);
                    // The external epg.gz is deleted before each enqueue in startDownload, so its
                    // presence here means this download wrote it.
                    if (fileExist.exists()) {


                        String zipFilePath = context.getExternalFilesDir(null) + "/epg.gz";
                        String unzippedFilePath = context.getCacheDir() + "/check/epg.xml";
                        // Unzips the download manager's copy; EpgDownloadTask unzips its own.
                        unzipEpg(zipFilePath, unzippedFilePath);
                        // The day is stored without slashes, in the same form isEpgUpToDate
                        // builds, so a later start on the same day parses without downloading.
                        String dateNow = TimeUtils.getCurrentDate().replaceAll("/", "");

                        SharedPreferences.Editor editor = getSharedPreferences("sharedprefepg", Context.MODE_PRIVATE).edit();
                        editor.putString("stringepg", dateNow);
                        editor.apply();
                        Toast.makeText(context, "EPG Atualizado", Toast.LENGTH_SHORT).show();
                        NotificationManager mNotifyMgr = (NotificationManager)
                                context.getSystemService(Context.NOTIFICATION_SERVICE);

                        if (mNotifyMgr != null) {
                            mNotifyMgr.notify(455, mBuilder.build());
                        }
                        // The flags are changed on the main thread as the parse task begins;
                        // setting adsEnabled false ends the pending state that loadOrDownloadEpg
                        // set.
                        new ParseChannelsTask().execute((Void[]) null);
                        Tela_listas.rewardEnabled = true;
                        Tela_listas.adsEnabled = false;


                    } else {

                        // The download manager left no file, so the same URL is fetched directly
                        // into the cache, resolving at most one redirect first.
                        String epgUrl = context.getSharedPreferences("epgurl", Context.MODE_PRIVATE).getString("epgurl", "noepg");

                        new EpgDownloadTask().execute(resolveRedirect(epgUrl, epgUrl));
                    }

                }
            } catch (Exception ignored) {

            }
        }
    };
    /**
     * The last programme piece that filterPrograms tried; it is logged when parsing that piece
     * throws.
     */
    String lastProgramLine = "";

    /**
     * Strips channel, display-name, url and icon markup, all double quotes and '#', and decodes
     * &amp;. The "\">" pair is removed only when </url> was present.
     */
    private static String cleanTags(String RESP) {

        if (RESP.contains("<channel id=\"")) {
            RESP = RESP.replace("<channel id=\"", "");
        }
        if (RESP.contains("<channel id=\"")) {
            RESP = RESP.replace("<channel id=\"", "");
        }
        if (RESP.contains("<display-name lang=\"?\">")) {
            RESP = RESP.replace("<display-name lang=\"?\">", "");
        }
        if (RESP.contains("</display-name>")) {
            RESP = RESP.replace("</display-name>", "");
        }
        if (RESP.contains("<url>")) {
            RESP = RESP.replace("<url>", "");
        }
        if (RESP.contains("<icon src=")) {
            RESP = RESP.replace("<icon src=", "");
        }
        if (RESP.contains("</url>")) {
            RESP = RESP.replace("</url>", "");
            if (RESP.contains("\">")) {
                RESP = RESP.replace("\">", "");
            }
        }
        if (RESP.contains("\"")) {
            RESP = RESP.replace("\"", "");
        }
        if (RESP.contains("#")) {
            RESP = RESP.replace("#", "");
        }
        if (RESP.contains("&amp;")) {
            RESP = RESP.replace("&amp;", "&");
        }
        return RESP;
    }

    /**
     * The stored day is written only after a new file was obtained, so true means the guide was
     * fetched on the current date.
     */
    private boolean isEpgUpToDate() {
        String today = TimeUtils.getCurrentDate().replaceAll("/", "");

        SharedPreferences sharedPreferences = getSharedPreferences("sharedprefepg", Context.MODE_PRIVATE);
        String storedDay = sharedPreferences.getString("stringepg", "noepg");
        if (today.equals(storedDay)) {
            return true;
        }
        return false;
    }

    /**
     * Returns false when the source or its folder is missing, or when File.renameTo fails, for
     * example across storage volumes.
     */
    private boolean moveFile(File inputPath, File fixedLocation) {
        if (inputPath.getParentFile().exists() && inputPath.exists()) {
            if (inputPath.renameTo(fixedLocation)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only started, never bound: a null binder refuses binding.
     */
    @Override
    @Nullable
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    /**
     * Matches by class name against the running services that ActivityManager reports.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Follows at most one redirect, and only on 301, 302 or 303. Any other code, or any exception
     * including a relative Location, returns result unchanged.
     */
    private String resolveRedirect(String url, String result) {
        boolean redirect = false;
        try {
            URL url2 = new URL(url);
            HttpURLConnection con = (HttpURLConnection) url2.openConnection();
            con.setReadTimeout(5000);
            // Redirects are not followed automatically, so the 3xx code itself is read and only
            // its Location is taken.
            con.setInstanceFollowRedirects(false);
            con.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/62.0.3202.94 Safari/537.36");
            con.addRequestProperty("Accept-Language", "en-US,en;q=0.8");
            con.addRequestProperty("Referer", "https://www.google.com/");
            con.connect();
            System.out.println("Request URL ... " + result);
            int responseCode = con.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_SEE_OTHER
                    || responseCode == HttpURLConnection.HTTP_MOVED_PERM
                    || responseCode == HttpURLConnection.HTTP_MOVED_TEMP)
                redirect = true;
            System.out.println("Response Code ... " + responseCode);
            if (redirect) {
                con.setInstanceFollowRedirects(false);
                // A missing Location header gives new URL(null), which throws and keeps result as
                // passed in.
                URL location = new URL(con.getHeaderField("Location"));
                result = location.toString();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e("redirect", String.valueOf(redirect));


        return result;
    }


    /**
     * Turns each programme element in xmlContent into an EpgProgram and adds it to
     * EpgManager.programs, then stops the service or schedules one restart when nothing was added.
     */
    private void filterPrograms() {
        EpgProgram epgProgram = new EpgProgram();
        // The list is rebuilt from scratch on every run, so programmes from an earlier guide never
        // remain.
        EpgManager.programs.clear();
        String pathFile = mContext.getCacheDir() + "/check/" + fileBaseName + ".xml";
        // After splitting on the closing tag, each piece ends where one programme closes. Piece 0
        // holds the header and every channel before the first programme, so each piece is read
        // from its programme tag on.
        String[] programmes = xmlContent.toString().split("</programme>");
        Log.e(appController.TAG, "filtrarProgramasSize: " + programmes.length);
        for (int i = 0; i < programmes.length; i++) {
            if (programmes[i].contains(programmeTag)) {
                try {
                    String programme = programmes[i].substring(programmes[i].indexOf(programmeTag));


                    lastProgramLine = programme;

                    // A piece is parsed only while TelaPlay.drawerState equals "fechada"; in any
                    // other state the piece is skipped and not added.
                    if (TelaPlay.drawerState.equals("fechada") && programme.trim().startsWith("<programme")) {

                        Log.e(appController.TAG, "filtrarProgramas: line" + programme);
                        if (programme.contains(programmeTag)) {
                            if (programme.contains(startAttr)) {
                                if (programme.contains(stopAttr)) {
                                    if (programme.contains(channelAttr)) {
                                        parseStage = 1;
                                        // The text between channel=" and the next quote, used as
                                        // both the id and the name of the programme's channel.
                                        String trim = programme.split("channel=\"")[1].split("\"")[0];
                                        epgProgram.setChannelId(trim.trim());
                                        epgProgram.setChannelName(trim.trim());
                                        // Requires start to be the first attribute, written
                                        // exactly as <programme start=". Otherwise the split index
                                        // throws and the outer catch drops the piece. Takes the
                                        // digits before the first space or quote, so start="
                                        // YYYYMMDDhhmmss +0200" yields the 14-digit timestamp.
                                        String trim2 = programme.split("<programme start=\"")[1].split("[ \"]")[0].trim();
                                        try {

                                            // Only the start value gives the offset; a start
                                            // without one is UTC, "+0000". For start="...
                                            // +0200" this branch gives "+0200".
                                            timeOffset = "";
                                            if (programme.split("<programme start=\"")[1].split("\"")[0].contains("+")) {

                                                timeOffset = "+" + programme.split("<programme start=\"")[1].split("\\+")[1].split("\"")[0];
                                            }
                                            if (programme.split("<programme start=\"")[1].split("\"")[0].contains("-")) {
                                                timeOffset = "-" + programme.split("<programme start=\"")[1].split("-")[1].split("\"")[0];

                                            }

                                            if (timeOffset.isEmpty()){
                                                timeOffset = "+0000";
                                            }
                                        }
                                        catch (Exception ignored){
                                            if (timeOffset.isEmpty()){
                                                timeOffset = "+0000";
                                            }
                                        }


                                        Log.e(appController.TAG, "ggtmt: "+timeOffset );
                                        epgProgram.setGmtOffset(timeOffset.trim());
                                        // A start or stop value that is not all digits makes
                                        // Long.parseLong throw, and the outer catch drops the
                                        // piece before it is added.
                                        epgProgram.setStart(Long.parseLong(trim2));
                                        // Same rule for stop: the digits between stop=" and the
                                        // next space or quote.
                                        trim = programme.split("stop=\"")[1].split("[ \"]")[0].trim();
                                        Log.e(appController.TAG, "Start and stop: " + trim2 + " " + trim);
                                        epgProgram.setStop(Long.parseLong(trim));

                                        // The text of <title>, with or without attributes such
                                        // as lang. The sub-title follows the same rule.
                                        if (programme.contains(titleTag)) {

                                            try {
                                                // For <title lang="en">News</title> the text after
                                                // the tag's first ">" and before the next "<" gives
                                                // "News"; a tag with no text gives an empty title.
                                                trim2 = programme.split(titleTag)[1].split(">", 2)[1].split("<")[0];
                                            } catch (Exception ignored) {
                                                trim2 = "";
                                            }
                                            parseStage = 2;
                                        } else {
                                            trim2 = "";
                                        }
                                        epgProgram.setTitle(trim2.trim());
                                        if (programme.contains(subTitleTag)) {

                                            trim = "";
                                            try {

                                                trim = programme.split(subTitleTag)[1].split(">", 2)[1].split("<")[0];

                                            } catch (Exception ignored) {
                                            }

                                            parseStage = 3;
                                        } else {
                                            trim = "";
                                        }
                                        epgProgram.setSubTitle(trim.trim());
                                        if (programme.contains(descTag)) {
                                            // parseChannels inserts a newline before every closing
                                            // programme tag, so nearly every piece contains "\n"
                                            // and takes the text of <desc>, with or without
                                            // attributes such as lang. Without a newline, the whole
                                            // piece stripped of tags becomes the description.
                                            if (programme.contains("\n")) {
                                                trim2 = programme.split(descTag)[1].split(">", 2)[1].split("<")[0];
                                            } else {
                                                trim2 = programme.replaceAll("<.*?>", "");
                                            }

                                            parseStage = 4;
                                        } else {
                                            parseStage = 0;
                                            trim2 = "";
                                        }
                                        epgProgram.setDescription(trim2);
                                    }
                                }
                            }
                        }

                        // Added even when the programme tags are incomplete
                        EpgManager.programs.add(epgProgram);

                        // A fresh object for each programme keeps added entries from sharing one
                        // instance.
                        epgProgram = null;
                        epgProgram = new EpgProgram();
                        parseStage = 0;
                    }
                }catch (Exception ex){
                    Log.e(appController.TAG, "erroparsingEPG: "+lastProgramLine );
                }
            }
        }
        // Any programme found ends with stopSelf below; an empty result is retried once per
        // download, because startDownload resets retryCount to 0.
        int size = EpgManager.programs.size();

        Log.i("epgsizemaior", String.valueOf(size));
        if (size >= 1) {
            Log.i("epgsizemaior", String.valueOf(size));
        } else {
            Log.i("epgsizemenor", String.valueOf(size));
            // First empty result: stop and start the service again after 500 ms, which with a file
            // stored today parses it again. With retryCount already 1, the service just stops.
            if (EpgManager.retryCount == 0) {
                if (isServiceRunning(RepassadorXML.class)) {
                    stopSelf();
                    // Posted to the main looper: FilterProgramsTask's thread never loops its own.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(mContext, RepassadorXML.class);
                            startService(intent);
                        }
                    }, 500);
                }
                EpgManager.retryCount = 1;

                return;
            }
        }
        // The service stops after every completed filter pass, and onDestroy unregisters the
        // completion receiver.
        stopSelf();
    }

    /**
     * Enqueues the guide URL with the system DownloadManager; onComplete continues once the
     * download ends. A URI the request rejects with IllegalArgumentException, such as a non-HTTP
     * scheme, falls back to EpgDownloadTask.
     */
    private void startDownload(String urls) {
        EpgManager.retryCount = 0;
        try {
            String loadingText = this.getResources().getString(R.string.tips_loading);

            downloadIdList.clear();

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(urls));
            // Wi-Fi or mobile data, but not while roaming.
            request.setAllowedNetworkTypes(
                    DownloadManager.Request.NETWORK_WIFI
                            | DownloadManager.Request.NETWORK_MOBILE);
            request.setAllowedOverRoaming(false);
            request.setTitle("Downloading EPG");
            request.setDescription(loadingText + " EPG");
            request.setVisibleInDownloadsUi(true);
            String pathFile = mContext.getExternalFilesDir(null) + "/" + fileBaseName + ".gz";
            File fileExist = new File(pathFile);
            // The download manager writes only to a file URI on external storage, here the app's
            // own external files directory; onComplete unzips it from there.
            request.setDestinationUri(Uri.fromFile(fileExist));
            File novofile = new File(mContext.getExternalFilesDir(null) + "/" + fileBaseName + ".gz");

            // Removing an old epg.gz makes the existence check in onComplete reflect this download
            // only.
            if (novofile.exists()) {
                novofile.delete();
            }
            long refid = downloadManager.enqueue(request);

            Log.e("OUT", refid + "");

            downloadIdList.add(refid);

        } catch (IllegalArgumentException e1) {
            Log.e(appController.TAG, "downloadNovo: " + e1);
            e1.printStackTrace();
            String epgUrl = mContext.getSharedPreferences("epgurl", Context.MODE_PRIVATE).getString("epgurl", "noepg");

            // The fallback re-reads the stored URL and resolves its redirect again rather than
            // reusing urls.
            new EpgDownloadTask().execute(resolveRedirect(epgUrl, epgUrl));

        }


    }

    /**
     * Decides between reparsing the cached guide and downloading a new one, using the file, the
     * stored day, the stored URL and the adsEnabled flag.
     */
    private void loadOrDownloadEpg() {

        String epgUrl = mContext.getSharedPreferences("epgurl", Context.MODE_PRIVATE).getString("epgurl", "noepg");
        boolean adsEnabled = Tela_listas.adsEnabled;

        Log.e("repassadorservice", "servicestarted");
        File novofile = new File(mContext.getCacheDir() + "/check/" + fileBaseName + ".xml");
        // An existing epg.xml is parsed as is when it was downloaded today; an older one is
        // downloaded again unless there is no URL or a download is pending.
        if (!novofile.exists()) {

            Log.e("repassadorservice", "nao existe");
        } else {
            if (isEpgUpToDate()) {
                new ParseChannelsTask().execute((Void[]) null);
                Tela_listas.rewardEnabled = true;
                Tela_listas.adsEnabled = false;
                return;
            } else if (epgUrl.equals("noepg") || adsEnabled) {
                return;

            }
        }

        // Also reached when no epg.xml exists, even if the URL is still "noepg"; resolveRedirect
        // then returns it unchanged.
        String realLink = resolveRedirect(epgUrl, epgUrl);
        startDownload(realLink);

        // Set true as soon as a download starts; the parse paths set it back to false, and while
        // it is true an out-of-date file is not downloaded again.
        Tela_listas.adsEnabled = true;

    }

    /**
     * Must run before loadOrDownloadEpg: startDownload uses the list and the manager, and
     * onComplete needs the receiver registered before the download ends.
     */
    private void initDownloader() {
        mContext = getBaseContext();
        downloadIdList = new ArrayList<>();
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }


    /**
     * Reads epg.xml into xmlContent and adds a ChannelEntry to EpgManager.channels for each
     * channel element that has a display-name. IOException is logged and leaves the channels read
     * so far.
     */
    @SuppressLint("StaticFieldLeak")
    private void parseChannels() {
        EpgManager.channels.clear();
        ArrayList<String> channel_url = new ArrayList<>();
        String pathFile = mContext.getCacheDir() + "/check/" + fileBaseName + ".xml";


        // Reset on each call so repeated parses do not append to the previous text.
        xmlContent = new StringBuilder();
        BufferedReader reader = null;
        String line;
        try {
            reader = new BufferedReader(new FileReader(pathFile));
            // readLine drops line breaks, so a description spread over lines "a" and "b" is joined
            // as "ab".
            while ((line = reader.readLine()) != null) {

                // The inserted "\n" markers are the only newlines left in xmlContent, and
                // filterPrograms relies on the one before each closing programme tag.
                String markedLine = line.replaceAll("<channel id=", "\n" + " <channel id=");

                markedLine = markedLine.replaceAll("</programme>", "\n" + " </programme>");
                xmlContent.append(markedLine);
            }

            // Only pieces containing a <display-name>, with or without attributes such as lang,
            // become channels.
            String[] channels = xmlContent.toString().split("<channel id=");
            for (int i = 0; i < channels.length; i++) {
                String channelPiece = channels[i];
                Log.e(appController.TAG, "completa: " + channelPiece);
                if (channelPiece.contains(displayNameTag)) {
                    ChannelEntry epgChannel = new ChannelEntry();
                    String epgChannelId = "";
                    String epgChannelDisplayName = "";
                    String epgChannelIconUrl = "";

                    try {
                        channelPiece = "<channel id=" + channelPiece;
                    } catch (Exception ignored) {
                    }

                    try {
                        // The id lies between <channel id=" and the first "\">", lowercased; an id
                        // of exactly "e" is stored as "e!". A missing part leaves the id empty.
                        epgChannelId = channelPiece.split("<channel id=\"")[1].split("\">")[0];
                        epgChannelId = epgChannelId.toLowerCase();
                        if (epgChannelId.equals("e")) {
                            epgChannelId = "e!";
                        }
                    } catch (Exception ignored) {
                    }
                    epgChannel.setId(epgChannelId);

                    try {
                        // <display-name lang="en">BBC One</display-name> gives "BBC One", stored
                        // below as "bbcone" after lowercasing and removing spaces.
                        epgChannelDisplayName = channelPiece.split(displayNameTag)[1].split(">", 2)[1].split("</")[0];
                    } catch (Exception ignored) {
                    }
                    epgChannel.setDisplayName(epgChannelDisplayName.toLowerCase().replaceAll(" ", ""));

                    try {
                        // The URL between <icon src=" and "/>; without an icon the empty string is
                        // stored.
                        epgChannelIconUrl = channelPiece.split("<icon src=\"")[1].split("\"/>")[0];
                    } catch (Exception ignored) {
                    }
                    epgChannel.setIcon(epgChannelIconUrl);

                    EpgManager.channels.add(epgChannel);
                    Log.e(appController.TAG, "channelId: " + epgChannelId + " Displayname: " + epgChannelDisplayName + " Icon: " + epgChannelIconUrl);

                }
            }
            Log.e(appController.TAG, "parseEPGcount: " + EpgManager.channels.size());
            Log.e(appController.TAG, "parseEPGcount2: " + channels.length);

            reader.close();

        } catch (IOException e) {
            Log.e(appController.TAG, "parseEPG: error" + e.toString());

        }


    }

    /**
     * Decompresses a gzip file into location with a 1 KB buffer. An IOException, for example a
     * file that is not gzip, copies the raw file to epg.xml in the cache instead.
     */
    public void unzipEpg(String zipFile, String location) {
///Descompactar EPG
        byte[] buffer = new byte[1024];

        try {
            GZIPInputStream zin = new GZIPInputStream(new FileInputStream(zipFile));


            FileOutputStream out = new FileOutputStream(location);

            // read returns -1 at end of stream, which ends the loop.
            for (int c = zin.read(buffer); c > 0; c = zin.read(buffer)) {
                out.write(buffer, 0, c);
            }

            zin.close();
            out.close();
            System.out.println("Done");
        } catch (IOException e) {
            e.printStackTrace();
            // The copy always goes to epg.xml in the cache, whatever location was; both callers
            // pass that same path.
            File filegz = new File(zipFile);
            File filexml = new File(mContext.getCacheDir() + "/check/" + fileBaseName + ".xml");
            // A plain XMLTV file is copied as is: renameTo cannot move the download manager's copy
            // off external storage.
            try (InputStream in = new FileInputStream(filegz); OutputStream copia = new FileOutputStream(filexml)) {
                for (int c = in.read(buffer); c > 0; c = in.read(buffer)) {
                    copia.write(buffer, 0, c);
                }
            } catch (IOException ignored) {
            }

            Log.e("Não é zip", "O arquivo não é um zip file");
        }

    }

    /**
     * Runs on every start, including the restart that filterPrograms schedules, so the receiver
     * and download state are rebuilt each time.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // initDownloader replaces this with the base context, which is what the later steps use.
        mContext = this.getApplicationContext();
        initDownloader();
        loadOrDownloadEpg();

        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // not read, so a null redelivery is harmless.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is caught here.
            unregisterReceiver(onComplete);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First of the two chained tasks: builds the channel list and xmlContent off the main thread,
     * then starts the programme filter.
     */
    @SuppressLint("StaticFieldLeak")
    public class ParseChannelsTask extends AsyncTask<Void, Void, Void> {

        protected Void doInBackground(Void... params) {


            // Gives the worker thread a Looper if it has none; parseChannels itself posts nothing.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            } else {
                Looper mainLooper = Looper.getMainLooper();
            }
            try {
                parseChannels();
            } catch (Exception e) {
                e.printStackTrace();

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Started only after parseChannels has returned, so filterPrograms finds xmlContent
            // filled.
            new FilterProgramsTask().execute((Void[]) null);
            Tela_listas.rewardEnabled = true;
            Tela_listas.adsEnabled = false;


        }//onPostExecute

    }

    /**
     * Runs filterPrograms off the main thread; any exception is printed and leaves
     * EpgManager.programs as far as it got.
     */
    @SuppressLint("StaticFieldLeak")
    public class FilterProgramsTask extends AsyncTask<Void, Void, Void> {

        protected Void doInBackground(Void... params) {


            if (Looper.myLooper() == null) {
                Looper.prepare();
            } else {
                Looper mainLooper = Looper.getMainLooper();
            }
            if (Looper.myLooper() == null) {
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
            }

            try {
                filterPrograms();
            } catch (Exception e) {
                e.printStackTrace();

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);


        }//onPostExecute

    }

    /**
     * Direct download into cache/check/epg.gz, used when the download manager cannot be used or
     * left no file.
     */
    @SuppressLint("StaticFieldLeak")
    private class EpgDownloadTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(params[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                fileLength = connection.getContentLength();

                Log.d("ANDRO_ASYNC", "Lenght of file: " + fileLength);

                // url.openStream opens a second connection; the first one only supplies the
                // length.
                input = new BufferedInputStream(url.openStream());
                output = new FileOutputStream(mContext.getCacheDir() + "/check/" + fileBaseName + ".gz");

                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {

                    total += count;
                    // Progress is the percentage read so far: 512 of 2048 bytes gives "25". It is
                    // only logged.
                    publishProgress("" + (int) ((total * 100) / fileLength));

                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
                return null;
            } catch (Exception e) {
                // No .gz is left behind, neither a partial one nor an older one, so onPostExecute
                // does not take a failed download for a new guide.
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (IOException ignored) {
                }
                new File(mContext.getCacheDir() + "/check/" + fileBaseName + ".gz").delete();
                return null;
            }
        }


        @Override
        protected void onProgressUpdate(String... values) {
            Log.d("ANDRO_ASYNC", values[0]);


        }
        /**
         * On the main thread: with an epg.gz present, records the day, unzips, notifies and starts
         * the parse chain; without one nothing further runs and the flags stay as they were.
         */
        @Override
        protected void onPostExecute(String result) {


            File fileExist = new File(mContext.getCacheDir() + "/check/" + fileBaseName + ".gz");
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(mContext)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(getString(R.string.iptv))
                            .setContentText(getString(R.string.epgdownok));

            if (fileExist.exists()) {
                // The day is recorded before unzipping, so it is stored even if the unzip fails.
                String dateNow = TimeUtils.getCurrentDate().replaceAll("/", "");

                SharedPreferences.Editor editor = getSharedPreferences("sharedprefepg", Context.MODE_PRIVATE).edit();
                editor.putString("stringepg", dateNow);
                editor.apply();

                // Unzips the .gz into epg.xml before the parse below reads it.
                unzipEpg(fileExist.getPath(), mContext.getCacheDir() + "/check/" + fileBaseName + ".xml");
                Toast.makeText(mContext, "EPG Atualizado", Toast.LENGTH_SHORT).show();

                NotificationManager mNotifyMgr = (NotificationManager)
                        mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                if (mNotifyMgr != null) {
                    // The same id 455 as in onComplete, so a later notice replaces the earlier
                    // one.
                    mNotifyMgr.notify(455, mBuilder.build());
                }
                new ParseChannelsTask().execute((Void[]) null);

                Tela_listas.rewardEnabled = true;
                Tela_listas.adsEnabled = false;
            }

        }


    }

}
