/*
 * Keeps favourite channels in the SQLite table favoritos of database listasdb_fav, created by
 * onCreate and dropped and rebuilt empty by onUpgrade. insert writes a PlaylistItem with its own
 * id, getById and getAll rebuild items by cursor position, and update rewrites rows matched by
 * link. findTitle and findExactTitle return a matched title or the text "!@#$%%" through the
 * shared lastTitle field. Removal goes by exact title. Some methods close the database and others
 * leave it open.
 */
package com.zalsavo.freeIptv.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedList;
import java.util.List;

public class FavoritesDatabase extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which deletes every saved
     * favourite.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "listasdb_fav";
    private static final String TABLE_NAME = "favoritos";

    private static final String COLUMN_ID = "id";
    private static final String COLUMN_TITLE = "title";
    private static final String COLUMN_IMAGE = "image";
    private static final String COLUMN_LINK = "link";
    private static final String COLUMN_ITENS = "itens";
    private static final String COLUMN_LINKLISTAS = "linklistas";
    private static final String COLUMN_DATA = "data";

    public FavoritesDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order sets the cursor positions used by getById and getAll: 0 id, 1 title, 2
        // image, 3 link, 4 linklistas, 5 itens, 6 data. linklistas comes before itens.
        String createTable = "CREATE TABLE " + TABLE_NAME + " ( " +

                COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COLUMN_TITLE + " TEXT, " +
                COLUMN_IMAGE + " TEXT, " +
                COLUMN_LINK + " TEXT, " +
                COLUMN_LINKLISTAS + " TEXT, " +
                COLUMN_ITENS + " TEXT," +
                COLUMN_DATA + " TEXT)";

        db.execSQL(createTable);}

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {

        // Upgrades keep no data: the table is dropped, then onCreate recreates it empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

        this.onCreate(db);
    }

    /**
     * This is the projection for getById, listed in the same order as the CREATE TABLE.
     */
    private static final String[] COLUMNS = { COLUMN_ID, COLUMN_TITLE,
            COLUMN_IMAGE, COLUMN_LINK, COLUMN_LINKLISTAS, COLUMN_ITENS, COLUMN_DATA };

    /**
     * Writes the caller's id instead of letting AUTOINCREMENT choose one. SQLiteDatabase.insert
     * reports a clash on that primary key by returning -1 rather than throwing. The item's group
     * is stored in the itens column.
     */
    public void insert(PlaylistItem favorite) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, favorite.getId());
        values.put(COLUMN_TITLE, favorite.getTitle());
        values.put(COLUMN_IMAGE, favorite.getImage());
        values.put(COLUMN_LINK, favorite.getLink());
        values.put(COLUMN_LINKLISTAS, favorite.getLinklistas());
        values.put(COLUMN_ITENS, favorite.getGroup());
        values.put(COLUMN_DATA, favorite.getData());

        db.insert(TABLE_NAME,
                null,
                values);
        db.close();
    }

    /**
     * Rewrites every column, id included, of each row whose link equals link. It returns true on
     * every normal return, whatever number of rows matched.
     */
    public boolean update(int id,String title ,String image , String link, String itens, String linklistas, String data) {
        boolean isUpdated;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, id);
        values.put(COLUMN_TITLE, title);
        values.put(COLUMN_IMAGE, image);
        values.put(COLUMN_LINK, link);
        values.put(COLUMN_LINKLISTAS, linklistas);
        values.put(COLUMN_ITENS, itens);
        values.put(COLUMN_DATA, data);
        // link is both the match key and the new value, so this update never changes a row's link.
        db.update(TABLE_NAME,values,COLUMN_LINK + " =? ",new String[] {link});
        db.close();
        isUpdated = true;
        return isUpdated;
    }

    /**
     * Written by findTitle and findExactTitle before each returns it; it holds only the latest
     * result.
     */
    private String lastTitle;

    /**
     * Returns the stored title of the first row whose title contains b_Titulo, or "!@#$%%" when
     * none does. Any % or _ in b_Titulo acts as a wildcard, and the order of several matches is
     * not fixed. This method does not close the database.
     */
    public String findTitle(String b_Titulo, Context context) {

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor =

                db.query(TABLE_NAME, // a. table
                        new String[] { COLUMN_TITLE }, // b. column names
                        COLUMN_TITLE + " LIKE ?", // c. selections
                        new String[] { "%" + b_Titulo + "%" }, // d. selections args
                        null, // e. group by
                        null, // f. having
                        null); // g. order by

        if (cursor.moveToFirst()) {
            lastTitle = cursor.getString(0);
        }else{
            lastTitle = "!@#$%%";
        }


        cursor.close();

        return lastTitle;
    }

    /**
     * Returns b_Titulo when a favorite has exactly that title, or "!@#$%%" when none does.
     * ListActions uses this one for its duplicate check.
     */
    public String findExactTitle(String b_Titulo, Context context) {

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor =       db.query(TABLE_NAME, // a. table
                new String[] { COLUMN_TITLE }, // b. column names
                COLUMN_TITLE + " = ?", // c. selections
                new String[] { b_Titulo }, // d. selections args
                null, // e. group by
                null, // f. having
                null); // g. order by

        if (cursor.moveToFirst()) {
            lastTitle = cursor.getString(0);
        }else{
            lastTitle = "!@#$%%";
        }

        cursor.close();

        return lastTitle;
    }

    /**
     * Returns the row with this id. When no row matches, the cursor stays before the first row and
     * getInt throws CursorIndexOutOfBoundsException. The database is left open.
     */
    public PlaylistItem getById(int id) {

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor =
                db.query(TABLE_NAME, // a. table
                        COLUMNS, // b. column names
                        " id = ?", // c. selections
                        new String[] { String.valueOf(id) }, // d. selections args
                        null, // e. group by
                        null, // f. having
                        null, // g. order by
                        null); // h. limit

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
        }

        PlaylistItem favorite = new PlaylistItem();
        favorite.setId(cursor.getInt(0));
        favorite.setTitle(cursor.getString(1));
        favorite.setImage(cursor.getString(2));
        favorite.setLink(cursor.getString(3));
        favorite.setLinklistas(cursor.getString(4));
        // The group comes back from the itens column, the same column insert writes it to.
        favorite.setGroup(cursor.getString(5));
        favorite.setData(cursor.getString(6));

        cursor.close();

        return favorite;
    }

    /**
     * Deletes every favourite whose title equals name exactly and returns the count, which is 0
     * when none match.
     */
    public int deleteByTitle(String name) {

        SQLiteDatabase db = this.getWritableDatabase();

        int rowsAffected = db.delete(TABLE_NAME, COLUMN_TITLE + " = ?", new String[]{name});
        return rowsAffected;

    }

    /**
     * Deletes by title, so every favourite with that title goes. A null title becomes the text
     * "null" through String.valueOf.
     */
    public void delete(PlaylistItem favorite) {

        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(TABLE_NAME,
                COLUMN_TITLE + " = ?",
                new String[] { String.valueOf(favorite.getTitle()) });

        db.close();
    }

    /**
     * Returns all favourites in ascending id order, or an empty list when there are none.
     */
    public List<PlaylistItem> getAll() {

        List<PlaylistItem> favorites = new LinkedList<PlaylistItem>();

        // +id is id unchanged, so the rows are ordered by id ascending.
        String query = "SELECT  * FROM " + TABLE_NAME + " ORDER BY +id asc";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        PlaylistItem favorite = null;
        if (cursor.moveToFirst()) {
            do {
                favorite = new PlaylistItem();
                favorite.setId(cursor.getInt(0));
                favorite.setTitle(cursor.getString(1));
                favorite.setImage(cursor.getString(2));
                favorite.setLink(cursor.getString(3));
                favorite.setLinklistas(cursor.getString(4));
                favorite.setGroup(cursor.getString(5));
                favorite.setData(cursor.getString(6));

                favorites.add(favorite);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return favorites;
    }


}
