/*
 * Both tests start from empty databases and read results back through getAllLists, findFileName
 * and getById. This makes visible which key each action uses: the link for adding and removing,
 * the id for replacing and updating.
 */
package com.zalsavo.freeIptv.storage;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.zalsavo.freeIptv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The rules ListActions and ListDatabase apply when lists are saved, renamed and removed. */
@RunWith(RobolectricTestRunner.class)
public class ListActionsRulesTest {

    /**
     * Formats each stored list as id:title, in the order getAllLists returns them.
     */
    private static List<String> titles(ListDatabase db) {
        List<String> out = new ArrayList<>();
        for (FavoriteItem item : db.getAllLists()) out.add(item.getId() + ":" + item.getTitle());
        return out;
    }

    @Test
    public void aListIsKeptOncePerLinkAndRenamedAndRemovedByItsOwnKeys() {
        Context c = RuntimeEnvironment.getApplication();
        ListDatabase db = new ListDatabase(c);
        ListActions actions = new ListActions();
        actions.addListItem(c, db, 1, "A", "", "http://h/a.m3u", "2 itens", "A", "2026/01/01");
        // Same link as A: it is rejected with the ja_add toast and not stored.
        actions.addListItem(c, db, 2, "B", "", "http://h/a.m3u", "5 itens", "B", "2026/01/02");
        assertEquals(c.getString(R.string.ja_add), ShadowToast.getTextOfLatestToast());
        // The reused id 2 is accepted with a new link, so duplicates are detected by link rather
        // than id.
        actions.addListItem(c, db, 2, "C", "", "http://h/c.m3u", "1 itens", "C", "2026/01/02");
        assertEquals("[1:A, 2:C]", titles(db).toString());
        assertEquals("C", db.findFileName("C", c));
        // findFileName looks up by title: C returns its stored file name, and B, never stored,
        // yields the marker string asserted here.
        assertEquals("!@#$%%", db.findFileName("B", c));

        // Replacement is keyed by id 2: the title changes and the id stays.
        actions.replaceListItem(c, db, 2, "Novo", "", "http://h/c.m3u", "1 itens", "C", "2026/01/02");
        assertEquals("[1:A, 2:Novo]", titles(db).toString());
        // Removal is keyed by link, so only A goes.
        actions.removeListItem(c, db, "http://h/a.m3u");
        assertEquals("[2:Novo]", titles(db).toString());
    }

    @Test
    public void aFavouriteUpdateStoresItsNewListLink() {
        Context c = RuntimeEnvironment.getApplication();
        FavoritesDatabase db = new FavoritesDatabase(c);
        new ListActions().addFavorite(c, db, 1, "Canal Um", "", "http://127.0.0.1/1.m3u8", "http://h/a.m3u", "Filmes", "2026/01/01");
        // update takes the list link after the group, unlike addFavorite, and getLinklistas then
        // returns the new link.
        db.update(1, "Canal Um", "", "http://127.0.0.1/1.m3u8", "Filmes", "http://h/b.m3u", "2026/01/02");
        assertEquals("http://h/b.m3u", db.getById(1).getLinklistas());
    }
}
