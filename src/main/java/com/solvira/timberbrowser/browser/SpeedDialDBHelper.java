/*
 * Stores speed-dial entries in the SQLite table speeddial, one row per entry holding a title, url,
 * icon, source type, source id and display position. Callers must call open() before any query or
 * write and close() afterwards. open() creates a new counted SQLiteOpenHelper and puts its
 * writable database in the static mDB, which every instance shares. When the database file is
 * first created, the table is seeded with thirteen TYPE_FAVORITE entries. Reads come back ordered
 * by position, and getAllItems ends its list with a sentinel row titled LAST_INDEX_ITEM.
 */
package com.solvira.timberbrowser.browser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.util.ArrayList;

public class SpeedDialDBHelper {

    /**
     * Type codes stored in the type column; SDAddListAdapter uses them to pick which source a
     * speed-dial toggle updates.
     */
    public final static int TYPE_FAVORITE = 0;
    public final static int TYPE_BOOKMARK = 1;
    public final static int TYPE_HISTORY = 2;
    /**
     * Title of the sentinel entry that getAllItems appends after the real rows.
     */
    public final static String LAST_INDEX_ITEM = "last_index";

    /**
     * Static, so every instance works on the same handle: each open() replaces it, and close() on
     * any instance closes whichever handle is current.
     */
    public static SQLiteDatabase mDB;
    private Context context;
    /**
     * Stays null until open() runs; close() uses it only to tell whether this instance was ever
     * opened.
     */
    private SpeedDialOpenHelper openHelper = null;

    public SpeedDialDBHelper(Context context) {
        this.context = context;
    }

    /**
     * Builds a fresh helper on every call, with the database version fixed at 1. The first open on
     * a device runs onCreate, which seeds the table. Returns this, so new
     * SpeedDialDBHelper(ctx).open().getCount() chains.
     */
    public SpeedDialDBHelper open() {
        openHelper = new SpeedDialOpenHelper(context, "speeddial.db", null, 1);
        mDB = openHelper.getWritableDatabase();
        return this;
    }

    /**
     * Does nothing on an instance whose open() has not run. Otherwise it closes the shared handle,
     * which closes it for every other instance too.
     */
    public void close() {
        if (openHelper != null) mDB.close();
    }

    /**
     * Reads the static handle, so open() must have run at least once in the process.
     */
    public boolean isOpen() {
        return mDB.isOpen();
    }

    public SQLiteDatabase getDB() {
        return mDB;
    }

    /**
     * Add new row with values
     */
    public long insertRow(ContentValues values) {
        return mDB.insert(SpeedDialDB.CreateDB._TABLENAME, null, values);
    }

    /**
     * Update row
     *
     * @param id     of the row to update
     */
    public boolean updateRow(long id, ContentValues values) {
        // The id is concatenated into the WHERE clause. Returns true only if at least one row
        // changed, so an unknown id gives false.
        return mDB.update(SpeedDialDB.CreateDB._TABLENAME, values, SpeedDialDB.CreateDB._ID + "=" + id, null) > 0;
    }

    /**
     * Delete specific row
     */
    public boolean deleteRow(long rowId) {
        return mDB.delete(SpeedDialDB.CreateDB._TABLENAME, SpeedDialDB.CreateDB._ID + "=" + rowId, null) > 0;
    }

    /**
     * Delete all rows
     */
    public boolean deleteAllRows() {
        return mDB.delete(SpeedDialDB.CreateDB._TABLENAME, null, null) > 0;
    }

    /**
     * Return cursor with all rows, sorted by position
     */
    public Cursor getAllRows() {
        // Rows come back in ascending position, so cursor order is display order. The caller must
        // close the cursor.
        return mDB.query(SpeedDialDB.CreateDB._TABLENAME, null, null, null, null, null, SpeedDialDB.CreateDB.POSITION + " asc");
    }

    /**
     * Counts the rows by running a full query; AddSpeedDialTask uses the result as the position
     * for a new row.
     */
    public int getCount(){
        Cursor c = getAllRows();
        int count = c.getCount();
        c.close();
        return count;
    }

    /**
     * Copies every row in position order, then appends the sentinel, so the list is never empty:
     * an empty table returns just one element. If reading fails partway, the rows read so far are
     * kept and the sentinel is still appended.
     */
    public ArrayList<ContentValues> getAllItems(){
        ArrayList<ContentValues> list = new ArrayList<ContentValues>();
        Cursor c = getAllRows();
        try {
            if ((c != null) && (c.moveToFirst())) {
                while (!c.isAfterLast()) {
                    ContentValues item = getCurrentContentValues(c);
                    list.add(item);
                    c.moveToNext();
                }
            }
            c.close();
        } catch (Exception e) {
            if (c != null) c.close();
            e.printStackTrace();
        }
        list.add(createLastIndexValues());
        return list;
    }

    /**
     * In the sentinel, _id and url are the string "null" and icon is 0; only its title identifies
     * it.
     */
    private ContentValues createLastIndexValues(){
        ContentValues values = new ContentValues();
        values.put(SpeedDialDB.CreateDB._ID, "null");
        values.put(SpeedDialDB.CreateDB.TITLE, LAST_INDEX_ITEM);
        values.put(SpeedDialDB.CreateDB.URL, "null");
        values.put(SpeedDialDB.CreateDB.ICON, 0);
        return values;
    }

    /**
     * The cursor is moved to the matching row when one exists; an unknown id gives an empty
     * cursor. The caller closes it.
     */
    public Cursor getRow(long rowId) {
        Cursor c = mDB.query(SpeedDialDB.CreateDB._TABLENAME, null, SpeedDialDB.CreateDB._ID + "=" + rowId, null, null, null, null);
        if ((c != null) && (c.getCount() != 0)) c.moveToFirst();
        return c;
    }

    public Cursor getFolderRows(int parentFolder) {
        Cursor c = mDB.query(SpeedDialDB.CreateDB._TABLENAME, null, "parent_folder=" + parentFolder, null, null, null, null);
        if ((c != null) && (c.getCount() != 0)) c.moveToFirst();
        return c;
    }

    /**
     * Copies six columns but not position. The cursor must already sit on a row.
     */
    public ContentValues getCurrentContentValues(Cursor cursor) {
        ContentValues values = new ContentValues();
        values.put(SpeedDialDB.CreateDB._ID, cursor.getInt(cursor.getColumnIndex(SpeedDialDB.CreateDB._ID)));
        values.put(SpeedDialDB.CreateDB.TITLE, cursor.getString(cursor.getColumnIndex(SpeedDialDB.CreateDB.TITLE)));
        values.put(SpeedDialDB.CreateDB.URL, cursor.getString(cursor.getColumnIndex(SpeedDialDB.CreateDB.URL)));
        values.put(SpeedDialDB.CreateDB.ICON, cursor.getInt(cursor.getColumnIndex(SpeedDialDB.CreateDB.ICON)));
        values.put(SpeedDialDB.CreateDB.TYPE, cursor.getInt(cursor.getColumnIndex(SpeedDialDB.CreateDB.TYPE)));
        values.put(SpeedDialDB.CreateDB.TYPE_ID, cursor.getInt(cursor.getColumnIndex(SpeedDialDB.CreateDB.TYPE_ID)));
        return values;
    }

    public Cursor getMatchName(String name) {
        return mDB.rawQuery("select * from address where name=?", new String[]{String.valueOf(name)});
    }

    /**
     * Counts getWritableDatabase calls, and performs the real close only when the count drops back
     * to zero.
     */
    class SpeedDialOpenHelper extends SQLiteOpenHelper {
        private int openCount = 0;

        public SpeedDialOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public synchronized SQLiteDatabase getWritableDatabase() {
            openCount++;
            return super.getWritableDatabase();
        }

        @Override
        public synchronized void close() {
            // For example, two gets followed by one close leave the count at 1, and the database
            // stays open.
            openCount--;
            if (openCount == 0)
                super.close();
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Dropping first means creating the table never fails on a leftover table of the same
            // name.
            db.execSQL("DROP TABLE IF EXISTS " + SpeedDialDB.CreateDB._TABLENAME);
            db.execSQL(SpeedDialDB.CreateDB._CREATE);

            // Each string is a VALUES list in column order: _id, title, url, icon, type, type_id,
            // position. A null _id lets autoincrement assign the id, type 0 is TYPE_FAVORITE, and
            // positions run from 0 to 12.
            String items[] = {
                    "null, 'Naver', 'http://m.naver.com', '2130837871', '0', '0', '0'",
                    "null, 'Daum', 'http://m.daum.net', '2130837778', '0', '0', '1'",
                    "null, 'Nate', 'http://m.nate.com', '2130837870', '0', '0', '2'",
                    "null, 'Google', 'http://www.google.com', '2130837814', '0', '0', '3'",
                    "null, 'Zum', 'http://www.zum.com', '2130837983', '0', '0', '4'",
                    "null, 'G\ub9c8\ucf13', 'http://mobile.gmarket.co.kr', '2130837813', '0', '0', '5'",
                    "null, '\uc774\ub9c8\ud2b8\ubab0', 'http://emart.ssg.com/', '2130837782', '0', '0', '6'",
                    "null, '\uc2e0\uc138\uacc4\ubab0', 'http://m.shinsegaemall.ssg.com/mall/main.ssg', '2130837911', '0', '0', '7'",
                    "null, 'GSSHOP', 'http://www.gsshop.com/index.gs', '2130837816', '0', '0', '8'",
                    "null, '\ucfe0\ud321', 'http://www.coupang.com', '2130837777', '0', '0', '9'",
                    "null, '\ucfe0\ucc28', 'http://m.coocha.co.kr/main.do', '2130837776', '0', '0', '10'",
                    "null, 'CGV', 'http://www.cgv.co.kr', '2130837704', '0', '0', '11'",
                    "null, '\ubbf8\uc2a4\ud130\ucfe4', 'http://www.mrkoon.com', '2130837842', '0', '0', '12'",
            };

            // After the UPDATE below, the first seed (position 0) has type_id 1 and the last
            // (position 12) has type_id 13.
            for (int i = 0; i < items.length; i++)
                db.execSQL("INSERT INTO " + SpeedDialDB.CreateDB._TABLENAME + " VALUES(" + items[i] + ");");
            // The seeds are SpeedDialFavoriteDBHelper's sites in its order: like the rows that
            // SDAddListAdapter adds, each carries that site's row id there as its type_id.
            db.execSQL("UPDATE " + SpeedDialDB.CreateDB._TABLENAME + " SET " + SpeedDialDB.CreateDB.TYPE_ID
                    + " = " + SpeedDialDB.CreateDB.POSITION + " + 1");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + SpeedDialDB.CreateDB._TABLENAME);
            onCreate(db);
        }
    }

    public static class SpeedDialDB {
        /**
         * BaseColumns already supplies _ID; the redeclaration here has the same value.
         */
        public static class CreateDB implements BaseColumns {
            public static final String _ID = "_id";
            public static final String TITLE = "title";
            public static final String URL = "url";
            public static final String ICON = "icon";
            public static final String TYPE = "type";
            public static final String TYPE_ID = "type_id";
            public static final String POSITION = "position";
            public static final String _TABLENAME = "speeddial";
            /**
             * title and url must not be null; icon, type and type_id default to 0; position has no
             * default and may be null.
             */
            public static final String _CREATE = "create table " + _TABLENAME + "("
                    + _ID + " integer primary key autoincrement, "
                    + TITLE + " text not null, "
                    + URL + " text not null, "
                    + ICON + " integer default 0, "
                    + TYPE + " integer default 0, "
                    + TYPE_ID + " integer default 0, "
                    + POSITION + " integer"
                    + ");";
        }
    }
}
