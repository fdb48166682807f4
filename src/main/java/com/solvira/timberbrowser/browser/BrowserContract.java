/*
 * Names the content provider's authority, its URIs and the bookmark columns that the pages and
 * BrowserProvider share, so the URI paths here must match the patterns BrowserProvider registers.
 */
package com.solvira.timberbrowser.browser;

import android.net.Uri;

/**
 * Authority, URIs and column names of BrowserProvider, which keeps the bookmarks and the history.
 */
public class BrowserContract {
    public static final String AUTHORITY = Browser.AUTHORITY;
    /**
     * BrowserProvider uses this as the notification URI of every cursor it returns.
     */
    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);
    /** Query parameter holding the most rows a query returns. */
    public static final String PARAM_LIMIT = "limit";

    interface CommonColumns {
        String URL = "url";
    }

    public static final class Bookmarks implements CommonColumns {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "bookmarks");
        /** Lists the children of the root folder, or of the folder whose id is appended. */
        public static final Uri CONTENT_URI_DEFAULT_FOLDER = Uri.withAppendedPath(CONTENT_URI, "folder");
        /** The root folder, made with the database. */
        public static final long ROOT_ID = 1;
        /**
         * Non-zero marks a folder row and zero a bookmark with a url.
         */
        public static final String IS_FOLDER = "folder";
        /**
         * The _id of the folder that holds the row.
         */
        public static final String PARENT = "parent";
        /**
         * Order within the folder; the provider sorts bookmarks by position, then _id.
         */
        public static final String POSITION = "position";
    }

    public static final class History implements CommonColumns {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "history");
    }

    /** History rows, each with a flag telling whether its url is also bookmarked. Read only. */
    public static final class Combined implements CommonColumns {
        /**
         * Backed by the SQLite view "combined", so it can only be queried.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "combined");
    }
}
