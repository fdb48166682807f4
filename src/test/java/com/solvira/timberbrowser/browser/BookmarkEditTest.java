/*
 * Opens BrowserBookmarkEditActivity on a folder id and exercises its checking, drag reordering,
 * delete, move, modify and add-folder actions against the real bookmarks provider. Rows are
 * written with Bookmarks.addBookmark and BrowserProviderTest.insertFolder. The activity is then
 * built, and the test waits until its adapter holds the expected count. Results are read two ways:
 * from the adapter (shown) and straight from the provider (stored), which tells the on-screen
 * order apart from what was saved. Touch helpers send MotionEvents to the centres of laid-out grid
 * cells, and the main looper is idled where layout or a long press needs time to pass.
 */
package com.solvira.timberbrowser.browser;

import static com.solvira.timberbrowser.browser.BrowserProviderTest.insertFolder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebIconDatabase;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.solvira.timberbrowser.R;
import com.solvira.timberbrowser.browser.views.DynamicGridView;
import com.solvira.timberbrowser.dialog.AddOrModifyFavoritesDialog;
import com.solvira.timberbrowser.dialog.MoveToFolderDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The folder editor as the picker's "edit" opens it: an intent with the extra "folder".
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BookmarkEditTest.ShadowWebIconDatabase.class)
public class BookmarkEditTest {
    /** Robolectric has no WebView provider to give the icon database: one that keeps nothing. */
    @Implements(WebIconDatabase.class)
    public static class ShadowWebIconDatabase {
        /**
         * Each call returns a new instance whose methods do nothing, so no icon state is kept
         * between callers.
         */
        @Implementation
        protected static WebIconDatabase getInstance() {
            return new WebIconDatabase() {
                public void open(String path) { }
                public void close() { }
                public void removeAllIcons() { }
                public void requestIconForPageUrl(String url, IconListener listener) { }
                public void bulkRequestIconForPageUrl(android.content.ContentResolver cr, String where, IconListener listener) { }
                public void retainIconForPageUrl(String url) { }
                public void releaseIconForPageUrl(String url) { }
            };
        }
    }

    private Application app;

    @Before
    public void grantPermissions() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(MainScreenTest.PERMISSIONS);
    }

    private void bookmark(String title, long parent) {
        assertTrue(Bookmarks.addBookmark(app, false, "http://" + title.toLowerCase() + ".example/", title, null, parent));
    }

    /** The titles of a folder's children in stored order. */
    private List<String> stored(long folder) {
        // CONTENT_URI_DEFAULT_FOLDER with an id appended lists that folder's direct children; with
        // no sort order given, the tests rely on the provider returning them in position order.
        Cursor c = app.getContentResolver().query(ContentUris.withAppendedId(
                BrowserContract.Bookmarks.CONTENT_URI_DEFAULT_FOLDER, folder), new String[] {"title"}, null, null, null);
        List<String> titles = new ArrayList<>();
        while (c.moveToNext()) {
            titles.add(c.getString(0));
        }
        c.close();
        return titles;
    }

    private static List<String> shown(BrowserBookmarkEditActivity activity) {
        List<String> titles = new ArrayList<>();
        // Reads the adapter's items, that is the order on screen, which during a drag differs from
        // the stored order.
        for (BrowserBookmarksAdapterItem item : activity.adapter.getItems()) {
            titles.add(item.title);
        }
        return titles;
    }

    /**
     * count is the number of items expected once the folder has loaded; the method waits until the
     * adapter holds that many before handing back the activity.
     */
    private static BrowserBookmarkEditActivity open(long folder, final int count) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserBookmarkEditActivity.class)
                .putExtra("folder", folder);
        final BrowserBookmarkEditActivity activity = Robolectric.buildActivity(BrowserBookmarkEditActivity.class, intent)
                .setup().get();
        PickerTest.waitFor(() -> activity.adapter.getCount() == count);
        return activity;
    }

    private static DynamicGridView grid(BrowserBookmarkEditActivity activity) {
        return (DynamicGridView) activity.findViewById(R.id.dynamic_grid);
    }

    private static void tap(BrowserBookmarkEditActivity activity, int position) {
        // Clicks by position with a null view, which goes through the grid's item-click listener
        // as a tap would.
        grid(activity).performItemClick(null, position, 0);
    }

    /**
     * Aims at the centre of the cell's laid-out bounds; getChildAt indexes the grid's child views,
     * which matches adapter positions here because every item fits on screen.
     */
    static void touch(DynamicGridView grid, int action, int position) {
        View cell = grid.getChildAt(position);
        grid.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f, 0));
    }

    /** A long press on cell from, held past the long-press time. */
    private static void longPress(DynamicGridView grid, int from) {
        // Runs pending main-thread work first so the grid is laid out before the touch is aimed at
        // a cell.
        shadowOf(Looper.getMainLooper()).idle();
        touch(grid, MotionEvent.ACTION_DOWN, from);
        // Advancing the clock one second lets the long-press callback fire with the finger still
        // down; no ACTION_UP is sent, so the caller can continue the drag with MOVE and UP.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void click(BrowserBookmarkEditActivity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static void clickIn(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    /**
     * Checks each action button's enabled state, in delete, move, modify order.
     */
    private static void assertButtons(BrowserBookmarkEditActivity activity, boolean delete, boolean move, boolean modify) {
        assertEquals(delete, activity.findViewById(R.id.ib_bookmark_edit_delete).isEnabled());
        assertEquals(move, activity.findViewById(R.id.ib_bookmark_edit_move).isEnabled());
        assertEquals(modify, activity.findViewById(R.id.ib_bookmark_edit_modify).isEnabled());
    }

    @Test
    public void tapsAndSelectAllCheckItemsAndTheButtonsFollow() throws Exception {
        insertFolder("News", 1);
        bookmark("A", 1);
        BrowserBookmarkEditActivity activity = open(1, 2);
        // Nothing is checked yet, so all three are off.
        assertButtons(activity, false, false, false);
        tap(activity, 1);
        assertTrue(activity.adapter.getItem(1).checked);
        // One checked bookmark enables all three.
        assertButtons(activity, true, true, true);
        // Idling lets the grid redraw its cells so their check marks can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, grid(activity).getChildAt(1).findViewById(R.id.iv_bookmark_check).getVisibility());
        assertEquals(View.INVISIBLE, grid(activity).getChildAt(0).findViewById(R.id.iv_bookmark_check).getVisibility());
        // A checked folder cannot be moved; two checked items cannot be modified.
        tap(activity, 0);
        assertButtons(activity, true, false, false);
        // Unchecking both returns to the state with nothing checked.
        tap(activity, 0);
        tap(activity, 1);
        assertButtons(activity, false, false, false);

        // Select all checks every item; with the folder among them, only delete stays enabled.
        click(activity, R.id.btn_bookmark_edit_select_all);
        assertTrue(activity.adapter.getItem(0).checked && activity.adapter.getItem(1).checked);
        assertButtons(activity, true, false, false);
        // A second press turns all checks back off.
        click(activity, R.id.btn_bookmark_edit_select_all);
        assertFalse(activity.adapter.getItem(0).checked || activity.adapter.getItem(1).checked);
        assertButtons(activity, false, false, false);
    }

    @Test
    public void draggedOrderIsStoredByDoneAndBackLeavesDragModeThenClosesWithoutStoring() throws Exception {
        bookmark("A", 1);
        bookmark("B", 1);
        bookmark("C", 1);
        BrowserBookmarkEditActivity activity = open(1, 3);
        DynamicGridView grid = grid(activity);
        // A long press on A puts the grid into edit (drag) mode.
        longPress(grid, 0);
        assertTrue(grid.isEditMode());
        // Dragging A over the third cell reorders the adapter at once: A goes to the end and B and
        // C shift up.
        touch(grid, MotionEvent.ACTION_MOVE, 2);
        assertEquals(Arrays.asList("B", "C", "A"), shown(activity));
        touch(grid, MotionEvent.ACTION_UP, 2);
        // Lifting the finger leaves edit mode but stores nothing.
        assertFalse(grid.isEditMode());
        // Back outside edit mode finishes the activity without saving, so the provider still holds
        // A, B, C.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("A", "B", "C"), stored(1));

        activity = open(1, 3);
        grid = grid(activity);
        longPress(grid, 0);
        // Back while in edit mode only leaves that mode; the activity stays open.
        activity.onBackPressed();
        assertFalse(grid.isEditMode());
        assertFalse(activity.isFinishing());
        // Dragging B onto A's cell swaps them, and Done stores the shown order B, A, C and
        // finishes the activity.
        longPress(grid, 1);
        touch(grid, MotionEvent.ACTION_MOVE, 0);
        touch(grid, MotionEvent.ACTION_UP, 0);
        click(activity, R.id.btn_bookmark_edit_done);
        // A final copy, because the lambda below cannot capture the reassigned activity variable.
        final BrowserBookmarkEditActivity done = activity;
        PickerTest.waitFor(done::isFinishing);
        assertEquals(Arrays.asList("B", "A", "C"), stored(1));
    }

    @Test
    public void deleteRemovesCheckedBookmarksAndFoldersWithTheirContents() throws Exception {
        // News, holding X, is inserted first, so it sits at position 0, ahead of A and B; the taps
        // then check News and A.
        long news = insertFolder("News", 1);
        bookmark("X", news);
        bookmark("A", 1);
        bookmark("B", 1);
        final BrowserBookmarkEditActivity activity = open(1, 3);
        tap(activity, 0);
        tap(activity, 1);
        click(activity, R.id.ib_bookmark_edit_delete);
        // Delete asks first; OK in the newest dialog confirms.
        clickIn(ShadowDialog.getLatestDialog(), R.id.btn_ok);
        PickerTest.waitFor(() -> activity.adapter.getCount() == 1);
        assertEquals(Arrays.asList("B"), shown(activity));
        assertEquals(Arrays.asList("B"), stored(1));
        // Deleting a folder also removes its contents, so X is gone from News.
        assertEquals(0, stored(news).size());
        assertEquals(app.getString(R.string.delete_complete), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moveListsTheFoldersAndPutsTheCheckedBookmarksAfterTheTappedFoldersItems() throws Exception {
        // Dest holds X and Y; the root shows Dest, A, B, so positions 1 and 2 check A and B.
        long dest = insertFolder("Dest", 1);
        bookmark("X", dest);
        bookmark("Y", dest);
        bookmark("A", 1);
        bookmark("B", 1);
        final BrowserBookmarkEditActivity activity = open(1, 3);
        tap(activity, 1);
        tap(activity, 2);
        click(activity, R.id.ib_bookmark_edit_move);
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        // The move dialog offers one entry, Dest; the root folder being edited is not listed.
        assertEquals(1, list.getCount());
        assertEquals("Dest", list.getAdapter().getItem(0));
        // Tapping Dest moves both, leaving only Dest at the root, and places them after Dest's own
        // items in checked order.
        list.performItemClick(null, 0, 0);
        PickerTest.waitFor(() -> activity.adapter.getCount() == 1);
        assertEquals(Arrays.asList("X", "Y", "A", "B"), stored(dest));
        assertEquals(app.getString(R.string.move_complete), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void modifyRenamesAFolderAndEditsABookmarkButRefusesEmptyFields() throws Exception {
        long news = insertFolder("News", 1);
        bookmark("A", 1);
        final BrowserBookmarkEditActivity activity = open(1, 2);
        // Modifying the checked folder opens the folder-title dialog.
        tap(activity, 0);
        click(activity, R.id.ib_bookmark_edit_modify);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_folder_title)).setText("");
        // An empty title is refused with a toast; a new dialog is then opened for the second try.
        clickIn(dialog, R.id.btn_folder_ok);
        assertEquals(app.getString(R.string.bookmark_folder_needs_title), ShadowToast.getTextOfLatestToast());
        click(activity, R.id.ib_bookmark_edit_modify);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_folder_title)).setText("World");
        clickIn(dialog, R.id.btn_folder_ok);
        // Waits for the success toast and for reloadPending to clear, so the stored order read
        // next is the renamed one and the next tap lands on a settled list.
        PickerTest.waitFor(() -> app.getString(R.string.modify_complete).equals(ShadowToast.getTextOfLatestToast())
                && !activity.reloadPending);
        assertEquals(Arrays.asList("World", "A"), stored(1));

        // Position 1 is A; the bookmark dialog opens with its title filled in.
        tap(activity, 1);
        click(activity, R.id.ib_bookmark_edit_modify);
        dialog = ShadowDialog.getLatestDialog();
        EditText title = (EditText) dialog.findViewById(R.id.et_favorites_title);
        EditText url = (EditText) dialog.findViewById(R.id.et_favorites_url);
        assertEquals("A", title.getText().toString());
        url.setText("");
        clickIn(dialog, R.id.btn_favorites_ok);
        // An empty URL is refused with its own toast.
        assertEquals(app.getString(R.string.bookmark_needs_url), ShadowToast.getTextOfLatestToast());
        click(activity, R.id.ib_bookmark_edit_modify);
        title.setText("A2");
        ((Spinner) dialog.findViewById(R.id.spinner_favorite_folder)).setSelection(1);
        clickIn(dialog, R.id.btn_favorites_ok);
        PickerTest.waitFor(() -> activity.adapter.getCount() == 1);
        assertEquals(Arrays.asList("A2"), stored(news));
        assertEquals(app.getString(R.string.modify_complete), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dialogsGivenNoFoldersAddToTheCurrentFolderAndOpen() throws Exception {
        // The root is empty here, and both dialogs are built with no folder data, nulls and an
        // empty list; the add still saves into folder 1, the id it is given, and the move dialog
        // still opens.
        BrowserBookmarkEditActivity activity = open(1, 0);
        AddOrModifyFavoritesDialog add = new AddOrModifyFavoritesDialog(activity, "Plain", "http://plain.example/",
                null, AddOrModifyFavoritesDialog.TYPE_ADD, 1, null);
        add.show();
        add.findViewById(R.id.btn_favorites_ok).performClick();
        PickerTest.waitFor(() -> stored(1).contains("Plain"));
        new MoveToFolderDialog(activity, new ArrayList<ContentValues>(), MoveToFolderDialog.TYPE_ADD).show();
    }

    @Test
    public void addFolderCreatesItUnderTheCurrentFolder() throws Exception {
        // Opened inside News; the bookmark dialog's add-folder button opens a second dialog on top
        // of it.
        long news = insertFolder("News", 1);
        bookmark("A", news);
        final BrowserBookmarkEditActivity activity = open(news, 1);
        tap(activity, 0);
        click(activity, R.id.ib_bookmark_edit_modify);
        Dialog favorites = ShadowDialog.getLatestDialog();
        clickIn(favorites, R.id.btn_add_folder);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotSame(favorites, dialog);
        ((EditText) dialog.findViewById(R.id.et_folder_title)).setText("Sub");
        clickIn(dialog, R.id.btn_folder_ok);
        PickerTest.waitFor(() -> activity.adapter.getCount() == 2);
        // Sub is created under News, the folder the editor shows, after A; the root is unchanged.
        assertEquals(Arrays.asList("A", "Sub"), stored(news));
        assertEquals(Arrays.asList("News"), stored(1));
        // The new folder is offered in the bookmark dialog's folder list.
        Spinner folders = (Spinner) favorites.findViewById(R.id.spinner_favorite_folder);
        // Two entries once Sub exists.
        assertEquals(2, folders.getAdapter().getCount());
    }
}
