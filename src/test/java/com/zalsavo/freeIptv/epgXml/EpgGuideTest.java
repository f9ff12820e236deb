/*
 * Tests the programme guide from end to end. A local HttpServer serves an XMLTV guide, plain or
 * gzipped. The RepassadorXML service fetches it through a DownloadManager shadow that copies the
 * URL into the file and broadcasts completion. The parsed channels and programmes land in the
 * static EpgManager lists. Guide times are built from the current instant so that one programme
 * per channel is on air, and the device zone is set to FUSO. Other tests cover reuse of the day's
 * file, a failing server and a missing URL. The rest show the programme on air in a TelaPlay
 * channel row and in PlayerM3u8 via SearchEPGService. State shared across a test: the static
 * EpgManager and SearchEPGService fields, the request counter pedidos and the fora switch.
 */
package com.zalsavo.freeIptv.epgXml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.zalsavo.freeIptv.R;
import com.zalsavo.freeIptv.TelaPlay;
import com.zalsavo.freeIptv.TimeUtils;
import com.zalsavo.freeIptv.espelhamentocast.media.CastMedia;
import com.zalsavo.freeIptv.espelhamentocast.mp.PlayerM3u8;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EpgGuideTest.PlatformDownloadManager.class)
public class EpgGuideTest {

    /**
     * As the platform's DownloadProvider does, refuses a destination that is not a file URI in the app's
     * external storage, downloads the others and announces the end, with the file or, on a failure, without it.
     */
    @Implements(DownloadManager.class)
    public static class PlatformDownloadManager extends ShadowDownloadManager {
        /**
         * The copy runs inside enqueue, so the completion broadcast is sent before enqueue returns
         * and the caller's receiver runs once the main looper is idled.
         */
        @Implementation
        protected long enqueue(DownloadManager.Request request) {
            ShadowDownloadManager.ShadowRequest pedido = Shadow.extract(request);
            Uri destino = pedido.getDestination();
            if (!"file".equals(destino.getScheme())) {
                throw new IllegalArgumentException("Not a file URI: " + destino);
            }
            if (!destino.getPath().contains("/Android/data/" + RuntimeEnvironment.getApplication().getPackageName() + "/")) {
                throw new SecurityException("Unsupported path " + destino);
            }
            // The parent shadow records the request, which getRequestCount counts, and hands out
            // the id.
            long id = super.enqueue(request);
            File destinoArquivo = new File(destino.getPath());
            // java.net.URL reads straight from the local server; a 503 from it makes openStream
            // throw IOException, which leads to the delete below.
            try (InputStream in = new URL(pedido.getUri().toString()).openStream()) {
                Files.copy(in, destinoArquivo.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                // No partial file is left at the destination after a failed copy.
                destinoArquivo.delete();
            }
            // Sent on success and on failure alike, carrying the same id that enqueue returns.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            return id;
        }
    }

    /** The offset of the zone where it is about midday now: the news guide stays within one date. */
    private static final String FUSO = String.format("%+03d00", 12 - java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour());
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Fixed once per test instance, so the guide that is served and the values expected by hora()
     * refer to the same instant, to the second.
     */
    private final long agora = System.currentTimeMillis();
    private HttpServer server;
    private String xml;
    private TimeZone fuso;
    /**
     * Counts every request the handler receives, including refused ones; tests compare it to tell
     * a new download from a read of the cached file.
     */
    private int pedidos;
    /**
     * When true, the handler answers 503 with no body.
     */
    private boolean fora;

    /** yyyyMMddHHmmss of now + minutes, in the zone of offset (FUSO, "-0300"). */
    private String hora(int minutos, String offset) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
        // The first three characters are the sign and hours and the rest are the minutes, so
        // "-0300" becomes the zone GMT-03:00.
        f.setTimeZone(TimeZone.getTimeZone("GMT" + offset.substring(0, 3) + ":" + offset.substring(3)));
        // minutos * 60000L is computed in long, so the millisecond shift cannot overflow int.
        return f.format(new Date(agora + minutos * 60000L));
    }

    private String programa(String canal, String offset, int de, int ate, String titulo) {
        // Start and stop take the XMLTV form "yyyyMMddHHmmss +hhmm", and the desc is "Sobre " plus
        // the title, which getDescription returns.
        return "  <programme start=\"" + hora(de, offset) + " " + offset + "\" stop=\"" + hora(ate, offset) + " " + offset
                + "\" channel=\"" + canal + "\">\n    <title>" + titulo + "</title>\n    <desc>Sobre " + titulo
                + "</desc>\n  </programme>\n";
    }

    /** Two channels, programmes before, during and after now; sport has a negative offset. */
    private String guia(boolean jornalPrimeiro) {
        String news = "  <channel id=\"news1.br\">\n    <display-name>News1</display-name>\n"
                + "    <icon src=\"http://127.0.0.1/n.png\"/>\n  </channel>\n";
        String sport = "  <channel id=\"sport.br\">\n    <display-name>Sport TV</display-name>\n  </channel>\n";
        // Jornal runs from five minutes ago to five minutes ahead. With jornalPrimeiro it comes
        // right after the channels and is programme 0. Otherwise the channels are sport then news,
        // and Jornal sits between Manha and Tarde, so the default order is Jogo Antigo, Jogo Ao
        // Vivo, Jogo Depois, Manha, Jornal, Tarde, indices 0 to 5.
        String jornal = programa("news1.br", FUSO, -5, 5, "Jornal");
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv>\n"
                + (jornalPrimeiro ? news + sport + jornal : sport + news)
                + programa("sport.br", "-0300", -20, -5, "Jogo Antigo")
                + programa("sport.br", "-0300", -5, 5, "Jogo Ao Vivo")
                + programa("sport.br", "-0300", 5, 20, "Jogo Depois")
                + programa("news1.br", FUSO, -20, -5, "Manha")
                + (jornalPrimeiro ? "" : jornal)
                + programa("news1.br", FUSO, 5, 20, "Tarde")
                + "</tv>\n";
    }

    @Before
    public void setUp() throws Exception {
        fuso = TimeZone.getDefault();
        // The device zone becomes GMT plus FUSO's hours, so its local hour is about midday and
        // FUSO times read as local times.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT" + FUSO.substring(0, 3) + ":00"));
        xml = guia(false);
        // Port 0 lets the system pick a free port, which is read back through
        // server.getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // /epg.xml is served plain, /epg.gz gzipped.
        server.createContext("/", ex -> {
            // Counted before the fora check, so refused requests count too.
            pedidos++;
            if (fora) {
                ex.sendResponseHeaders(503, -1);
                ex.close();
                return;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // try-with-resources closes the gzip stream before body.size() is read, so the gzip
            // trailer is written and the length sent is exact.
            try (OutputStream out = ex.getRequestURI().getPath().endsWith(".gz") ? new GZIPOutputStream(body) : body) {
                out.write(xml.getBytes(StandardCharsets.UTF_8));
            }
            ex.sendResponseHeaders(200, body.size());
            try (OutputStream os = ex.getResponseBody()) {
                body.writeTo(os);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        // EpgManager's lists are static and stay filled after a test; carregarGuia clears them
        // before each load.
        TimeZone.setDefault(fuso);
        server.stop(0);
    }

    /** Waits until the condition holds on several polls in a row, running the main looper. */
    private static void esperar(BooleanSupplier cond) throws InterruptedException {
        // The condition must hold on five polls in a row, within 300 tries 50 ms apart (about 15
        // seconds). A false poll resets the streak, so a state that holds only briefly while
        // loading goes on is not taken as done.
        int seguidas = 0;
        for (int i = 0; i < 300 && seguidas < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            seguidas = cond.getAsBoolean() ? seguidas + 1 : 0;
            Thread.sleep(50);
        }
        // On timeout seguidas is below 5 and the assertion fails with this message.
        assertEquals("condition not reached", 5, seguidas);
    }

    /** The guide as a user gets it: EPG URL set (Configs), check/ made when a list was added. */
    private ServiceController<RepassadorXML> carregarGuia(String caminho) throws InterruptedException {
        // Creates check/ in the cache dir; the guide is written there as check/epg.xml.
        new File(app.getCacheDir(), "check").mkdirs();
        app.getSharedPreferences("epgurl", 0).edit()
                .putString("epgurl", "http://127.0.0.1:" + server.getAddress().getPort() + caminho).commit();
        // Cleared so the wait below sees only what this load parses: 6 programmes and 2 channels.
        EpgManager.channels.clear();
        EpgManager.programs.clear();
        // startCommand(0, 1) calls onStartCommand with flags 0 and start id 1; esperar then idles
        // the main looper between polls until the lists fill.
        ServiceController<RepassadorXML> service = Robolectric.buildService(RepassadorXML.class).create().startCommand(0, 1);
        esperar(() -> EpgManager.programs.size() == 6 && EpgManager.channels.size() == 2);
        return service;
    }

    @Test
    public void downloadsPlainAndGzippedGuideIntoEpgManager() throws Exception {
        // Both paths run in one test; the cleanup at the end of each pass removes the files and
        // notifications, so the second pass starts like the first.
        for (String caminho : new String[]{"/epg.xml", "/epg.gz"}) {
            ShadowDownloadManager gerenciador = Shadow.extract(app.getSystemService(Context.DOWNLOAD_SERVICE));
            // The count is read before each pass, so exactly one new request per pass is checked.
            int baixadas = gerenciador.getRequestCount();
            ServiceController<RepassadorXML> service = carregarGuia(caminho);
            assertTrue(shadowOf(service.get()).isStoppedBySelf());
            // The system's download manager took the download.
            assertEquals(baixadas + 1, gerenciador.getRequestCount());
            // For /epg.gz as well, check/epg.xml holds the uncompressed XML.
            assertEquals(xml, new String(java.nio.file.Files.readAllBytes(
                    new File(app.getCacheDir(), "check/epg.xml").toPath()), StandardCharsets.UTF_8));

            ChannelEntry news = EpgManager.channels.get(1);
            assertEquals("news1.br", news.getId());
            // Display names are kept lowercased with spaces removed: "News1" becomes "news1" and
            // "Sport TV" becomes "sporttv".
            assertEquals("news1", news.getDisplayName());
            assertEquals("sporttv", EpgManager.channels.get(0).getDisplayName());

            // The first programme of the file is kept, with its negative offset.
            EpgProgram primeiro = EpgManager.programs.get(0);
            assertEquals("sport.br", primeiro.getChannelId());
            assertEquals("Jogo Antigo", primeiro.getTitle());
            assertEquals("Sobre Jogo Antigo", primeiro.getDescription());
            // The start and stop values are the time digits as a long, without the offset, which
            // getGmtOffset keeps apart.
            assertEquals(Long.parseLong(hora(-20, "-0300")), primeiro.getStart());
            assertEquals(Long.parseLong(hora(-5, "-0300")), primeiro.getStop());
            assertEquals("-0300", primeiro.getGmtOffset());
            EpgProgram jornal = EpgManager.programs.get(4);
            assertEquals("Jornal", jornal.getTitle());
            assertEquals(FUSO, jornal.getGmtOffset());
            assertEquals(Long.parseLong(hora(5, FUSO)), jornal.getStop());

            // After a good load, today's date without slashes is stored under stringepg.
            assertEquals(TimeUtils.getCurrentDate().replaceAll("/", ""),
                    app.getSharedPreferences("sharedprefepg", 0).getString("stringepg", ""));
            // The success notification is looked up by id 455, and its text is epgdownok.
            Notification aviso = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(455);
            assertEquals(app.getString(R.string.epgdownok), aviso.extras.getString(Notification.EXTRA_TEXT));
            // Android 8 and later show a notification without a channel only to apps that target below 26.
            assertTrue(aviso.getChannelId() != null || app.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.O);

            service.destroy();
            new File(app.getCacheDir(), "check/epg.xml").delete();
            new File(app.getCacheDir(), "check/epg.gz").delete();
            ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        }
    }

    @Test
    public void guideWithLanguagesAndAProgrammeInUtcIsReadWhole() throws Exception {
        // Names, titles and descriptions with lang, as guides mostly write them; one programme without
        // offset (UTC) and with a '+' in its title.
        xml = guia(false).replace(programa("news1.br", FUSO, 5, 20, "Tarde"),
                        programa("news1.br", "+0000", 5, 20, "Tarde + Gols").replace(" +0000", ""))
                .replace("<title>", "<title lang=\"pt\">").replace("<desc>", "<desc lang=\"pt\">")
                .replace("<display-name>", "<display-name lang=\"pt\">");
        // The service is destroyed at once; only the static lists it filled are checked.
        carregarGuia("/epg.xml").destroy();
        assertEquals("news1", EpgManager.channels.get(1).getDisplayName());
        EpgProgram primeiro = EpgManager.programs.get(0);
        assertEquals("Jogo Antigo", primeiro.getTitle());
        assertEquals("Sobre Jogo Antigo", primeiro.getDescription());
        assertEquals("-0300", primeiro.getGmtOffset());
        EpgProgram tarde = EpgManager.programs.get(5);
        assertEquals("Tarde + Gols", tarde.getTitle());
        assertEquals("+0000", tarde.getGmtOffset());
        // With no offset in the file, the time digits match hora in "+0000" and getGmtOffset
        // reports "+0000".
        assertEquals(Long.parseLong(hora(5, "+0000")), tarde.getStart());
        assertEquals(Long.parseLong(hora(20, "+0000")), tarde.getStop());
    }

    @Test
    public void guideOfTodayIsReadFromTheFileAndAnOlderOneDownloadedAgain() throws Exception {
        carregarGuia("/epg.xml").destroy();
        int baixados = pedidos;
        // A second load on the same day reads check/epg.xml without any server request, so pedidos
        // is unchanged.
        carregarGuia("/epg.xml").destroy();
        assertEquals(baixados, pedidos);

        // A stored date other than today forces a new download. The served guide switches to the
        // jornalPrimeiro order, so the new file can be told apart from the old one.
        app.getSharedPreferences("sharedprefepg", 0).edit().putString("stringepg", "01012020").commit();
        xml = guia(true);
        carregarGuia("/epg.xml").destroy();
        assertTrue(pedidos > baixados);
        assertEquals(xml, new String(java.nio.file.Files.readAllBytes(
                new File(app.getCacheDir(), "check/epg.xml").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void failedDownloadIsNotShownAsANewGuide() throws Exception {
        // The .gz of an earlier download is still in the cache; today the server fails.
        new File(app.getCacheDir(), "check").mkdirs();
        // An earlier check/epg.gz stays in the cache while the server answers 503, to show that
        // the old file is not reported as a new guide.
        try (OutputStream gz = new GZIPOutputStream(new java.io.FileOutputStream(new File(app.getCacheDir(), "check/epg.gz")))) {
            gz.write(xml.getBytes(StandardCharsets.UTF_8));
        }
        fora = true;
        app.getSharedPreferences("epgurl", 0).edit()
                .putString("epgurl", "http://127.0.0.1:" + server.getAddress().getPort() + "/epg.gz").commit();
        Robolectric.buildService(RepassadorXML.class).create().startCommand(0, 1);
        // Redirect check, download manager, then the app's own download (redirect check, two requests).
        esperar(() -> pedidos == 5);
        // Neither the success notification nor the stringepg date is written.
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(455));
        assertNull(app.getSharedPreferences("sharedprefepg", 0).getString("stringepg", null));
    }

    @Test
    public void withoutUrlNothingIsLoaded() throws Exception {
        new File(app.getCacheDir(), "check").mkdirs();
        EpgManager.programs.clear();
        // Robolectric gives each test a fresh application, so no epgurl is saved. After ten idles
        // of the looper 50 ms apart, no programme and no notification 455 have appeared.
        Robolectric.buildService(RepassadorXML.class).create().startCommand(0, 1);
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(0, EpgManager.programs.size());
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(455));
    }

    @Test
    public void channelRowShowsProgrammeOnAir() throws Exception {
        // The row's first lookup tries the first guide channel and programme.
        xml = guia(true);
        carregarGuia("/epg.xml");
        File lista = new File(app.getCacheDir(), "check/lista");
        try (FileWriter w = new FileWriter(lista)) {
            // Only the first entry's tvg-id, news1.br, exists in the guide; outro.br has no guide
            // channel.
            w.write("#EXTM3U\n#EXTINF:-1 tvg-id=\"news1.br\" tvg-logo=\"\" group-title=\"Noticias\",News1\n"
                    + "http://127.0.0.1:9/news.m3u8\n"
                    + "#EXTINF:-1 tvg-id=\"outro.br\" tvg-logo=\"\" group-title=\"Outros\",Outro\n"
                    + "http://127.0.0.1:9/outro.m3u8\n");
        }
        Intent i = new Intent(app, TelaPlay.class).putExtra("titulo", "Lista").putExtra("titulo_real", "lista")
                .putExtra("path", lista.getPath());
        TelaPlay tela = Robolectric.buildActivity(TelaPlay.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The user picks the group of the channel.
        ListView grupos = tela.findViewById(R.id.lv_drawer);
        // Clicking the first group in the drawer fills tp_channels with that group's channels.
        grupos.performItemClick(grupos.getAdapter().getView(0, null, grupos), 0, 0);
        RecyclerView rv = tela.findViewById(R.id.tp_channels);
        esperar(() -> {
            // Measuring and laying out on every poll makes the RecyclerView bind its first child;
            // the wait ends when pname shows Jornal.
            rv.measure(0, 0);
            rv.layout(0, 0, 1000, 3000);
            TextView programa = rv.getChildAt(0).findViewById(R.id.pname);
            return programa.getVisibility() == View.VISIBLE && programa.getText().toString().equals("Jornal");
        });
        ProgressBar barra = rv.getChildAt(0).findViewById(R.id.pbepg);
        assertEquals(View.VISIBLE, barra.getVisibility());
        // Jornal runs from five minutes ago to five minutes ahead, so its progress sits near the
        // middle, strictly between 0 and 100.
        assertTrue(barra.getProgress() > 0 && barra.getProgress() < 100);
    }

    @Test
    public void playerShowsProgrammeOnAirAndGuideDialog() throws Exception {
        carregarGuia("/epg.xml");
        CastMedia media = new CastMedia();
        media.setUrl("http://127.0.0.1:9/news.m3u8");
        media.setTitle("News1");
        media.setSubTitle("Noticias");
        Intent i = new Intent(app, PlayerM3u8.class).putExtra("media", media.toBundle()).putExtra("shouldStart", false);
        PlayerM3u8 player = Robolectric.buildActivity(PlayerM3u8.class, i).setup().get();
        // Setting up PlayerM3u8 starts SearchEPGService. Robolectric only records started
        // services, so the test builds the service from that same intent.
        Intent busca = shadowOf(app).getNextStartedService();
        assertEquals(SearchEPGService.class.getName(), busca.getComponent().getClassName());
        Robolectric.buildService(SearchEPGService.class, busca).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        // Index 4 is Jornal in the default order.
        assertEquals(4, SearchEPGService.programIndex);
        // programTime is "HH:mm - HH:mm", taken from start and stop: characters 8 to 10 of
        // yyyyMMddHHmmss are the hour and 10 to 12 the minutes.
        assertEquals(hora(-5, FUSO).substring(8, 10) + ":" + hora(-5, FUSO).substring(10, 12) + " - "
                + hora(5, FUSO).substring(8, 10) + ":" + hora(5, FUSO).substring(10, 12), SearchEPGService.programTime);
        assertEquals("Jornal", ((TextView) player.findViewById(R.id.pgname)).getText().toString());
        assertEquals("Sobre Jornal", SearchEPGService.programDescription);

        // btepg opens a dialog listing the channel's programmes. In each row, txantes, txagora or
        // txprox is visible for a programme that ended, is on air or comes next.
        player.findViewById(R.id.btepg).performClick();
        ListView lista = ShadowDialog.getLatestDialog().findViewById(R.id.lepg);
        StringBuilder linhas = new StringBuilder();
        for (int p = 0; p < lista.getAdapter().getCount(); p++) {
            View linha = lista.getAdapter().getView(p, null, lista);
            linhas.append(((TextView) linha.findViewById(R.id.txtitulo)).getText())
                    .append(linha.findViewById(R.id.txantes).getVisibility() == View.VISIBLE ? "[antes]" : "")
                    .append(linha.findViewById(R.id.txagora).getVisibility() == View.VISIBLE ? "[agora]" : "")
                    .append(linha.findViewById(R.id.txprox).getVisibility() == View.VISIBLE ? "[proximo]" : "").append(";");
        }
        // Only the tail is compared; each title text ends with the name after a space.
        assertTrue(linhas.toString(), linhas.toString().endsWith(" Manha[antes]; Jornal[agora]; Tarde[proximo];"));

        // The offset of each programme decides what is on air: -0300 for this channel.
        PlayerM3u8.currentItem.setTitle("Sport TV");
        // Each lookup runs in a new service instance with its own start id. currentItem is static,
        // so changing its title picks the channel that is looked up.
        Robolectric.buildService(SearchEPGService.class).create().startCommand(0, 2);
        // Index 1 is Jogo Ao Vivo, on air now under its -0300 offset even though the device zone
        // is FUSO.
        assertEquals(1, SearchEPGService.programIndex);
        PlayerM3u8.currentItem.setTitle("Outro");
        Robolectric.buildService(SearchEPGService.class).create().startCommand(0, 3);
        // A title with no guide channel gives -1 and a null programTime.
        assertEquals(-1, SearchEPGService.programIndex);
        assertNull(SearchEPGService.programTime);

        // In a zone half an hour off the whole hours a start moves by the hours and that half hour.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
        // The last row is Tarde; the row is built again after the zone change, so its start is
        // formatted in GMT+05:30.
        String tarde = ((TextView) lista.getAdapter().getView(lista.getAdapter().getCount() - 1, null, lista).findViewById(R.id.txstart)).getText().toString();
        // Example: a FUSO start of 12:05 gives 725 + 330 = 1055 minutes, shown as 17:35; the % 24
        // below wraps a result past midnight.
        int inicio = Integer.parseInt(hora(5, FUSO).substring(8, 10)) * 60 + Integer.parseInt(hora(5, FUSO).substring(10, 12)) + 330;
        assertEquals(String.format("%02d:%02d", inicio / 60 % 24, inicio % 60), tarde);
    }
}
