/*
 * Stores EPG programme rows in the SQLite table epg of database listasdb_EPG, built by onCreate
 * and dropped and rebuilt empty by onUpgrade. insertEntry writes one EpgProgram per row. getEntry
 * and getAllEntries rebuild programs by reading cursor columns by position. The two findTitleLike
 * methods return the first title containing a search text, or the text "!@#$%%" when there is
 * none. deleteByTitle and deleteEntry remove rows by exact title. Most methods close the database
 * when done, so the next call through the helper reopens it.
 */
package com.zalsavo.freeIptv.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalsavo.freeIptv.epgXml.EpgProgram;

import java.util.LinkedList;
import java.util.List;

public class EpgDatabase extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which throws
     * away every stored programme.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "listasdb_EPG";
    private static final String TABLE_NAME = "epg";

    /**
     * These strings are the real SQL column names. Changing one without raising DATABASE_VERSION
     * leaves existing tables with the old name, and any query naming the new one fails with an
     * SQLiteException.
     */
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_CHANNEL_NAME = "channel_name";
    private static final String COLUMN_TITLE_NAME = "title_name";
    private static final String COLUMN_SUB_TITLE = "sub_title";
    private static final String COLUMN_START_TIME = "startTime";
    private static final String COLUMN_STOP_TIME = "stopAtime";
    private static final String COLUMN_DESCRIPTION = "description";
    private static final String COLUMN_GMT = "gmt";

    public EpgDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order here fixes the positions getAllEntries reads through SELECT *: 0 id, 1
        // channel_name, 2 title_name, 3 sub_title, 4 startTime, 5 stopAtime, 6 description, 7 gmt.
        String createTable = "CREATE TABLE " + TABLE_NAME + " ( " +
                COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COLUMN_CHANNEL_NAME + " TEXT, " +
                COLUMN_TITLE_NAME + " TEXT, " +
                COLUMN_SUB_TITLE + " TEXT, " +
                COLUMN_START_TIME + " TEXT, " +
                COLUMN_STOP_TIME + " TEXT," +
                COLUMN_DESCRIPTION + " TEXT," +
                COLUMN_GMT + " TEXT)";

        db.execSQL(createTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
        int newVersion) {

        // Upgrades keep no data: the table is dropped, then onCreate builds it again empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

        this.onCreate(db);
    }

    /**
     * This is the projection for getEntry; its order must match the indexes read there, which are
     * the same as the CREATE TABLE order.
     */
    private static final String[] COLUMNS = { COLUMN_ID, COLUMN_CHANNEL_NAME,
            COLUMN_TITLE_NAME, COLUMN_SUB_TITLE, COLUMN_START_TIME, COLUMN_STOP_TIME,
            COLUMN_DESCRIPTION, COLUMN_GMT };

    /**
     * Adds one row with a fresh autoincrement id. Nothing checks for duplicates, so inserting the
     * same programme twice stores two rows. The insert result is not checked.
     */
    public void insertEntry(EpgProgram program) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(COLUMN_CHANNEL_NAME, program.getChannelName());
        values.put(COLUMN_TITLE_NAME, program.getTitle());
        values.put(COLUMN_SUB_TITLE, program.getSubTitle());
        values.put(COLUMN_START_TIME, program.getStart());
        values.put(COLUMN_STOP_TIME, program.getStop());
        values.put(COLUMN_DESCRIPTION, program.getDescription());
        values.put(COLUMN_GMT, program.getGmtOffset());

        db.insert(TABLE_NAME,
                null,
                values);

        db.close();
    }

    /**
     * Holds the result of the latest findTitleLike or findTitleLikeAlt call; each call overwrites
     * it before returning it.
     */
    private String lastTitle;

    /**
     * Returns the stored title of the first row whose title contains b_Titulo, for example "News"
     * matches "Late News Live", or "!@#$%%" when no row matches. Any % or _ inside b_Titulo acts
     * as a wildcard, and SQLite's LIKE ignores ASCII case. There is no ORDER BY, so which of
     * several matches comes first is not fixed.
     */
    public String findTitleLike(String b_Titulo, Context context) {

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor =

                db.query(TABLE_NAME, // a. table
                        new String[] { COLUMN_TITLE_NAME }, // b. column names
                        COLUMN_TITLE_NAME + " LIKE ?", // c. selections
                        new String[] { "%" + b_Titulo + "%" }, // d. selections args
                        null, // e. group by
                        null, // f. having
                        null); // g. order by

        // moveToFirst returns false on an empty result, and that case selects the sentinel.
        if (cursor.moveToFirst()) {
            lastTitle = cursor.getString(0);
        }else{
            lastTitle = "!@#$%%";
        }


        cursor.close();

        db.close();

        return lastTitle;
    }

    /**
     * Runs the same query as findTitleLike and returns the same kind of value.
     */
    public String findTitleLikeAlt(String b_Titulo, Context context) {

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor =       db.query(TABLE_NAME, // a. table
                        new String[] { COLUMN_TITLE_NAME }, // b. column names
                        COLUMN_TITLE_NAME + " LIKE ?", // c. selections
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

        db.close();

        return lastTitle;
    }


    /**
     * Reads the row with this id. If no such row exists the cursor is never moved onto a row, so the
     * reads below throw.
     */
    public EpgProgram getEntry(int id) {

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

        EpgProgram program = new EpgProgram();
        // Reading starts at index 1; the id in column 0 is not copied into the program.
        program.setChannelName(cursor.getString(1));
        program.setTitle(cursor.getString(2));
        program.setSubTitle(cursor.getString(3));
        // Start and stop are stored as TEXT and parsed back with Long.parseLong, so a non-numeric
        // or null value throws NumberFormatException here.
        program.setStart(Long.parseLong(cursor.getString(4)));
        program.setStop(Long.parseLong(cursor.getString(5)));
        program.setDescription(cursor.getString(6));
        program.setGmtOffset(cursor.getString(7));

        cursor.close();
        db.close();

        return program;
    }

    /**
     * Deletes every row whose title equals name exactly, with no wildcards, and returns how many
     * rows went (0 when none match). This method does not close the database.
     */
    public int deleteByTitle(String name) {

        SQLiteDatabase db = this.getWritableDatabase();

        int rowsAffected = db.delete(TABLE_NAME, COLUMN_TITLE_NAME + " = ?", new String[]{name});
        return rowsAffected;

    }

    /**
     * Deletes by title, not by id, so every programme sharing that title is removed.
     * String.valueOf turns a null title into the text "null", which matches only a row titled
     * "null".
     */
    public void deleteEntry(EpgProgram program) {

        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(TABLE_NAME,
                COLUMN_TITLE_NAME + " = ?",
                new String[] { String.valueOf(program.getTitle()) });

        db.close();
    }

    /**
     * Returns every stored programme in the order SQLite yields the rows, or an empty list for an
     * empty table. Start and stop follow the same parse rule as in getEntry.
     */
    public List<EpgProgram> getAllEntries() {

        List<EpgProgram> programs = new LinkedList<EpgProgram>();

        String query = "SELECT  * FROM " + TABLE_NAME;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        EpgProgram program = null;
        // The moveToFirst check guards the do/while, so an empty table produces no program.
        if (cursor.moveToFirst()) {
            do {
                program = new EpgProgram();
                program.setChannelName(cursor.getString(1));
                program.setTitle(cursor.getString(2));
                program.setSubTitle(cursor.getString(3));
                program.setStart(Long.parseLong(cursor.getString(4)));
                program.setStop(Long.parseLong(cursor.getString(5)));
                program.setDescription(cursor.getString(6));
                program.setGmtOffset(cursor.getString(7));

                programs.add(program);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return programs;
    }}
