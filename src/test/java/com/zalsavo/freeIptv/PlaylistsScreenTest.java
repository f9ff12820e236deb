/*
 * Drives the playlists activity through clicks on its views and checks the rows, cached files,
 * toasts and field errors that follow. Each test talks to a local HTTP server on a free port. That
 * server records every query string and answers paths ending in .m3u with a two-channel playlist,
 * or with only the header when the path contains vazia; every other path gets 404. start() builds
 * the activity, openAddDialog fills the add dialog, and add submits it and waits, mixing real
 * sleeps for the download threads with virtual main-looper time for posted handlers. For the
 * fallback tests, a DownloadManager shadow records each enqueued URI and reports a status the test
 * sets through static fields.
 */
package com.zalsavo.freeIptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.zalsavo.freeIptv.storage.FavoriteItem;
import com.zalsavo.freeIptv.storage.ListDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/** The playlists screen of the launcher, driven through its views (jobs 1-4). */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsScreenTest {
    /**
     * Two entries, one with an empty logo and a group-title and one with neither; rows built from
     * it must show the count 2 followed by the items string.
     */
    private static final String M3U = "#EXTM3U\n#EXTINF:-1 tvg-logo=\"\" group-title=\"Filmes\",Canal 1\n"
            + "http://127.0.0.1/c1.ts\n#EXTINF:-1,Canal 2\nhttp://127.0.0.1/c2.ts\n";
    /**
     * Server handler threads write to this list while the test thread reads it, so it is
     * copy-on-write; a request without a query is stored as the text null through String.valueOf.
     */
    private final List<String> queries = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String base;
    private Activity activity;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, and base is built from the bound address
        // afterwards.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            queries.add(String.valueOf(ex.getRequestURI().getQuery()));
            // The body is chosen before the .m3u check, so a path that contains vazia but has
            // another ending still gets 404.
            byte[] body = (ex.getRequestURI().getPath().contains("vazia") ? "#EXTM3U\n" : M3U).getBytes("UTF-8");
            boolean found = ex.getRequestURI().getPath().endsWith(".m3u");
            // A length of -1 means no body, so the 404 answer writes nothing and only closes the
            // exchange.
            ex.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found) try (OutputStream os = ex.getResponseBody()) { os.write(body); }
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void start() {
        activity = Robolectric.buildActivity(Tela_listas.class).setup().get();
    }

    /**
     * Advances the paused main looper's virtual clock and runs every message due within ms; no
     * real time passes, so work on other threads is not waited for.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private ListView list() {
        return activity.findViewById(R.id.lv_lista);
    }

    /**
     * Lets pending list updates run before reading a child; getChildAt counts only the views laid
     * out on screen, so i is a visible position rather than an adapter index.
     */
    private View row(int i) {
        idle(100);
        return list().getChildAt(i);
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * The FAB opens the add dialog and the latest dialog Robolectric recorded is taken to be it,
     * so no other dialog may open in between.
     */
    private Dialog openAddDialog(String name, String url) {
        activity.findViewById(R.id.fab).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edtname)).setText(name);
        ((EditText) d.findViewById(R.id.edturl)).setText(url);
        return d;
    }

    /** Presses Add and waits (real threads for the download, virtual time for the handlers). */
    private void add(Dialog d, int expectedRows) throws Exception {
        d.findViewById(R.id.txtadd).performClick();
        idle(600);
        // Polls up to 200 times, each pass 20 ms of real sleep plus 100 ms of virtual time, until
        // the adapter exists and holds expectedRows; a timeout does not fail here and is left to
        // the caller's assertions.
        for (int i = 0; i < 200 && (list().getAdapter() == null || list().getAdapter().getCount() < expectedRows); i++) {
            Thread.sleep(20);
            idle(100);
        }
        // A long stretch of virtual time lets any delayed handlers that follow a successful add
        // run before the test reads the screen.
        idle(16000);
    }

    private File cached(String dir, String name) {
        // The app keeps a check copy and a MasterIPTV copy of each list under the cache dir, named
        // after the list.
        return new File(activity.getCacheDir(), dir + "/" + name);
    }

    private void seed(String title, String link, String data) {
        // Falls back to the application context when no activity has started yet, so a test can
        // seed rows before start() and have them shown on the first draw.
        new ListDatabase(activity == null ? org.robolectric.RuntimeEnvironment.getApplication() : activity)
                .insert(new FavoriteItem(1, title, "", link, "2 itens", title, data));
    }

    @Test
    public void addTwoFromUrlRenameOneDeleteTheOther() throws Exception {
        start();
        // With an empty database the no-list label is visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_nolist).getVisibility());
        assertTrue(activity.findViewById(R.id.lv_favoritos) != null);

        // Adding a list stores both cached copies under the typed name and fills the row with that
        // name, the channel count and a date ending in today's text.
        add(openAddDialog("Lista1", base + "um.m3u"), 1);
        View r = row(0);
        assertEquals("Lista1", text(r, R.id.tv_nomelista));
        assertEquals("2 " + activity.getString(R.string.itens_list), text(r, R.id.txitens));
        assertTrue(text(r, R.id.txdata).endsWith(activity.getString(R.string.hoje)));
        assertTrue(cached("check", "Lista1").exists());
        assertTrue(cached("MasterIPTV", "Lista1").exists());

        add(openAddDialog("Lista 2", base + "dois.m3u"), 2);
        assertEquals(2, list().getAdapter().getCount());
        // The list typed as Lista 2 is cached as Lista2, so the file name loses the space.
        assertTrue(cached("MasterIPTV", "Lista2").exists());
        assertEquals(base + "dois.m3u", text(row(1), R.id.tv_linklista));

        // Edit on row 0 opens a dialog whose text becomes the row's new name when fabok is
        // pressed.
        row(0).findViewById(R.id.fabedit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.edtedt)).setText("Filmes");
        edit.findViewById(R.id.fabok).performClick();
        idle(200);
        assertEquals("Filmes", text(row(0), R.id.tv_nomelista));

        // Deleting row 1 removes that row and both of its cached files, while the renamed row 0
        // stays.
        row(1).findViewById(R.id.fabdelete).performClick();
        idle(200);
        assertEquals(1, list().getAdapter().getCount());
        assertFalse(cached("check", "Lista2").exists());
        assertFalse(cached("MasterIPTV", "Lista2").exists());
        assertEquals("Filmes", text(row(0), R.id.tv_nomelista));
    }

    @Test
    public void httpsUrlIsFetchedOverHttps() throws Exception {
        File ks = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "tls.p12");
        char[] pass = "segredo".toCharArray();
        assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keyalg", "RSA", "-alias", "t", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", "segredo").inheritIO().start().waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(ks)) { store.load(in, pass); }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, pass);
        // The same store serves as key store and trust store, so a client using this context
        // trusts exactly this server's certificate.
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", ex -> {
            byte[] body = M3U.getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(body); }
        });
        https.start();
        SSLSocketFactory systemTls = HttpsURLConnection.getDefaultSSLSocketFactory();
        // The default socket factory of HttpsURLConnection is process-wide, so the app's download
        // picks up the test context; the finally block puts the previous factory back for later
        // tests.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        try {
            start();
            String url = "https://127.0.0.1:" + https.getAddress().getPort() + "/segura.m3u";
            add(openAddDialog("Segura", url), 1);
            // The row keeps the https link as typed, and the MasterIPTV copy shows the body was
            // fetched over TLS.
            assertEquals(url, text(row(0), R.id.tv_linklista));
            assertTrue(cached("MasterIPTV", "Segura").exists());
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(systemTls);
            https.stop(0);
        }
    }

    @Test
    public void formatSwitchSwapsOutputAndDemoFillsTheDialog() throws Exception {
        start();
        // With switch2 unchecked, the output=ts query is sent as output=m3u8 (u=1); with it
        // checked, output=m3u8 is sent as ts (u=2); the server's recorded queries show which URL
        // was requested.
        add(openAddDialog("Hls", base + "um.m3u?u=1&output=ts"), 1);
        Dialog d = openAddDialog("Ts", base + "dois.m3u?u=2&output=m3u8");
        ((androidx.appcompat.widget.SwitchCompat) d.findViewById(R.id.switch2)).setChecked(true);
        add(d, 2);
        // Passing the whole query list as the message shows every request on failure.
        assertTrue(queries.toString(), queries.contains("u=1&output=m3u8"));
        assertTrue(queries.toString(), queries.contains("u=2&output=ts"));

        d = openAddDialog("", "");
        // button2 fills both fields with fixed demo values, and txtcanc then dismisses the dialog.
        d.findViewById(R.id.button2).performClick();
        assertEquals("Demo List", ((EditText) d.findViewById(R.id.edtname)).getText().toString());
        assertEquals("http://lists.example/Demo2021", ((EditText) d.findViewById(R.id.edturl)).getText().toString());
        d.findViewById(R.id.txtcanc).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void addDialogReportsEmptyUrlUsedName404AndUnpaidPurchase() throws Exception {
        // The list seeded as Usada makes that name already taken when the dialog is submitted.
        seed("Usada", "http://127.0.0.1:1/x.m3u", TimeUtils.getCurrentDate());
        start();
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newRawUri("lista", Uri.parse("content://media/1")));
        Dialog d = openAddDialog("Nova", "");
        d.findViewById(R.id.tvremove).performClick();
        idle(100);
        assertEquals(activity.getString(R.string.playlists_compra_pendente), ShadowToast.getTextOfLatestToast());
        // An empty URL puts the error on the URL field, and the dialog stays open.
        d.findViewById(R.id.txtadd).performClick();
        idle(600);
        EditText url = d.findViewById(R.id.edturl);
        assertEquals(activity.getString(R.string.url_valid), String.valueOf(url.getError()));

        EditText name = d.findViewById(R.id.edtname);
        // A taken name with a valid URL puts the error on the name field instead.
        name.setText("Usada");
        url.setText(base + "outra.m3u");
        d.findViewById(R.id.txtadd).performClick();
        idle(600);
        assertEquals(activity.getString(R.string.altere_nome), String.valueOf(name.getError()));

        name.setText("Nova");
        // A path that does not end in .m3u gets 404; the loop waits with real sleeps until the
        // dialog closes, then checks that the URL field is enabled again, the failure toast shows,
        // and only the seeded row remains.
        url.setText(base + "nada.txt");
        d.findViewById(R.id.txtadd).performClick();
        idle(600);
        for (int i = 0; i < 200 && d.isShowing(); i++) {
            Thread.sleep(20);
            idle(50);
        }
        assertFalse(d.isShowing());
        assertTrue(url.isEnabled());
        assertEquals(activity.getString(R.string.off_theair), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list().getAdapter().getCount());
    }

    @Test
    public void downloadCutMidwayIsNotSaved() throws Exception {
        // HttpServer picks the longest matching context, so this path bypasses the / handler: it
        // sends a 200 with length 0 (chunked), writes part of the playlist, then throws, leaving
        // the stream without its closing chunk.
        server.createContext("/cortada.m3u", ex -> {
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(M3U.substring(0, 70).getBytes("UTF-8"));
            ex.getResponseBody().flush();
            throw new IOException("conexão perdida");
        });
        start();
        Dialog d = openAddDialog("Cortada", base + "cortada.m3u");
        d.findViewById(R.id.txtadd).performClick();
        idle(600);
        for (int i = 0; i < 200 && d.isShowing(); i++) {
            Thread.sleep(20);
            idle(50);
        }
        // Extra virtual time runs any handlers still pending after the dialog closes; the no-list
        // label staying visible shows the partial body was not saved.
        idle(3000);
        assertFalse(d.isShowing());
        assertEquals(activity.getString(R.string.off_theair), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_nolist).getVisibility());
    }

    /** The platform's DownloadManager as the app sees it: each request is kept and reports done, as estado says. */
    @Implements(DownloadManager.class)
    public static class CompletingDownloadManager extends ShadowDownloadManager {
        /**
         * URIs of every enqueued request, in order; these fields are static because Robolectric
         * creates the shadow instance, so the test can only reach it through them.
         */
        static final List<Uri> pedidos = new CopyOnWriteArrayList<>();
        /**
         * Counts query calls, so a test can tell whether polling has stopped.
         */
        static final AtomicInteger consultas = new AtomicInteger();
        /**
         * The status that every query reports; volatile because app threads read it while the test
         * sets it.
         */
        static volatile int estado = DownloadManager.STATUS_SUCCESSFUL;
        /**
         * Id returned by the latest enqueue, which the test sends back as EXTRA_DOWNLOAD_ID in the
         * completion broadcast.
         */
        static long ultimoId;

        @Implementation
        protected long enqueue(DownloadManager.Request request) {
            // super.enqueue keeps the request in the stock shadow and assigns its id.
            ultimoId = super.enqueue(request);
            pedidos.add(((ShadowDownloadManager.ShadowRequest) Shadow.extract(request)).getUri());
            return ultimoId;
        }

        @Implementation
        protected Cursor query(DownloadManager.Query query) {
            // Every query returns one row with the current status and 100 of 100 bytes, whatever
            // ids the query names.
            MatrixCursor cursor = new MatrixCursor(new String[] {DownloadManager.COLUMN_STATUS,
                    DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR});
            consultas.incrementAndGet();
            cursor.addRow(new Object[] {estado, 100, 100});
            return cursor;
        }
    }

    @Test
    @Config(shadows = CompletingDownloadManager.class)
    public void playlistWithoutChannelsIsFetchedAgainOverHttpsAndSavedWhenDownloaded() throws Exception {
        // pedidos is static, so it is cleared before this test's requests are counted.
        CompletingDownloadManager.pedidos.clear();
        start();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A body that holds only the header counts as a list without channels; the app is then
        // expected to enqueue the same path over https through DownloadManager, which the first
        // recorded URI confirms.
        openAddDialog("Vazia", base + "vazia.m3u").findViewById(R.id.txtadd).performClick();
        idle(600);
        for (int i = 0; i < 200 && CompletingDownloadManager.pedidos.isEmpty(); i++) {
            Thread.sleep(20);
            idle(100);
        }
        assertEquals("https://127.0.0.1:" + server.getAddress().getPort() + "/vazia.m3u",
                CompletingDownloadManager.pedidos.get(0).toString());

        // The platform saves the file where the request says, then reports the completion.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        // The test writes the file into public Downloads under the list's name and sends the
        // completion broadcast with the last id, as the platform would after a real download.
        try (FileWriter w = new FileWriter(new File(downloads, "Vazia"))) { w.write(M3U); }
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, CompletingDownloadManager.ultimoId));
        // The completion handling and the list refresh run on posted messages, so virtual time is
        // advanced before the row is read.
        idle(5000);
        assertEquals(1, list().getAdapter().getCount());
        assertEquals("Vazia", text(row(0), R.id.tv_nomelista));
        assertTrue(cached("MasterIPTV", "Vazia").exists());
    }

    @Test
    @Config(shadows = CompletingDownloadManager.class)
    public void fallbackDownloadThatFailsStopsPolling() throws Exception {
        CompletingDownloadManager.pedidos.clear();
        // Every query now reports failure; the finally block restores success because the field is
        // static and shared with the other shadowed test.
        CompletingDownloadManager.estado = DownloadManager.STATUS_FAILED;
        try {
            start();
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            openAddDialog("Nada", base + "nada.txt").findViewById(R.id.txtadd).performClick();
            idle(600);
            for (int i = 0; i < 200 && CompletingDownloadManager.pedidos.isEmpty(); i++) {
                Thread.sleep(20);
                // Each pass advances a full second of virtual time so that delayed fallback
                // messages can run.
                idle(1000);
            }
            assertFalse(CompletingDownloadManager.pedidos.isEmpty());
            // The count is sampled twice, 500 ms of real time apart, with the main looper paused
            // in between; equal counts show that no query ran in that half second after the
            // failure.
            Thread.sleep(500);
            int feitas = CompletingDownloadManager.consultas.get();
            Thread.sleep(500);
            assertEquals(feitas, CompletingDownloadManager.consultas.get());
        } finally {
            CompletingDownloadManager.estado = DownloadManager.STATUS_SUCCESSFUL;
        }
    }

    @Test
    public void addFromFileThroughThePicker() throws Exception {
        start();
        File good = new File(activity.getFilesDir(), "minha.m3u");
        File bad = new File(activity.getFilesDir(), "texto.m3u");
        try (FileWriter w = new FileWriter(good)) { w.write(M3U); }
        // This file has neither a header nor #EXTINF lines, so picking it should give the
        // no-channels toast and add nothing.
        try (FileWriter w = new FileWriter(bad)) { w.write("sem canais\nhttp://127.0.0.1/x\n"); }
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        pick(bad);
        assertEquals(activity.getString(R.string.nenhum_c), ShadowToast.getTextOfLatestToast());

        // A valid file opens a naming dialog, and its fabok saves the list with the file path as
        // the link and the counted channels.
        pick(good);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edtedt)).setText("Local");
        d.findViewById(R.id.fabok).performClick();
        idle(1000);
        View r = row(0);
        assertEquals("Local", text(r, R.id.tv_nomelista));
        assertEquals(good.getPath(), text(r, R.id.tv_linklista));
        assertEquals("2 " + activity.getString(R.string.itens_list), text(r, R.id.txitens));
        assertTrue(cached("MasterIPTV", "Local").exists());
    }

    /** The picker button is hidden from API 31 on; its listener still runs the path. */
    private void pick(File file) {
        // btpasta must start an activity for result with request code 1; the result then carries
        // the path under c.g.a.FilePickerActivity.RESULT_PATH.
        activity.findViewById(R.id.fab).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btpasta).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, request.requestCode);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra(c.g.a.FilePickerActivity.RESULT_PATH, file.getPath()));
        // The result handler posts its work, so the looper is idled before the caller checks
        // toasts or dialogs.
        idle(100);
    }

    @Test
    public void rowCopiesSharesRefusesSameNameAndShowsAge() {
        // A seeded date far in the past makes the row show the long-time text instead of a day
        // count.
        seed("Antiga", "http://127.0.0.1:1/antiga.m3u", "2020/01/01");
        start();
        View r = row(0);
        assertEquals(activity.getString(R.string.atualizada_ha) + " " + activity.getString(R.string.m_tempo),
                text(r, R.id.txdata));

        // Copy puts text ending in the link on the clipboard, and share starts a chooser that
        // wraps an ACTION_SEND carrying the link in EXTRA_TEXT.
        r.findViewById(R.id.fabcopy).performClick();
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(cm.getPrimaryClip().getItemAt(0).getText().toString().endsWith("http://127.0.0.1:1/antiga.m3u"));

        r.findViewById(R.id.fabshare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("antiga.m3u"));

        r.findViewById(R.id.fabedit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        // Confirming the edit without changing the name leaves an error on the field, because the
        // new name equals the old one.
        edit.findViewById(R.id.fabok).performClick();
        assertEquals(activity.getString(R.string.ig_anteri),
                String.valueOf(((EditText) edit.findViewById(R.id.edtedt)).getError()));
    }

    @Test
    public void recycledRowOfALocalFileShowsCopyAndTheAgeInDays() {
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy/MM/dd");
        // Today is parsed with the yyyy/MM/dd pattern that TimeUtils returns, so the date a month
        // back is stored in the format the app reads.
        LocalDate today = LocalDate.parse(TimeUtils.getCurrentDate(), format);
        seed("Local", "/sdcard/local.m3u", TimeUtils.getCurrentDate());
        new ListDatabase(org.robolectric.RuntimeEnvironment.getApplication()).insert(new FavoriteItem(2, "Remota",
                "", "http://127.0.0.1:1/r.m3u", "2 itens", "Remota", today.minusMonths(1).format(format)));
        start();
        // The database order is not relied on; local is whichever position shows the row named
        // Local.
        int local = "Local".equals(text(row(0), R.id.tv_nomelista)) ? 0 : 1;
        // The local row's view is passed as convertView for the remote row, so the test checks
        // that a recycled row shows copy and share again and an age in days, here the length of
        // the past month (28 to 31 days).
        View r = list().getAdapter().getView(1 - local, list().getAdapter().getView(local, null, list()), list());
        assertEquals("Remota", text(r, R.id.tv_nomelista));
        assertEquals(View.VISIBLE, r.findViewById(R.id.fabcopy).getVisibility());
        assertEquals(View.VISIBLE, r.findViewById(R.id.fabshare).getVisibility());
        assertEquals(activity.getString(R.string.atualizada_ha) + " " + ChronoUnit.DAYS.between(today.minusMonths(1), today)
                + " " + activity.getString(R.string.dias), text(r, R.id.txdata));
    }
}
