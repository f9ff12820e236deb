/*
 * Checks in one Robolectric run that settings saved in Configs persist and drive other code. The
 * screen is filled in and saved, reopened to read the values back, and then TelaPlay opens a
 * one-channel playlist to show the grid choice, the chosen player and the guide download. A local
 * HTTP server records the paths it is asked for, so the guide request can be checked.
 */
package com.zalsavo.freeIptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.zalsavo.freeIptv.epgXml.RepassadorXML;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfigsTest {

    @Test
    public void savedSettingsReachTheScreensThatReadThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Synchronised because the server's handler thread adds to it while the test thread reads
        // it.
        List<String> pedidos = Collections.synchronizedList(new ArrayList<>());
        // Port 0 lets the system pick a free port, read back when building the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            pedidos.add(ex.getRequestURI().getPath());
            // A length of -1 sends the headers with no body.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        String epg = "http://127.0.0.1:" + server.getAddress().getPort() + "/guia.xml.gz";
        try {
            // setup() runs the activity through create, start and resume, so its views already
            // hold the stored settings.
            Configs configs = Robolectric.buildActivity(Configs.class).setup().get();
            CheckBox lista = configs.findViewById(R.id.cfg_gridlist);
            // The list option starts checked before anything is saved.
            assertTrue(lista.isChecked());
            ((EditText) configs.findViewById(R.id.cfg_epgurl)).setText(epg);
            ((EditText) configs.findViewById(R.id.cfg_senha)).setText("4321");
            lista.setChecked(false);
            ((Spinner) configs.findViewById(R.id.cfg_player)).setSelection(5);
            configs.findViewById(R.id.cfg_salvar).performClick();
            assertTrue(configs.isFinishing());
            assertEquals(app.getString(R.string.cfg_salvas), ShadowToast.getTextOfLatestToast());
            assertEquals("4321", app.getSharedPreferences("parental-pass", 0).getString("parental-ativado", ""));

            // Opened again, the screen shows what was saved.
            Configs again = Robolectric.buildActivity(Configs.class).setup().get();
            assertEquals(epg, ((EditText) again.findViewById(R.id.cfg_epgurl)).getText().toString());
            assertFalse(((CheckBox) again.findViewById(R.id.cfg_gridlist)).isChecked());
            assertEquals(5, ((Spinner) again.findViewById(R.id.cfg_player)).getSelectedItemPosition());

            // A one-channel playlist in the cache directory, so TelaPlay has a channel to show and
            // play.
            File m3u = new File(app.getCacheDir(), "lista.m3u");
            Files.write(m3u.toPath(), Arrays.asList("#EXTM3U",
                    "#EXTINF:-1 tvg-logo=\"\" group-title=\"Filmes\",Canal Um", "http://127.0.0.1/1.m3u8"));
            TelaPlay tela = Robolectric.buildActivity(TelaPlay.class,
                    new Intent(app, TelaPlay.class).putExtra("path", m3u.getPath())).setup().get();
            // gridlist off: the channels are in a grid
            RecyclerView canais = tela.findViewById(R.id.tp_channels);
            assertTrue(canais.getLayoutManager() instanceof GridLayoutManager);

            // the default player is index 5 of playerPackages (VLC, not installed: its store page)
            tela.playChannel(tela, TelaPlay.allChannels.get(0));
            assertEquals("market://details?id=org.videolan.vlc", shadowOf(app).getNextStartedActivity().getDataString());

            // the guide service the screen starts asks the saved EPG URL
            Intent servico = shadowOf(app).getNextStartedService();
            assertEquals(RepassadorXML.class.getName(), servico.getComponent().getClassName());
            // Created and started by hand because Robolectric records started services without
            // running them.
            Robolectric.buildService(RepassadorXML.class, servico).create().startCommand(0, 1);
            // Passes only if the request reached the server before this check runs; the recorded
            // path has no host or port.
            assertTrue(pedidos.contains("/guia.xml.gz"));
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            server.stop(0);
        }
    }
}
