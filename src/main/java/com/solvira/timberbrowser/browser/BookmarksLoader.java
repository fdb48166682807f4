/*
 * A CursorLoader preset to the default-folder URI and a fixed column list, so list code can read
 * columns by the indexes written beside PROJECTION.
 */
package com.solvira.timberbrowser.browser;

import android.content.Context;
import android.support.v4.content.CursorLoader;

/**
 * Loads the children of a bookmark folder, the root folder unless setUri names another. Callers
 * read the columns by index, in the order of PROJECTION.
 */
public class BookmarksLoader extends CursorLoader {
    public static final String[] PROJECTION = {
            "_id", // 0
            "url", // 1
            "title", // 2
            "favicon", // 3
            "thumbnail", // 4
            "created", // 5
            "folder", // 6
            "position", // 7
            "parent", // 8
            "type", // 9
            "speed_dial", // 10
    };

    /**
     * where filters the rows and sortOrder orders them; null keeps every row, in position order.
     */
    public BookmarksLoader(Context context, String where, String sortOrder) {
        // No selection arguments are passed, so where has to carry its values inline rather than
        // as ? placeholders.
        super(context, BrowserContract.Bookmarks.CONTENT_URI_DEFAULT_FOLDER, PROJECTION, where, null, sortOrder);
    }
}
