/*
 * Round-trips an EpgProgram through EpgDatabase insert, list, get-by-id, title search and delete.
 * It also checks that a store left at schema version 1 is upgraded before use. texto flattens the
 * stored fields so equality is compared by value.
 */
package com.zalsavo.freeIptv.storage;

import static org.junit.Assert.assertEquals;

import com.zalsavo.freeIptv.epgXml.EpgProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EpgDatabaseTest {

    /**
     * Joins seven fields with "|", so any of them lost or altered by storage changes the string.
     * The channel id is not part of the comparison.
     */
    private static String texto(EpgProgram p) {
        return p.getChannelName() + "|" + p.getTitle() + "|" + p.getSubTitle() + "|" + p.getStart() + "|"
                + p.getStop() + "|" + p.getDescription() + "|" + p.getGmtOffset();
    }

    @Test
    public void insertedProgrammeIsListedAndFoundUnchanged() {
        EpgDatabase db = new EpgDatabase(RuntimeEnvironment.getApplication());
        EpgProgram p = new EpgProgram();
        p.setChannelName("news1.br");
        p.setTitle("Jornal");
        p.setSubTitle("Edicao");
        p.setStart(20261215180000L);
        p.setStop(20261215190000L);
        p.setDescription("Noticias");
        p.setGmtOffset("-0300");
        db.insertEntry(p);

        List<EpgProgram> todos = db.getAllEntries();
        assertEquals(1, todos.size());
        assertEquals(texto(p), texto(todos.get(0)));
        // Id 1 is the first row in the test's fresh database.
        assertEquals(texto(p), texto(db.getEntry(1)));
        // The search matches a substring, so "orna" finds "Jornal".
        assertEquals("Jornal", db.findTitleLike("orna", null));
        db.deleteEntry(p);
        assertEquals(0, db.getAllEntries().size());
    }

    @Test
    public void guideStoredByVersionOneIsUpgraded() {
        // The store as an install of database version 1 left it.
        new android.database.sqlite.SQLiteOpenHelper(RuntimeEnvironment.getApplication(), "listasdb_EPG", null, 1) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                db.execSQL("CREATE TABLE epg (id INTEGER PRIMARY KEY AUTOINCREMENT, channel_name TEXT)");
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int antiga, int nova) {
            }
        }.getWritableDatabase().close();

        EpgDatabase db = new EpgDatabase(RuntimeEnvironment.getApplication());
        EpgProgram p = new EpgProgram();
        p.setTitle("Jornal");
        db.insertEntry(p);
        assertEquals("Jornal", db.getAllEntries().get(0).getTitle());
    }
}
