/*
 * Opens the channel screen on a four-channel playlist and checks its channel list, group drawer,
 * search, guide list, row menus, parental lock and player choice. abrir writes the playlist as
 * lista in a cache subfolder and starts the activity with the extras it reads. Guide data comes
 * from two places the tests fill directly: the static EpgManager.channels and programs lists,
 * cleared after each test, and per-channel SharedPreferences named by the lowercased channel name
 * without spaces, which guiaSalvo writes as a lookup would. Lookups run on other threads, so
 * several tests loop with real sleeps and looper idles until a row shows its programme.
 */
package com.zalsavo.freeIptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalsavo.freeIptv.channellist.ChannelAdapter;
import com.zalsavo.freeIptv.channellist.ChannelListAdapter;
import com.zalsavo.freeIptv.channellist.EpgListAdapter;
import com.zalsavo.freeIptv.data.model.Channel;
import com.zalsavo.freeIptv.epgXml.ChannelEntry;
import com.zalsavo.freeIptv.epgXml.EpgManager;
import com.zalsavo.freeIptv.epgXml.EpgProgram;
import com.zalsavo.freeIptv.espelhamentocast.mp.PlayerM3u8;
import com.zalsavo.freeIptv.espelhamentocast.mp.PlayerVideos;
import com.zalsavo.freeIptv.player2.Pmp4;
import com.zalsavo.freeIptv.storage.FavoritesDatabase;
import com.zalsavo.freeIptv.storage.PlaylistItem;
import com.zalsavo.freeIptv.utilidades.PlayerPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TelaPlayTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Two channels are in Noticias and one in Esportes, and the fourth has no group-title; only
     * Canal Dois has a .ts link and only Canal Um has a tvg-id; the tests check only the intents
     * built from these links.
     */
    private static final String M3U = "#EXTM3U\n"
            + "#EXTINF:-1 tvg-id=\"um.br\" tvg-logo=\"http://127.0.0.1:9/logo.png\" group-title=\"Noticias\",Canal Um\n"
            + "http://127.0.0.1:9/um.m3u8\n"
            + "#EXTINF:-1 tvg-logo=\"http://127.0.0.1:9/logo.png\" group-title=\"Esportes\",Canal Dois\n"
            + "http://127.0.0.1:9/dois.ts\n"
            + "#EXTINF:-1 tvg-logo=\"\" group-title=\"Noticias\",Canal Tres\n"
            + "http://127.0.0.1:9/tres.m3u8\n"
            + "#EXTINF:-1 tvg-logo=\"http://127.0.0.1:9/logo.png\",Canal Quatro\n"
            + "http://127.0.0.1:9/quatro.m3u8\n";

    /** Opens TelaPlay as PlaylistAdapter does, for a list whose file is at dir/name. */
    private TelaPlay abrir(String dir, String path) throws IOException {
        File folder = new File(app.getCacheDir(), dir);
        folder.mkdirs();
        // The playlist is always written to dir/lista while path travels separately, so a test can
        // write one folder and pass another path to see which copy the screen reads.
        try (FileWriter w = new FileWriter(new File(folder, "lista"))) {
            w.write(M3U);
        }
        Intent i = new Intent(app, TelaPlay.class)
                .putExtra("titulo", "Lista").putExtra("titulo_real", "lista")
                .putExtra("link", "http://127.0.0.1:9/lista.m3u").putExtra("path", path);
        TelaPlay tela = Robolectric.buildActivity(TelaPlay.class, i).setup().get();
        // Runs the messages posted during setup, such as filling the channel list, before the
        // caller reads any view.
        shadowOf(Looper.getMainLooper()).idle();
        return tela;
    }

    private TelaPlay abrir() throws IOException {
        return abrir("check", app.getCacheDir() + "/check/lista");
    }

    private static List<String> nomes(RecyclerView rv) {
        // A RecyclerView creates children only on layout, so it is measured and laid out at 1000
        // by 3000 pixels first; only the rows that fit that area are read.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 3000);
        List<String> nomes = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            nomes.add(((TextView) rv.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return nomes;
    }

    /** The name each row of a list adapter shows. */
    private static List<String> nomes(ListView lista) {
        List<String> nomes = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            // Calling getView with a null convertView builds a fresh row for every position, so
            // all adapter entries are read, not only those on screen.
            nomes.add(((TextView) lista.getAdapter().getView(i, null, lista).findViewById(R.id.name)).getText().toString());
        }
        return nomes;
    }

    /**
     * A channel drawn in the order in which the guide lookups overwrote the rows' names: the
     * lookup thread that a row starts reads its channel's name only when the next row reads its
     * own name a second time, and that drawing goes on once the thread has stored the name.
     */
    private static class CanalDeLinha extends Channel {
        // shared by the rows of one list: a lookup waits, its turn, the name stored
        private final Semaphore[] ordem;
        /**
         * Counts main-thread getName calls on this channel alone; only the second one takes part
         * in the ordering.
         */
        private int leituras;

        CanalDeLinha(String name, Semaphore[] ordem) {
            super(name, "http://127.0.0.1:9/logo.png", "http://127.0.0.1:9/" + name + ".m3u8", "Esportes", "");
            this.ordem = ordem;
        }

        static Channel[] lista(String... nomes) {
            // The semaphores start with no permits: ordem[0] tells that a lookup asked for a name,
            // ordem[1] lets that lookup go on, and ordem[2] tells that it reached getUrl.
            Semaphore[] ordem = {new Semaphore(0), new Semaphore(0), new Semaphore(0)};
            Channel[] canais = new Channel[nomes.length];
            for (int i = 0; i < nomes.length; i++) {
                canais[i] = new CanalDeLinha(nomes[i], ordem);
            }
            return canais;
        }

        private static boolean desenhando() {
            // Adapters draw rows on the main looper's thread, so any other caller is taken to be a
            // lookup.
            return Looper.getMainLooper().getThread() == Thread.currentThread();
        }

        @Override
        public String getName() {
            try {
                // A lookup signals on ordem[0] and then blocks for up to one second on ordem[1];
                // the timeout keeps it from hanging when no row lets it through.
                if (!desenhando()) {
                    ordem[0].release();
                    ordem[1].tryAcquire(1, TimeUnit.SECONDS);
                } else if (++leituras == 2) {
                    if (ordem[0].tryAcquire(500, TimeUnit.MILLISECONDS)) {
                        ordem[1].release();
                        ordem[2].tryAcquire(1, TimeUnit.SECONDS);
                    }
                }
            } catch (InterruptedException e) {
                // An interruption fails the test instead of letting an unordered read through.
                throw new AssertionError(e);
            }
            return super.getName();
        }

        @Override
        public String getUrl() {
            if (!desenhando()) {
                ordem[2].release();
            }
            return super.getUrl();
        }
    }

    /**
     * Saves a channel's guide entry as a lookup does, in the offset where it is hora o'clock five
     * minutes from now; an end below the start is on the next date.
     */
    private void guiaSalvo(String canal, String titulo, int hora, String inicio, String fim) {
        long agora = System.currentTimeMillis();
        // The offset makes the local hour at now plus five minutes equal hora, kept in -12..+11:
        // with hora 12 and UTC hour 15, floorMod(12 - 15 + 12, 24) - 12 = -3, formatted as -0300.
        String fuso = String.format("%+03d00", Math.floorMod(hora - (agora + 300000L) / 3600000L % 24 + 12, 24) - 12);
        SimpleDateFormat dia = new SimpleDateFormat("yyyyMMdd");
        // The zone is built from the sign and hours of the offset, so hoje is the date in that
        // zone.
        dia.setTimeZone(TimeZone.getTimeZone("GMT" + fuso.substring(0, 3) + ":00"));
        String hoje = dia.format(new Date(agora));
        // When fim sorts below inicio, as with 003000 after 220000, the end falls on the next
        // day's date in the same zone; commit writes at once, so the adapter reads the values in
        // the same test.
        app.getSharedPreferences(canal, 0).edit().putString("nomeepg", canal).putString("nomeprogram", titulo)
                .putLong("startepg", Long.parseLong(hoje + inicio)).putString("gmtepg", fuso).putString("epgdata", hoje)
                .putLong("endepg", Long.parseLong((fim.compareTo(inicio) < 0 ? dia.format(new Date(agora + 86400000L)) : hoje) + fim))
                .commit();
    }

    private static void menu(View linha, int item) {
        // Opens the row's option popup, then calls the latest popup's item listener with the
        // chosen item, as a tap on that entry would.
        linha.findViewById(R.id.txtopt).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    @After
    public void limparGuia() {
        // These lists are static, so without clearing them guide entries would carry into later
        // tests.
        EpgManager.channels.clear();
        EpgManager.programs.clear();
    }

    @Test
    public void rowShowsProgrammeOnAirWithItsOffset() throws Exception {
        ChannelEntry canal = new ChannelEntry();
        canal.setId("canaldois");
        // The display name canaldois matches the row Canal Dois, lowercased and without the space.
        canal.setDisplayName("canaldois");
        EpgManager.channels.add(canal);
        EpgProgram programa = new EpgProgram();
        programa.setChannelId("canaldois");
        programa.setTitle("Jornal");
        programa.setDescription("Noticias do dia");
        programa.setGmtOffset("-0300");
        // yyyyMMddHHmmss from yesterday to tomorrow: on air in any zone.
        SimpleDateFormat dia = new SimpleDateFormat("yyyyMMdd");
        long agora = System.currentTimeMillis();
        programa.setStart(Long.parseLong(dia.format(new Date(agora - 86400000L)) + "000000"));
        programa.setStop(Long.parseLong(dia.format(new Date(agora + 86400000L)) + "235959"));
        EpgManager.programs.add(programa);

        RecyclerView rv = abrir().findViewById(R.id.tp_channels);
        // Laying out the rows starts their lookups; the loop then runs up to 100 passes of 50 ms
        // sleep and idle until row 1 shows its programme.
        nomes(rv);
        TextView pname = null;
        for (int i = 0; i < 100 && (pname == null || pname.getVisibility() != View.VISIBLE); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            nomes(rv);
            pname = rv.getChildAt(1).findViewById(R.id.pname);
        }
        assertEquals("Jornal", pname.getText().toString());
        // The lookup saves the programme's offset in the channel's preferences as gmtepg.
        assertEquals("-0300", app.getSharedPreferences("canaldois", 0).getString("gmtepg", ""));
    }

    @Test
    public void rowOfChannelNamedWithSlashShowsItsProgrammeBeforeAnyGroupPick() throws Exception {
        // As at a fresh start, before any group is picked; the channel is the guide's second.
        ChannelListAdapter.changed = false;
        SimpleDateFormat dia = new SimpleDateFormat("yyyyMMdd");
        long agora = System.currentTimeMillis();
        // The matching guide channel comes second, after outro.br; only the tvg-id um.br ties it
        // to the row, whose name contains a slash.
        for (String id : new String[]{"outro", "um"}) {
            ChannelEntry canal = new ChannelEntry();
            canal.setId(id + ".br");
            canal.setDisplayName(id);
            EpgManager.channels.add(canal);
            EpgProgram programa = new EpgProgram();
            programa.setChannelId(id + ".br");
            programa.setTitle("Jornal " + id);
            programa.setStart(Long.parseLong(dia.format(new Date(agora - 86400000L)) + "000000"));
            programa.setStop(Long.parseLong(dia.format(new Date(agora + 86400000L)) + "235959"));
            EpgManager.programs.add(programa);
        }
        File lista = new File(app.getCacheDir(), "barra");
        try (FileWriter w = new FileWriter(lista)) {
            w.write("#EXTM3U\n#EXTINF:-1 tvg-id=\"um.br\" tvg-logo=\"\" group-title=\"Noticias\",Canal 1/2\n"
                    + "http://127.0.0.1:9/um.m3u8\n");
        }
        TelaPlay tela = abrir("check", lista.getPath());
        RecyclerView rv = tela.findViewById(R.id.tp_channels);
        TextView pname = null;
        for (int i = 0; i < 100 && (pname == null || pname.getVisibility() != View.VISIBLE); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            // Each pass also checks that the list still holds just that one channel.
            assertEquals("[Canal 1/2]", nomes(rv).toString());
            pname = rv.getChildAt(0).findViewById(R.id.pname);
        }
        assertEquals("Jornal um", pname.getText().toString());
        // The guide list reads the same entry.
        ListView guia = tela.findViewById(R.id.tp_guide_list);
        assertEquals("Jornal um", ((TextView) guia.getAdapter().getView(0, null, guia).findViewById(R.id.pname)).getText().toString());
    }

    @Test
    public void opensListFiltersByGroupAndSearches() throws IOException {
        TelaPlay tela = abrir();
        RecyclerView rv = tela.findViewById(R.id.tp_channels);
        assertEquals("[Canal Um, Canal Dois, Canal Tres, Canal Quatro]", nomes(rv).toString());
        // drawerState is static, and the screen starts with the drawer closed.
        assertEquals("fechada", TelaPlay.drawerState);

        // A channel without group-title is in the group "Sem categoria".
        ListView grupos = tela.findViewById(R.id.lv_drawer);
        assertEquals("[Noticias, Esportes, Sem categoria]", nomes(grupos).toString());
        // Another "grupook" (another list opened) lists each group once still.
        tela.sendBroadcast(new Intent(Constants.groupOkAction));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Noticias, Esportes, Sem categoria]", nomes(grupos).toString());
        // Position 2 is Sem categoria, which leaves only the channel without a group-title.
        grupos.performItemClick(grupos.getAdapter().getView(2, null, grupos), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Canal Quatro]", nomes(rv).toString());
        grupos.performItemClick(grupos.getAdapter().getView(0, null, grupos), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Canal Um, Canal Tres]", nomes(rv).toString());

        EditText busca = tela.findViewById(R.id.tp_search);
        ListView resultados = tela.findViewById(R.id.tp_search_list);
        // Search matches names and group titles regardless of case: dois finds one channel,
        // NOTICIAS finds both in Noticias, and clearing the text shows the main list again.
        busca.setText("dois");
        assertEquals(View.VISIBLE, resultados.getVisibility());
        assertEquals(1, resultados.getAdapter().getCount());
        busca.setText("NOTICIAS");
        assertEquals("[Canal Um, Canal Tres]", nomes(resultados).toString());
        busca.setText("");
        assertEquals(View.VISIBLE, rv.getVisibility());
    }

    @Test
    public void searchAndGuideRowsShowTheirOwnChannelWhileLookupsRun() throws IOException {
        TelaPlay tela = abrir();
        // A detached ListView is enough here because getView is called directly.
        ListView lista = new ListView(tela);
        // SporTV's guide entry of today: its row shows it while the lookup of SporTV 2 runs.
        guiaSalvo("sportv", "Jogo", 12, "000000", "235959");
        // Each CanalDeLinha lookup finishes while the next row is drawn, so a row that read
        // another row's channel would show the wrong name or programme; only the second channel
        // has a saved entry, so only it shows Jogo.
        lista.setAdapter(new ChannelAdapter(tela, new ArrayList<>(Arrays.asList(CanalDeLinha.lista("SporTV 2", "SporTV", "Premiere")))));
        StringBuilder linhas = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            View linha = lista.getAdapter().getView(i, null, lista);
            TextView programa = linha.findViewById(R.id.pname);
            linhas.append(((TextView) linha.findViewById(R.id.name)).getText())
                    .append(programa.getVisibility() == View.VISIBLE ? " " + programa.getText() : "").append(";");
        }
        assertEquals("SporTV 2;SporTV Jogo;Premiere;", linhas.toString());
        lista.setAdapter(new EpgListAdapter(tela, CanalDeLinha.lista("SporTV 2", "SporTV", "Premiere")));
        assertEquals("[SporTV 2, SporTV, Premiere]", nomes(lista).toString());
        // The letter that stands for the logo is the row's own too.
        EpgListAdapter guia = new EpgListAdapter(tela, CanalDeLinha.lista("SporTV 2", "SporTV", "Premiere"));
        StringBuilder letras = new StringBuilder();
        for (int p = 0; p < guia.getCount(); p++) {
            ImageView logo = guia.getView(p, null, lista).findViewById(R.id.logo);
            // The text of each logo drawable must be the first letter of its own row's name,
            // giving S, S, P in order.
            letras.append(((c.a.a.c_2) logo.getDrawable()).getText());
        }
        assertEquals("SSP", letras.toString());
    }

    @Test
    public void guideRowShowsProgressOfProgrammeAcrossMidnight() throws IOException {
        TelaPlay tela = abrir();
        // In the zone of Canal Um it is now 00:mm, in that of Canal Dois 23:mm; the programme on
        // air runs from an hour before this hour began to two hours after it.
        long agora = System.currentTimeMillis();
        // hora is the start of the current UTC hour; fuso sets local time at hora to 00:00 (UTC
        // hour 15 gives +09, since 15 + 9 = 24), and the second channel's offset, one hour less,
        // puts it at 23:00.
        long hora = agora - agora % 3600000L;
        int utc = (int) (hora / 3600000L % 24);
        int fuso = utc < 12 ? -utc : 24 - utc;
        String[] canais = {"canalum", "canaldois"};
        for (int c = 0; c < 2; c++) {
            String gmt = String.format("%+03d00", fuso - c);
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
            f.setTimeZone(TimeZone.getTimeZone("GMT" + gmt.substring(0, 3) + ":00"));
            // startepg and endepg run from one hour before hora to two hours after, written in
            // each channel's own zone, so the programme crosses midnight for Canal Um.
            app.getSharedPreferences(canais[c], 0).edit().putString("nomeepg", canais[c])
                    .putString("nomeprogram", "Jornal").putString("gmtepg", gmt).putInt("visible", 1)
                    .putLong("startepg", Long.parseLong(f.format(new Date(hora - 3600000L))))
                    .putLong("endepg", Long.parseLong(f.format(new Date(hora + 7200000L)))).commit();
        }
        ListView guia = tela.findViewById(R.id.tp_guide_list);
        for (int c = 0; c < 2; c++) {
            ProgressBar barra = guia.getAdapter().getView(c, null, guia).findViewById(R.id.pbepg);
            assertFalse(barra.isIndeterminate());
            // 180 minutes long, 120 - mm left.
            assertEquals(100 - (120 - agora / 60000 % 60) * 100 / 180.0, barra.getProgress(), 1.0);
        }
    }

    @Test
    public void searchRowsFindAndShowTheProgrammeOnAir() throws Exception {
        // The lookup passes over a guide channel without a display name and finds "Canal Cinco".
        ChannelEntry vazio = new ChannelEntry();
        vazio.setId("vazio.br");
        ChannelEntry canal = new ChannelEntry();
        canal.setId("c5.br");
        canal.setDisplayName("Canal Cinco");
        EpgManager.channels.addAll(Arrays.asList(vazio, canal));
        SimpleDateFormat dia = new SimpleDateFormat("yyyyMMdd");
        long agora = System.currentTimeMillis();
        // The guide channel without a display name carries Errado, so a lookup that stopped on it
        // would save the wrong title.
        for (String[] p : new String[][]{{"vazio.br", "Errado"}, {"c5.br", "Jornal"}}) {
            EpgProgram programa = new EpgProgram();
            programa.setChannelId(p[0]);
            programa.setTitle(p[1]);
            programa.setGmtOffset("+0000");
            programa.setStart(Long.parseLong(dia.format(new Date(agora - 86400000L)) + "000000"));
            programa.setStop(Long.parseLong(dia.format(new Date(agora + 86400000L)) + "235959"));
            EpgManager.programs.add(programa);
        }
        // Cine Noite's programme began at 22:00 and ends at 00:30: 150 minutes, 35 to 95 left.
        guiaSalvo("cinenoite", "Filme", 23, "220000", "003000");

        TelaPlay tela = abrir();
        ListView lista = new ListView(tela);
        lista.setAdapter(new ChannelAdapter(tela, new ArrayList<>(Arrays.asList(
                new Channel("Canal Cinco", "", "http://127.0.0.1:9/cinco.m3u8", "Noticias", ""),
                new Channel("Cine Noite", "", "http://127.0.0.1:9/cine.m3u8", "Filmes", "")))));
        // Drawing row 0 starts its lookup; the loop draws again until the lookup saves nomeprogram
        // under canalcinco, or until 100 passes end.
        for (int i = 0; i < 100 && app.getSharedPreferences("canalcinco", 0).getString("nomeprogram", "").isEmpty(); i++) {
            lista.getAdapter().getView(0, null, lista);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Jornal", app.getSharedPreferences("canalcinco", 0).getString("nomeprogram", ""));

        // Row 1 reads the entry guiaSalvo saved, so its programme text and a determinate bar show
        // without a lookup.
        View linha = lista.getAdapter().getView(1, null, lista);
        TextView programa = linha.findViewById(R.id.pname);
        ProgressBar barra = linha.findViewById(R.id.pbepg);
        assertEquals(View.VISIBLE, programa.getVisibility());
        assertEquals("Filme", programa.getText().toString());
        assertFalse(barra.isIndeterminate());
        assertTrue(String.valueOf(barra.getProgress()), barra.getProgress() >= 36 && barra.getProgress() <= 80);
    }

    @Test
    public void listAddedFromFileIsReadFromMasterCopy() throws IOException {
        // The playlist is only in MasterIPTV while path names check/lista, so four channels prove
        // the screen read the MasterIPTV copy named by titulo_real.
        TelaPlay tela = abrir("MasterIPTV", app.getCacheDir() + "/check/lista");
        assertEquals(4, ((RecyclerView) tela.findViewById(R.id.tp_channels)).getAdapter().getItemCount());
    }

    @Test
    public void favouriteFromRowMenus() throws IOException {
        TelaPlay tela = abrir();
        RecyclerView rv = tela.findViewById(R.id.tp_channels);
        nomes(rv);
        // Row 1 is Canal Dois; adding it twice gives the success toast and then the already-added
        // toast.
        menu(rv.getChildAt(1), R.id.action_fav);
        assertEquals(app.getString(R.string.favo_sucess), ShadowToast.getTextOfLatestToast());
        menu(rv.getChildAt(1), R.id.action_fav);
        assertEquals(app.getString(R.string.ja_add_fav), ShadowToast.getTextOfLatestToast());

        // The guide list's menu acts on the tapped row, not on the row drawn last.
        ListView guia = tela.findViewById(R.id.tp_guide_list);
        View primeira = guia.getAdapter().getView(0, null, guia);
        guia.getAdapter().getView(2, null, guia);
        menu(primeira, R.id.action_fav);
        List<String> titulos = new ArrayList<>();
        for (PlaylistItem item : new FavoritesDatabase(app).getAll()) {
            titulos.add(item.getTitle() + " " + item.getLink());
        }
        // Exactly two favourites exist, so the guide menu saved Canal Um from its first row and
        // not Canal Tres, the row drawn last.
        assertEquals("[Canal Dois http://127.0.0.1:9/dois.ts, Canal Um http://127.0.0.1:9/um.m3u8]", titulos.toString());
    }

    @Test
    public void blockedChannelAsksPasswordBeforePlaying() throws IOException {
        TelaPlay tela = abrir();
        RecyclerView rv = tela.findViewById(R.id.tp_channels);
        nomes(rv);
        // The parental item stores the channel name under its own key; the password is kept in a
        // separate preferences file.
        menu(rv.getChildAt(0), R.id.action_parent);
        assertEquals("Canal Um", app.getSharedPreferences("parental", 0).getString("Canal Um", ""));
        app.getSharedPreferences("parental-pass", 0).edit().putString("parental-ativado", "1234").commit();

        rv.getChildAt(0).performClick();
        Dialog dialogo = ShadowDialog.getLatestDialog();
        assertTrue(dialogo.isShowing());
        // A locked row opens the password dialog and starts nothing, and a wrong password starts
        // nothing either.
        assertNull(shadowOf(app).getNextStartedActivity());
        EditText senha = dialogo.findViewById(R.id.edtedt);
        senha.setText("0000");
        dialogo.findViewById(R.id.fabok).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        senha.setText("1234");
        dialogo.findViewById(R.id.fabok).performClick();
        Intent aberto = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, aberto.getAction());
        assertEquals("video/*", aberto.getType());
        assertEquals("http://127.0.0.1:9/um.m3u8", aberto.getDataString());
    }

    @Test
    public void rowTapOpensDefaultPlayer() throws IOException {
        TelaPlay tela = abrir();
        RecyclerView rv = tela.findViewById(R.id.tp_channels);
        nomes(rv);
        // Player 1 sends the .m3u8 link to PlayerM3u8 with a media bundle and the .ts link to
        // PlayerVideos.
        PlayerPreferences.setDefaultPlayer(app, 1);
        rv.getChildAt(0).performClick();
        Intent aberto = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayerM3u8.class.getName(), aberto.getComponent().getClassName());
        assertNotNull(aberto.getBundleExtra("media"));
        rv.getChildAt(1).performClick();
        assertEquals(PlayerVideos.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Player 0 opens Pmp4 with the channel title, its link, and the list's link as categ.
        PlayerPreferences.setDefaultPlayer(app, 0);
        rv.getChildAt(1).performClick();
        aberto = shadowOf(app).getNextStartedActivity();
        assertEquals(Pmp4.class.getName(), aberto.getComponent().getClassName());
        assertEquals("Canal Dois", aberto.getStringExtra("titulo"));
        assertEquals("http://127.0.0.1:9/dois.ts", aberto.getStringExtra("link"));
        assertEquals("http://127.0.0.1:9/lista.m3u", aberto.getStringExtra("categ"));

        // VLC is not installed: its store page opens.
        PlayerPreferences.setDefaultPlayer(app, 5);
        rv.getChildAt(1).performClick();
        assertEquals("market://details?id=org.videolan.vlc", shadowOf(app).getNextStartedActivity().getDataString());

        // No installed app plays the link: the message asks for a player.
        PlayerPreferences.setDefaultPlayer(app, 8);
        // checkActivities(true) makes startActivity fail for intents that no installed activity
        // resolves, so player 8 ends in the toast instead of an intent.
        shadowOf(app).checkActivities(true);
        rv.getChildAt(1).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.instale) + " " + app.getString(R.string.player), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowTappedWhileTheListIsFilteredOpensNothing() throws IOException {
        TelaPlay tela = abrir();
        RecyclerView rv = tela.findViewById(R.id.tp_channels);
        nomes(rv);
        // The group pick's receiver filters the list; the tap comes before the next layout.
        ((ChannelListAdapter) rv.getAdapter()).filterChannels("Noticias");
        // Row 1 on screen still shows Canal Dois, which the filtered data no longer holds at that
        // position; the tap starts nothing, and the next layout shows only the Noticias channels.
        rv.getChildAt(1).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("[Canal Um, Canal Tres]", nomes(rv).toString());
    }
}
