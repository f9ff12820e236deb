/*
 * Plays one HLS channel on a screen that switches between local ExoPlayer playback and a Cast
 * receiver. onCreate reads the launch bundle into the static currentItem and calls initPlayer. The
 * one-shot manifest load in initPlayer calls back onSingleManifest, which builds the HLS source
 * and renderers, prepares the player and, once audio focus is granted, starts it through
 * togglePlayPause. The playbackState field and the static playMode drive updateControls and
 * setPlayMode, while two Timers post position updates and control hiding to the main thread. A
 * broadcast from SearchEPGService fills in the programme text, and the cast session listener moves
 * playback between the device and the receiver.
 */
package com.zalsavo.freeIptv.espelhamentocast.mp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.zalsavo.freeIptv.Configs;
import com.zalsavo.freeIptv.ImageLoader;
import com.zalsavo.freeIptv.R;
import com.zalsavo.freeIptv.TimeUtils;
import com.zalsavo.freeIptv.channellist.EpgAdapter;
import com.zalsavo.freeIptv.epgXml.EpgManager;
import com.zalsavo.freeIptv.epgXml.EpgProgram;
import com.zalsavo.freeIptv.epgXml.EpgDialogEntry;
import com.zalsavo.freeIptv.epgXml.SearchEPGService;
import com.zalsavo.freeIptv.espelhamentocast.common.CastUtils;
import com.zalsavo.freeIptv.espelhamentocast.common.MediaItem;
import com.zalsavo.freeIptv.espelhamentocast.xpcontrols.ExpandedControlsActivity;
import com.zalsavo.freeIptv.storage.ItemDatabase;
import com.zalsavo.freeIptv.storage.ListActions;
import com.zalsavo.freeIptv.utilidades.AnalyticsTracker;
import com.google.android.exoplayer.DefaultLoadControl;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.hls.DefaultHlsTrackSelector;
import com.google.android.exoplayer.hls.HlsChunkSource;
import com.google.android.exoplayer.hls.HlsMasterPlaylist;
import com.google.android.exoplayer.hls.HlsPlaylist;
import com.google.android.exoplayer.hls.HlsPlaylistParser;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.hls.PtsTimestampAdjusterProvider;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.ManifestFetcher;
import com.google.android.exoplayer.util.PlayerControl;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.robertlevonyan.views.customfloatingactionbutton.FloatingActionButton;

import core.common.ActivityHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity registers itself as the manifest callback, the ExoPlayer listener, the HLS sample
 * source listener and the audio focus listener. Of those callbacks, only onSingleManifest,
 * onSingleManifestError, onPlayerStateChanged and onLoadError have a body.
 */
public class PlayerM3u8 extends AppCompatActivity implements ManifestFetcher.ManifestCallback<HlsPlaylist>, ExoPlayer.Listener, HlsSampleSource.EventListener, AudioManager.OnAudioFocusChangeListener {
    public static final int INITIAL_STATE = 0;
    private static final String LOG_TAG = "PlayerVideos";
    /**
     * Each DefaultAllocator allocation is 256 KiB. onSingleManifest also multiplies this by
     * BUFFER_SEGMENT_COUNT, which gives the sample source a buffer of 512 × 262 144 = 134 217 728
     * bytes, or 128 MiB.
     */
    private static final int BUFFER_SEGMENT_SIZE = 256 * 1024;
    private static final int BUFFER_SEGMENT_COUNT = 512;
    /**
     * Static flag that onCreate sets to 0 and onBackPressed sets to 1. Being static, it outlives
     * each instance of the activity.
     */
    public static int isExiting;
    /**
     * Position text that saveRecent stores when the player becomes ready. onCreate takes it from
     * the item, or from the posinome preferences when the item has none.
     */
    public static String savedPosition;
    /**
     * Static, so it keeps the value set by an earlier instance and is null until some instance
     * sets it. A switch on a null enum, as in seekPlayback or togglePlayPause, throws
     * NullPointerException.
     */
    public static PlayMode playMode;
    /**
     * The activity is constructed on the main thread, so this Handler posts there.
     * HideControlsTask and PositionTask use it to reach the views from their Timer threads.
     */
    private final Handler mainHandler = new Handler();
    int centerIndex = 4;
    /**
     * Counts manifest retries in onSingleManifestError. At 0 or 1 another load is scheduled; at 2
     * the error dialog is shown and the count becomes 3. onCreate resets it to 0, and a successful
     * load leaves it as it is.
     */
    int errorRetryCount = 0;
    /**
     * Set by onStop and cleared by onResume after it has rebuilt the local player.
     */
    boolean wasStopped = false;
    /**
     * Recorded by onPause in local mode, so that onResume can restart playback that onPause
     * interrupted.
     */
    boolean wasPlaying = false;
    /**
     * EPG title shown in the toolbar and the programme line. It is reset to empty whenever reading
     * it throws.
     */
    String programName = "";
    private CastContext castContext;
    private ImageButton playCircleButton;
    private CastSession castSession;
    private SessionManagerListener<CastSession> castSessionListener;
    private MenuItem castMenuItem;
    private PlayerControl playerControl;
    /**
     * Duration in milliseconds, read when the player reaches STATE_READY. PositionTask passes it
     * as the seek bar maximum on every tick.
     */
    private long duration;
    private TextView startTimeView;
    private TextView endTimeView;
    private SeekBar seekBar;
    private ImageView playPauseIcon;
    private ProgressBar bufferingIndicator;
    private View controlsView;
    private View containerView;
    private ImageView coverArt;
    private Handler handler;
    /**
     * Null until onSingleManifest runs; setVideoSurface checks for that before sending the
     * surface.
     */
    private TrackRenderer videoRenderer;
    private MediaCodecAudioTrackRenderer audioRenderer;
    private ExoPlayer player;
    private String userAgent;
    /**
     * Kept so that onSingleManifestError can call singleLoad again on the same fetcher without
     * building a new player.
     */
    private ManifestFetcher<HlsPlaylist> manifestFetcher;
    private FloatingActionButton epgFab;
    private TextView channelTitleView;
    private TextView infoView;
    private TextView subtitleView;
    private TextView programNameView;
    private TextView programDescView;
    private SurfaceView surfaceView;
    /**
     * Screen-level state that drives updateControls and togglePlayPause. It is separate from
     * ExoPlayer's own state integer, which onPlayerStateChanged maps onto it only for STATE_ENDED.
     */
    private PlaybackState playbackState;
    // Timers
    private Timer trickPlayTimer;
    /**
     * Both timers get a new Timer object on each restart, because a cancelled java.util.Timer
     * throws IllegalStateException when asked to schedule again.
     */
    private Timer hideControlsTimer;
    private ActivityHelper adHelper;
    /**
     * Set in onCreate to getBaseContext() and used for services, preferences, toasts and image
     * loading. It is null before that assignment.
     */
    private Context context;
    // The media/episode currently playing
    public static MediaItem currentItem;
    private String cachedProgram = "";
    private Dialog epgDialog;
    /**
     * Only ever set to false, by HideControlsTask. While it is false, touching the surface shows
     * the controls.
     */
    private boolean controlsLocked;
    private AudioManager audioManager;
    /**
     * Index into EpgManager.programs of the programme airing now, copied from
     * SearchEPGService.programIndex when the EPG broadcast arrives. It stays 0 until then.
     */
    int currentIndex;
    /**
     * Null until showEpgDialog first runs. Both EPG button handlers read its size right after
     * calling that method.
     */
    private List<EpgDialogEntry> epgEntries;
    int rangeStart;
    int rangeEnd;
    /**
     * List link appended to the info texts. It stays empty until onCreate reads it from the item.
     */
    private String linkUrl = "";
    /**
     * Last id handed to a recent entry; it is mirrored under id in the idrecentes preferences.
     */
    int recentId;
    /**
     * Read from pref_IPTV under pursh. The banner ad loads only while it still equals the default
     * nulos.
     */
    String purchaseKey;
    /**
     * Holds either portrait or landscape. It stays null on a square display until
     * onConfigurationChanged sets it, and HideControlsTask calls equals on it.
     */
    private String orientation;
    TextView titleView;
    ScrollView scrollView;
    ProgressBar loadingBar;
    Button epgButton;
    // Receiver to keep the epg highlight information up-to-date
    public BroadcastReceiver epgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent i) {
            updateDescription();
            currentIndex = SearchEPGService.programIndex;
            // Once this runs, the unregister call in onDestroy throws IllegalArgumentException,
            // which the catch there absorbs.
            unregisterReceiver(epgReceiver);
            updateEpgInfo();
            Intent intent = new Intent(PlayerM3u8.this.context, SearchEPGService.class);
            boolean serviceOn = isServiceRunning(SearchEPGService.class);
            if (serviceOn) {
                context.stopService(intent);
            }
        }
    };

    /**
     * This follows a single hop only, and only for 301, 302 and 303. Any other status returns result
     * unchanged. A missing or relative Location header makes new URL throw, and the catch then
     * also returns result. requestUrl is the address requested; result is the fallback and the
     * value logged.
     */
    private String resolveRedirect(String requestUrl, String result) {

        // Stays false when the request fails before a status is read; the final log line reports
        // that value.
        boolean redirect = false;

        try {
            URL url = new URL(requestUrl);
            HttpURLConnection conn = (HttpURLConnection) url
                    .openConnection();
            // The five-second connect and read limits bound the wait. The request runs on the
            // calling thread; on the main thread it needs the permissive StrictMode policy
            // installed by togglePlayPause, and otherwise the exception is caught below and the
            // fallback is returned.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            // Redirects are not followed automatically, so the Location header can be read and
            // returned instead.
            conn.setInstanceFollowRedirects(false);
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/62.0.3202.94 Safari/537.36");
            conn.addRequestProperty("Accept-Language", "en-US,en;q=0.8");
            conn.addRequestProperty("Referer", "https://www.google.com/");
            conn.connect();

            System.out.println("Request URL ... " + result);

            int status = conn.getResponseCode();
            if (status == HttpURLConnection.HTTP_SEE_OTHER || status == HttpURLConnection.HTTP_MOVED_PERM || status == HttpURLConnection.HTTP_MOVED_TEMP) {
                redirect = true;
            }
            // A 400 response shows the fora_lista message but still returns the fallback
            // unchanged.
            if (status == HttpURLConnection.HTTP_BAD_REQUEST) {
                Toast.makeText(PlayerM3u8.this.context, PlayerM3u8.this.getString(R.string.fora_lista), Toast.LENGTH_SHORT).show();
            }
            String target = result;
            if (redirect) {
                conn.setInstanceFollowRedirects(false);
                URL location = new URL(conn.getHeaderField("Location"));
                target = location.toString();
            }

            System.out.println("Response Code ... " + status + " Request URL ... " + result);
            Log.e("Response Code ... ", status + " Request URL ... " + result);
            // result is overwritten only after every step above has succeeded, so a failure at any
            // point keeps the fallback.
            result = target;

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Response Code ... " + 0 + " Request URL ... " + result);
            Log.e("Response Code ... ", 0 + " Request URL ... " + result);
        }

        Log.e("redirect", String.valueOf(redirect));
        return result;
    }

    /**
     * Seeks in the current mode and restarts the position timer. Locally it also resumes playback;
     * remotely it shows BUFFERING and leaves progress to the receiver. Example: in local mode,
     * releasing the seek bar at 90 000 ms while PLAYING calls player.seekTo(90000) and then
     * setPlayWhenReady(true).
     */
    private void seekPlayback(int position) {
        restartHideTimer();

        switch (playMode) {
            case LOCAL:
                player.seekTo(position);
                player.setPlayWhenReady(true);
                break;
            case REMOTE:
                updateControls(playbackState = PlaybackState.BUFFERING);
                castSession.getRemoteMediaClient().seek(position);
                break;
            default:
                break;
        }

        // The timer is restarted in both modes, but PositionTask updates the bar only in LOCAL
        // mode.
        startTrickPlay();
    }

    /**
     * Both labels pass the raw values through CastUtils.formatMillis. Progress is set before max,
     * and ProgressBar clamps progress to whatever the max is at that moment.
     */
    private void updateProgress(int position, int max) {
        seekBar.setProgress(position);
        seekBar.setMax(max);

        startTimeView.setText(CastUtils.formatMillis(position));
        endTimeView.setText(CastUtils.formatMillis(max));

    }

    /**
     * Sends currentItem to the cast receiver, starting at position milliseconds. It returns
     * silently when there is no session or no remote client. If building or loading the redirected
     * request throws, the same load is repeated with the URL exactly as given.
     */
    private void loadRemoteMedia(int position, boolean autoPlay) {
        if (castSession == null) {
            return;
        }
        final RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }
        remoteMediaClient.addListener(new RemoteMediaClient.Listener() {


            @Override
            public void onStatusUpdated() {
                // Any status update qualifies. Removing the listener inside the callback means
                // ExpandedControlsActivity is started only once for this load.
                Intent intent = new Intent(PlayerM3u8.this, ExpandedControlsActivity.class);
                PlayerM3u8.this.startActivity(intent);
                remoteMediaClient.removeListener(this);
            }

            @Override
            public void onMetadataUpdated() {
            }

            @Override
            public void onQueueStatusUpdated() {

            }

            @Override
            public void onPreloadStatusUpdated() {

            }

            @Override
            public void onSendingRemoteMediaRequest() {

            }

            @Override
            public void onAdBreakStatusUpdated() {
            }
        });
        try {
            remoteMediaClient.load(buildMediaInfo(currentItem.getUrl()), autoPlay, position);
        } catch (Exception e) {
            e.printStackTrace();
            remoteMediaClient.load(buildDirectMediaInfo(currentItem.getUrl()), autoPlay, position);
        }
    }

    /**
     * Adds an Audience Network rectangle to the ads container and shows it, together with the
     * title label, once it loads. Any load error falls back to loadBannerAd with key.
     */
    private void loadFacebookAd(final Activity activity, String keyfb, final String key) {
        final AdView adView = new AdView(this, keyfb, AdSize.RECTANGLE_HEIGHT_250);
        final LinearLayout adContainer = findViewById(R.id.ads);
        adContainer.addView(adView);
        AdSettings.addTestDevice("YOUR_FB_TEST_DEVICE_ID");

        com.facebook.ads.AdListener listener = new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

                loadBannerAd(key);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                titleView.setVisibility(View.VISIBLE);
                adContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        adView.setAdListener(listener);
        adView.loadAd();
    }

    /**
     * Records the mode and chooses between the video surface and the cover art, based on the
     * current playbackState, so callers set the state first. In LOCAL mode, PLAYING or BUFFERING
     * shows the surface and arms the hide timer. Any other local state, and every state in REMOTE
     * mode, shows image 0 of currentItem and stops auto-hiding; REMOTE also hides the controls.
     */
    private void setPlayMode(PlayMode mode) {
        playMode = mode;
        PlaybackState state = playbackState;

        if (playMode == PlayMode.LOCAL) {

            if (state == PlaybackState.PLAYING || state == PlaybackState.BUFFERING) {
                setCoverArt(null);
                restartHideTimer();
            } else {
                // If we're stopped or idle in local mode, show cover art
                cancelHideTimer();
                setCoverArt(currentItem.getImage(0));
                Log.e("imagemedia", currentItem.getImage(0));
            }
        } else {
            cancelHideTimer();
            setCoverArt(currentItem.getImage(0));
            Log.e("imagemedia", currentItem.getImage(0));
            setControlsVisible(false);
        }
    }

    /**
     * Starts from the connection state: a connected or connecting cast session hides the controls
     * row and the play circle. PLAYING and PAUSED then set the icon to pause or play and show the
     * play circle only while connected. BUFFERING swaps the icon for the spinner, and IDLE shows
     * the cover art instead of the surface. Example: PAUSED with no session leaves the controls
     * visible, sets the play icon and hides the play circle.
     */
    private void updateControls(PlaybackState ps) {
        Log.d(LOG_TAG, "Controls: PlayBackState: " + ps);
        // A session object can exist while neither connected nor connecting; such a session counts
        // as no session here.
        boolean isConnected = (castSession != null) && (castSession.isConnected() || castSession.isConnecting());
        controlsView.setVisibility(isConnected ? View.GONE : View.VISIBLE);
        playCircleButton.setVisibility(isConnected ? View.GONE : View.VISIBLE);
        switch (ps) {
            case PLAYING:

                bufferingIndicator.setVisibility(View.INVISIBLE);
                playPauseIcon.setVisibility(View.VISIBLE);
                playPauseIcon.setImageDrawable(getResources().getDrawable(R.drawable.bvp_action_pause));
                playCircleButton.setVisibility(isConnected ? View.VISIBLE : View.GONE);
                break;
            case BUFFERING:

                // Hide the pause icon to show the buffering indicator
                playPauseIcon.setVisibility(View.INVISIBLE);
                // Show the buffering indicator
                bufferingIndicator.setVisibility(View.VISIBLE);
                break;
            case PAUSED:

                bufferingIndicator.setVisibility(View.INVISIBLE);
                playPauseIcon.setVisibility(View.VISIBLE);
                playPauseIcon.setImageDrawable(getResources().getDrawable(R.drawable.bvp_action_play));
                playCircleButton.setVisibility(isConnected ? View.VISIBLE : View.GONE);
                break;
            case IDLE:
                playCircleButton.setVisibility(View.GONE);
                controlsView.setVisibility(View.GONE);
                coverArt.setVisibility(View.VISIBLE);
                surfaceView.setVisibility(View.INVISIBLE);
                break;
        }
    }

    // Saves recent watched playchannels
    private void saveRecent(String recChannelName, String imgUrl, String streamUrl, String listUrl, String epg, String position) {
        // Reads the last id from idrecentes, adds one, passes the entry to addOrUpdateEntry and
        // stores the new id. Example: a stored id of 7 writes entry 8 and leaves 8 saved.
        // onPlayerStateChanged calls this on every STATE_READY.
        ListActions listActions = new ListActions();
        ItemDatabase db = new ItemDatabase(context);
        SharedPreferences prefsrec = context.getSharedPreferences("idrecentes", Context.MODE_PRIVATE);
        recentId = prefsrec.getInt("id", 0);
        recentId = (recentId + 1);
        String date = TimeUtils.getCurrentDate();
        listActions.addOrUpdateEntry(
                context, db, recentId, recChannelName, imgUrl, streamUrl, listUrl, epg, date, position);
        prefsrec = context.getSharedPreferences("idrecentes", Context.MODE_PRIVATE);
        // apply() writes to disk in the background but updates the in-memory preferences at once,
        // so the next call reads the new id.
        SharedPreferences.Editor editor = prefsrec.edit();
        editor.putInt("id", recentId);
        editor.apply();
    }

    /**
     * Hands the SurfaceView's surface to the video renderer, and does nothing before
     * onSingleManifest has created that renderer. The blocking form waits for the playback thread
     * to apply the surface; the other form only queues it.
     */
    private void setVideoSurface(boolean blocking) {

        if (videoRenderer == null) {
            return;
        }

        if (blocking) {
            player.blockingSendMessage(
                    videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surfaceView.getHolder().getSurface());
        } else {
            player.sendMessage(
                    videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surfaceView.getHolder().getSurface());
        }
    }

    /**
     * Scans ActivityManager's list of running services for a matching class name.
     * getRunningServices is deprecated, and on newer Android versions it lists only the caller's
     * own services.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    // Builds the cast media info, following a redirect of the stream url first
    private com.google.android.gms.cast.MediaInfo buildMediaInfo(String pl) {

        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, currentItem.getSubTitle());
        movieMetadata.putString(MediaMetadata.KEY_TITLE, currentItem.getTitle());
        // currentItem must supply images at both index 0 and index 1; each one is parsed into a
        // WebImage.
        movieMetadata.addImage(new WebImage(Uri.parse(currentItem.getImage(0))));
        movieMetadata.addImage(new WebImage(Uri.parse(currentItem.getImage(1))));
        // pl is passed as both the request and the fallback, so any failure yields pl itself.
        String direct = resolveRedirect(pl, pl);

        return new com.google.android.gms.cast.MediaInfo.Builder(
                direct)
                .setStreamType(com.google.android.gms.cast.MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("application/x-mpegurl")
                .setMetadata(movieMetadata)
                .setStreamDuration(currentItem.getDuration() * 1000)
                .build();
    }

    // Hide the navigation bar and the action bar for fullscreen playback
    private void enterFullscreen() {
        scrollView.setVisibility(View.GONE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        // Runs while the action bar is still shown. In this mode, updateLayout adds the action
        // bar's height to the display height.
        updateLayout(false);
        containerView.setBackgroundColor(getResources().getColor(R.color.backgroundlight));
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().hide();
        }
    }

    /**
     * Showing the controls always brings back the action bar. Hiding them drops the action bar
     * only in landscape, so portrait keeps the toolbar. Hidden controls are INVISIBLE rather than
     * GONE, so they keep their layout space.
     */
    private void setControlsVisible(boolean visible) {

        if (visible) {
            if (this.getSupportActionBar() != null) {
                this.getSupportActionBar().show();
            }
            controlsView.setVisibility(View.VISIBLE);

        } else {

            if (!CastUtils.isOrientationPortrait(this)) {
                if (this.getSupportActionBar() != null) {
                    this.getSupportActionBar().hide();
                }
            }

            controlsView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds the same metadata as buildMediaInfo but uses pl as given, with no redirect request.
     * loadRemoteMedia falls back to it when the first load throws.
     */
    private com.google.android.gms.cast.MediaInfo buildDirectMediaInfo(String pl) {

        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, currentItem.getSubTitle());
        movieMetadata.putString(MediaMetadata.KEY_TITLE, currentItem.getTitle());
        movieMetadata.addImage(new WebImage(Uri.parse(currentItem.getImage(0))));
        movieMetadata.addImage(new WebImage(Uri.parse(currentItem.getImage(1))));

        return new com.google.android.gms.cast.MediaInfo.Builder(
                pl)
                .setStreamType(com.google.android.gms.cast.MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("application/x-mpegurl")
                .setMetadata(movieMetadata)
                .setStreamDuration(currentItem.getDuration() * 1000)
                .build();
    }

    // The guide's programme at index; before the first one, an empty programme of no date.
    private EpgProgram programAt(int index) {
        // Only negative indexes get the empty programme; an index past the end throws from
        // List.get.
        return index >= 0 ? EpgManager.programs.get(index) : new EpgProgram();
    }

    /**
     * Builds a dialog listing up to nine programmes, from four before currentIndex to four after
     * it. It keeps only those whose start value contains today's date with the slashes removed.
     * Entries are added in order, so an exception partway through, such as an index past the end
     * of EpgManager.programs, keeps the entries already added and still shows the dialog. Example:
     * with currentIndex 2, indexes -2 and -1 yield empty programmes, whose start has no date.
     */
    private void showEpgDialog() {
        epgDialog = new Dialog(this);
        epgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        epgDialog.setContentView(R.layout.custom_dialog_epg);
        final ListView epgListView = epgDialog.findViewById(R.id.lepg);
        epgEntries = new ArrayList<>();
        epgEntries.clear();


        rangeStart = centerIndex - currentIndex;
        rangeEnd = centerIndex + currentIndex;
        // The date string is matched as a substring of each start value written out as a decimal
        // number.
        String now = TimeUtils.getCurrentDate().replaceAll("/", "");

        // Collects the programmes around the current one that belong to today
        try {

            EpgDialogEntry entry4Before = new EpgDialogEntry();
            String title4Before = programAt(currentIndex - 4).getTitle();
            String description4Before = programAt(currentIndex - 4).getDescription();
            Long start4Before = programAt(currentIndex - 4).getStart();
            entry4Before.setTitle(title4Before);
            entry4Before.setDescription(description4Before);
            entry4Before.setStart(start4Before);
            if (String.valueOf(start4Before).contains(now)) {
                epgEntries.add(entry4Before);
            }

            EpgDialogEntry entry3Before = new EpgDialogEntry();
            String title3Before = programAt(currentIndex - 3).getTitle();
            String description3Before = programAt(currentIndex - 3).getDescription();
            Long start3Before = programAt(currentIndex - 3).getStart();
            entry3Before.setTitle(title3Before);
            entry3Before.setDescription(description3Before);
            entry3Before.setStart(start3Before);
            if (String.valueOf(start3Before).contains(now)) {
                epgEntries.add(entry3Before);
            }

            EpgDialogEntry entry2Before = new EpgDialogEntry();
            String title2Before = programAt(currentIndex - 2).getTitle();
            String description2Before = programAt(currentIndex - 2).getDescription();
            Long start2Before = programAt(currentIndex - 2).getStart();
            entry2Before.setTitle(title2Before);
            entry2Before.setDescription(description2Before);
            entry2Before.setStart(start2Before);
            if (String.valueOf(start2Before).contains(now)) {
                epgEntries.add(entry2Before);
            }

            EpgDialogEntry entryBefore = new EpgDialogEntry();
            // The prefixes antes, agora and proximo tag the entries at offsets -1, 0 and +1; the
            // outer entries carry no prefix.
            String titleBefore = "antes " + programAt(currentIndex - 1).getTitle();
            String descriptionBefore = programAt(currentIndex - 1).getDescription();
            Long startBefore = programAt(currentIndex - 1).getStart();
            entryBefore.setTitle(titleBefore);
            entryBefore.setDescription(descriptionBefore);
            entryBefore.setStart(startBefore);
            if (String.valueOf(startBefore).contains(now)) {
                epgEntries.add(entryBefore);
            }

            EpgDialogEntry entryNow = new EpgDialogEntry();
            // currentIndex and the indexes above it go straight to List.get, without the programAt
            // guard.
            String titleNow = "agora " + EpgManager.programs.get(currentIndex).getTitle();
            String descriptionNow = EpgManager.programs.get(currentIndex).getDescription();
            Long startNow = EpgManager.programs.get(currentIndex).getStart();
            entryNow.setTitle(titleNow);
            entryNow.setDescription(descriptionNow);
            entryNow.setStart(startNow);
            if (String.valueOf(startNow).contains(now)) {
                epgEntries.add(entryNow);
            }

            EpgDialogEntry entryNext = new EpgDialogEntry();
            String titleNext = "proximo " + EpgManager.programs.get(currentIndex + 1).getTitle();
            String descriptionNext = EpgManager.programs.get(currentIndex + 1).getDescription();
            Long startNext = EpgManager.programs.get(currentIndex + 1).getStart();
            entryNext.setTitle(titleNext);
            entryNext.setDescription(descriptionNext);
            entryNext.setStart(startNext);
            if (String.valueOf(startNext).contains(now)) {
                epgEntries.add(entryNext);
            }

            EpgDialogEntry entry2After = new EpgDialogEntry();
            String title2After = EpgManager.programs.get(currentIndex + 2).getTitle();
            String description2After = EpgManager.programs.get(currentIndex + 2).getDescription();
            Long start2After = EpgManager.programs.get(currentIndex + 2).getStart();
            entry2After.setTitle(title2After);
            entry2After.setDescription(description2After);
            entry2After.setStart(start2After);
            if (String.valueOf(start2After).contains(now)) {
                epgEntries.add(entry2After);
            }

            EpgDialogEntry entry3After = new EpgDialogEntry();
            String title3After = EpgManager.programs.get(currentIndex + 3).getTitle();
            String description3After = EpgManager.programs.get(currentIndex + 3).getDescription();
            Long start3After = EpgManager.programs.get(currentIndex + 3).getStart();
            entry3After.setTitle(title3After);
            entry3After.setDescription(description3After);
            entry3After.setStart(start3After);
            if (String.valueOf(start3After).contains(now)) {
                epgEntries.add(entry3After);
            }

            EpgDialogEntry entry4After = new EpgDialogEntry();
            String title4After = EpgManager.programs.get(currentIndex + 4).getTitle();
            String description4After = EpgManager.programs.get(currentIndex + 4).getDescription();
            Long start4After = EpgManager.programs.get(currentIndex + 4).getStart();
            entry4After.setTitle(title4After);
            entry4After.setDescription(description4After);
            entry4After.setStart(start4After);
            if (String.valueOf(start4After).contains(now)) {
                epgEntries.add(entry4After);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The adapter is built even when no entry matched. In that case the button handlers hide
        // the pressed button and dismiss the dialog.
        final EpgAdapter adapter = new EpgAdapter(context, epgEntries);
        epgListView.setAdapter(adapter);

        epgDialog.show();
    }

    /**
     * Resizes the video box and shows or hides the text below it. With showDescription false, the
     * box fills the display plus the action bar height and is centred. With true, it takes the
     * full width at a 16:9 height below the toolbar. Example: a display 1080 pixels wide gives a
     * height of 1080 × 0.5625 = 607.5, truncated to 607. Any exception is printed and skips the
     * remaining steps.
     */
    private void updateLayout(boolean showDescription) {

        LinearLayout videoBox = findViewById(R.id.ll1);

        try {
            if (!showDescription) {
                infoView.setVisibility(View.GONE);
                channelTitleView.setVisibility(View.GONE);
                subtitleView.setVisibility(View.GONE);
                Point point = CastUtils.getDisplaySize(PlayerM3u8.this);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        point.x, point.y + PlayerM3u8.this.getSupportActionBar().getHeight());
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                videoBox.setLayoutParams(params);
            } else {

                channelTitleView.setText(currentItem.getTitle());
                subtitleView.setText(currentItem.getEpg());
                infoView.setText(this.getString(R.string.copyright_protect) + "\n\n" + this.getString(R.string.link_lista) + linkUrl);
                infoView.setVisibility(View.VISIBLE);
                channelTitleView.setVisibility(View.VISIBLE);
                subtitleView.setVisibility(View.VISIBLE);
                Point point = CastUtils.getDisplaySize(PlayerM3u8.this);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        point.x, (int) (point.x * 0.5625f));
                params.addRule(RelativeLayout.BELOW, R.id.toolbar);
                videoBox.setLayoutParams(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the floating button and the plain button to the same action: open the EPG dialog and,
     * if it found no entries, hide the button that was pressed and close the dialog. onCreate runs
     * this before registering epgReceiver, because updateDescription changes the visibility of
     * both buttons.
     */
    private void setupEpgButtons() {
        epgButton = findViewById(R.id.btepg);

        epgFab = findViewById(R.id.fabepg);
        epgFab.setFabText(getString(R.string.epg_beta));
        epgFab.setFabIcon(getResources().getDrawable(R.drawable.ic_action_globe));
        // setElevation exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            epgFab.setElevation(3);
        }
        epgFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEpgDialog();
                if (epgEntries.size() <= 0) {
                    epgFab.setVisibility(View.GONE);
                    if (epgDialog != null) {
                        epgDialog.dismiss();
                    }
                }
            }
        });
        epgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEpgDialog();
                if (epgEntries.size() <= 0) {
                    epgButton.setVisibility(View.GONE);
                    if (epgDialog != null) {
                        epgDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Creates an ExoPlayer with two renderer slots and starts a single asynchronous fetch of the
     * manifest at m3uUrl. The player is prepared only later, in onSingleManifest, or fetched again
     * from onSingleManifestError. The handler is created on the calling thread; its looper
     * receives the fetch callbacks, and onSingleManifest also uses it for sample source events.
     */
    private void initPlayer(String m3uUrl) {
        // Assigned here because requestAudioFocus needs it when the manifest arrives.
        audioManager = (AudioManager) this.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // create player
        player = com.google.android.exoplayer.ExoPlayer.Factory.newInstance(2);
        playerControl = new com.google.android.exoplayer.util.PlayerControl(player);
        handler = new Handler();
        // Reused by the data source that onSingleManifest builds for the media segments.
        userAgent = com.google.android.exoplayer.util.Util.getUserAgent(this, "MainActivity");
        HlsPlaylistParser parser = new HlsPlaylistParser();
        manifestFetcher = new ManifestFetcher<>(m3uUrl, new com.google.android.exoplayer.upstream.DefaultUriDataSource(this, userAgent), parser);

        manifestFetcher.singleLoad(handler.getLooper(), this);
    }

    // Bind GUI Elements
    private void bindViews() {

        // Must run after setContentView and before setupListeners, which attaches listeners to
        // surfaceView, seekBar and playPauseIcon as found here.
        surfaceView = findViewById(R.id.surface_view);
        loadingBar = findViewById(R.id.pb2);
        // while local start load
        if (playMode == PlayMode.LOCAL) {
            loadingBar.setVisibility(View.VISIBLE);
        }
        programNameView = findViewById(R.id.pgname);
        programNameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        programNameView.setSingleLine(true);
        programNameView.setFocusable(true);
        // Selecting a single-line ellipsized TextView is what starts its marquee scrolling.
        programNameView.setSelected(true);

        programDescView = findViewById(R.id.pgdesc);
        programDescView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        programDescView.setSingleLine(true);
        programDescView.setFocusable(true);
        programDescView.setSelected(true);

        channelTitleView = findViewById(R.id.textView1);
        infoView = findViewById(R.id.textView2);
        // Lets the info text scroll within its own bounds.
        infoView.setMovementMethod(new ScrollingMovementMethod());
        subtitleView = findViewById(R.id.textView3);

        startTimeView = findViewById(R.id.startText);
        startTimeView.setText(CastUtils.formatMillis(0));
        endTimeView = findViewById(R.id.endText);
        seekBar = findViewById(R.id.seekBar1);
        playPauseIcon = findViewById(R.id.imageView2);
        bufferingIndicator = findViewById(R.id.progressBar1);
        controlsView = findViewById(R.id.controllers);
        containerView = findViewById(R.id.container);
        coverArt = findViewById(R.id.coverArtView);
        playCircleButton = findViewById(R.id.play_circle);
        playCircleButton.setVisibility(View.GONE);

        playCircleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                loadingBar.setVisibility(View.VISIBLE);
                playCircleButton.setVisibility(View.GONE);
                // The click runs on the main thread, so this Handler posts there and
                // togglePlayPause runs one second later, while the loading bar is shown.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        togglePlayPause();
                    }
                }, 1000);

            }
        });
    }

    /**
     * A non-null URL shows that image and makes the surface INVISIBLE, so the surface keeps its
     * size. Null hides the art and reveals the surface.
     */
    private void setCoverArt(String url) {
        if (url != null) {
            ImageLoader.loadImage(context, url, "", coverArt);
            coverArt.setVisibility(View.VISIBLE);
            surfaceView.setVisibility(View.INVISIBLE);
        } else {
            coverArt.setVisibility(View.GONE);
            surfaceView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancels any running position timer before starting a new one that fires after 100 ms and
     * then every second. Repeated calls therefore never leave two timers updating the seek bar.
     */
    private void startTrickPlay() {
        stopTrickPlay();
        trickPlayTimer = new Timer();
        trickPlayTimer.scheduleAtFixedRate(new PositionTask(), 100, 1000);
        Log.d(LOG_TAG, "Restarted TrickPlay Timer");
    }

    // Setup the toolbar
    private void setupToolbar() {

        try {
            programName = currentItem.getEpg();
        } catch (Exception e) {
            e.printStackTrace();
            programName = "";
        }
        Toolbar toolbar = findViewById(R.id.toolbar);

        toolbar.setTitle(currentItem.getTitle() + " " + programName);
        setSupportActionBar(toolbar);

        if (this.getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    // Create a listener for the cast service
    private void createCastListener() {
        // onResume registers this listener and onPause removes it, so cast session events reach it
        // only while the activity is in the foreground.
        castSessionListener = new SessionManagerListener<CastSession>() {

            @Override
            public void onSessionEnded(CastSession session, int error) {
                resetToLocal();
            }

            @Override
            public void onSessionResumed(CastSession session, boolean wasSuspended) {
                handleSessionConnected(session);
            }

            // Stores the session. If an item is loaded and the state is PLAYING, it pauses the
            // local player, loads the item on the receiver at the seek bar position and returns
            // early. Otherwise it sets IDLE and switches to REMOTE, so the play circle can start
            // remote playback. Example: connecting at 45 000 ms into local playback loads the
            // receiver at 45 000 ms with autoplay.
            private void handleSessionConnected(CastSession session) {
                castSession = session;
                if (currentItem != null) {
                    if (playbackState == PlaybackState.PLAYING) {


                        player.setPlayWhenReady(false);

                        loadRemoteMedia(seekBar.getProgress(), true);
                        return;

                    } else {
                        playbackState = PlaybackState.IDLE;
                        setPlayMode(PlayMode.REMOTE);
                    }
                }
                updateControls(playbackState);
                invalidateOptionsMenu();
            }

            // setPlayMode runs before the state becomes IDLE, so it still sees the previous
            // playbackState when choosing between the surface and the cover art.
            private void resetToLocal() {
                setPlayMode(PlayMode.LOCAL);
                playbackState = PlaybackState.IDLE;
                PlayerM3u8.playMode = PlayMode.LOCAL;
                updateControls(playbackState);
                invalidateOptionsMenu();
            }

            @Override
            public void onSessionResumeFailed(CastSession session, int error) {
                resetToLocal();
            }

            @Override
            public void onSessionStarted(CastSession session, String sessionId) {
                handleSessionConnected(session);
            }

            @Override
            public void onSessionStarting(CastSession session) {

            }

            @Override
            public void onSessionStartFailed(CastSession session, int error) {
                resetToLocal();
            }

            @Override
            public void onSessionEnding(CastSession session) {
                // Waits 150 ms and rebuilds the local player only if playMode is LOCAL by then.
                // resetToLocal sets LOCAL when the session ends.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (playMode == PlayMode.LOCAL) {
                            initPlayer(currentItem.getUrl());
                        }
                    }
                }, 150);
            }

            @Override
            public void onSessionResuming(CastSession session, String sessionId) {
            }

            @Override
            public void onSessionSuspended(CastSession session, int reason) {
            }
        };
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupListeners() {
        // Touching the surface shows the controls and always restarts the hide countdown.
        // Returning false leaves the touch event unconsumed.
        surfaceView.setOnTouchListener((v, event) -> {
            if (!controlsLocked) {
                setControlsVisible(true);
            }
            restartHideTimer();
            return false;
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // While PLAYING, the seek goes through seekPlayback, which follows the current
                // mode. In PAUSED or BUFFERING, only the local player seeks and it stays paused.
                // In IDLE, releasing the bar changes nothing but the timer.
                if (playbackState == PlaybackState.PLAYING) {
                    seekPlayback(seekBar.getProgress());
                } else if (playbackState != PlaybackState.IDLE) {
                    player.seekTo(seekBar.getProgress());
                }
                restartHideTimer();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Dragging stops position updates so the timer does not move the thumb under the
                // finger. It also pauses the local player and keeps the controls on screen.
                stopTrickPlay();
                player.setPlayWhenReady(false);
                cancelHideTimer();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the start label follows the thumb; the player moves when the drag ends.
                startTimeView.setText(CastUtils.formatMillis(progress));
            }
        });

        playPauseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // only for local play use image as button
                if (playMode == PlayMode.LOCAL) {
                    togglePlayPause();
                }
            }
        });
    }

    /**
     * Cancels any pending hide and, outside REMOTE mode, schedules HideControlsTask to run 10 000
     * ms later. In REMOTE mode nothing is rescheduled.
     */
    private void restartHideTimer() {

        if (hideControlsTimer != null) {
            hideControlsTimer.cancel();
        }
        // Don't hide controls in remote play mode
        if (playMode == PlayMode.REMOTE) {
            return;
        }
        hideControlsTimer = new Timer();
        hideControlsTimer.schedule(new HideControlsTask(), 10000);
    }

    private void cancelHideTimer() {
        if (hideControlsTimer != null) {
            hideControlsTimer.cancel();
        }
    }

    private void stopTrickPlay() {
        Log.d(LOG_TAG, "Stopped TrickPlay Timer");
        if (trickPlayTimer != null) {
            trickPlayTimer.cancel();
        }
    }

    /**
     * Moves playbackState one step, acts on it, then redraws the controls. PLAYING pauses. IDLE
     * and PAUSED start playback: on the receiver in REMOTE mode when the session is connected, or
     * on the local player in LOCAL mode. BUFFERING does nothing. The REMOTE branches leave the
     * state unchanged, and loadRemoteMedia's listener opens the expanded controls.
     */
    private void togglePlayPause() {

        // Permits everything under StrictMode on this thread, which lets resolveRedirect make its
        // network request when a remote branch builds the media info from here. The policy stays
        // in force on the thread after this call.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        cancelHideTimer();
        switch (playbackState) {
            case PLAYING:
                playbackState = PlaybackState.PAUSED;
                if (player != null) {
                    player.setPlayWhenReady(false);
                } else {
                    // With no player, this builds one. The state is already PAUSED, so when the
                    // manifest arrives onSingleManifest toggles it back to PLAYING.
                    initPlayer(currentItem.getUrl());
                }
                break;
            case IDLE:
                switch (playMode) {
                    case REMOTE:
                        if (castSession != null && castSession.isConnected()) {

                            // A local player that is set to play is stopped and released before
                            // the hand-off, so the device does not keep playing alongside the
                            // receiver.
                            if (player != null && player.getPlayWhenReady()) {
                                player.stop();
                                player.release();
                            }
                            loadingBar.setVisibility(View.GONE);
                            playCircleButton.setVisibility(View.VISIBLE);
                            loadRemoteMedia(seekBar.getProgress(), true);
                        }
                        break;
                    case LOCAL:
                        if (player != null) {
                            // IDLE restarts from position 0, for example after STATE_ENDED. PAUSED
                            // below resumes from where playback stopped.
                            player.seekTo(0);
                            player.setPlayWhenReady(true);
                        }
                        playbackState = PlaybackState.PLAYING;
                        startTrickPlay();
                        setPlayMode(PlayMode.LOCAL);
                        break;
                }
                break;
            case PAUSED:
                switch (playMode) {
                    case REMOTE:
                        if (castSession != null && castSession.isConnected()) {

                            if (player != null && player.getPlayWhenReady()) {
                                player.stop();
                                player.release();
                            }
                            loadingBar.setVisibility(View.GONE);
                            playCircleButton.setVisibility(View.VISIBLE);
                            loadRemoteMedia(seekBar.getProgress(), true);
                        }
                        break;
                    case LOCAL:
                        if (player != null) {
                            player.setPlayWhenReady(true);
                        }
                        Log.d(LOG_TAG, "Playing locally...");
                        playbackState = PlaybackState.PLAYING;
                        startTrickPlay();
                        restartHideTimer();
                        setPlayMode(PlayMode.LOCAL);
                        break;
                }
                break;
            case BUFFERING:
                // Unused
                break;
            default:
                // do nothing.
                break;
        }
        updateControls(playbackState);
    }

    //Updated epg data
    private void updateEpgInfo() {

        try {
            // Reads the service's static fields. If the views are not bound yet, the catch clears
            // programName.
            programName = SearchEPGService.programTitle;
            programNameView.setText(programName);
            programDescView.setText(SearchEPGService.programDescription);
        } catch (Exception e) {
            e.printStackTrace();
            programName = "";
        }
    }

    //Update epg data in textviews
    private void updateDescription() {
        if (SearchEPGService.programTime == null) {
            epgFab.setVisibility(View.GONE);
            epgButton.setVisibility(View.GONE);
            subtitleView.setText(currentItem.getEpg() + "\n\n" + this.getString(R.string.copyright_protect) + "\n" + this.getString(R.string.link_lista) + linkUrl);
        } else {
            epgFab.setVisibility(View.VISIBLE);
            epgButton.setVisibility(View.VISIBLE);
            subtitleView.setText(currentItem.getEpg());

            if (SearchEPGService.programTime.startsWith(" ")) {
                infoView.setText(SearchEPGService.programTitle + "\n\n" + SearchEPGService.programDescription + "\n\n" + this.getString(R.string.copyright_protect) + "\n\n" + this.getString(R.string.link_lista) + linkUrl);
            } else {
                infoView.setText(SearchEPGService.programTitle + "\n\n" + SearchEPGService.programTime + "\n\n" + SearchEPGService.programDescription + "\n\n" + this.getString(R.string.copyright_protect) + "\n" + this.getString(R.string.link_lista) + linkUrl);
            }
        }
    }

    @Override
    public void onSingleManifest(HlsPlaylist media) {
        boolean haveSubtitles = false;
        DefaultLoadControl loadControl = new DefaultLoadControl(new DefaultAllocator(BUFFER_SEGMENT_SIZE));
        DefaultBandwidthMeter bandwidthMeterDef = new DefaultBandwidthMeter();
        PtsTimestampAdjusterProvider timestampAdjusterProvider =
                new PtsTimestampAdjusterProvider();
        if (media instanceof HlsMasterPlaylist) {
            HlsMasterPlaylist masterPlaylist = (HlsMasterPlaylist) media;

            if (!masterPlaylist.subtitles.isEmpty()) {
                haveSubtitles = true;
            }
        }
        DefaultUriDataSource dataSource =
                new DefaultUriDataSource(this, bandwidthMeterDef, userAgent);
        HlsChunkSource chunkSource = new HlsChunkSource(
                true, dataSource, media, DefaultHlsTrackSelector.newDefaultInstance(this), bandwidthMeterDef, timestampAdjusterProvider,
                1);
        HlsSampleSource sampleSource = new HlsSampleSource(chunkSource, loadControl,
                BUFFER_SEGMENT_COUNT * BUFFER_SEGMENT_SIZE, handler, this, 0);
        MediaCodecVideoTrackRenderer ver = new MediaCodecVideoTrackRenderer(PlayerM3u8.this,
                sampleSource, MediaCodecSelector.DEFAULT, 1);

        MediaCodecAudioTrackRenderer aur = new MediaCodecAudioTrackRenderer(sampleSource,
                MediaCodecSelector.DEFAULT);

        videoRenderer = ver;
        audioRenderer = aur;
        // The surface is queued without blocking, ahead of the prepare call.
        setVideoSurface(false);
        player.prepare(ver, aur);
        player.addListener(PlayerM3u8.this);

        // Playback starts only when audio focus is granted. togglePlayPause then acts on the
        // current playbackState: from IDLE it seeks to 0 and plays, from PAUSED it resumes. A
        // launch that asked for playback is PLAYING already and keeps playing.
        if (playMode == PlayMode.LOCAL && requestAudioFocus()) {
            player.setPlayWhenReady(true);

            if (playbackState != PlaybackState.PLAYING) {
                togglePlayPause();
            }
        }
    }

    /**
     * Adds an AdMob medium rectangle with the given unit id to the ads container. The title label
     * is shown at once, before the ad has loaded.
     */
    public void loadBannerAd(String key) {

        final LinearLayout adContainer = findViewById(R.id.ads);
        com.google.android.gms.ads.AdView admobView = new com.google.android.gms.ads.AdView(PlayerM3u8.this);
        titleView.setVisibility(View.VISIBLE);
        admobView.setAdUnitId(key);
        admobView.setAdSize(com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);
        adContainer.addView(admobView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID_1")
                .addTestDevice("YOUR_TEST_DEVICE_ID_2")
                .addTestDevice("YOUR_TEST_DEVICE_ID_3").build();
        admobView.loadAd(adRequest);
    }


    /**
     * Requests lasting focus on the music stream and reports whether it was granted.
     * onAudioFocusChange is empty, so a later loss of focus does not pause playback.
     */
    public boolean requestAudioFocus() {
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        isExiting = 1;
        try {
            context.stopService(new Intent(context, SearchEPGService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (player != null) {
            player.stop();
            player.release();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            this.orientation = "landscape";
            enterFullscreen();

        } else {

            this.orientation = "portrait";
            if (this.getSupportActionBar() != null) {
                this.getSupportActionBar().show();
            }

            try {
                // A service that is already running is stopped and then started, so it begins
                // again instead of only receiving another start.
                if (!isServiceRunning(SearchEPGService.class)) {
                    context.startService(new Intent(context, SearchEPGService.class));
                } else {
                    context.stopService(new Intent(context, SearchEPGService.class));
                    context.startService(new Intent(context, SearchEPGService.class));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            scrollView.setVisibility(View.VISIBLE);
            // Forcing non-fullscreen, clearing FLAG_FULLSCREEN and resetting the system UI flags
            // to 0 undoes each window change made by enterFullscreen.
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().getDecorView().setSystemUiVisibility(0);
            updateLayout(true);
            updateDescription();

            containerView.setBackgroundColor(getResources().getColor(R.color.backgroundlight));
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        //Get screen orientation
        try {
            Display display = getWindowManager().getDefaultDisplay();
            // A square display leaves orientation null; only sides of unequal length choose a
            // value.
            if (display.getWidth() == display.getHeight()) {
            } else {
                orientation = display.getWidth() < display.getHeight() ? "portrait" : "landscape";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(R.layout.player_activity_exo);
        adHelper = new ActivityHelper(this);
        scrollView = findViewById(R.id.sc1);
        try {
            new ArrayList<>(EpgManager.programs);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setupEpgButtons();
        registerReceiver(this.epgReceiver, new IntentFilter("epgok")); //Registers the epg receiver
        context = getBaseContext();
        bindViews(); //Bind GUI elements
        setupListeners(); //Setup listeners

        createCastListener(); //Create Cast session listener

        try {
            castContext = CastContext.getSharedInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // If getSharedInstance threw, castContext is null, this line throws as well, and
            // castSession stays null.
            castSession = castContext.getSessionManager().getCurrentCastSession();
            Log.e(LOG_TAG, "cast session:  " + castSession);
        } catch (Exception e) {
            e.printStackTrace();
        }

        titleView = findViewById(R.id.tv8);

        errorRetryCount = 0;

        Bundle extras = getIntent().getExtras();


        if (extras != null) {

            // The media bundle extra must be present; fromBundle builds the item that every later
            // step reads.
            currentItem = MediaItem.fromBundle(getIntent().getBundleExtra("media"));


            setupToolbar();

            // shouldStart defaults to false when the extra is absent.
            boolean shouldStartPlayback = extras.getBoolean("shouldStart");
            int startPosition = extras.getInt("startPosition", 0);

            // A session that exists but is not connected still sets REMOTE here; the branch below
            // resets the mode from the session's connection state.
            if (castSession != null) {

                playMode = PlayMode.REMOTE;

            }

            // playMode is static, so its value can come from an earlier instance of this activity.
            // It is null only before any instance has set it. The local player is built unless a
            // session exists, the mode is REMOTE and no local playback is requested.
            if ((playMode == PlayMode.LOCAL) || (castSession == null) || (playMode == null) || shouldStartPlayback) {
                initPlayer(currentItem.getUrl());
            }

            Log.d(LOG_TAG, "Setting url of the VideoView to: " + currentItem.getUrl());

            if (shouldStartPlayback) {
                // This is the initial state
                playbackState = PlaybackState.PLAYING;
                // A requested start always plays locally, even when a session is connected.
                setPlayMode(PlayMode.LOCAL);
                updateControls(playbackState);
                if (startPosition > 0) {
                    // player exists at this point, because shouldStart also forces initPlayer
                    // above. Any startPosition of 0 or less starts from the beginning.
                    player.seekTo(startPosition);
                }
                player.setPlayWhenReady(true);
                restartHideTimer();
            } else {
                // Session manager will handle remote case
                setPlayMode((castSession != null) && (castSession.isConnected()) ? PlayMode.REMOTE : PlayMode.LOCAL);
                playbackState = PlaybackState.IDLE;
                updateControls(playbackState);
            }

            //Keeps the "last position", if provided to be stored in the database, storing 123posnull if not provided
            savedPosition = currentItem.getPosition() != null ? currentItem.getPosition() : getSharedPreferences("posinome", Context.MODE_PRIVATE).getString("posistring", "123posnull");

            linkUrl = currentItem.getListLink();
        }

        isExiting = 0;
        // The guide search is started, or restarted, for the channel just opened.
        try {
            if (!isServiceRunning(SearchEPGService.class)) {
                context.startService(new Intent(context, SearchEPGService.class));
            } else {
                context.stopService(new Intent(context, SearchEPGService.class));
                context.startService(new Intent(context, SearchEPGService.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (channelTitleView != null) {
            updateLayout(true);
        }
        SharedPreferences prefs = this.getSharedPreferences("pref_IPTV", 0);
        purchaseKey = prefs.getString("pursh", "nulos");
        if (purchaseKey.equals("nulos")) {
            loadBannerAd("YOUR_ADMOB_BANNER_UNIT_ID");
        }
        ImageView imvlogo = findViewById(R.id.imvlogo);
        // currentItem must be set by now, either by this launch or by an earlier one.
        ImageLoader.loadImage(context, currentItem.getImage(0), currentItem.getTitle(), imvlogo);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.browse, menu);
        castMenuItem = CastButtonFactory.setUpMediaRouteButton(getApplicationContext(),
                menu,
                R.id.media_route_menu_item);


        return true;
    }

    @Override
    protected void onDestroy() {
        Log.d(LOG_TAG, "onDestroy() is called");

        cancelHideTimer();

        stopTrickPlay();

        if (player != null) {
            player.stop();
            player.release();
        }
        try {
            unregisterReceiver(this.epgReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onDownstreamFormatChanged(int sourceId, Format format, int trigger,
                                          long mediaTimeMs) {

    }

    @Override
    public void onLoadCanceled(int sourceId, long bytesLoaded) {

    }

    @Override
    public void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, Format format,
                                long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs) {

    }

    @Override
    public void onLoadError(int sourceId, IOException e) {

        Toast.makeText(context, context.getResources().getString(R.string.fora_lista), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoadStarted(int sourceId, long length, int type, int trigger, Format format,
                              long mediaStartTimeMs, long mediaEndTimeMs) {

    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            startActivity(new Intent(context, Configs.class));
        } else if (item.getItemId() == android.R.id.home) {
            androidx.core.app.ActivityCompat.finishAfterTransition(this);
        }
        return true;
    }


    @Override
    protected void onPause() {
        super.onPause();
        Log.d(LOG_TAG, "onPause() was called");
        if (playMode == PlayMode.LOCAL) {
            if (trickPlayTimer != null) {
                trickPlayTimer.cancel();
                trickPlayTimer = null;
            }
            if (hideControlsTimer != null) {
                hideControlsTimer.cancel();
            }
            try {
                // player is null when no local player was built; the catch absorbs the resulting
                // exception.
                player.setPlayWhenReady(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            wasPlaying = playbackState == PlaybackState.PLAYING;
            playbackState = PlaybackState.PAUSED;
            updateControls(playbackState);
        }

        try {
            castContext.getSessionManager().removeSessionManagerListener(castSessionListener, CastSession.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlayWhenReadyCommitted() {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        String state = "unknown";

        switch (playbackState) {
            case ExoPlayer.STATE_BUFFERING:
                state = "buffering";

                break;
            case ExoPlayer.STATE_ENDED:
                state = "ended";
                stopTrickPlay();
                Log.d(LOG_TAG, "setOnCompletionListener()");
                this.playbackState = PlaybackState.IDLE;
                updateControls(this.playbackState);

                break;
            case ExoPlayer.STATE_IDLE:
                state = "idle";

                break;
            case ExoPlayer.STATE_PREPARING:
                state = "preparing";

                break;
            case ExoPlayer.STATE_READY:
                state = "ready";
                Log.d(LOG_TAG, "onPrepared is reached");

                duration = player.getDuration();
                // The long is converted to int through its decimal string, and a value outside int
                // range throws NumberFormatException. Example: 3 600 000 becomes the seek bar
                // maximum and the end label.
                endTimeView.setText(CastUtils.formatMillis(Integer.parseInt(String.valueOf(duration))));
                seekBar.setMax(Integer.parseInt(String.valueOf(duration)));
                // Every READY transition, including the one after a seek has rebuffered, saves a
                // recent entry and reports analytics again.
                startTrickPlay();
                loadingBar.setVisibility(View.GONE);

                try {
                    saveRecent(currentItem.getTitle(), currentItem.getImage(0), currentItem.getUrl(), linkUrl, currentItem.getEpg(), savedPosition);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                AnalyticsTracker.trackWatching(this, currentItem.getTitle());


                break;
            default:
                break;
        }

        String msg = "" + state;

    }

    @Override
    protected void onResume() {
        Log.d(LOG_TAG, "onResume() was called");
        try {

            if (playMode == PlayMode.REMOTE) {
                loadingBar.setVisibility(View.GONE);
                playCircleButton.setVisibility(View.VISIBLE);
            } else {
                loadingBar.setVisibility(View.VISIBLE);
                playCircleButton.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            loadingBar.setVisibility(View.VISIBLE);
            playCircleButton.setVisibility(View.GONE);
        }
        if (playMode == PlayMode.LOCAL) {
            // The player is rebuilt only after onStop has set wasStopped. A plain onPause/onResume
            // cycle keeps the existing player and resumes it if onPause paused it while playing.
            if (player != null && currentItem != null && wasStopped) {
                loadingBar.setVisibility(View.VISIBLE);
                player.release();
                player = com.google.android.exoplayer.ExoPlayer.Factory.newInstance(2);
                playerControl = new com.google.android.exoplayer.util.PlayerControl(player);
                handler = new Handler();
                userAgent = com.google.android.exoplayer.util.Util.getUserAgent(this, "MainActivity");
                HlsPlaylistParser parser = new HlsPlaylistParser();
                manifestFetcher = new ManifestFetcher<>(currentItem.getUrl(), new com.google.android.exoplayer.upstream.DefaultUriDataSource(this, userAgent), parser);

                manifestFetcher.singleLoad(handler.getLooper(), this);
                wasStopped = false;
                // Set before the manifest arrives; the flag carries over into the prepare call in
                // onSingleManifest, so playback starts once the player is ready.
                player.setPlayWhenReady(true);
            } else if (player != null && wasPlaying) {
                // wasPlaying means onPause switched the state to PAUSED, so the toggle goes from
                // PAUSED to PLAYING and restarts both timers.
                togglePlayPause();
            }
        }
        try {
            castContext.getSessionManager().addSessionManagerListener(castSessionListener, CastSession.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //switch play mode (remote - local)
        try {
            setPlayMode((castSession != null) && (castSession.isConnected()) ? PlayMode.REMOTE : PlayMode.LOCAL);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e("location", String.valueOf(playMode));
        super.onResume();
    }

    @Override
    public void onSingleManifestError(IOException e) {

        if (errorRetryCount == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A retry requests the manifest again and re-seeks the player to 0; IDLE lets
                    // onSingleManifest start playback when the manifest arrives.
                    manifestFetcher.singleLoad(handler.getLooper(), PlayerM3u8.this);
                    player.seekTo(0);
                    player.setPlayWhenReady(true);
                    playbackState = PlaybackState.IDLE;
                    startTrickPlay();
                    setPlayMode(PlayMode.LOCAL);
                    errorRetryCount = 1;
                }
            }, 2000);
        } else if (errorRetryCount == 1) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    manifestFetcher.singleLoad(handler.getLooper(), PlayerM3u8.this);
                    player.seekTo(0);
                    player.setPlayWhenReady(true);
                    playbackState = PlaybackState.IDLE;
                    startTrickPlay();
                    setPlayMode(PlayMode.LOCAL);
                    errorRetryCount = 2;
                }
            }, 3000);
        } else {
            CastUtils.showErrorDialog(this, this.getString(R.string.video_error_unknown_error));
            player.stop();
            playbackState = PlaybackState.IDLE;
            updateControls(playbackState);
            errorRetryCount = 3; // Tell others this was a fatal error.
        }

    }

    @Override
    protected void onStart() {
        Log.d(LOG_TAG, "onStart was called");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.d(LOG_TAG, "onStop() was called");
        wasStopped = true;
        super.onStop();

    }

    @Override
    public void onUpstreamDiscarded(int sourceId, long mediaStartTimeMs, long mediaEndTimeMs) {

    }

    /**
     * BUFFERING is assigned only when seekPlayback runs in REMOTE mode; the other values are set
     * throughout the activity.
     */
    public enum PlaybackState {
        PLAYING, PAUSED, BUFFERING, IDLE
    }

    /**
     * LOCAL plays on the device through ExoPlayer; REMOTE plays on the cast receiver.
     */
    public enum PlayMode {LOCAL, REMOTE}

    @SuppressLint("StaticFieldLeak")
    public class LooperTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... args) {
            if (Looper.myLooper() == null) {
                Looper.prepare();
            } else {
                Looper.getMainLooper();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Runs on the Timer thread and posts its work to mainHandler, because views may only be
     * changed on the main thread. It hides the controls and, when the last known orientation is
     * landscape, reapplies fullscreen.
     */
    private class HideControlsTask extends TimerTask {

        @Override
        public void run() {

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    setControlsVisible(false);
                    controlsLocked = false;
                    if (orientation.equals("landscape")) {
                        enterFullscreen();
                    }
                }
            });

        }
    }

    /**
     * On each tick, posted to the main thread, copies the local player's position and the stored
     * duration into the seek bar and its labels. In REMOTE mode, or with no player, it does
     * nothing. Both longs pass through parseInt, so a value outside int range throws on the main
     * thread.
     */
    private class PositionTask extends TimerTask {

        @Override
        public void run() {

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (playMode == PlayMode.LOCAL && player != null) {

                        long currentPosition = player.getCurrentPosition();
                        updateProgress(Integer.parseInt(String.valueOf(currentPosition)), Integer.parseInt(String.valueOf(duration)));

                    }
                }
            });

        }
    }

}
