/*
 * Static helpers that read and write bookmark and history rows through a ContentResolver on
 * BrowserContract's URIs. Bookmarks are inserted under a parent folder and deleted recursively.
 * History rows are keyed by url: a revisit updates the row in place, and rows are deleted by url
 * or all at once. No state is kept between calls, and every cursor opened here is closed before
 * the method returns.
 */
package com.solvira.timberbrowser.browser;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;

import com.solvira.timberbrowser.browser.BrowserContract.History;
import com.solvira.timberbrowser.browser.statistics.StatisticsUtil;
import com.solvira.timberbrowser.util.StringUtil;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Bookmark and history jobs on BrowserProvider.
 */
public class Bookmarks {
    private static final String[] ACCEPTABLE_SCHEMES = {
            "http:", "https:", "about:", "data:", "javascript:", "file:", "content:", "rtsp:"};

    /**
     * Stores a bookmark with its thumbnail (when given) as the last child of folder. Returns false
     * when nothing was stored, as for an empty url. With attachMetrics, a stored bookmark's host
     * goes to the server's favourite statistics.
     */
    public static boolean addBookmark(Context context, boolean attachMetrics, String url, String title,
            Bitmap thumbnail, long folder) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("url", url);
        // folder 0 marks the row as a bookmark rather than a folder; deleteFolder recurses only
        // into rows with folder = 1.
        values.put("folder", 0);
        values.put("parent", folder);
        values.put("thumbnail", StringUtil.BitmapToByteArray(thumbnail));
        boolean added = context.getContentResolver().insert(BrowserContract.Bookmarks.CONTENT_URI, values) != null;
        // A url with no host, such as about:blank, yields null and sends no statistics.
        String host = added && attachMetrics ? Uri.parse(url).getHost() : null;
        if (host != null) {
            StatisticsUtil.sendFavorite(context, host);
        }
        return added;
    }

    /**
     * Deletes a folder with everything under it.
     */
    public static void deleteFolder(ContentResolver cr, long id) {
        // Child folders are found first and deleted depth-first, so nested children are already
        // gone by the time this folder's own rows are removed.
        Cursor c = cr.query(ContentUris.withAppendedId(BrowserContract.Bookmarks.CONTENT_URI_DEFAULT_FOLDER, id),
                new String[] {"_id"}, "folder = 1", null, null);
        if (c != null) {
            while (c.moveToNext()) {
                deleteFolder(cr, c.getLong(0));
            }
            c.close();
        }
        // Removes the remaining direct children, then the folder row itself.
        cr.delete(BrowserContract.Bookmarks.CONTENT_URI, "parent = ?", new String[] {String.valueOf(id)});
        cr.delete(ContentUris.withAppendedId(BrowserContract.Bookmarks.CONTENT_URI, id), null, null);
    }

    /**
     * Deletes the history rows of url; title is not read.
     */
    public static void removeHistory(Context context, ContentResolver cr, String url, String title) {
        cr.delete(History.CONTENT_URI, "url = ?", new String[] {url});
    }

    public static void removeHistoryList(Context context, ContentResolver cr, ArrayList<String> urls) {
        for (String url : urls) {
            removeHistory(context, cr, url, null);
        }
    }

    public static void clearHistory(ContentResolver cr) {
        cr.delete(History.CONTENT_URI, null, null);
    }

    /**
     * Records a visit of url: its history row gets the title, one more visit and the current date.
     */
    public static void updateVisitedHistory(ContentResolver cr, String url, String title) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("date", System.currentTimeMillis());
        // Only the first matching row is counted. With duplicate rows for one url, just that row
        // gets visits + 1, so 3 becomes 4.
        Cursor c = cr.query(History.CONTENT_URI, new String[] {"_id", "visits"}, "url = ?", new String[] {url}, null);
        try {
            if (c != null && c.moveToFirst()) {
                values.put("visits", c.getInt(1) + 1);
                cr.update(ContentUris.withAppendedId(History.CONTENT_URI, c.getLong(0)), values, null, null);
            } else {
                values.put("url", url);
                values.put("visits", 1);
                cr.insert(History.CONTENT_URI, values);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public static boolean urlHasAcceptableScheme(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.toLowerCase(Locale.ROOT);
        for (String scheme : ACCEPTABLE_SCHEMES) {
            if (lower.startsWith(scheme)) {
                return true;
            }
        }
        return false;
    }
}
