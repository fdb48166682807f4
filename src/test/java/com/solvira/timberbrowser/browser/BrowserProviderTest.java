/*
 * Checks the bookmarks and history provider through the app's ContentResolver. It covers folder
 * listing and ordering, updates by id, the recursive folder delete, Bookmarks.addBookmark with its
 * URL-scheme check, visit counting and the combined view's limit parameter. Row 1 is the root
 * folder and already exists before anything is inserted. Cursor columns are read by index in
 * BookmarksLoader.PROJECTION order, so changing that projection moves what these indexes point at.
 */
package com.solvira.timberbrowser.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;

import com.solvira.timberbrowser.browser.BrowserContract.Combined;
import com.solvira.timberbrowser.browser.BrowserContract.History;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The provider as the manifest registers it, through the app's ContentResolver.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = context.getContentResolver();

    /**
     * folder = 1 marks the row as a folder; the id parsed from the returned uri is what bookmarks
     * and subfolders then pass as parent.
     */
    static long insertFolder(String title, long parent) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("folder", 1);
        values.put("parent", parent);
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(BrowserContract.Bookmarks.CONTENT_URI, values));
    }

    private boolean add(String url, String title, long folder) {
        return Bookmarks.addBookmark(context, false, url, title, null, folder);
    }

    /**
     * Lists a folder's direct children with the columns of BookmarksLoader.PROJECTION.
     */
    private Cursor folder(long id) {
        return cr.query(ContentUris.withAppendedId(BrowserContract.Bookmarks.CONTENT_URI_DEFAULT_FOLDER, id),
                BookmarksLoader.PROJECTION, null, null, null);
    }

    @Test
    public void foldersListTheirChildrenInPositionOrderAndRowsUpdateById() {
        // Row 1 is there before any insert and its column 6 is 1, marking it a folder, so it
        // serves as the root.
        Cursor root = cr.query(ContentUris.withAppendedId(BrowserContract.Bookmarks.CONTENT_URI, 1), BookmarksLoader.PROJECTION, null, null, null);
        assertTrue(root.moveToFirst());
        assertEquals(1, root.getInt(6));
        long news = insertFolder("News", 1);
        assertTrue(add("http://a.example/", "A", news));
        assertTrue(add("http://b.example/", "B", 1));

        // The loader's default uri is the root folder: the folder first, as it was added first.
        Cursor c = new BookmarksLoader(context, null, null).loadInBackground();
        // Only the root's direct children: News and B, not A, which sits inside News.
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("News", c.getString(2));
        assertEquals(1, c.getInt(6));
        c.moveToNext();
        assertEquals("http://b.example/", c.getString(1));
        // Column 7 is the position, as the last check confirms, so B at 1 follows News.
        assertEquals(1, c.getLong(8));
        assertEquals(1, c.getLong(7));

        c = folder(news);
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getCount());
        long a = c.getLong(0);
        assertEquals("A", c.getString(2));

        ContentValues values = new ContentValues();
        values.put("speed_dial", 1);
        // Updating by appended id through getBookmarksUri changes exactly one row, and the new
        // speed_dial value shows in column 10.
        assertEquals(1, cr.update(ContentUris.withAppendedId(BookmarkUtils.getBookmarksUri(context), a), values, null, null));
        c = folder(news);
        c.moveToFirst();
        assertEquals(1, c.getInt(10));

        // A new bookmark goes after the last child even when positions were rewritten.
        values = new ContentValues();
        values.put("position", 5);
        // A's position becomes 5; C is then placed at 6, one past the highest, rather than at a
        // count-based 1.
        cr.update(ContentUris.withAppendedId(BrowserContract.Bookmarks.CONTENT_URI, a), values, null, null);
        assertTrue(add("http://c.example/", "C", news));
        c = folder(news);
        c.moveToLast();
        assertEquals("C", c.getString(2));
        assertEquals(6, c.getLong(7));
    }

    @Test
    public void deleteFolderRemovesEverythingUnderIt() {
        long top = insertFolder("Top", 1);
        long sub = insertFolder("Sub", top);
        add("http://a.example/", "A", sub);
        add("http://b.example/", "B", top);
        add("http://c.example/", "C", 1);

        // Top holds Sub and B, and Sub holds A; all four rows go, leaving only the root and C.
        Bookmarks.deleteFolder(cr, top);

        Cursor all = cr.query(BrowserContract.Bookmarks.CONTENT_URI, new String[] {"title"}, null, null, null);
        assertEquals(2, all.getCount());
        all.moveToFirst();
        assertEquals("Bookmarks", all.getString(0));
        all.moveToNext();
        assertEquals("C", all.getString(0));
    }

    @Test
    public void addBookmarkStoresTheThumbnailAndRefusesAnEmptyUrl() {
        Bitmap thumbnail = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        assertTrue(Bookmarks.addBookmark(context, true, "http://a.example/", "A", thumbnail, 1));
        // The empty URL is refused and nothing is written, so the root holds one row, with its
        // thumbnail in column 4.
        assertFalse(Bookmarks.addBookmark(context, true, "", "Empty", null, 1));
        Cursor c = folder(1);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertNotNull(c.getBlob(4));

        // The scheme check ignores case and accepts javascript:, but rejects ftp, a missing scheme
        // and null.
        assertTrue(Bookmarks.urlHasAcceptableScheme("HTTPS://a.example/"));
        assertTrue(Bookmarks.urlHasAcceptableScheme("javascript:void(0)"));
        assertFalse(Bookmarks.urlHasAcceptableScheme("ftp://a.example/"));
        assertFalse(Bookmarks.urlHasAcceptableScheme("a.example/path"));
        assertFalse(Bookmarks.urlHasAcceptableScheme(null));
    }

    @Test
    public void historyCountsVisitsAndCombinedHonoursTheLimit() {
        // a.example is visited twice, b and c once each.
        for (String url : new String[] {"http://a.example/", "http://b.example/", "http://a.example/", "http://c.example/"}) {
            Bookmarks.updateVisitedHistory(cr, url, "T " + url);
        }
        add("http://a.example/", "A", 1);
        // limit=2 cuts the combined rows to two after the visits DESC sort.
        Uri limited = Combined.CONTENT_URI.buildUpon().appendQueryParameter("limit", "2").build();
        Cursor c = cr.query(limited, BrowserHistoryPage.HistoryQuery.PROJECTION, "visits > 0", null, "visits DESC");
        assertEquals(2, c.getCount());
        c.moveToFirst();
        // a.example sorts first with 2 visits in column 5, and column 6 is 1 after the bookmark
        // add.
        assertEquals("http://a.example/", c.getString(3));
        assertEquals(2, c.getInt(5));
        assertEquals(1, c.getInt(6));
        long a = c.getLong(0);

        ContentValues values = new ContentValues();
        values.put("speed_dial", 1);
        // The combined row's id is also a History row id: updating History by that id changes
        // exactly one row.
        assertEquals(1, cr.update(ContentUris.withAppendedId(History.CONTENT_URI, a), values, null, null));
        c = cr.query(History.CONTENT_URI, new String[] {"speed_dial"}, "_id = ?", new String[] {String.valueOf(a)}, null);
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
    }
}
