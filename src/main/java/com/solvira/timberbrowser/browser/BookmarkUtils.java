/*
 * Builds bookmark URIs and launcher shortcut requests; the two static helpers share no state.
 */
package com.solvira.timberbrowser.browser;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.solvira.timberbrowser.R;

public class BookmarkUtils {

    /**
     * Append a row id to update or delete that bookmark.
     */
    public static Uri getBookmarksUri(Context context) {
        // The context is not read, and every caller gets the same base URI.
        return BrowserContract.Bookmarks.CONTENT_URI;
    }

    /**
     * A broadcast asking the launcher for a shortcut that opens url in this app. Its icon is
     * touchIcon, else favicon, else the app's icon.
     */
    public static Intent createAddToHomeIntent(Context context, String url, String title, Bitmap touchIcon,
            Bitmap favicon) {
        // setPackage makes the shortcut open this app even when another browser also handles the
        // scheme.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(context.getPackageName());
        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, view);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
        // Only one of the two icon extras is ever set, so the launcher never has to choose between
        // a bitmap and a resource.
        Bitmap icon = touchIcon != null ? touchIcon : favicon;
        if (icon != null) {
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
        } else {
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher));
        }
        return intent;
    }
}
