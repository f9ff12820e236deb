/*
 * Drives PlayerM3u8 end to end against a local HTTP server that each test starts on a free port.
 * It serves a two-segment VOD HLS playlist at /canal.m3u8, answers 404 on every other path, and
 * serves /instavel.m3u8 only after its first request fails. Each test builds the activity from a
 * CastMedia bundle through intentFor, then polls with waitFor, idling the main looper between
 * sleeps because the player and the recents write finish off the test thread. The tests cover
 * playback controls and lifecycle, the guide dialog, retries and the error dialog, and the banner
 * ad as purchase state changes.
 */
package com.zalsavo.freeIptv.espelhamentocast.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.BillingStandIn;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;
import com.zalsavo.freeIptv.Configs;
import com.zalsavo.freeIptv.R;
import com.zalsavo.freeIptv.Tela_listas;
import com.zalsavo.freeIptv.epgXml.ChannelEntry;
import com.zalsavo.freeIptv.epgXml.EpgManager;
import com.zalsavo.freeIptv.epgXml.EpgProgram;
import com.zalsavo.freeIptv.epgXml.SearchEPGService;
import com.zalsavo.freeIptv.espelhamentocast.media.CastMedia;
import com.zalsavo.freeIptv.storage.ItemDatabase;
import com.zalsavo.freeIptv.storage.PlaylistEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PlayerM3u8Test {
    /**
     * Two 10 s segments and ENDLIST make a finite stream of 20 s, which the first test expects
     * endText to show as "0:20".
     */
    private static final String VOD = "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10.0,\na.ts\n#EXTINF:10.0,\nb.ts\n#EXT-X-ENDLIST\n";
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String base;
    /**
     * Counts requests for /instavel.m3u8. The server's handler thread increments it, so the first
     * request sees 0 and gets a 404, and every later request gets the playlist.
     */
    private int pedidosInstavel;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port. base is built from the port actually bound, so
        // tests never collide on a fixed port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = VOD.getBytes("UTF-8");
            String path = exchange.getRequestURI().getPath();
            // /instavel.m3u8 fails on its first request only.
            boolean found = path.equals("/canal.m3u8") || (path.equals("/instavel.m3u8") && pedidosInstavel++ > 0);
            // A length of -1 tells HttpServer there is no body, which is used for the 404. A 200
            // sends the exact byte count of the playlist.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) {
                    out.write(body);
                }
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** The "media" bundle as RecentsAdapter writes it. */
    private Intent intentFor(String url) {
        return intentFor(url, base + "/logo.png");
    }

    /**
     * The logo is a parameter so a test can pass "" for a channel without one. mediaId "7" is what
     * later shows up as the recent entry's posnull. shouldStart defaults to false, and tests
     * override it when needed.
     */
    private Intent intentFor(String url, String logo) {
        CastMedia media = new CastMedia();
        media.setUrl(url);
        media.setTitle("Canal Um");
        media.setSubTitle("Noticias");
        media.setEpg("");
        media.addImage(logo);
        media.addImage(base + "/fundo.png");
        media.setMediaId("7");
        media.setListLink(base + "/lista.m3u");
        media.setDuration(-1);
        return new Intent(app, PlayerM3u8.class).putExtra("media", media.toBundle()).putExtra("shouldStart", false);
    }

    /**
     * Checks the condition before each round, so one that is already true returns at once.
     * Otherwise it runs up to 200 rounds of idling the main looper and sleeping 25 ms, about 5 s
     * of real time. The final assertTrue turns a timeout into a test failure rather than letting
     * the test continue.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * player is private, so it is read by reflection on every call. A cached reference would go
     * stale once the activity replaces the instance after stop and restart.
     */
    private static ExoPlayer playerOf(PlayerM3u8 activity) throws Exception {
        Field field = PlayerM3u8.class.getDeclaredField("player");
        field.setAccessible(true);
        return (ExoPlayer) field.get(activity);
    }

    @Test
    public void playsLocalHlsSavesRecentPausesAndCloses() throws Exception {
        ActivityController<PlayerM3u8> controller = Robolectric.buildActivity(PlayerM3u8.class, intentFor(base + "/canal.m3u8")).setup();
        PlayerM3u8 activity = controller.get();
        // The toolbar title is the media title followed by a space, and the assertion pins that
        // exact string.
        assertEquals("Canal Um ", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());

        ItemDatabase db = new ItemDatabase(app);
        // The recent entry is written asynchronously, so the test waits for any row before
        // asserting there is exactly one.
        waitFor(() -> !db.getAll().isEmpty());
        List<PlaylistEntry> recents = db.getAll();
        assertEquals(1, recents.size());
        assertEquals("Canal Um", recents.get(0).getTitle());
        assertEquals(base + "/canal.m3u8", recents.get(0).getLink());
        assertEquals(base + "/lista.m3u", recents.get(0).getLinklistas());
        assertEquals("7", recents.get(0).getPosnull());
        // READY: the duration of the two 10 s segments, the loading bar gone, playing.
        assertEquals("0:20", ((TextView) activity.findViewById(R.id.endText)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.pb2).getVisibility());
        assertTrue(playerOf(activity).getPlayWhenReady());

        // imageView2 toggles between pause and play; the second click restores playback.
        activity.findViewById(R.id.imageView2).performClick();
        assertFalse(playerOf(activity).getPlayWhenReady());
        activity.findViewById(R.id.imageView2).performClick();
        assertTrue(playerOf(activity).getPlayWhenReady());

        SeekBar seekBar = activity.findViewById(R.id.seekBar1);
        SeekBar.OnSeekBarChangeListener seekListener = shadowOf(seekBar).getOnSeekBarChangeListener();
        seekListener.onStartTrackingTouch(seekBar);
        // Progress is in milliseconds: 5000 set between start and stop tracking seeks to 5 s, and
        // a drag started while playing leaves the player playing.
        seekBar.setProgress(5000);
        seekListener.onStopTrackingTouch(seekBar);
        assertEquals(5000, playerOf(activity).getCurrentPosition());
        assertTrue(playerOf(activity).getPlayWhenReady());
        // A drag while paused only moves the position.
        activity.findViewById(R.id.imageView2).performClick();
        seekListener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(8000);
        seekListener.onStopTrackingTouch(seekBar);
        assertEquals(8000, playerOf(activity).getCurrentPosition());
        assertFalse(playerOf(activity).getPlayWhenReady());
        activity.findViewById(R.id.imageView2).performClick();

        // Leaving the screen pauses the player; coming back resumes it, unless the user paused it.
        controller.pause();
        assertFalse(playerOf(activity).getPlayWhenReady());
        controller.resume();
        assertTrue(playerOf(activity).getPlayWhenReady());
        activity.findViewById(R.id.imageView2).performClick();
        // The user's pause survives a pause/resume cycle; the next click restores playing before
        // the stop test.
        controller.pause().resume();
        assertFalse(playerOf(activity).getPlayWhenReady());
        activity.findViewById(R.id.imageView2).performClick();

        // Coming back after the screen was stopped, a new player plays and the old one is released.
        ExoPlayer antes = playerOf(activity);
        // stop followed by restart makes the activity build a new player. The old one reporting
        // UNKNOWN_TIME shows it was released, and waiting for a positive duration shows the new
        // one loaded the manifest.
        controller.pause().stop().restart().resume();
        ExoPlayer novo = playerOf(activity);
        assertTrue(novo != antes);
        waitFor(() -> novo.getDuration() > 0);
        assertEquals(ExoPlayer.UNKNOWN_TIME, antes.getDuration());
        assertTrue(novo.getPlayWhenReady());

        // The settings menu item launches Configs.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(Configs.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void launchAskingForPlaybackKeepsPlaying() throws Exception {
        PlayerM3u8 activity = Robolectric.buildActivity(PlayerM3u8.class,
                intentFor(base + "/canal.m3u8").putExtra("shouldStart", true)).setup().get();
        ItemDatabase db = new ItemDatabase(app);
        waitFor(() -> !db.getAll().isEmpty());
        assertTrue(playerOf(activity).getPlayWhenReady());
    }

    @Test
    public void guideDialogListsTheGuidesFirstProgrammeOnAir() throws Exception {
        // The default zone is saved and restored in finally, so the zone change cannot leak into
        // other tests.
        TimeZone fuso = TimeZone.getDefault();
        // A zone where it is about midday: the programmes stay within today.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
        try {
            ChannelEntry canal = new ChannelEntry();
            canal.setId("canalum.br");
            canal.setDisplayName("canalum");
            // EpgManager.channels and programs are static lists shared by every test, so they are
            // cleared in finally.
            EpgManager.channels.add(canal);
            SimpleDateFormat hora = new SimpleDateFormat("yyyyMMddHHmmss");
            long agora = System.currentTimeMillis();
            String[] titulos = {"Jornal", "Tarde"};
            for (int i = 0; i < titulos.length; i++) {
                EpgProgram programa = new EpgProgram();
                programa.setChannelId("canalum.br");
                programa.setTitle(titulos[i]);
                // Times are yyyyMMddHHmmss numbers in the default zone. At 12:00 local, Jornal
                // runs from 11:55 to 12:05 and is on air, and Tarde runs from 12:05 to 12:15.
                programa.setStart(Long.parseLong(hora.format(new Date(agora + (i * 10 - 5) * 60000L))));
                programa.setStop(Long.parseLong(hora.format(new Date(agora + (i * 10 + 5) * 60000L))));
                EpgManager.programs.add(programa);
            }
            PlayerM3u8 activity = Robolectric.buildActivity(PlayerM3u8.class, intentFor(base + "/canal.m3u8")).setup().get();
            // SearchEPGService is started directly, and the main looper is idled so whatever it
            // posts reaches the activity before the guide button is pressed.
            Robolectric.buildService(SearchEPGService.class).create().startCommand(0, 1);
            shadowOf(Looper.getMainLooper()).idle();

            // The programme on air is the guide's first: it and the next one are listed.
            activity.findViewById(R.id.btepg).performClick();
            ListView lista = ShadowDialog.getLatestDialog().findViewById(R.id.lepg);
            // The dialog's list holds exactly the two programmes added above.
            assertEquals(2, lista.getAdapter().getCount());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.btepg).getVisibility());
        } finally {
            EpgManager.channels.clear();
            EpgManager.programs.clear();
            TimeZone.setDefault(fuso);
        }
    }

    @Test
    public void failingUrlRetriesThenShowsErrorDialog() throws Exception {
        // A channel whose playlist entry has no tvg-logo.
        PlayerM3u8 activity = Robolectric.buildActivity(PlayerM3u8.class, intentFor(base + "/fora.m3u8", "")).setup().get();
        // Each round advances the main looper's clock by 3 s so scheduled retry delays can elapse.
        // The test waits until errorRetryCount reaches 3, then expects an alert showing the
        // unknown-error string.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            return activity.errorRetryCount == 3;
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.video_error_unknown_error),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void manifestThatFailsOnceIsFetchedAgainAndPlays() throws Exception {
        // The first manifest request gets a 404 and the retry gets the playlist. Each round
        // advances 1 s of looper time until the recent entry appears.
        PlayerM3u8 activity = Robolectric.buildActivity(PlayerM3u8.class, intentFor(base + "/instavel.m3u8")).setup().get();
        ItemDatabase db = new ItemDatabase(app);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return !db.getAll().isEmpty();
        });
        // Exactly one retry was used, playback went on, and no dialog was ever shown.
        assertEquals(1, activity.errorRetryCount);
        assertTrue(playerOf(activity).getPlayWhenReady());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    /**
     * Counts only direct AdView children of the ads container.
     */
    private static int adsIn(PlayerM3u8 activity) {
        ViewGroup ads = activity.findViewById(R.id.ads);
        int count = 0;
        for (int i = 0; i < ads.getChildCount(); i++) {
            if (ads.getChildAt(i) instanceof AdView) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void bannerStaysWhileUnpaidAndGoesOnceBought() {
        // With no purchase recorded, a fresh player shows one banner.
        assertEquals(1, adsIn(Robolectric.buildActivity(PlayerM3u8.class, intentFor(base + "/fora.m3u8")).setup().get()));

        Tela_listas launcher = Robolectric.buildActivity(Tela_listas.class).setup().get();
        // The act_buy broadcast is handled through Tela_listas. Without a paid purchase, no
        // "pursh" preference is written and the banner stays.
        launcher.sendBroadcast(new Intent("act_buy"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.getSharedPreferences("pref_IPTV", 0).contains("pursh"));
        assertEquals(1, adsIn(Robolectric.buildActivity(PlayerM3u8.class, intentFor(base + "/fora.m3u8")).setup().get()));

        // A paid purchase keeps its token and the player drops the ad.
        BillingStandIn.setPaidForTest("token-do-teste");
        // The paid state is reset in finally so later tests see an unpaid purchase again.
        try {
            launcher.sendBroadcast(new Intent("act_buy"));
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            BillingStandIn.setPaidForTest(null);
        }
        // The token is stored under "pursh" in pref_IPTV, and a newly built player then has no
        // AdView.
        assertEquals("token-do-teste", app.getSharedPreferences("pref_IPTV", 0).getString("pursh", ""));
        assertEquals(0, adsIn(Robolectric.buildActivity(PlayerM3u8.class, intentFor(base + "/fora.m3u8")).setup().get()));
    }
}
