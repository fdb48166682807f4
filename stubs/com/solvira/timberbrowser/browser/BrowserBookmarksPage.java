// Stand-in for the picker's BrowserBookmarksPage, which issue 7 writes on another branch: only the
// static getBitmap that BrowserBookmarkEditActivity calls. Delete this file when that class is merged.
package com.solvira.timberbrowser.browser;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BrowserBookmarksPage {

    /**
     * The image stored in the cursor's column, or null when it holds none; inBitmap is not reused.
     */
    public static Bitmap getBitmap(Cursor cursor, int columnIndex, Bitmap inBitmap) {
        byte[] data = cursor.getBlob(columnIndex);
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
