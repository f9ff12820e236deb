/*
 * Stores saved playlists in one SQLite table through SQLiteOpenHelper. All writes build their row
 * with the shared values helper, lookups by link or file name share findOne and return a marker
 * string when nothing matches, and getItem and getAllLists turn rows back into FavoriteItem with
 * read, which indexes columns by the order of COLUMNS. insert and update close the database after
 * writing; the query methods leave it open.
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
 * SQLite store for the saved playlists in "listasdb". The table's column order is id, title,
 * image, link, itens, title_real, data. The positional reads in getItem and getAllLists depend on
 * that order.
 */
public class ListDatabase extends SQLiteOpenHelper {

    /**
     * Raising this runs onUpgrade, which drops the table and every saved list with it.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "listasdb";
    private static final String TABLE_NAME = "listas";

    private static final String COLUMN_ID = "id";
    private static final String COLUMN_TITLE = "title";
    private static final String COLUMN_IMAGE = "image";
    private static final String COLUMN_LINK = "link";
    private static final String COLUMN_ITENS = "itens";
    private static final String COLUMN_TITLE_REAL = "title_real";
    private static final String COLUMN_DATA = "data";

    /**
     * Projection for getItem and getAllLists; read takes index 0 as id through index 6 as data, so
     * this array and read must keep the same order.
     */
    private static final String[] COLUMNS = { COLUMN_ID, COLUMN_TITLE,
            COLUMN_IMAGE, COLUMN_LINK, COLUMN_ITENS, COLUMN_TITLE_REAL, COLUMN_DATA };

    public ListDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " ( " +
                COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COLUMN_TITLE + " TEXT, " +
                COLUMN_IMAGE + " TEXT, " +
                COLUMN_LINK + " TEXT, " +
                COLUMN_ITENS + " TEXT, " +
                COLUMN_TITLE_REAL + " TEXT, " +
                COLUMN_DATA + " TEXT)");
    }

    /**
     * Drops and recreates the table. ListActions also calls this directly to reset an empty table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        this.onCreate(db);
    }

    /**
     * Includes id, so an update writes the row's id back to the same value and an insert uses the
     * caller's id instead of a generated one.
     */
    private ContentValues values(int id, String title, String image, String link, String itens, String titleReal, String data) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, id);
        values.put(COLUMN_TITLE, title);
        values.put(COLUMN_IMAGE, image);
        values.put(COLUMN_LINK, link);
        values.put(COLUMN_ITENS, itens);
        values.put(COLUMN_TITLE_REAL, titleReal);
        values.put(COLUMN_DATA, data);
        return values;
    }

    public void insert(FavoriteItem item) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.insert(TABLE_NAME, null, values(item.getId(), item.getTitle(), item.getImage(),
                item.getLink(), item.getItens(), item.getTitleReal(), item.getData()));
        db.close();
    }

    /**
     * The row with this id receives the given values.
     */
    public boolean update(int id, String title, String image, String link, String itens, String titleReal, String data) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The row is chosen by id and every column is replaced, with any null argument stored as
        // null; false means no row had that id.
        int rows = db.update(TABLE_NAME, values(id, title, image, link, itens, titleReal, data),
                COLUMN_ID + " = ?", new String[] { String.valueOf(id) });
        db.close();
        return rows > 0;
    }

    /**
     * Reads only the first matching row; because the match is exact, the returned value equals the
     * argument, so callers tell a hit from a miss by comparing with the marker.
     */
    private String findOne(String column, String value) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, new String[] { column }, column + " = ?",
                new String[] { value }, null, null, null);
        String found = cursor.moveToFirst() ? cursor.getString(0) : "!@#$%%";
        cursor.close();
        return found;
    }

    /**
     * Returns link when a list with this link is stored, or "!@#$%%" when none is.
     */
    public String find(String link, Context context) {
        return findOne(COLUMN_LINK, link);
    }

    /**
     * Returns fileName when a list with this file name (title_real) is stored, or "!@#$%%".
     */
    public String findFileName(String fileName, Context context) {
        return findOne(COLUMN_TITLE_REAL, fileName);
    }

    /**
     * If there is no row for id, the cursor stays before the first row and the reads below throw
     * CursorIndexOutOfBoundsException.
     */
    public FavoriteItem getItem(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, COLUMNS, COLUMN_ID + " = ?",
                new String[] { String.valueOf(id) }, null, null, null, null);
        try {
            cursor.moveToFirst();
            // read runs inside try so the cursor is closed even when it throws.
            return read(cursor);
        } finally {
            cursor.close();
        }
    }

    private FavoriteItem read(Cursor cursor) {
        return new FavoriteItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6));
    }

    /**
     * Deletes the lists stored under this link and returns the count.
     */
    public int delete(String link) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Every list stored under the link is removed; 0 means none was.
        return db.delete(TABLE_NAME, COLUMN_LINK + " = ?", new String[] { link });
    }

    public List<FavoriteItem> getAllLists() {
        List<FavoriteItem> items = new LinkedList<FavoriteItem>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(TABLE_NAME, COLUMNS, null, null, null, null, COLUMN_ID + " ASC");
        // The cursor starts before the first row, so moveToNext reaches every row and an empty
        // table returns an empty list; ascending id keeps insertion order for generated ids.
        while (cursor.moveToNext()) {
            items.add(read(cursor));
        }
        cursor.close();
        return items;
    }
}
