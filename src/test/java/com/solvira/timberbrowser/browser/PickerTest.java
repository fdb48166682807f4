/*
 * Drives ComboViewActivity, the bookmarks and history picker, from the browser's Controller
 * against the app's own bookmarks provider. openPicker starts the picker through
 * Controller.bookmarksOrHistoryPicker, builds the started intent into a live activity and keeps
 * that intent in pickerIntent; returnResult needs it later to hand the picker's result back to the
 * browser. Lists fill in the background, so page and waitFor poll, sleeping and idling the main
 * looper, until the expected row count shows. Results are read from the current tab's last loaded
 * URL, the tab count, provider queries, toasts and requests seen by a StandInServer.
 */
package com.solvira.timberbrowser.browser;

import static com.solvira.timberbrowser.browser.BrowserProviderTest.insertFolder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.solvira.timberbrowser.R;
import com.solvira.timberbrowser.dialog.AddFavoritesDialog;
import com.solvira.timberbrowser.server.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The bookmarks and history picker from the browser screen, with the provider the manifest registers.
 */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    private BrowserActivity browser;
    /**
     * Set by openPicker and used by returnResult, so a picker must be opened before its result is
     * returned.
     */
    private Intent pickerIntent;

    @Before
    public void startBrowser() {
        // Permissions are granted before the screen starts, as in MenuTest.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainScreenTest.PERMISSIONS);
        browser = MainScreenTest.startBrowser();
    }

    /**
     * Tries up to 250 rounds of a 20 ms sleep, about 5 s in all. Sleeping lets background threads
     * run, and idling delivers their main-thread callbacks; if the condition is still false at the
     * end, the final assertion fails. MenuTest uses this too.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private ComboViewActivity openPicker(UI.ComboViews view) {
        browser.mController.bookmarksOrHistoryPicker(view);
        ShadowActivity.IntentForResult started = shadowOf(browser).getNextStartedActivityForResult();
        // Checks that the controller started the picker before the intent is turned into an
        // activity.
        assertEquals(ComboViewActivity.class.getName(), started.intent.getComponent().getClassName());
        pickerIntent = started.intent;
        // setup runs create, start and resume, so the picker's views and pager exist when this
        // returns.
        return Robolectric.buildActivity(ComboViewActivity.class, started.intent).setup().get();
    }

    /** The list of a page once it shows count rows. */
    private static ListView page(ComboViewActivity combo, int position, final int count) throws InterruptedException {
        ViewPager pager = (ViewPager) combo.findViewById(R.id.tab_view);
        // instantiateItem hands back the page's fragment, whose view is the list; page 0 is
        // bookmarks and page 1 is history, as the tests show.
        final ListView list = (ListView) ((Fragment) combo.pagerAdapter.instantiateItem(pager, position)).getView();
        // The wait is for an exact count, so a list that ends with a different number of rows
        // fails after the timeout.
        waitFor(() -> list.getCount() == count);
        return list;
    }

    private void returnResult(ComboViewActivity combo) {
        assertTrue(combo.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(combo).getResultCode());
        // Delivers the picker's result intent to the browser as if the picker had returned, using
        // the request intent saved by openPicker.
        shadowOf(browser).receiveResult(pickerIntent, Activity.RESULT_OK, shadowOf(combo).getResultIntent());
    }

    private String title(ListView list, int position) {
        // Column 2 of the list's cursor is the one the tests compare with titles.
        return ((Cursor) list.getItemAtPosition(position)).getString(2);
    }

    private String lastUrl() {
        // Reads the URL last loaded into the web view of whichever tab is current.
        return shadowOf(browser.mController.getCurrentTab().getWebView()).getLastLoadedUrl();
    }

    @Test
    public void pickerOpensOnTheAskedPage() {
        ComboViewActivity combo = openPicker(UI.ComboViews.History);
        assertEquals(UI.ComboViews.History.name(), pickerIntent.getStringExtra(ComboViewActivity.EXTRA_INITIAL_VIEW));
        // The History page is at position 1 of the pager.
        assertEquals(1, ((ViewPager) combo.findViewById(R.id.tab_view)).getCurrentItem());
        // The tab strip forwards the page change: the bookmark-only buttons hide.
        assertTrue(combo.isHistory);
        assertEquals(View.GONE, combo.findViewById(R.id.layout_new_folder).getVisibility());

        combo = openPicker(UI.ComboViews.Bookmarks);
        assertEquals(0, ((ViewPager) combo.findViewById(R.id.tab_view)).getCurrentItem());
        assertFalse(combo.isHistory);
    }

    @Test
    public void chosenBookmarksLoadInTheActiveTabOrInNewTabs() throws Exception {
        // The News folder under folder 1 holds A and B; C sits directly in folder 1, so the top
        // list shows two rows: News at 0 and C at 1.
        long news = insertFolder("News", 1);
        Bookmarks.addBookmark(browser, false, "http://a.example/", "A", null, news);
        Bookmarks.addBookmark(browser, false, "http://b.example/", "B", null, news);
        Bookmarks.addBookmark(browser, false, "http://c.example/", "C", null, 1);

        ComboViewActivity combo = openPicker(UI.ComboViews.Bookmarks);
        ListView list = page(combo, 0, 2);
        // A tap on C loads it in the active tab, so the tab count stays at 1.
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        returnResult(combo);
        assertEquals("http://c.example/", lastUrl());
        assertEquals(1, browser.mController.getTabs().size());

        combo = openPicker(UI.ComboViews.Bookmarks);
        list = page(combo, 0, 2);
        // A long press on C opens it in a new tab, which becomes current, so there are two tabs.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, list.getItemIdAtPosition(1));
        returnResult(combo);
        assertEquals(2, browser.mController.getTabs().size());
        assertEquals("http://c.example/", lastUrl());

        // A long press on a folder opens all its bookmarks.
        combo = openPicker(UI.ComboViews.Bookmarks);
        list = page(combo, 0, 2);
        // A long press on the folder returns its bookmarks' URLs in order in EXTRA_OPEN_ALL.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, news);
        assertEquals(Arrays.asList("http://a.example/", "http://b.example/"),
                Arrays.asList(shadowOf(combo).getResultIntent().getStringArrayExtra(ComboViewActivity.EXTRA_OPEN_ALL)));
        returnResult(combo);
        // Each URL opens in its own new tab, giving 2 + 2 = 4; B opens last, so it is current.
        assertEquals(4, browser.mController.getTabs().size());
        assertEquals("http://b.example/", lastUrl());
    }

    @Test
    public void typedTextComesBackAsASearchOfTheChosenEngine() {
        ComboViewActivity combo = openPicker(UI.ComboViews.Bookmarks);
        combo.findViewById(R.id.fl_search_engine).performClick();
        ((ViewGroup) combo.quickActionSearch.window.getContentView()).getChildAt(1).performClick();
        assertEquals("google", BrowserSettings.getInstance().getSearchEngineName());
        assertFalse(combo.quickActionSearch.window.isShowing());

        UrlInputView url = (UrlInputView) combo.findViewById(R.id.url);
        url.setText("tree");
        // GO with typed text ends the picker with an ACTION_SEARCH result.
        url.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals(Intent.ACTION_SEARCH, shadowOf(combo).getResultIntent().getAction());
        returnResult(combo);
        // The browser turns the returned text into a search URL of the engine chosen above.
        assertEquals("https://www.google.com/search?q=tree", lastUrl());
    }

    @Test
    public void newFolderAndEditActOnTheFolderShown() throws Exception {
        long news = insertFolder("News", 1);
        ComboViewActivity combo = openPicker(UI.ComboViews.Bookmarks);
        ListView list = page(combo, 0, 1);
        // A tap on the folder row opens it; the new folder is empty, so the list drops to 0 rows.
        list.performItemClick(null, 0, news);
        list = page(combo, 0, 0);

        combo.findViewById(R.id.layout_new_folder).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_folder_title)).setText("Sports");
        // The folder is created inside the folder shown, not at the root.
        dialog.findViewById(R.id.btn_folder_ok).performClick();
        list = page(combo, 0, 1);
        assertEquals("Sports", title(list, 0));
        // Column 6 holds 1 for the new entry, and column 8 holds the id of News, the folder it was
        // created in.
        assertEquals(1, ((Cursor) list.getItemAtPosition(0)).getInt(6));
        assertEquals(news, ((Cursor) list.getItemAtPosition(0)).getLong(8));

        combo.findViewById(R.id.layout_edit).performClick();
        Intent edit = shadowOf(combo).getNextStartedActivity();
        assertEquals(BrowserBookmarkEditActivity.class.getName(), edit.getComponent().getClassName());
        // Edit opens BrowserBookmarkEditActivity with the shown folder's id in the "folder" extra.
        assertEquals(news, edit.getLongExtra("folder", 0));
    }

    /** Stands for the other browser's bookmarks provider. */
    public static class OtherBrowserProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The URI, selection and sort order are ignored. Each row fills the caller's
            // projection by position, so the first column requested gets the name and the second
            // the URL; MatrixCursor throws IllegalArgumentException if the projection does not
            // have exactly two columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {"One", "http://one.example/"});
            cursor.addRow(new Object[] {"Two", "http://two.example/"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Nothing is written and no type is reported; only query is used here.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void importCopiesTheOtherBrowsersBookmarksIntoADatedFolder() throws Exception {
        // No other browser: the error toast.
        ComboViewActivity combo = openPicker(UI.ComboViews.Bookmarks);
        combo.findViewById(R.id.btn_bookmark_get_chrome).performClick();
        // Confirming the import with no provider registered for the authority ends in the error
        // toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> combo.getString(R.string.dialog_get_chrome_bookmark_error).equals(ShadowToast.getTextOfLatestToast()));

        // Registering the provider under this authority lets the import find rows to copy.
        Robolectric.setupContentProvider(OtherBrowserProvider.class, "com.android.chrome.browser");
        final ComboViewActivity other = openPicker(UI.ComboViews.Bookmarks);
        other.findViewById(R.id.btn_bookmark_get_chrome).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        ListView list = page(other, 0, 1);
        Calendar now = Calendar.getInstance();
        // The import adds one folder at the root, titled with a fixed prefix and the current date;
        // Calendar.MONTH counts from 0, hence the +1, and no field is zero-padded.
        assertEquals("Chrome(" + now.get(Calendar.YEAR) + "." + (now.get(Calendar.MONTH) + 1) + "."
                + now.get(Calendar.DAY_OF_MONTH) + ")", title(list, 0));
        list.performItemClick(null, 0, list.getItemIdAtPosition(0));
        // Inside the folder, both rows are copied in the provider's order; column 1 holds the URL.
        list = page(other, 0, 2);
        assertEquals("One", title(list, 0));
        assertEquals("http://two.example/", ((Cursor) list.getItemAtPosition(1)).getString(1));
    }

    @Test
    public void anImportThatEndsAfterThePickerClosedKeepsItsBookmarks() throws Exception {
        Robolectric.setupContentProvider(OtherBrowserProvider.class, "com.android.chrome.browser");
        List<Runnable> tasks = new ArrayList<>();
        // AsyncTask work is collected into tasks instead of running, so the test decides when it
        // runs.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        browser.mController.bookmarksOrHistoryPicker(UI.ComboViews.Bookmarks);
        ActivityController<ComboViewActivity> picker = Robolectric.buildActivity(ComboViewActivity.class,
                shadowOf(browser).getNextStartedActivityForResult().intent).setup();
        picker.get().findViewById(R.id.btn_bookmark_get_chrome).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // The import's background work runs first; the picker is then destroyed before the main
        // looper delivers any completion callbacks.
        tasks.forEach(Runnable::run);
        picker.pause().stop().destroy();
        // Idling now delivers the completion after the picker has gone; the query below shows the
        // copied bookmark was still stored.
        shadowOf(Looper.getMainLooper()).idle();
        Cursor c = browser.getContentResolver().query(BrowserContract.Bookmarks.CONTENT_URI,
                new String[] {"title"}, "url = 'http://two.example/'", null, null);
        assertEquals(1, c.getCount());
        c.close();
    }

    @Test
    public void addFavoritesDialogStoresTheBookmarkInTheChosenFolder() throws Exception {
        browser.findViewById(R.id.rl_add_bookmark).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AddFavoritesDialog dialog = (AddFavoritesDialog) browser.getSupportFragmentManager().findFragmentByTag("add_bookmark");
        EditText title = (EditText) dialog.getView().findViewById(R.id.et_favorites_title);
        // A title made only of a space is refused with bookmark_needs_title.
        title.setText(" ");
        dialog.getView().findViewById(R.id.btn_favorites_ok).performClick();
        assertEquals(browser.getString(R.string.bookmark_needs_title), ShadowToast.getTextOfLatestToast());
        title.setText("Example");
        EditText url = (EditText) dialog.getView().findViewById(R.id.et_favorites_url);
        // An empty URL is refused with bookmark_needs_url.
        url.setText("");
        dialog.getView().findViewById(R.id.btn_favorites_ok).performClick();
        assertEquals(browser.getString(R.string.bookmark_needs_url), ShadowToast.getTextOfLatestToast());
        url.setText("http://example.com/");

        // A folder added from the dialog can be chosen.
        dialog.getView().findViewById(R.id.btn_add_folder).performClick();
        Dialog folderDialog = ShadowDialog.getLatestDialog();
        ((EditText) folderDialog.findViewById(R.id.et_folder_title)).setText("Reading");
        folderDialog.findViewById(R.id.btn_folder_ok).performClick();
        final Spinner spinner = (Spinner) dialog.getView().findViewById(R.id.spinner_favorite_folder);
        // The folder made in the dialog appears as the spinner's second entry once its list
        // reloads, and selecting index 1 chooses it.
        waitFor(() -> spinner.getCount() == 2);
        spinner.setSelection(1);
        dialog.getView().findViewById(R.id.btn_favorites_ok).performClick();
        // Saving finishes asynchronously, and the toast shows when it is done.
        waitFor(() -> browser.getString(R.string.save_to_bookmarks).equals(ShadowToast.getTextOfLatestToast()));

        Cursor c = browser.getContentResolver().query(BrowserContract.Bookmarks.CONTENT_URI,
                new String[] {"title", "url", "folder"}, "parent = (SELECT _id FROM bookmarks WHERE title = 'Reading')", null, null);
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getCount());
        assertEquals("Example", c.getString(0));
        assertEquals("http://example.com/", c.getString(1));
        // The folder column is 0 for the saved entry, while the folder created earlier showed 1 in
        // its column 6.
        assertEquals(0, c.getInt(2));
    }

    @Test
    public void aBookmarkAddedFromTheMenuSendsItsHostToTheFavouriteStatistics() throws Exception {
        StandInServer server = StandInServer.start("1.0", "1.0");
        try {
            browser.mController.getCurrentTab().loadUrl("http://example.com/page", null);
            browser.findViewById(R.id.rl_add_bookmark).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            View dialog = browser.getSupportFragmentManager().findFragmentByTag("add_bookmark").getView();
            ((EditText) dialog.findViewById(R.id.et_favorites_title)).setText("Example");
            dialog.findViewById(R.id.btn_favorites_ok).performClick();
            waitFor(() -> server.received("/statistics/insStaticFavor") != null);
            // Only the host of the loaded page, example.com, is sent as SITE, without the scheme
            // or path.
            assertEquals("MDID=1&SITE=example.com", server.received("/statistics/insStaticFavor"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void visitedPagesAppearInHistoryNewestFirstAndCanBeRemoved() throws Exception {
        Tab tab = browser.mController.getCurrentTab();
        WebView view = tab.getWebView();
        for (String url : new String[] {"http://a.example/", "http://a.example/", "http://b.example/"}) {
            // The title comes first, so onPageFinished records each visit under it; a.example is
            // finished twice.
            tab.getWebChromeClient().onReceivedTitle(view, "Page " + url);
            shadowOf(view).getWebViewClient().onPageFinished(view, url);
            // The 5 ms pause gives each visit a distinct time, which the newest-first order
            // depends on.
            Thread.sleep(5);
        }
        WebView secret = browser.mController.openTab("http://s.example/", true, true, false).getWebView();
        // The list below shows only two entries, so this page was not added to history.
        shadowOf(secret).getWebViewClient().onPageFinished(secret, "http://s.example/");

        ComboViewActivity combo = openPicker(UI.ComboViews.History);
        // Two rows, newest first: b.example, then a.example, whose column 5 holds 2 for its two
        // visits.
        ListView list = page(combo, 1, 2);
        assertEquals("Page http://b.example/", title(list, 0));
        assertEquals("Page http://a.example/", title(list, 1));
        assertEquals(2, ((Cursor) list.getItemAtPosition(1)).getInt(5));

        // Edit mode: tapping an entry removes it.
        combo.findViewById(R.id.layout_edit).performClick();
        // In edit mode, a tap on the top row removes b.example, leaving one row.
        list.performItemClick(null, 0, list.getItemIdAtPosition(0));
        list = page(combo, 1, 1);
        assertEquals("Page http://a.example/", title(list, 0));

        BrowserSettings.getInstance().clearHistory();
        // After clearHistory the history page empties to 0 rows.
        page(combo, 1, 0);
    }
}
