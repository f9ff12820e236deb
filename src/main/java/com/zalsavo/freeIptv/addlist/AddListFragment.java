package com.zalsavo.freeIptv.addlist;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;

import c.m.a.a.b_2;

import com.zalsavo.freeIptv.R;
import com.zalsavo.freeIptv.TimeUtils;
import com.zalsavo.freeIptv.channellist.PlaylistAdapter;
import com.zalsavo.freeIptv.storage.FavoriteItem;
import com.zalsavo.freeIptv.storage.ListActions;
import com.zalsavo.freeIptv.storage.ListDatabase;
import com.zalsavo.freeIptv.utilidades.AnalyticsTracker;
import com.zalsavo.freeIptv.data.model.Channel;
import com.robertlevonyan.views.customfloatingactionbutton.FloatingActionButton;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddListFragment extends Fragment {
    /**
     * Request codes that let onRequestPermissionsResult tell the two storage requests apart: 0x65
     * resumes a URL download, 0x66 opens the file picker.
     */
    private static final int REQUEST_STORAGE_DOWNLOAD = 0x65;
    private static final int REQUEST_STORAGE_PICKER = 0x66;
    /**
     * Both cache paths are assigned in initViews. cachePath ends in "/check/" and receives each
     * direct download and its rewritten form; masterCachePath ends in "/MasterIPTV/" and receives
     * the published copies.
     */
    public static String cachePath;
    public static String masterCachePath;
    String loadingTip;
    private FloatingActionButton fab;
    private Context hostContext;
    private Dialog addDialog;
    private EditText nameInput;
    private EditText urlInput;
    private TextView addButton;
    private TextView clickText;
    /**
     * normalizedUrl and downloadUrl are both set from the URL field by validateInput and hold the
     * same text after it. PlaylistLoadTask rewrites both to https together when it retries.
     */
    private String normalizedUrl;
    private String listName;
    private String logoPlaceholder;
    private String rawUrl;
    private String downloadUrl;
    /**
     * Sanitized list name from stripInvalidChars. It is the file name used in the check directory,
     * in the MasterIPTV directory and in the public Downloads folder.
     */
    private String fileName;
    private ArrayList<Channel> pendingItems;
    private ProgressDialog progressDialog;
    /**
     * Id of the latest DownloadManager request. The polling thread queries it, and cancellation
     * removes it.
     */
    private long downloadId;
    private DownloadManager downloadManager;
    private Dialog filesDialog;
    private EditText fileNameInput;
    private com.google.android.material.floatingactionbutton.FloatingActionButton fabOk;
    public ListView listView;
    public TextView emptyListText;
    public PlaylistAdapter listAdapter;
    public ListDatabase listStore;
    TextView cancelButton;
    public com.google.android.material.floatingactionbutton.FloatingActionButton pasteButton;
    private String channelLogo;
    /**
     * The direct download that fetchPlaylist starts. It is cancelled by the cancel button, by the
     * polling thread's failure branch and by the 15 second fallback when it is still pending or
     * running.
     */
    PlaylistDownloadTask downloadTask;
    TextView countText;
    /**
     * Length reported by the connection, or -1 when the server sends none; onProgressUpdate hides
     * the bar when it is not positive.
     */
    int contentLength;
    ProgressBar countProgress;
    ProgressBar progressBar;
    Dialog loadingDialog;
    ListView secondaryListView;
    boolean packageInstalled;
    /**
     * Group carried from line to line by processPlaylist. It lives in a field, so its value
     * persists from one processPlaylist call into the next.
     */
    String currentGroupTitle;
    String playlistContent;
    public List<FavoriteItem> playlistItems = new ArrayList<>();
    public int mode = 16897;
    String defaultListName = "sem nome";
    /**
     * Set to 1 when the add dialog is built and back to 0 when it is cancelled.
     */
    int dialogState = 0;
    String fallbackUrl = "https://onedrive.live.com/download?cid=YOUR_CID&resid=YOUR_RESID&authkey=YOUR_AUTHKEY";
    String announceUrl = "https://storage.googleapis.com/YOUR_BUCKET/Tvs%20do%20Brasil/Anuncio/Parcapps.json";
    /**
     * Incremented by readChannelLogo for each #EXTINF line. fetchPlaylist is the only place that
     * resets it, so counts add up across reads until the next URL add.
     */
    int channelCount = 0;
    /**
     * Incremented by readChannelLogo for each non-#EXTINF line containing "://". It is reset when
     * the add button is clicked, by validatePlaylistFile and after each save.
     */
    int urlCount = 0;
    /**
     * Attempts made by PlaylistLoadTask when a playlist yielded no channels; at 2 it sends
     * "restore".
     */
    int attemptCount = 0;
    String groupTitlePrefix = "group-title=";
    String extinfPrefix = "#EXTINF:-1,";
    /**
     * Used by processPlaylist: extinfPrefix marks entries of the form "#EXTINF:-1,Name",
     * extinfNoName replaces it when a logo attribute is inserted, and the two "#EXTINF:" strings
     * serve as search text and replacement head when a group is added.
     */
    String extinfNoName = "#EXTINF:-1";
    String extinfTag = "#EXTINF:";
    String extinfTagPrefix = "#EXTINF:";
    /**
     * Ids of DownloadManager requests still outstanding; startDownload clears it and adds the new
     * id, and the completion receiver removes ids from it.
     */
    ArrayList<Long> downloadIds = new ArrayList<>();
    /**
     * Index of a list found by title or link in showFileSelectDialog; -1 means no match.
     */
    int selectedIndex = -1;
    private ListActions listSaver = new ListActions();
    private List<FavoriteItem> currentItems = new ArrayList<>();
    /**
     * Registered for ACTION_DOWNLOAD_COMPLETE each time the add button is clicked. When the
     * outstanding list becomes empty it processes the downloaded file and posts a notification.
     */
    private BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            try {
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                Log.e("IN", "" + id);
                // id is a primitive long, so this call resolves through boxing to remove(Object)
                // and removes the matching value, not an element at that index.
                downloadIds.remove(id);
                // The test is on the list being empty after removal, so a completion whose id was
                // never in the list also passes when the list is already empty.
                if (downloadIds.isEmpty()) {
                    Log.e("INSIDE", "" + id);
                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(getString(R.string.iptv))
                            .setContentText(getString(R.string.succes));
                    CacheProcessTask task = new CacheProcessTask();
                    // doInBackground is called directly, not through execute, so the copy is
                    // processed on the thread running onReceive before the notification is posted.
                    task.doInBackground();
                    NotificationManager notificationManager =
                            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notificationManager != null) {
                        // 455 is the notification id, so a later success replaces the earlier
                        // notification instead of adding another.
                        notificationManager.notify(455, notificationBuilder.build());
                    }

                }
            } catch (Exception e) {
                // Any failure above only hides the two progress bars; the dialog stays open.
                countProgress.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Puts the add dialog back into a usable state after any failure that broadcasts "restore": it
     * re-enables the inputs, hides the bars and then clicks cancel.
     */
    BroadcastReceiver restoreReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            enableInputs();
            try {
                if (countProgress != null) {
                    countProgress.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Running the cancel listener dismisses the dialog, cancels a live download task,
            // removes the DownloadManager request and unregisters the completion receiver.
            cancelButton.performClick();
            b_2.a(hostContext,
                    hostContext.getResources()
                            .getString(R.string.off_theair),
                    b_2.h,
                    3)
                    .show();
        }
    };
    /**
     * Receives the chosen file path and checks it with validatePlaylistFile before the name dialog
     * is shown.
     */
    private BroadcastReceiver pickerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i("Receiver", "Broadcast received: " + action);
            if (action != null) {
                if (action.equals("filepicker.broad")) {
                    // requireNonNull throws when the broadcast has no extras, so the sender has to
                    // put the path under the key "extra".
                    String pickedPath = Objects.requireNonNull(intent.getExtras()).getString("extra");

                    validatePlaylistFile(pickedPath);

                }
            }
        }
    };
    /**
     * 1 while an add dialog is open. The fab refuses to open another until a dismissal sets it
     * back to 0.
     */
    int addInProgress = 0;
    /**
     * true while the format switch is unchecked; fetchPlaylist then turns "&output=ts" into
     * "&output=m3u8", and false does the reverse.
     */
    boolean useTsOutput = true;
    String marker = "l";
    /**
     * Set by the probes in fetchPlaylist and downloadPlaylistUrl. When PlaylistLoadTask finds no
     * channels and this is true, it sends "restore" instead of retrying over https.
     */
    boolean redirectDetected = false;

    /**
     * DownloadManager path for a playlist URL. It disables the dialog, deletes any earlier
     * Downloads copy of fileName, enqueues the request and polls its progress on a background
     * thread; the completion receiver takes over from there.
     */
    private void startDownload(Context context, String filePath) {
        // new Handler() binds to the looper of the calling thread, so the button changes run there
        // 100 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (addDialog.isShowing()) {
                    addButton.setVisibility(View.INVISIBLE);
                    pasteButton.setVisibility(View.INVISIBLE);
                }
                disableInputs();
            }
        }, 100);

        try {
            loadingTip = getResources().getString(R.string.tips_loading);

            downloadIds.clear();
            try {
                countProgress.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A copy of the same name in the Downloads folder, where the request saves it, is
            // removed first. The second delete runs only if the first left the file in place.
            File existingFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
            if (existingFile.exists()) {
                existingFile.delete();

                if (existingFile.exists()) {
                    if (existingFile.delete()) {
                        b_2.a(context, "Deleted", b_2.h, 1).show();
                    }
                }

            }

            // DownloadManager.Request throws IllegalArgumentException for a URI that is not http
            // or https; the catch below then reports the error and broadcasts "restore".
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(filePath));

            // Wi-Fi or mobile data are allowed, but not roaming.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setAllowedOverRoaming(false);
            request.setTitle(getString(R.string.novamente));
            request.setDescription(loadingTip + " m3u");


            request.setVisibleInDownloadsUi(true);
            // The file lands in the public Downloads folder under fileName, which is where
            // CacheProcessTask and the permission handler look for it.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);


            downloadId = downloadManager.enqueue(request);
            Log.e("OUT", downloadId + "");
            // Recording the id lets the completion receiver match the broadcast for this request.
            downloadIds.add(downloadId);

            (new Thread(new Runnable() {
                @Override
                public void run() {
                    if (Looper.myLooper() == null) {
                        Looper.prepare();
                    } else {
                        Looper.getMainLooper();
                    }
                    progressBar.setProgress(0);
                    DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    boolean downloading = true;

                    // Each pass queries the request's row and updates the bar. The loop ends after
                    // a pass that sees a final status or when the catch breaks out of it.
                    while (downloading) {
                        try {
                            DownloadManager.Query query;
                            query = new DownloadManager.Query();
                            query.setFilterById(downloadId);
                            // After downloadManager.remove the query returns no row, so reading it
                            // throws; the catch branch is how the loop ends after a cancel.
                            Cursor cursor = manager.query(query);
                            cursor.moveToFirst();
                            int bytes_downloaded = cursor.getInt(cursor
                                    .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                            int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                            if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                                // The loop exits after the pass that sees STATUS_SUCCESSFUL or
                                // STATUS_FAILED, so the bar still gets one last update.
                                downloading = false;
                            }
                            // Multiplying by 100L keeps the product in long before dividing;
                            // 512000 of 2048000 bytes gives 25.
                            final int progress = (int) ((bytes_downloaded * 100L) / bytes_total);
                            progressBar.setProgress(progress);
                            cursor.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (addDialog.isShowing()) {
                                addDialog.dismiss();
                                addInProgress = 0;
                            }
                            dialogState = 0;
                            enableInputs();
                            if (downloadTask != null && (downloadTask.getStatus() == AsyncTask.Status.PENDING || downloadTask.getStatus() == AsyncTask.Status.RUNNING)) {
                                downloadTask.cancel(true);
                                Toast.makeText(context, R.string.op_cancel, Toast.LENGTH_SHORT).show();
                            }

                            try {
                                if (downloadManager != null) {
                                    downloadManager.remove(downloadId);
                                }
                                context.unregisterReceiver(downloadCompleteReceiver);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            break;
                        }
                    }
                }
            })).start();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();

            Toast.makeText(context, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();

            // Sent on the bad-URI path so restoreReceiver resets the dialog.
            Intent error = new Intent("restore");

            context.sendBroadcast(error);
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void initViews(View add) {

        // The thread policy only affects the calling thread. Permitting everything lets
        // fetchPlaylist and resolveRedirect, which run from a Handler on this thread, open network
        // connections without a StrictMode penalty.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        hostContext = getActivity();
        fab = add.findViewById(R.id.fab);
        fab.setFabText(getString(R.string.nplay));
        fab.setFabIcon(getResources().getDrawable(R.drawable.ic_playlist_add_check));

        fab.setFabColor(getResources().getColor(R.color.colorAccent));
        // Both receivers stay registered for the fragment's life and are unregistered in
        // onDestroy. Only senders holding the app's signature permission reach them.
        String senderPermission = hostContext.getPackageName() + ".permission.LOCAL_BROADCAST";
        hostContext.registerReceiver(pickerReceiver, new IntentFilter("filepicker.broad"), senderPermission, null);

        hostContext.registerReceiver(restoreReceiver, new IntentFilter("restore"), senderPermission, null);

        // Only the MasterIPTV directory is created here; PlaylistDownloadTask.onPreExecute creates
        // the check directory.
        cachePath = hostContext.getCacheDir() + "/check/";
        masterCachePath = hostContext.getCacheDir() + "/MasterIPTV/";
        File dir = new File(masterCachePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        emptyListText = add.findViewById(R.id.tv_nolist);
        emptyListText = add.findViewById(R.id.tv_nolist);

        listView = add.findViewById(R.id.lv_lista);
        listStore = new ListDatabase(hostContext);
        playlistItems = new ArrayList<>();
        // The adapter built below is not attached here; reloadItems and refreshList set it on the
        // ListView.
        playlistItems = listStore.getAllLists();
        listAdapter = new PlaylistAdapter(hostContext, playlistItems, this);
        // onDestroy unregisters the receivers through hostContext, so the context set above has to
        // stay the same for the fragment's life.
        downloadManager = (DownloadManager) hostContext.getSystemService(Context.DOWNLOAD_SERVICE);

    }

    /**
     * Wraps copyFile for string paths and only logs an IOException, so the caller cannot tell a
     * failed copy from a successful one.
     */
    private void copyFileByPath(String src, String dst) {
        File sourceLocation = new File(src);
        File targetLocation = new File(dst);
        try {
            copyFile(sourceLocation, targetLocation);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes one request without following redirects and returns the Location target on 301, 302 or
     * 303. Any other code, including 307 or 308, or any exception, such as a missing or relative
     * Location, returns playlistUrl unchanged. Only one hop is resolved.
     */
    private String resolveRedirect(String originalUrl, String playlistUrl) {
        boolean redirect = false;
        try {
            URL url = new URL(originalUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(5000);
            // Turning redirect following off keeps the 30x code and its Location header visible to
            // the checks below.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/62.0.3202.94 Safari/537.36");
            connection.addRequestProperty("Accept-Language", "en-US,en;q=0.8");
            connection.addRequestProperty("Referer", "https://www.google.com/");
            connection.connect();

            System.out.println("Request URL ... " + playlistUrl);

            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                    || responseCode == HttpURLConnection.HTTP_MOVED_PERM
                    || responseCode == HttpURLConnection.HTTP_SEE_OTHER)
                redirect = true;

            System.out.println("Response Code ... " + responseCode);

            if (redirect) {

                // get redirect url from "location" header field
                connection.setInstanceFollowRedirects(false);
                // A missing header gives null, and new URL(null) throws, so the catch returns the
                // original address.
                String newUrl = connection.getHeaderField("Location");

                playlistUrl = new URL(newUrl).toString();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("redirect", String.valueOf(redirect));
        // The second argument, not the first, is what is returned; fetchPlaylist passes the same
        // URL for both.
        return playlistUrl;
    }

    /**
     * Reads the whole source into a StringBuilder, rewrites it line by line, then writes the
     * result to cacheFile and runs PlaylistLoadTask in place. The source and target may be the
     * same file: reading finishes and the reader is closed before the FileOutputStream truncates
     * it.
     */
    private void processPlaylist(File source, File cacheFile) {
        if (addDialog.isShowing()) {
            cancelButton.setVisibility(View.INVISIBLE);
        }
        String defaultGroup = getResources().getString(R.string.default_catalog);
        StringBuilder formattedContent = new StringBuilder();
        try {
            // An IOException while reading is ignored, so whatever was read before it is still
            // written out.
            BufferedReader reader = new BufferedReader(new FileReader(source));
            String line;
            while ((line = reader.readLine()) != null) {

                logoPlaceholder = "http://imagemlogo";

                // The text tvg-name=""radio=true is deleted from the line wherever it appears.
                if (line.contains("tvg-name=\"\"radio=true")) {
                    line = line.replace("tvg-name=\"\"radio=true", "");
                }
                // An empty tvg-logo value is filled with a fixed logo URL.
                if (line.contains("tvg-logo=\"\"")) {
                    line = line.replace("tvg-logo=\"\"", "tvg-logo=\"https://logos.example/cloud/IPTV/zx.png\"");

                }

                // An entry with no logo attribute gets one: "#EXTINF:-1,Name" becomes "#EXTINF:-1
                // tvg-logo=" plus the fixed URL in quotes, then a comma, a space and Name.
                if (!line.contains("tvg-logo=") && (line.contains(extinfPrefix))) {
                    line = line.replace(extinfPrefix, extinfNoName + " tvg-logo=\"https://logos.example/cloud/IPTV/zx.png\", ");


                }
                if (line.contains("tvg-logo=")) {
                    line = line.replace("tvg-logo=\"\"", "tvg-logo=\"https://logos.example/cloud/IPTV/zx.png\"");
                }
                // A line that has its own group-title is kept as it is, and the last quoted value
                // on it becomes the group for the lines that follow.
                if (line.contains(groupTitlePrefix)) {
                    Pattern p = Pattern.compile(groupTitlePrefix + "\"([^\"]*)\"");
                    Matcher m = p.matcher(line);
                    while (m.find()) {
                        currentGroupTitle = m.group(1);
                    }
                } else {
                    // Before any group is known, the first line without group-title sets the
                    // default catalog name and is left out of the output; in a file that opens
                    // with #EXTM3U, that header is the dropped line.
                    if (currentGroupTitle == null) {
                        currentGroupTitle = defaultGroup;
                        // the line that sets the default group is not written out
                        continue;
                    } else {
                        // With group "News", "#EXTINF:-1,Name" becomes
                        // "#EXTINF:group-title="News",Name"; the -1 is dropped with the matched
                        // text.
                        if (line.contains(extinfPrefix)) {
                            line = line.replaceFirst(extinfPrefix, extinfTagPrefix + groupTitlePrefix + "\"" + currentGroupTitle + "\",");
                        } else if (line.contains(extinfTag)) {
                            line = line.replaceFirst(extinfTag, extinfTagPrefix + groupTitlePrefix + "\"" + currentGroupTitle + "\"");
                        }
                    }
                }
                formattedContent.append(line);
                formattedContent.append('\n');
            }
            reader.close();
        } catch (IOException ignored) {

        }
        // The full rewritten text stays in playlistContent after the write.
        playlistContent = formattedContent.toString();

        try {
            // The output is written as UTF-8 and replaces any earlier content of cacheFile.
            Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(cacheFile), "UTF-8"));
            try {
                out.write(playlistContent);
            } finally {
                // The finally block re-enables the inputs and runs PlaylistLoadTask even when the
                // write throws.
                out.close();
                try {
                    enableInputs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // doInBackground is called directly, so counting and saving start on the current
                // thread before processPlaylist returns.
                new PlaylistLoadTask().doInBackground();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used from onResume. It only acts once the add dialog has created the two fields, and only
     * when the clipboard text contains "://".
     */
    private void pasteClipboardUrl() {
        if (nameInput != null && urlInput != null) {
            ClipboardManager mgr = (ClipboardManager) hostContext.getSystemService(Context.CLIPBOARD_SERVICE);
            if (mgr != null && mgr.hasPrimaryClip()) {

                // String.valueOf turns a null text into "null", which has no "://", so a clip
                // without text leaves the fields alone.
                String data = String.valueOf(mgr.getPrimaryClip().getItemAt(0)
                        .getText());
                if (data.contains("://")) {
                    urlInput.setText("");
                    urlInput.setText(data);

                    // One trailing slash is removed before the last path segment becomes the name:
                    // ".../lists/sports/" gives "sports".
                    if (data.endsWith("/")) {
                        data = data.substring(0, data.length() - 1);
                    }
                    nameInput.setText(data.substring(data.lastIndexOf("/") + 1));
                }


            }
        }
    }

    /**
     * Scans cachePath + fileName once, adding to channelCount and urlCount and building
     * channelLogo. Callers reset the counters before it runs; an unreadable file leaves them and
     * the logo at their earlier values except for channelLogo, which becomes the builder's text.
     */
    private void readChannelLogo(String cachePath, String fileName) {
        channelLogo = "http://imagemlogo";
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader br;
        String sCurrentLine;
        stringBuilder.setLength(0);
        try {
            // cachePath and fileName are joined with no separator, so one of them has to supply
            // the slash; showFileSelectDialog passes "/" + name.
            br = new BufferedReader(new FileReader(cachePath + fileName));
            while ((sCurrentLine = br.readLine()) != null) {

                // Entry lines are counted as channels and skipped, so they never add to urlCount
                // or to the logo text.
                if (sCurrentLine.startsWith("#EXTINF:")) {
                    channelCount++;
                    continue;
                } else {
                    // Any other line with "://" counts as a URL, including a #PLAYLISTV line whose
                    // logo is a URL.
                    if (sCurrentLine.contains("://")) {
                        urlCount++;

                    }
                }


                if (sCurrentLine.startsWith("#PLAYLISTV:") && (sCurrentLine.contains("pltv-logo="))) {
                    Pattern p = Pattern.compile("pltv-logo=\"([^\"]*)\"");
                    Matcher m = p.matcher(sCurrentLine);
                    while (m.find()) {
                        channelLogo = m.group(1);
                    }

                } else {
                    if (sCurrentLine.startsWith("#EXTINF:") && (sCurrentLine.contains("tvg-logo=\"\""))) {
                        Pattern p = Pattern.compile("tvg-logo=\"\"\"([^\"]*)\"");
                        Matcher m = p.matcher(sCurrentLine);
                        while (m.find()) {
                            channelLogo = m.group(1);
                        }
                    } else {
                        continue;
                    }
                }
                // Values are appended without a separator, so two logo lines run together in the
                // result.
                stringBuilder.append(channelLogo);
            }


            br.close();
        } catch (IOException ignored) {
        }

        try {
            channelLogo = null;
            // With no logo line, channelLogo ends up as the builder's empty text, not the
            // placeholder set at the start.
            channelLogo = stringBuilder.toString();
            Log.e("imagemlogo", channelLogo);
        } catch (Exception e) {
            channelLogo = null;
            channelLogo = "http://imagemlogo";
            Log.e("imagemlogo", channelLogo);
            e.printStackTrace();
        }

    }

    /**
     * Builds a fresh add dialog on each call, wires its controls and fills the URL and name from
     * the clipboard before showing it. It is not cancelable, so it closes only through the cancel
     * button, the file button, the restore path or PlaylistLoadTask.
     */
    private void showAddDialog() {
        redirectDetected = false;
        Locale.getDefault().getLanguage().equals("pt");
        dialogState = 1;
        addDialog = new Dialog(hostContext);
        addDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        addDialog.setContentView(R.layout.custom_dialog_add_list);
        addDialog.setCancelable(false);
        Button demoButton = addDialog.findViewById(R.id.button2);
        TextView castText = addDialog.findViewById(R.id.tvcast);
        nameInput = addDialog.findViewById(R.id.edtname);
        SwitchCompat formatSwitch = addDialog.findViewById(R.id.switch2);
        urlInput = addDialog.findViewById(R.id.edturl);
        pasteButton = addDialog.findViewById(R.id.btpasta);
        cancelButton = addDialog.findViewById(R.id.txtcanc);
        TextView removeText = addDialog.findViewById(R.id.tvremove);
        countText = addDialog.findViewById(R.id.tvitenscount);
        countProgress = addDialog.findViewById(R.id.pbcount);
        progressBar = null;
        progressBar = addDialog.findViewById(R.id.pbprog);

        // The switch starts unchecked with the M3U8 label and useTsOutput true, the same state the
        // unchecked branch of the listener sets.
        formatSwitch.setChecked(false);
        formatSwitch.setText("M3U8");

        useTsOutput = true;
        castText.setText(hostContext.getResources().getString(R.string.strcompat));
        formatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    formatSwitch.setText("M3U8");

                    castText.setText(hostContext.getResources().getString(R.string.strcompat));
                    useTsOutput = true;
                } else {
                    castText.setText(hostContext.getResources().getString(R.string.strncompat));
                    formatSwitch.setText("TS");
                    useTsOutput = false;

                }
            }
        });

        clickText = addDialog.findViewById(R.id.txclique);

        clickText.setVisibility(View.VISIBLE);
        addButton = addDialog.findViewById(R.id.txtadd);

        pasteButton = addDialog.findViewById(R.id.btpasta);

        // Cancel undoes an add in progress: it frees the fab, re-enables the inputs, stops the
        // direct download and removes the DownloadManager request.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addDialog.isShowing()) {
                    addDialog.dismiss();
                    addInProgress = 0;
                }
                dialogState = 0;
                enableInputs();
                if (downloadTask != null && (downloadTask.getStatus() == AsyncTask.Status.PENDING || downloadTask.getStatus() == AsyncTask.Status.RUNNING)) {
                    downloadTask.cancel(true);
                    Toast.makeText(hostContext, R.string.op_cancel, Toast.LENGTH_SHORT).show();
                }

                try {
                    if (downloadManager != null) {
                        downloadManager.remove(downloadId);
                    }
                    // Unregistering a receiver that is not registered throws; the catch absorbs
                    // that when no add has registered it.
                    hostContext.unregisterReceiver(downloadCompleteReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // Only sends an implicit "act_buy" broadcast from the host context.
        removeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent buyIntent = new Intent("act_buy");
                hostContext.sendBroadcast(buyIntent);
            }
        });
        // Fills in a demo name and URL, then clicks add one second later as if by hand.
        demoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                nameInput.setText("Demo List");
                urlInput.setText("http://lists.example/Demo2021");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addButton.performClick();
                    }
                }, 1000);


            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The completion receiver is registered on every click, before any checks, so
                // cancel, PlaylistLoadTask and onDestroy all unregister it defensively.
                hostContext.registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                disableInputs();
                logoPlaceholder = null;

                logoPlaceholder = "http://imagemlogo";
                urlCount = 0;
                attemptCount = 0;
                countProgress.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                // The validation and the network calls in fetchPlaylist run on this thread's
                // looper 500 ms after the click.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (validateInput()) {
                            // A return equal to fileName is treated as a name already in use, and
                            // the name field shows an error instead of fetching.
                            if (!listStore.findFileName(fileName, hostContext).equals(fileName)) {
                                fetchPlaylist(normalizedUrl);
                            } else {
                                nameInput.setError(getString(R.string.altere_nome));
                                enableInputs();
                                countProgress.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    }
                }, 500);

            }
        });
        // From Android 12 (API level S) the file button is hidden.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S)
            pasteButton.setVisibility(View.GONE);
        // The dialog is closed before a file is chosen; the chosen path comes back through
        // pickerReceiver.
        pasteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickFile();

                if (addDialog.isShowing()) {
                    addDialog.dismiss();
                    addInProgress = 0;
                }
            }
        });


        // This prefill only needs a "/" in the clip, looser than the "://" test in
        // pasteClipboardUrl: "a/b/" gives URL "a/b/" and name "b".
        ClipboardManager mgr = (ClipboardManager) hostContext.getSystemService(Context.CLIPBOARD_SERVICE);
        if (mgr != null && mgr.hasPrimaryClip()) {

            String data = String.valueOf(mgr.getPrimaryClip().getItemAt(0)
                    .getText());
            if (data.contains("/")) {
                urlInput.setText("");
                urlInput.setText(data);
                if (data.endsWith("/")) {
                    String cleanData = data.substring(0, data.length() - 1);
                    nameInput.setText(cleanData.substring(cleanData.lastIndexOf("/") + 1));
                } else {
                    nameInput.setText(data.substring(data.lastIndexOf("/") + 1));
                }

            }
        }

        addDialog.show();

    }

    /**
     * Returns whether getPackageInfo finds the package. A NullPointerException leaves the field
     * unchanged, so the previous answer is returned.
     */
    private boolean isPackageInstalled(String packageName) {
        try {
            PackageManager pm = hostContext.getPackageManager();
            try {
                pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                packageInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
                packageInstalled = false;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return packageInstalled;
    }

    /**
     * Removes only one kind of character: the first one found in the order \ / | < > * : “ ?
     * space, with all its occurrences. "My List: 2" matches ":" before the space and becomes "My
     * List 2", spaces kept.
     */
    private static String stripInvalidChars(String inputText) {
        String invalidChar;
        if (inputText.contains("\\")) {
            invalidChar = "\\";
        } else if (inputText.contains("/")) {
            invalidChar = "/";
        } else if (inputText.contains("|")) {
            invalidChar = "|";
        } else if (inputText.contains("<")) {
            invalidChar = "<";
        } else if (inputText.contains(">")) {
            invalidChar = ">";
        } else if (inputText.contains("*")) {
            invalidChar = "*";
        } else if (inputText.contains(":")) {
            invalidChar = ":";
        } else if (inputText.contains("“")) {
            invalidChar = "“";
        } else if (inputText.contains("?")) {
            invalidChar = "?";
        } else if (inputText.contains(" ")) {
            invalidChar = " ";
        } else {
            return inputText;
        }
        // An input containing none of the listed characters was returned unchanged above.
        inputText = inputText.replace(invalidChar, "");
        return inputText;
    }

    /**
     * Copies the processed file from the check directory to the MasterIPTV directory under the
     * same name; an IOException is only logged.
     */
    private void publishPlaylist() {
        File sourceFile = new File(cachePath, fileName);
        File destinationFile = new File(masterCachePath, fileName);
        try {
            copyFile(sourceFile, destinationFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * A file counts as a playlist when any of its lines starts with #EXTINF:. Only then is the
     * name dialog shown; an unreadable file is treated like one with no entries.
     */
    private void validatePlaylistFile(String filePath) {
        urlCount = 0;
        String line;
        boolean isValid = false;

        try {
            BufferedReader reader = new BufferedReader(new FileReader(filePath));
            while ((line = reader.readLine()) != null) {
                // The loop keeps reading after a match, so the whole file is read either way.
                if (line.startsWith("#EXTINF:")) {
                    isValid = true;
                }
            }
            reader.close();
        } catch (IOException ignored) {
        }
        // urlCount was reset at the top so that readChannelLogo, run from the name dialog, counts
        // this file alone.
        if (isValid) {
            showFileSelectDialog(filePath);
        } else {
            Toast.makeText(hostContext, R.string.nenhum_c, Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Fills the list and arms the fab. It relies on initViews having set fab, listStore and the
     * list views.
     */
    private void setupListeners() {
        reloadItems();
        AnalyticsTracker.trackScreen(getActivity(), "Frag_Add_Lista");
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // addInProgress is set before the dialog opens, so a second tap shows the wait
                // message instead of building a second dialog.
                if (addInProgress == 0) {
                    addInProgress = 1;
                    showAddDialog();
                } else {
                    Toast.makeText(hostContext, getString(R.string.aguarde), Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    /**
     * Opens the picker right away when storage write permission is held or the device is below API
     * 23; otherwise it asks for it, and onRequestPermissionsResult opens the picker on grant.
     */
    private void pickFile() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (hostContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                openFilePicker(getActivity());
                Log.e("Permis", "autorizada");
            } else {
                //verificação de permissão caso seja negada
                shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // The result of the rationale check above is not used; the request is always made
                // in this branch.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PICKER);
            }

        } else {
            openFilePicker(getActivity());
            Log.e("api menor", "que 23");
        }


    }

    /**
     * Derives listName, fileName, normalizedUrl and downloadUrl from the two fields. It returns
     * false only when the URL field is empty. With an empty name, the name comes from the URL's
     * last segment.
     */
    private boolean validateInput() {
        if (!nameInput.getText().toString().isEmpty()) {
            listName = nameInput.getText()
                    .toString()
                    .trim();

            // fileName is taken from the name only when the field is not empty; otherwise it is
            // set further down from the URL.
            fileName = stripInvalidChars(listName).trim();
        }

        if (!urlInput.getText().toString().isEmpty()) {
            rawUrl = urlInput.getText()
                    .toString()
                    .trim()
                    .replaceAll(" ", "");

            if (!rawUrl.contains("://")) {
                String prefixedUrl = "http://" + rawUrl;
                normalizedUrl = prefixedUrl;
                downloadUrl = prefixedUrl;

            } else {
                try {

                    downloadUrl = rawUrl;
                    normalizedUrl = rawUrl;
                } catch (Exception e) {
                    e.printStackTrace();
                    normalizedUrl = rawUrl;
                    downloadUrl = rawUrl;
                }
            }
            // With name empty and URL "host/tv/list.m3u", the name field and listName become
            // "list.m3u".
            if (nameInput.getText().toString().isEmpty()) {
                nameInput.setText(urlInput.getText()
                        .toString()
                        .substring(
                                urlInput.getText()
                                        .toString()
                                        .trim()
                                        .lastIndexOf("/") + 1));

                listName = defaultListName = urlInput.getText()
                        .toString()
                        .substring(urlInput.getText()
                                .toString()
                                .trim()
                                .lastIndexOf("/") + 1)
                        .trim();
                nameInput.setText(listName);
                if (nameInput.getText().toString().trim().isEmpty()) {
                    nameInput.setText(urlInput.getText().toString().trim().replaceAll("http://", "").replaceAll("/", ""));
                    listName = urlInput.getText().toString().trim().replaceAll("http://", "").replaceAll("/", "");
                } else {
                    listName = defaultListName;
                }

                fileName = stripInvalidChars(listName).trim();

            }
        } else {

            // Also hides the progress bars the add click showed, since no fetch follows.
            urlInput.setError(getString(R.string.url_valid));
            enableInputs();
            countProgress.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            return false;
        }
        return true;
    }


    /**
     * Reloads the stored lists and swaps in a new adapter, or shows the empty text when there are
     * none.
     */
    private void reloadItems() {
        playlistItems = listStore.getAllLists();

        if (playlistItems.size() == 0) {
            emptyListText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyListText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            listAdapter = new PlaylistAdapter(hostContext, playlistItems, this);
            listAdapter.notifyDataSetChanged();
            listView.setAdapter(null);
            listView.setAdapter(listAdapter);
        }

    }

    /**
     * Starts the DownloadManager path at once when storage write permission is held or the device
     * is below API 23; otherwise onRequestPermissionsResult resumes it under code 0x65.
     */
    @SuppressLint("StaticFieldLeak")
    private void downloadIfPermitted() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (hostContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                downloadPlaylistUrl(downloadUrl);
            } else {
                shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_DOWNLOAD);
            }

        } else {
            downloadPlaylistUrl(downloadUrl);
        }
    }

    /**
     * Sets the stored id back to 0, so the next saved list gets id 1. refreshList calls it when
     * the store is empty.
     */
    private void resetIdCounter() {
        SharedPreferences sharedPrefs = hostContext.getSharedPreferences("id", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt("id", 0);
        editor.apply();
    }

    /**
     * Runs only through a direct doInBackground call from processPlaylist, on that caller's
     * thread. With at least one channel it animates the count, then after 2 s saves and publishes
     * the list and, 500 ms later, refreshes and scrolls to it. With none it follows the retry rule
     * below.
     */
    @SuppressLint("StaticFieldLeak")
    public class PlaylistLoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * Stays 0 when the saved link is not found, and refreshList does not scroll for 0.
         */
        int position = 0;

        @Override
        protected Void doInBackground(Void... voids) {
            if (Looper.myLooper() == null) {
                Looper.prepare();
            } else {
                Looper.getMainLooper();
            }
            // Reads cachePath + fileName, the file processPlaylist has just written, and leaves
            // the counts in channelCount and urlCount.
            readChannelLogo(cachePath, fileName);
            currentItems.clear();
            if (channelCount >= 1) {
                try {
                    countText.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String now = TimeUtils.getCurrentDate();
                // The count text climbs from 0 to urlCount over 1500 ms.
                final ValueAnimator valueAnimator = ValueAnimator.ofInt(0, urlCount);
                valueAnimator.setDuration(1500);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        clickText.setText(valueAnimator.getAnimatedValue().toString());

                        // Each animation frame posts its own dismissal 1500 ms later; the
                        // isShowing check makes every one after the first do nothing.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (addDialog.isShowing()) {
                                    addButton.setVisibility(View.VISIBLE);
                                    cancelButton.setVisibility(View.VISIBLE);
                                    pasteButton.setVisibility(View.VISIBLE);
                                    addDialog.dismiss();
                                    addInProgress = 0;
                                }
                            }
                        }, 1500);
                    }
                });


                valueAnimator.start();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        try {

                            // The new id is the stored one plus 1: a stored 4 gives id 5, and 5 is
                            // written back below so the next list gets 6.
                            int id = hostContext.getSharedPreferences("id", Context.MODE_PRIVATE).getInt("id", 0) + 1;
                            // The list is saved with downloadUrl as its link, which the loop below
                            // uses to find the new entry again.
                            listSaver.addListItem(hostContext, listStore, id, listName, channelLogo, downloadUrl, String.valueOf(urlCount)
                                    + " " + getString(R.string.itens_list), fileName, now);

                            // A receiver that is no longer registered makes this throw; that
                            // alone must not send control to the catch, which saves again.
                            try {
                                hostContext.unregisterReceiver(downloadCompleteReceiver);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            urlCount = 0;
                            progressBar.setProgress(0);
                            SharedPreferences sharedPrefs = hostContext.getSharedPreferences("id", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPrefs.edit();
                            editor.putInt("id", id);
                            editor.apply();
                            // Publishing copies the check-directory file into the MasterIPTV
                            // directory.
                            publishPlaylist();


                        } catch (Exception ignored) {


                            // If anything in the block above throws, the save is repeated with
                            // normalizedUrl as the link and the id counter updated again, without
                            // resetting the progress bar.
                            int id = hostContext.getSharedPreferences("id", Context.MODE_PRIVATE).getInt("id", 0) + 1;
                            listSaver.addListItem(hostContext, listStore, id, listName, channelLogo, normalizedUrl, String.valueOf(urlCount)
                                    + " " + getString(R.string.itens_list), fileName, now);

                            try {
                                hostContext.unregisterReceiver(downloadCompleteReceiver);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            urlCount = 0;
                            SharedPreferences sharedPrefs = hostContext.getSharedPreferences("id", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPrefs.edit();
                            editor.putInt("id", id);
                            editor.apply();
                            publishPlaylist();

                        }
                        // The list is re-read after saving, so the index found here matches what
                        // refreshList will show.
                        currentItems = listStore.getAllLists();
                        int countItems = currentItems.size();

                        for (int i = 0; i < countItems; i++) {

                            // Finds the new entry to scroll to by the URL it was saved with.
                            if (currentItems.get(i).getLink().equals(downloadUrl)) {
                                position = i;

                                break;
                            }


                        }


                        // Reloading waits 500 ms more so the saved entry is in the store when the
                        // list is rebuilt.
                        new Handler().postDelayed(() -> refreshList(position), 500);


                    }
                }, 2000);


            } else {
                // With no channels, a retry over https follows unless the probe saw a body without
                // playlist lines. The second failed attempt, or the first of an https URL,
                // signals "restore".
                attemptCount += 1;


                if (redirectDetected) {
                    Intent error = new Intent("restore");
                    hostContext.sendBroadcast(error);
                } else {
                    if (normalizedUrl.contains("http://")) {

                        downloadUrl = normalizedUrl = normalizedUrl.replaceAll("http://", "https://");
                        downloadIfPermitted();
                    } else {
                        // An https URL has no retry, so the count jumps to 2 and "restore" is sent
                        // on the first failure.
                        attemptCount = 2;
                    }

                }
                if (attemptCount == 2) {
                    Intent error = new Intent("restore");
                    hostContext.sendBroadcast(error);
                    cancelButton.setVisibility(View.VISIBLE);

                }
                Log.e("valuecount", String.valueOf(attemptCount));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Takes the copy DownloadManager saved in the Downloads folder, rewrites it into the check
     * directory, then loads it. It does nothing if that copy is missing.
     */
    @SuppressLint("StaticFieldLeak")
    public class CacheProcessTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            if (Looper.myLooper() == null) {
                Looper.prepare();
            } else {
                Looper.getMainLooper();
            }
            // The Downloads copy is processed into cachePath + fileName and stays where it is;
            // startDownload deletes it when the same name is downloaded again.
            File downloadedFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
            File cacheFile = new File(cachePath + fileName);
            if (downloadedFile.exists()) {
                enableInputs();
                // processPlaylist rewrites the file and runs PlaylistLoadTask, so saving happens
                // inside this call.
                processPlaylist(downloadedFile, cacheFile);
                try {
                    countProgress.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Re-runs processPlaylist on the file already in the check directory, rewriting it in place.
     * When that file is missing it re-enables the inputs and shows the invalid URL message.
     */
    @SuppressLint("StaticFieldLeak")
    public class FileReprocessTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            if (Looper.myLooper() == null) {
                Looper.prepare();
            } else {
                Looper.getMainLooper();
            }
            File fileToValidate = new File(cachePath + fileName);
            if (fileToValidate.exists()) {
                processPlaylist(fileToValidate, fileToValidate);
            } else {
                enableInputs();
                Toast.makeText(hostContext, R.string.invalid_url, Toast.LENGTH_SHORT).show();
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Locks the name, URL and add controls while an add runs; enableInputs undoes it. Both use the
     * views showAddDialog assigns, so neither works before the first dialog is built.
     */
    public void disableInputs() {
        nameInput.setEnabled(false);
        urlInput.setEnabled(false);
        addButton.setEnabled(false);
    }

    /**
     * Reloads from the store and rebuilds the adapter, then scrolls to pos after 100 ms when pos
     * is not 0. A fresh adapter starts at the top, so 0 needs no scroll.
     */
    public void refreshList(int pos) {
        playlistItems = listStore.getAllLists();

        if (playlistItems.size() == 0) {
            emptyListText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            // An empty store also resets the id counter, so numbering starts again at 1.
            resetIdCounter();
        } else {
            emptyListText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            listAdapter.notifyDataSetChanged();
            listAdapter = new PlaylistAdapter(hostContext, playlistItems, this);

            listView.setAdapter(null);
            listView.setAdapter(listAdapter);
            if (pos != 0) {

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        listView.smoothScrollToPosition(pos);

                    }
                }, 100);


            }
        }


    }

    /**
     * Builds and starts a c.g.a.b_2 chain with the activity, the value 1, the patterns .*\.txt$
     * and .*\.m3u, and false.
     */
    public void openFilePicker(Activity activity) {
        new c.g.a.b_2()
                .a(activity)
                .a(1)
                .a(Pattern.compile(".*\\.txt$"))
                .a(Pattern.compile(".*\\.m3u"))
                .c(false)
                .b();
    }

    /**
     * Copies src to dst through a 1 KiB buffer, creating or truncating dst. read returns -1 at the
     * end of the file, which ends the loop.
     */
    public void copyFile(File src, File dst) throws IOException {
        FileInputStream in = new FileInputStream(src);
        FileOutputStream out = new FileOutputStream(dst);
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    /**
     * Asks for a name for a local playlist file. A name not used by any stored list leads to
     * copying the file into the MasterIPTV directory, counting its URLs, saving the entry with the
     * file path as its link and refreshing the list; a name already used shows an error.
     */
    public void showFileSelectDialog(final String filePath) {
        filesDialog = new Dialog(hostContext);
        filesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        filesDialog.setContentView(R.layout.custom_filesdcard);
        fileNameInput = filesDialog.findViewById(R.id.edtedt);
        fabOk = filesDialog.findViewById(R.id.fabok);
        fabOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!fileNameInput.getText().toString().isEmpty()) {
                    String inputName = fileNameInput.getText().toString();

                    // The stored lists are compared by getTitleReal, so the typed name has to
                    // differ from every existing title.
                    currentItems = listStore.getAllLists();

                    selectedIndex = -1;
                    int itemCount = currentItems.size();
                    for (int i = 0; i < itemCount; i++) {
                        if (currentItems.get(i).getTitleReal().equals(inputName)) {
                            selectedIndex = i;
                            break;
                        }
                    }
                    if (selectedIndex == -1) {
                        // masterCachePath already ends with "/", and File collapses the doubled
                        // separator.
                        copyFileByPath(filePath, masterCachePath + "/" + inputName);
                        int id = hostContext.getSharedPreferences("id", Context.MODE_PRIVATE).getInt("id", 0) + 1;

                        String now = TimeUtils.getCurrentDate();
                        // Called here for its counts only; urlCount becomes the item count saved
                        // below, and the logo it reads is not used.
                        readChannelLogo(masterCachePath, "/" + inputName);
                        // The entry is saved with an empty logo, the original path as its link and
                        // the typed name as both title and file name.
                        listSaver.addListItem(hostContext, listStore, id, inputName, "", filePath, String.valueOf(urlCount)
                                + " " + getString(R.string.itens_list), inputName, now);
                        urlCount = 0;
                        SharedPreferences sharedPrefs = hostContext.getSharedPreferences("id", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putInt("id", id);
                        editor.apply();


                        currentItems = listStore.getAllLists();

                        int countItems = currentItems.size();
                        for (int i = 0; i < countItems; i++) {

                            // The new entry is found again by its link, the original path.
                            if (currentItems.get(i).getLink().equals(filePath)) {
                                selectedIndex = i;

                                break;
                            }


                        }


                        // The list is rebuilt at once with countItems as the scroll target, then
                        // again 500 ms later scrolling to the matched index.
                        new Handler().postDelayed(() -> refreshList(selectedIndex), 500);
                        refreshList(countItems);
                        if (filesDialog.isShowing()) {
                            filesDialog.dismiss();
                        }
                    } else {
                        // A title already in use leaves the dialog open with an error on the
                        // field.
                        fileNameInput.setError(hostContext.getString(R.string.ig_anteri));
                    }


                }
            }
        });
        filesDialog.show();
    }

    /**
     * Counterpart of disableInputs, called on every path that ends or abandons an add.
     */
    public void enableInputs() {
        nameInput.setEnabled(true);
        urlInput.setEnabled(true);
        addButton.setEnabled(true);
    }

    /**
     * Starts a probe thread and the DownloadManager download together; startDownload does not wait
     * for the probe. The probe can only set redirectDetected or, on some error codes, send
     * "restore".
     */
    public void downloadPlaylistUrl(String url) {
        Log.e("responsecod", url);

        Thread probeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                } else {
                    Looper.getMainLooper();
                }

                try {
                    String responsecod;
                    String line;
                    URL url1 = new URL(url);

                    HttpURLConnection urlConnection = (HttpURLConnection) url1.openConnection();

                    urlConnection.setRequestMethod("GET");
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0");
                    // getInputStream throws for status 400 and above, so those codes land in the
                    // IOException branch instead of the code checks below.
                    InputStream is = urlConnection.getInputStream();
                    InputStreamReader isr = new InputStreamReader(is);
                    BufferedReader rd = new BufferedReader(isr);
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        responsecod = String.valueOf(urlConnection.getResponseCode());
                    } else {
                        // The code is tested as text: "302" and "307" contain "30" and count as
                        // redirects, while "204" falls to the error branch and sends "restore".
                        if (String.valueOf(urlConnection.getResponseCode()).contains("30")) {

                            redirectDetected = true;

                        } else {
                            b_2.a(hostContext,
                                    hostContext.getResources()
                                            .getString(R.string.nenhuma_lista_adicionada_toque_no_bot_o),
                                    b_2.h,
                                    3)
                                    .show();
                            Intent error = new Intent("restore");

                            hostContext.sendBroadcast(error);
                        }
                        responsecod = String.valueOf(urlConnection.getResponseCode());
                    }

                    Log.e("responsecod", responsecod);
                    // This reset overrides any redirect flag set above, so the final value depends
                    // only on the body.
                    redirectDetected = false;
                    // The flag ends true only when lines were read and none contained "#EXTM3U" or
                    // "http": a body of "<html>" lines gives true, an empty body gives false.
                    while ((line = rd.readLine()) != null) {
                        if ((line.contains("#EXTM3U") || line.contains("http"))) {
                            redirectDetected = false;
                            break;
                        } else {
                            redirectDetected = true;
                        }
                        Log.e("responsecod", String.valueOf(line));
                    }
                    rd.close();
                    // The success path returns here, so only the failure branches reach
                    // dismissProgress.
                    return;

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    b_2.a(hostContext,
                            hostContext.getResources()
                                    .getString(R.string.nenhuma_lista_adicionada_toque_no_bot_o),
                            b_2.h,
                            3)
                            .show();
                    try {
                        cancelButton.setEnabled(true);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    b_2.a(hostContext,
                            hostContext.getResources()
                                    .getString(R.string.nenhuma_lista_adicionada_toque_no_bot_o),
                            b_2.h,
                            3)
                            .show();
                    try {
                        cancelButton.setEnabled(true);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                // Closes progressDialog if one has been set.
                dismissProgress();

            }
        });
        probeThread.start();
        // The download is queued on the calling thread right after the probe thread starts.
        startDownload(hostContext, url);

        b_2.a(hostContext,
                getResources()
                        .getString(R.string.down),
                b_2.h,
                1)
                .show();

    }


    /**
     * Runs on the looper thread of the add button's Handler. It resolves one redirect, adjusts the
     * output parameter, probes the address, then starts PlaylistDownloadTask and schedules the 15
     * s fallback check.
     */
    public void fetchPlaylist(String playlistUrl) {

        // Only one hop is resolved here; the connections below follow any further redirects
        // themselves.
        String finalPlaylistUrl = resolveRedirect(playlistUrl, playlistUrl);

        // Only the exact text "&output=" is matched, so "?output=ts" as the first query parameter
        // is left alone; "...&output=ts" becomes "...&output=m3u8" while useTsOutput is true.
        if (useTsOutput && finalPlaylistUrl.contains("&output=ts")) {
            finalPlaylistUrl = finalPlaylistUrl.replace("&output=ts", "&output=m3u8");
        }
        if (!useTsOutput && finalPlaylistUrl.contains("&output=m3u8")) {
            finalPlaylistUrl = finalPlaylistUrl.replace("&output=m3u8", "&output=ts");
        }

        try {

            String line;
            String responsecod;
            String responsecodurl;


            // The only reset of channelCount, so a retry started by PlaylistLoadTask keeps the
            // count from this add.
            channelCount = 0;
            responsecodurl = finalPlaylistUrl;
            Log.e("responsecodurl", responsecodurl);
            // Same probe as in downloadPlaylistUrl; its outcome only sets redirectDetected or
            // sends "restore", and the download starts below either way.
            try {
                URL url1 = new URL(responsecodurl);

                HttpURLConnection urlConnection = (HttpURLConnection) url1.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0");
                InputStream is = urlConnection.getInputStream();
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader rd = new BufferedReader(isr);
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    responsecod = String.valueOf(urlConnection.getResponseCode());
                } else {
                    if (String.valueOf(urlConnection.getResponseCode()).contains("30")) {

                        redirectDetected = true;

                    } else {
                        b_2.a(hostContext,
                                hostContext.getResources()
                                        .getString(R.string.nenhuma_lista_adicionada_toque_no_bot_o),
                                b_2.h,
                                3)
                                .show();
                        Intent error = new Intent("restore");

                        hostContext.sendBroadcast(error);
                    }
                    responsecod = String.valueOf(urlConnection.getResponseCode());
                }

                Log.e("responsecod", responsecod);
                redirectDetected = false;
                while ((line = rd.readLine()) != null) {
                    Log.e("responsecod", String.valueOf(line));
                    if ((line.contains("#EXTM3U") || line.contains("http"))) {
                        redirectDetected = false;
                        break;
                    } else {
                        redirectDetected = true;
                    }
                }
                rd.close();

            } catch (IOException e) {
                e.printStackTrace();
                b_2.a(hostContext,
                        hostContext.getResources()
                                .getString(R.string.nenhuma_lista_adicionada_toque_no_bot_o),
                        b_2.h,
                        3)
                        .show();
                try {
                    cancelButton.setEnabled(true);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // An IOException from the probe still falls through to start the download task.
                dismissProgress();
            }
            // The task downloads into cachePath + fileName, and its onPostExecute hands the file
            // to processPlaylist.
            downloadTask = new PlaylistDownloadTask();
            downloadTask.execute(finalPlaylistUrl);
            // Checked once after 15 s: a file in the check directory means the direct path
            // produced one, so only a missing file switches to the DownloadManager path.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    File cachedFile = new File(cachePath + fileName);
                    // A file still being written already exists, so only a download that has not
                    // opened its output yet, or that failed and deleted it, leads to the switch.
                    if (!cachedFile.exists()) {
                        if (downloadTask != null && (downloadTask.getStatus() == AsyncTask.Status.PENDING || downloadTask.getStatus() == AsyncTask.Status.RUNNING)) {
                            downloadTask.cancel(true);
                            Toast.makeText(hostContext, R.string.op_cancel, Toast.LENGTH_SHORT).show();
                        }
                        downloadIfPermitted();

                    }
                    cancelButton.setVisibility(View.VISIBLE);

                }
            }, 15000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        b_2.a(hostContext,
                getResources()
                        .getString(R.string.down),
                b_2.h,
                1)
                .show();

    }

    /**
     * initViews runs first because setupListeners uses the fab, store and list views it sets.
     */
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_layout_add_lista, container, false);
        initViews(view);
        setupListeners();
        return view;
    }

    /**
     * Each receiver is unregistered separately with its exception ignored, since the completion
     * receiver may already be unregistered by cancel or by a finished add.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            hostContext.unregisterReceiver(downloadCompleteReceiver);
        } catch (Exception ignored) {

        }
        try {
            hostContext.unregisterReceiver(pickerReceiver);
        } catch (Exception ignored) {

        }
        try {
            hostContext.unregisterReceiver(restoreReceiver);
        } catch (Exception ignored) {

        }

    }

    /**
     * Resumes the action that asked for storage write permission, or reports that it is needed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {

            case REQUEST_STORAGE_DOWNLOAD:
                // After the grant, the download starts only if no copy exists in the Downloads
                // folder yet.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    File downloadedFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
                    if (!downloadedFile.exists()) {
                        downloadPlaylistUrl(downloadUrl);

                    }
                    break;
                } else {
                    Toast.makeText(hostContext, R.string.permitir_consiga, Toast.LENGTH_SHORT).show();
                    break;
                }
            // Picker permission granted opens the picker; a denial shows the same message as for
            // downloads.
            case REQUEST_STORAGE_PICKER:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openFilePicker(getActivity());
                    Log.e("permissão  brake", "brake");
                } else {
                    Toast.makeText(hostContext, R.string.permitir_consiga, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Refreshes without scrolling each time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshList(0);
        // Fills the dialog fields from the clipboard only if a dialog has been built before.
        pasteClipboardUrl();
    }

    /**
     * Downloads urls[0] into cachePath + fileName, publishing percentages as it goes.
     * onPostExecute processes the file if it exists, or restores the dialog and broadcasts
     * "restore" if not.
     */
    @SuppressLint("StaticFieldLeak")
    private class PlaylistDownloadTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... urls) {
            int count;
            try {
                // The first connection only supplies the content length; the data comes from a
                // second request opened by url.openStream below.
                URL url = new URL(urls[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                contentLength = connection.getContentLength();
                Log.d("ANDRO_ASYNC", "Lenght of file: " + contentLength);
                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = new FileOutputStream(cachePath + fileName);
                byte[] data = new byte[1024];
                long total = 0;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // total is a long, so total * 100 does not overflow; 512000 of 2048000 bytes
                    // publishes "25". With no length, contentLength is -1 and the value comes out
                    // negative.
                    publishProgress("" + (int) ((total * 100) / contentLength));
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                // A download that breaks off leaves no partial file, so onPostExecute reports it.
                new File(cachePath + fileName).delete();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            File cachedFile = new File(cachePath + fileName);
            if (cachedFile.exists()) {
                File fileToValidate = new File(cachePath + fileName);
                if (fileToValidate.exists()) {
                    processPlaylist(fileToValidate, fileToValidate);
                } else {
                    enableInputs();
                    Toast.makeText(hostContext, R.string.invalid_url, Toast.LENGTH_SHORT).show();
                }

            } else {
                // No file means the download failed; the dialog buttons are shown again before
                // "restore" resets the inputs.
                if (addDialog.isShowing()) {
                    addButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.VISIBLE);
                    pasteButton.setVisibility(View.VISIBLE);
                }
                Toast.makeText(hostContext, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                Intent error = new Intent("restore");
                hostContext.sendBroadcast(error);

            }
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            Log.d("ANDRO_ASYNC", progress[0]);
            if (addDialog.isShowing()) {

                // An unknown length hides the bar, since the percentages computed from -1 are
                // meaningless.
                if (contentLength <= 0) {
                    progressBar.setVisibility(View.GONE);
                }
                progressBar.setProgress(Integer.parseInt(progress[0]));

            }

        }

        /**
         * Prepares the dialog and the check directory before the download starts.
         */
        @Override
        protected void onPreExecute() {
            if (Looper.myLooper() == null) {
                Looper.prepare();
            } else {
                Looper.getMainLooper();
            }
            if (addDialog.isShowing()) {
                addButton.setVisibility(View.INVISIBLE);
                pasteButton.setVisibility(View.INVISIBLE);
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    disableInputs();
                }
            }, 100);

            // Creating the directory here lets the FileOutputStream in doInBackground open
            // cachePath + fileName.
            File cacheDir = new File(cachePath);

            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            } else {
                // Deleting an older file of the same name makes the existence checks in
                // onPostExecute and in the 15 s fallback reflect this download only.
                File staleFile = new File(cachePath + fileName);
                if (staleFile.exists()) {
                    staleFile.delete();
                }

            }
            try {

                progressBar.setProgress(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Toast.makeText(hostContext, R.string.down, Toast.LENGTH_SHORT).show();

        }
    }
}
