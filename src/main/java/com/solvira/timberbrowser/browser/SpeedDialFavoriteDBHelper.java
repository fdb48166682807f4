/*
 * Keeps a fixed list of sites in an SQLite table with a speed_dial flag per row. The table is
 * seeded from SITES when the database file is first created. Callers open the helper, read all
 * rows in insertion order, and clear the flag on one row or on all; close releases the database.
 */
package com.solvira.timberbrowser.browser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The popular sites offered for the speed dial, in SDAddListAdapter's icon order, each with its
 * speed_dial mark (1 while it is in the speed dial). All start marked, as SpeedDialDBHelper seeds
 * them all. open() must run before any other call.
 */
public class SpeedDialFavoriteDBHelper {

    private static final String TABLE = "favorite";
    /**
     * Pairs of title and url. Rows are inserted in this order, so the autoincrement _id runs 1, 2,
     * 3 and onward in the same order.
     */
    private static final String[][] SITES = {
            {"Naver", "http://m.naver.com"},
            {"Daum", "http://m.daum.net"},
            {"Nate", "http://m.nate.com"},
            {"Google", "http://www.google.com"},
            {"Zum", "http://www.zum.com"},
            {"G\ub9c8\ucf13", "http://mobile.gmarket.co.kr"},
            {"\uc774\ub9c8\ud2b8\ubab0", "http://emart.ssg.com/"},
            {"\uc2e0\uc138\uacc4\ubab0", "http://m.shinsegaemall.ssg.com/mall/main.ssg"},
            {"GSSHOP", "http://www.gsshop.com/index.gs"},
            {"\ucfe0\ud321", "http://www.coupang.com"},
            {"\ucfe0\ucc28", "http://m.coocha.co.kr/main.do"},
            {"CGV", "http://www.cgv.co.kr"},
            {"\ubbf8\uc2a4\ud130\ucfe4", "http://www.mrkoon.com"},
    };

    private Context context;
    /**
     * Null until open.
     */
    private SQLiteDatabase mDB;

    public SpeedDialFavoriteDBHelper(Context context) {
        this.context = context;
    }

    public SpeedDialFavoriteDBHelper open() {
        // The first open of the file creates the table and seeds it through OpenHelper.onCreate.
        mDB = new OpenHelper(context).getWritableDatabase();
        return this;
    }

    public void close() {
        // Does nothing when open was never called.
        if (mDB != null) mDB.close();
    }

    public boolean isOpen() {
        return mDB != null && mDB.isOpen();
    }

    /** Every site in order, each with _id, title, url and speed_dial. */
    public ArrayList<ContentValues> getAllItems() {
        ArrayList<ContentValues> list = new ArrayList<ContentValues>();
        // The columns are read back by index, so this order must match the getInt and getString
        // calls below.
        Cursor c = mDB.query(TABLE, new String[]{"_id", "title", "url", "speed_dial"}, null, null, null, null, "_id asc");
        while (c.moveToNext()) {
            ContentValues values = new ContentValues();
            values.put("_id", c.getInt(0));
            values.put("title", c.getString(1));
            values.put("url", c.getString(2));
            values.put("speed_dial", c.getInt(3));
            list.add(values);
        }
        // The cursor is closed once every row is copied.
        c.close();
        return list;
    }

    public boolean updateRow(int id, ContentValues values) {
        // True when at least one row matched; an unknown id gives false and changes nothing.
        return mDB.update(TABLE, values, "_id=?", new String[]{String.valueOf(id)}) > 0;
    }

    public boolean deSelectItem(int id) {
        return updateRow(id, speedDial(0));
    }

    public boolean deSelectAllItems() {
        // Clears the flag on every row; the result is false only when the table has no rows.
        return mDB.update(TABLE, speedDial(0), null, null) > 0;
    }

    private static ContentValues speedDial(int value) {
        ContentValues values = new ContentValues();
        values.put("speed_dial", value);
        return values;
    }

    static class OpenHelper extends SQLiteOpenHelper {

        OpenHelper(Context context) {
            // Version 1 and an empty onUpgrade, so the table keeps the schema and rows it was
            // created with.
            super(context, "speeddial_favorite.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // speed_dial defaults to 0, but every seeded row sets it to 1.
            db.execSQL("create table " + TABLE + "(_id integer primary key autoincrement, title text not null, "
                    + "url text not null, speed_dial integer default 0)");
            for (String[] site : SITES) {
                ContentValues values = speedDial(1);
                values.put("title", site[0]);
                values.put("url", site[1]);
                db.insert(TABLE, null, values);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
