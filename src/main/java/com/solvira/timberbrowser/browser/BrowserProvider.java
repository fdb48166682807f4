/*
 * Stores bookmarks and history in one SQLite database and serves them by URI. Every call first
 * turns its URI into a table plus an optional "column = ?" filter, then merges that filter and its
 * argument in front of the caller's selection. A bookmark folder URI therefore lists the children
 * of a folder, and the combined view adds a bookmarked flag to each history row. Cursors watch the
 * authority URI, and every write notifies its own URI beneath it, so any change refreshes all open
 * cursors.
 */
package com.solvira.timberbrowser.browser;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.solvira.timberbrowser.browser.BrowserContract.Bookmarks;

/**
 * Keeps the bookmarks (a folder tree under the root folder, id 1) and the history in SQLite.
 * Every write notifies the observers of BrowserContract.AUTHORITY_URI.
 */
public class BrowserProvider extends ContentProvider {
    /**
     * Codes returned by MATCHER; target and insert switch on them.
     */
    private static final int BOOKMARKS = 1, BOOKMARKS_ID = 2, BOOKMARKS_FOLDER = 3, BOOKMARKS_FOLDER_ID = 4,
            HISTORY = 5, HISTORY_ID = 6, COMBINED = 7;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(BrowserContract.AUTHORITY, "bookmarks", BOOKMARKS);
        // # matches only digits, so "bookmarks/folder" never matches this pattern and reaches
        // BOOKMARKS_FOLDER instead.
        MATCHER.addURI(BrowserContract.AUTHORITY, "bookmarks/#", BOOKMARKS_ID);
        MATCHER.addURI(BrowserContract.AUTHORITY, "bookmarks/folder", BOOKMARKS_FOLDER);
        MATCHER.addURI(BrowserContract.AUTHORITY, "bookmarks/folder/#", BOOKMARKS_FOLDER_ID);
        MATCHER.addURI(BrowserContract.AUTHORITY, "history", HISTORY);
        MATCHER.addURI(BrowserContract.AUTHORITY, "history/#", HISTORY_ID);
        MATCHER.addURI(BrowserContract.AUTHORITY, "combined", COMBINED);
    }

    /**
     * The database is opened on the first getReadableDatabase or getWritableDatabase call, not in
     * onCreate.
     */
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "browser.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // AUTOINCREMENT keeps ids of deleted rows unused, as speed-dial entries refer to rows by id.
                db.execSQL("CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT,"
                        + " folder INTEGER NOT NULL DEFAULT 0, parent INTEGER, position INTEGER NOT NULL DEFAULT 0,"
                        + " favicon BLOB, thumbnail BLOB, type INTEGER NOT NULL DEFAULT 0,"
                        + " speed_dial INTEGER NOT NULL DEFAULT 0, created INTEGER DEFAULT (strftime('%s', 'now') * 1000))");
                // The root folder has _id 1, which is Bookmarks.ROOT_ID, and parent 0, so no
                // folder contains it.
                db.execSQL("INSERT INTO bookmarks (_id, title, folder, parent) VALUES (1, 'Bookmarks', 1, 0)");
                db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT NOT NULL,"
                        + " date INTEGER, visits INTEGER NOT NULL DEFAULT 0, favicon BLOB, thumbnail BLOB,"
                        + " speed_dial INTEGER NOT NULL DEFAULT 0)");
                // The bookmark flag is 1 when some non-folder bookmark has exactly the same url as
                // the history row, and 0 otherwise.
                db.execSQL("CREATE VIEW combined AS SELECT h.*, EXISTS (SELECT 1 FROM bookmarks b"
                        + " WHERE b.folder = 0 AND b.url = h.url) AS bookmark FROM history h");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /**
     * The table a uri names, and the row or folder it narrows to: {table, where, argument}.
     */
    private static String[] target(Uri uri) {
        // A URI that matches no pattern throws here, so query, update and delete never touch the
        // database for it.
        switch (MATCHER.match(uri)) {
        case BOOKMARKS: return new String[] {"bookmarks", null, null};
        case BOOKMARKS_ID: return new String[] {"bookmarks", "_id = ?", uri.getLastPathSegment()};
        // The folder URI without an id means the root folder's children.
        case BOOKMARKS_FOLDER: return new String[] {"bookmarks", "parent = ?", String.valueOf(Bookmarks.ROOT_ID)};
        case BOOKMARKS_FOLDER_ID: return new String[] {"bookmarks", "parent = ?", uri.getLastPathSegment()};
        case HISTORY: return new String[] {"history", null, null};
        case HISTORY_ID: return new String[] {"history", "_id = ?", uri.getLastPathSegment()};
        case COMBINED: return new String[] {"combined", null, null};
        default: throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private static String[] args(String[] target, String[] selectionArgs) {
        // Without a target argument, the caller's arguments pass through unchanged.
        if (target[2] == null) {
            return selectionArgs;
        }
        // The target's argument goes first because concatenateWhere puts the target's clause
        // first. For example, folder/7 with selection "folder = 0" gives "(parent = ?) AND (folder
        // = 0)" with arguments ["7"].
        return selectionArgs == null ? new String[] {target[2]}
                : DatabaseUtils.appendSelectionArgs(new String[] {target[2]}, selectionArgs);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] t = target(uri);
        if (TextUtils.isEmpty(sortOrder)) {
            // Bookmarks default to folder order and everything else to newest first.
            sortOrder = t[0].equals("bookmarks") ? "position, _id" : "date DESC";
        }
        // The platform refuses a limit that is not a number.
        Cursor cursor = helper.getReadableDatabase().query(t[0], projection,
                DatabaseUtils.concatenateWhere(t[1], selection), args(t, selectionArgs), null, null, sortOrder,
                uri.getQueryParameter(BrowserContract.PARAM_LIMIT));
        // Cursors register for descendants of this URI, so a notifyChange on any bookmarks or
        // history URI reaches every open cursor.
        cursor.setNotificationUri(getContext().getContentResolver(), BrowserContract.AUTHORITY_URI);
        return cursor;
    }

    /**
     * Returns null, storing nothing, for a bookmark that is not a folder and has no url. A new
     * bookmark without a position goes after the last child of its folder.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        // Only the bare table URIs accept inserts, because an id or folder URI names rows that
        // already exist.
        if (match != BOOKMARKS && match != HISTORY) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (match == BOOKMARKS) {
            Integer folder = values.getAsInteger(Bookmarks.IS_FOLDER);
            if ((folder == null || folder == 0) && TextUtils.isEmpty(values.getAsString(Bookmarks.URL))) {
                return null;
            }
            if (!values.containsKey(Bookmarks.POSITION)) {
                // Next position in the parent folder: children at positions 0, 1 and 2 give 3, and
                // an empty folder gives 0. This writes into the caller's ContentValues.
                values.put(Bookmarks.POSITION, DatabaseUtils.longForQuery(db,
                        "SELECT COALESCE(MAX(position) + 1, 0) FROM bookmarks WHERE parent = ?",
                        new String[] {String.valueOf(values.getAsString(Bookmarks.PARENT))}));
            }
        }
        long id = db.insert(target(uri)[0], null, values);
        // insert returns -1 when the row is rejected, for example a history row without a url,
        // which breaks the NOT NULL rule; nothing is then notified.
        if (id == -1) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] t = target(uri);
        int count = helper.getWritableDatabase().update(t[0], values,
                DatabaseUtils.concatenateWhere(t[1], selection), args(t, selectionArgs));
        // Observers are notified even when no row was changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] t = target(uri);
        int count = helper.getWritableDatabase().delete(t[0],
                DatabaseUtils.concatenateWhere(t[1], selection), args(t, selectionArgs));
        // Deleting a folder row removes only that row; its children keep their parent id.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
