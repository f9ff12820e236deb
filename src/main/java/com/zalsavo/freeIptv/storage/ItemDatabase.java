/*
 * Keeps recently watched channels in one SQLite table managed by SQLiteOpenHelper, which calls
 * onCreate the first time the database is opened and onUpgrade when DATABASE_VERSION is raised.
 * insert writes a PlaylistEntry field by field, getAll rebuilds the entries by column position in
 * id order, and findTitle and delete match on exact title. insert closes the database after
 * writing, while the other methods leave it open.
 */
package com.zalsavo.freeIptv.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * SQLite store for the recently watched channels in "listasdb_rec", one PlaylistEntry a row. The
 * table's column order is id, title, image, link, linklistas, itens, data, posnull.
 */
public class ItemDatabase extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which here erases every stored entry.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "listasdb_rec";
    private static final String TABLE_NAME = "recentes";

    private static final String COLUMN_ID = "id";
    private static final String COLUMN_TITLE = "title";
    private static final String COLUMN_IMAGE = "image";
    private static final String COLUMN_LINK = "link";
    private static final String COLUMN_LINKLISTAS = "linklistas";
    private static final String COLUMN_ITENS = "itens";
    private static final String COLUMN_DATA = "data";
    private static final String COLUMN_POSNULL = "posnull";

    public ItemDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " ( " +
                COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COLUMN_TITLE + " TEXT, " +
                COLUMN_IMAGE + " TEXT, " +
                COLUMN_LINK + " TEXT, " +
                COLUMN_LINKLISTAS + " TEXT, " +
                COLUMN_ITENS + " TEXT, " +
                COLUMN_DATA + " TEXT, " +
                COLUMN_POSNULL + " TEXT)");
    }

    /**
     * Drops and recreates the table, discarding all entries. ListActions also calls this directly
     * to reset an empty table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        this.onCreate(db);
    }

    public void insert(PlaylistEntry entry) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // The id is written as given; a value already in the table makes the insert fail, and
        // SQLiteDatabase.insert reports that by returning -1 without throwing.
        values.put(COLUMN_ID, entry.getId());
        values.put(COLUMN_TITLE, entry.getTitle());
        values.put(COLUMN_IMAGE, entry.getImage());
        values.put(COLUMN_LINK, entry.getLink());
        values.put(COLUMN_LINKLISTAS, entry.getLinklistas());
        // group is stored in the itens column.
        values.put(COLUMN_ITENS, entry.getGroup());
        values.put(COLUMN_DATA, entry.getData());
        values.put(COLUMN_POSNULL, entry.getPosnull());
        db.insert(TABLE_NAME, null, values);
        db.close();
    }

    /**
     * Returns title when an entry has exactly that title, or "!@#$%%" when none has.
     */
    public String findTitle(String title, Context context) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The title is bound as an argument, so it is matched literally and case-sensitively under
        // SQLite's default comparison; only the first match is read.
        Cursor cursor = db.query(TABLE_NAME, new String[]{COLUMN_TITLE}, COLUMN_TITLE + " = ?",
                new String[]{title}, null, null, null);
        String found = cursor.moveToFirst() ? cursor.getString(0) : "!@#$%%";
        cursor.close();
        return found;
    }

    /**
     * Deletes every entry with exactly this title and returns the count.
     */
    public int delete(String title) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns 0 when no entry has the title; every entry sharing that title is removed.
        return db.delete(TABLE_NAME, COLUMN_TITLE + " = ?", new String[]{title});
    }

    public List<PlaylistEntry> getAll() {
        List<PlaylistEntry> entries = new LinkedList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        // SELECT * returns columns in CREATE TABLE order, which the positional reads below rely
        // on; adding or reordering a column shifts every index. Ascending id puts the oldest
        // insert first for generated ids.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " ORDER BY id asc", null);
        // An empty table skips the loop and returns an empty list.
        if (cursor.moveToFirst()) {
            do {
                entries.add(new PlaylistEntry(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6),
                        cursor.getString(7)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return entries;
    }
}
