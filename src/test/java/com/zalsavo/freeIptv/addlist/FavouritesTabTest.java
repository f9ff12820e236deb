/*
 * Drives the favourites screen Tela_listas under Robolectric. Favourites are written through
 * ListActions into FavoritesDatabase before the activity is built, and the list lv_favoritos is
 * then read by asking its adapter for row views. The tests cover the row texts and age labels,
 * filtering by the search field, and deletion. They also cover the parental lock: a password saved
 * through the Configs screen plus a title stored in the "parental" preferences make a tap ask for
 * the password before the bottom sheet of players opens.
 */
package com.zalsavo.freeIptv.addlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zalsavo.freeIptv.Configs;
import com.zalsavo.freeIptv.R;
import com.zalsavo.freeIptv.Tela_listas;
import com.zalsavo.freeIptv.TimeUtils;
import com.zalsavo.freeIptv.player2.Pmp4;
import com.zalsavo.freeIptv.storage.FavoritesDatabase;
import com.zalsavo.freeIptv.storage.ListActions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTabTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void favoritar(int id, String titulo, String data) {
        new ListActions().addFavorite(app, new FavoritesDatabase(app), id, titulo, "",
                "http://127.0.0.1/" + id + ".m3u8", "favoritos", "Filmes", data);
    }

    private static String texto(View linha, int id) {
        return ((TextView) linha.findViewById(id)).getText().toString();
    }

    /**
     * Asks the adapter for the row at pos with no view to reuse, so the test reads the adapter's
     * current, possibly filtered, data without a layout pass.
     */
    private static View linha(ListView lista, int pos) {
        return lista.getAdapter().getView(pos, null, lista);
    }

    /**
     * Saves the parental password as a user would, by typing it into cfg_senha on a set-up Configs
     * activity and clicking cfg_salvar; an empty string gives a screen with no password.
     */
    private void salvarSenha(String senha) {
        Configs configs = Robolectric.buildActivity(Configs.class).setup().get();
        ((EditText) configs.findViewById(R.id.cfg_senha)).setText(senha);
        configs.findViewById(R.id.cfg_salvar).performClick();
    }

    @Test
    public void listsSearchesAndDeletes() {
        // One favourite dated today and one dated far in the past give the two age labels checked
        // below.
        favoritar(1, "Canal Um", TimeUtils.getCurrentDate());
        favoritar(2, "Canal Dois", "2000/01/01");
        Activity tela = Robolectric.buildActivity(Tela_listas.class).setup().get();
        ListView lista = tela.findViewById(R.id.lv_favoritos);

        assertEquals(2, lista.getAdapter().getCount());
        View primeira = linha(lista, 0);
        assertEquals("Canal Um", texto(primeira, R.id.tv_nomelista));
        assertEquals("Filmes", texto(primeira, R.id.txgroup));
        // A favourite dated today reads add_str then hoje; the old one reads adicionadoha then
        // m_tempo.
        assertEquals(tela.getString(R.string.add_str) + " " + tela.getString(R.string.hoje), texto(primeira, R.id.txdata));
        assertEquals(tela.getString(R.string.adicionadoha) + " " + tela.getString(R.string.m_tempo), texto(linha(lista, 1), R.id.txdata));

        EditText busca = tela.findViewById(R.id.edt_busca_fav);
        // Setting the text alone filters the adapter, and upper case "DOIS" still matches "Canal
        // Dois", so the match ignores case.
        busca.setText("DOIS");
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals("Canal Dois", texto(linha(lista, 0), R.id.tv_nomelista));
        busca.setText("");
        assertEquals(2, lista.getAdapter().getCount());

        // Deleting from row 0 removes Canal Um from both the adapter and FavoritesDatabase, which
        // getAll confirms.
        linha(lista, 0).findViewById(R.id.fabdelete).performClick();
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals("Canal Dois", texto(linha(lista, 0), R.id.tv_nomelista));
        assertEquals(1, new FavoritesDatabase(app).getAll().size());
        // the deleted favourite does not come back with a search
        busca.setText("canal");
        assertEquals(1, lista.getAdapter().getCount());
    }

    @Test
    public void ageOfAFavouriteFromLastMonthIsCountedInDays() {
        // Same pattern as TimeUtils.getCurrentDate, so today can be parsed and the date one month
        // back written in the stored form.
        DateTimeFormatter formato = DateTimeFormatter.ofPattern("yyyy/MM/dd");
        LocalDate hoje = LocalDate.parse(TimeUtils.getCurrentDate(), formato);
        favoritar(1, "Canal Um", hoje.minusMonths(1).format(formato));
        Activity tela = Robolectric.buildActivity(Tela_listas.class).setup().get();
        // A month back spans 28 to 31 days depending on the month, so the expected count is
        // computed with ChronoUnit instead of being fixed; the label is adicionadoha, that number,
        // then dias.
        assertEquals(tela.getString(R.string.adicionadoha) + " " + ChronoUnit.DAYS.between(hoje.minusMonths(1), hoje)
                + " " + tela.getString(R.string.dias), texto(linha(tela.findViewById(R.id.lv_favoritos), 0), R.id.txdata));
    }

    @Test
    public void blockedFavouriteAsksThePasswordThenOpensTheSheet() {
        salvarSenha("4321");
        // Marks Canal Um as blocked in the "parental" preferences, keyed by its title.
        app.getSharedPreferences("parental", 0).edit().putString("Canal Um", "Canal Um").commit();
        favoritar(1, "Canal Um", TimeUtils.getCurrentDate());
        Activity tela = Robolectric.buildActivity(Tela_listas.class).setup().get();
        ListView lista = tela.findViewById(R.id.lv_favoritos);

        // On a blocked row with a password set, tapping llclick opens a password dialog instead of
        // the player sheet.
        linha(lista, 0).findViewById(R.id.llclick).performClick();
        Dialog senha = ShadowDialog.getLatestDialog();
        EditText campo = senha.findViewById(R.id.edtedt);
        campo.setText("0000");
        // A wrong code leaves the dialog open and sets errorpass as the field's error.
        senha.findViewById(R.id.fabok).performClick();
        assertTrue(senha.isShowing());
        assertEquals(tela.getString(R.string.errorpass), campo.getError().toString());

        campo.setText("4321");
        // The right code closes the password dialog, and the latest dialog is then a showing
        // BottomSheetDialog.
        senha.findViewById(R.id.fabok).performClick();
        assertFalse(senha.isShowing());
        Dialog folha = ShadowDialog.getLatestDialog();
        assertTrue(folha instanceof BottomSheetDialog && folha.isShowing());

        // txappplayer starts Pmp4 with the favourite's link and title in the "link" and "titulo"
        // extras.
        folha.findViewById(R.id.txappplayer).performClick();
        Intent pmp4 = shadowOf(app).getNextStartedActivity();
        assertEquals(Pmp4.class.getName(), pmp4.getComponent().getClassName());
        assertEquals("http://127.0.0.1/1.m3u8", pmp4.getStringExtra("link"));
        assertEquals("Canal Um", pmp4.getStringExtra("titulo"));

        // VLC and LocalCast are not installed: their store pages open
        folha.findViewById(R.id.txvlc).performClick();
        assertEquals("market://details?id=org.videolan.vlc", shadowOf(app).getNextStartedActivity().getDataString());
        folha.findViewById(R.id.txcast).performClick();
        assertEquals("market://details?id=de.stefanpledl.localcast", shadowOf(app).getNextStartedActivity().getDataString());

        // no installed app plays the link: the choice opens nothing and the sheet stays
        shadowOf(app).checkActivities(true);
        folha.findViewById(R.id.txescolher).performClick();
        assertTrue(folha.isShowing());
    }

    @Test
    public void withoutPasswordABlockedFavouriteOpensTheSheetDirectly() {
        // An empty password counts as none: the same blocked favourite skips the password dialog,
        // and the latest dialog is already the bottom sheet.
        salvarSenha("");
        app.getSharedPreferences("parental", 0).edit().putString("Canal Um", "Canal Um").commit();
        favoritar(1, "Canal Um", TimeUtils.getCurrentDate());
        Activity tela = Robolectric.buildActivity(Tela_listas.class).setup().get();
        ListView lista = tela.findViewById(R.id.lv_favoritos);

        linha(lista, 0).findViewById(R.id.llclick).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
    }
}
