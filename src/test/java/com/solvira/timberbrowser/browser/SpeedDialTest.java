/*
 * Drives the browser's new-tab start pages and the add-to-speed-dial screen through Robolectric,
 * then checks what loads, what is stored and what gets reported. Each test starts the browser
 * through MainScreenTest.startBrowser after setUp has granted permissions and made AsyncTasks run
 * inline. Page 0 lists most-visited sites, page 1 hosts a WebView page and page 2 holds the speed
 * dial grid. The "use_firstpage" preference, saved before start, picks which page opens. Results
 * are read back through the views and through speedDial, which reads the database directly. A
 * local server is started only by tests that need one, and stopServer shuts it down.
 */
package com.solvira.timberbrowser.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solvira.timberbrowser.R;
import com.solvira.timberbrowser.browser.fragments.SDFirstFragment;
import com.solvira.timberbrowser.browser.fragments.SDSecondFragment;
import com.solvira.timberbrowser.browser.views.DynamicGridView;
import com.solvira.timberbrowser.menu.preferences.AppPreferences;
import com.solvira.timberbrowser.menu.preferences.DevicePreferences;
import com.solvira.timberbrowser.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The start page a new tab shows, and the screen that adds to the speed dial. */
@RunWith(RobolectricTestRunner.class)
public class SpeedDialTest {
    private Application app;
    private BrowserActivity browser;
    /**
     * Null unless a test starts one; stopServer relies on that null check.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(MainScreenTest.PERMISSIONS);
        // AsyncTasks run at once; their results come with the next idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /**
     * Runs everything queued on the main looper without moving the clock, so posted UI work and
     * the AsyncTask results finish before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ViewPager pager() {
        // The pager is the second child of fl_content; the index is the only thing that finds it,
        // so reordering that layout breaks every test here.
        return (ViewPager) ((ViewGroup) browser.findViewById(R.id.fl_content)).getChildAt(1);
    }

    private Fragment page(int position) {
        // Switches without a scroll animation, then idles so the page's fragment has a view before
        // the caller reads it.
        pager().setCurrentItem(position, false);
        idle();
        return ((FragmentPagerAdapter) pager().getAdapter()).getItem(position);
    }

    private Tab tab() {
        return browser.mController.getCurrentTab();
    }

    private String lastUrl() {
        return shadowOf(tab().getWebView()).getLastLoadedUrl();
    }

    private void choose(int position) {
        // Clicks a row in the popup a long click leaves open; the row positions map to actions
        // through the assertions that follow each call (2 opens a secret tab, 3 deletes).
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_popup);
        menu.performItemClick(null, position, 0);
    }

    private static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        idle();
    }

    private List<String> speedDial(String column) {
        // Opens and closes its own helper, so each call reads the state saved so far, in stored
        // order.
        SpeedDialDBHelper db = new SpeedDialDBHelper(app).open();
        List<String> values = new ArrayList<>();
        for (ContentValues item : db.getAllItems()) {
            values.add(item.getAsString(column));
        }
        db.close();
        return values;
    }

    @Test
    public void mostVisitedSitesLoadOpenInTabsAndAreDeleted() {
        browser = MainScreenTest.startBrowser();
        View view = page(0).getView();
        AdapterView<?> grid = (AdapterView<?>) view.findViewById(R.id.gv_1);
        // The pages visited show when a new tab opens.
        WebView web = tab().getWebView();
        // b is finished twice and a once, so b's cell should rank ahead of a's.
        for (String url : new String[] {"http://a.example/", "http://b.example/", "http://b.example/"}) {
            shadowOf(web).getWebViewClient().onPageFinished(web, url);
        }
        browser.mController.openTab("about:blank", false, true, false);
        idle();
        // Three cells: the fixed go_bookmark entry, then one cell per distinct page, because the
        // repeated visit does not add a cell.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("go_bookmark", ((BrowserBookmarksAdapterItem) grid.getItemAtPosition(0)).url);
        grid.getAdapter().getView(1, null, grid).performClick();
        assertEquals("http://b.example/", lastUrl());
        // Opening a site from the grid hides the pager; a fresh blank tab shows it again.
        assertEquals(View.GONE, pager().getVisibility());
        browser.mController.openTab("about:blank", false, true, false);
        assertEquals(View.VISIBLE, pager().getVisibility());

        // Cell 2 is a, the site visited once.
        grid.getAdapter().getView(2, null, grid).performLongClick();
        choose(2);
        assertTrue(tab().isIncognitoTab());
        assertEquals("http://a.example/", lastUrl());
        grid.getAdapter().getView(2, null, grid).performLongClick();
        choose(3);
        idle();
        // Deleting a's cell leaves go_bookmark and b.
        assertEquals(2, grid.getAdapter().getCount());

        view.findViewById(R.id.iv_delete).performClick();
        confirmDialog();
        // Once confirmed, delete-all hides the grid and shows the go-to-bookmarks panel in its
        // place.
        assertEquals(View.VISIBLE, view.findViewById(R.id.rl_go_bookmark).getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
        view.findViewById(R.id.btn_more_history).performClick();
        // Both links start ComboViewActivity for a result, and they differ only in the initial
        // view passed as an extra.
        assertEquals(UI.ComboViews.History.name(), pickerView());
        view.findViewById(R.id.rl_go_bookmark).performClick();
        assertEquals(UI.ComboViews.Bookmarks.name(), pickerView());
    }

    private String pickerView() {
        return shadowOf(browser).getNextStartedActivityForResult().intent.getStringExtra(ComboViewActivity.EXTRA_INITIAL_VIEW);
    }

    @Test
    public void hostedPageSendsLinksToTheTabAndReportsPartnerClicks() throws Exception {
        // The string array pairs an id with a host and title; the id "7" is what the report at the
        // end must carry.
        server = StandInServer.start("1.0", "1.0", new String[]{"7", "shop.example.com", "Shop"});
        DevicePreferences.save(app, "use_firstpage", "1");
        browser = MainScreenTest.startBrowser();
        // A "use_firstpage" value of "1" opens the pager on the hosted page.
        assertEquals(1, pager().getCurrentItem());
        // The list fills in the background after start, so the test polls before it checks lookups
        // against it.
        PickerTest.waitFor(() -> !DevicePreferences.restore(app, DevicePreferences.NEPKIN_LIST).isEmpty());
        // A host that is not in the list gives -1.
        assertEquals(-1, Tab.CheckPartnerID("http://other.example/", app));

        WebView web = ((SDSecondFragment) page(1)).getWebView();
        assertEquals("http://www.speeddial.example", shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Returning true keeps the link out of the hosted page's WebView; it loads in the current
        // tab instead.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://news.example/a"));
        assertEquals("http://news.example/a", lastUrl());
        // Only starting a page on the listed host triggers the report, and the report ends with
        // that host's id.
        client.onPageStarted(web, "http://shop.example.com/item", null);
        PickerTest.waitFor(() -> server.received("/main/insNepCpc") != null);
        assertTrue(server.received("/main/insNepCpc").endsWith("&ADID=7"));
    }

    @Test
    public void retargetingAdShowsOpensAndReportsItsClick() throws Exception {
        server = StandInServer.start("1.0", "1.0");
        browser = MainScreenTest.startBrowser();
        // The saved UID is sent as UID=42 in the click report.
        AppPreferences.saveUID("42", app);
        SDFirstFragment first = (SDFirstFragment) page(0);
        first.setRetargetADVisibility(true, false, tab());
        first.setRetargetTextAD("Ad", "Text", "http://ad.example/");
        first.setActionRetargetAdClick("http://ad.example/", "9", "main");
        // A colour the ad server got wrong leaves the ad as it is.
        first.setRetargetImageAD(null, "not a colour");
        idle();
        assertEquals(View.VISIBLE, first.fl_ad.getVisibility());
        assertEquals("ad.example/", ((TextView) first.fl_ad.findViewById(R.id.tv_ad_title_2)).getText().toString());
        first.fl_ad.findViewById(R.id.view_ad).performClick();
        assertEquals("http://ad.example/", lastUrl());
        PickerTest.waitFor(() -> server.received("/main/insMainCpc") != null);
        // AID carries the "9" given to setActionRetargetAdClick.
        assertEquals("AID=9&MDID=1&UID=42", server.received("/main/insMainCpc"));
    }

    @Test
    public void speedDialSitesLoadMoveOpenInTabsAndAreDeleted() {
        DevicePreferences.save(app, "use_firstpage", "2");
        browser = MainScreenTest.startBrowser();
        assertEquals(2, pager().getCurrentItem());
        View view = page(2).getView();
        DynamicGridView grid = (DynamicGridView) view.findViewById(R.id.gv_speed_dial);
        // Thirteen seeded sites plus the closing add cell; tapping position 13 below opens the add
        // screen.
        assertEquals(14, grid.getAdapter().getCount());
        ImageView icon = (ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_icon);
        assertEquals(R.drawable.naver, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // A long click on cell 1 starts the drag, and the move and release at cell 2 swap it with
        // its neighbour, so Daum and Nate trade places in the stored order.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 0);
        BookmarkEditTest.touch(grid, MotionEvent.ACTION_MOVE, 2);
        BookmarkEditTest.touch(grid, MotionEvent.ACTION_UP, 2);
        idle();
        assertEquals(Arrays.asList("Naver", "Nate", "Daum"), speedDial("title").subList(0, 3));

        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        choose(2);
        assertTrue(tab().isIncognitoTab());
        assertEquals("http://m.naver.com", lastUrl());
        grid.performItemClick(null, 1, 0);
        assertEquals("http://m.nate.com", lastUrl());
        grid.performItemClick(null, 13, 0);
        assertEquals(SpeedDialAddActivity.class.getName(),
                shadowOf(browser).getNextStartedActivityForResult().intent.getComponent().getClassName());

        view.findViewById(R.id.iv_delete).performClick();
        confirmDialog();
        assertEquals(1, grid.getAdapter().getCount());
        // Delete-all removes every site but keeps the add cell.
        assertEquals(Arrays.asList(SpeedDialDBHelper.LAST_INDEX_ITEM), speedDial("title"));
    }

    @Test
    public void speedDialCellsTakeTapsAfterATabSwitch() {
        DevicePreferences.save(app, "use_firstpage", "2");
        browser = MainScreenTest.startBrowser();
        browser.findViewById(R.id.tv_tab_count).performClick();
        // Opening the switcher and then adding a tab both animate, so the clock is moved on before
        // the next step.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        ((NavScreen) browser.findViewById(R.id.nav_screen).getParent()).newTabButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        DynamicGridView grid = (DynamicGridView) page(2).getView().findViewById(R.id.gv_speed_dial);
        // Raw touches are sent instead of performItemClick, so this checks that the grid still
        // takes touches after the tab switch.
        BookmarkEditTest.touch(grid, MotionEvent.ACTION_DOWN, 2);
        BookmarkEditTest.touch(grid, MotionEvent.ACTION_UP, 2);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("http://m.nate.com", lastUrl());
    }

    @Test
    public void aSeededSiteDeletedFromTheGridIsOffInPopularSitesAndOneTapAddsItBack() throws Exception {
        DevicePreferences.save(app, "use_firstpage", "2");
        browser = MainScreenTest.startBrowser();
        DynamicGridView grid = (DynamicGridView) page(2).getView().findViewById(R.id.gv_speed_dial);
        // Cell 2 holds Nate, and option 3 deletes it.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 2, 0);
        choose(3);
        idle();
        assertEquals(-1, speedDial("title").indexOf("Nate"));

        SpeedDialAddActivity add = Robolectric.buildActivity(SpeedDialAddActivity.class).setup().get();
        ListView popular = addPage(add, 0, 13);
        View nate = popular.getAdapter().getView(2, null, popular);
        // The popular list marks a site as checked only while it is on the speed dial, so the
        // deleted Nate shows unchecked.
        assertFalse(((ToggleButton) nate.findViewById(R.id.tb_add)).isChecked());
        nate.performClick();
        idle();
        // Re-added sites go just before the add cell: after the delete there are 12 sites, so Nate
        // lands at 12.
        assertEquals("Nate", speedDial("title").get(12));
    }

    /** The list of the add screen's page, once it shows count rows. */
    private static ListView addPage(SpeedDialAddActivity add, int position, int count) throws Exception {
        ViewPager pager = (ViewPager) add.findViewById(R.id.tab_view);
        pager.setCurrentItem(position, false);
        idle();
        // instantiateItem returns the fragment already attached at this position, while getItem
        // would build a new one with no view.
        Fragment page = (Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, position);
        ListView list = (ListView) page.getView().findViewById(R.id.list_sd_add);
        // The rows load in the background, so the list is polled until it has the expected count.
        PickerTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    @Test
    public void theAddScreenAndItsDialogAreRebuiltAfterARotation() throws Exception {
        ActivityController<SpeedDialAddActivity> screen = Robolectric.buildActivity(SpeedDialAddActivity.class).setup();
        screen.get().findViewById(R.id.tv_add_sd).performClick();
        idle();
        // Recreating destroys and rebuilds the activity; the dialog opened before it must come
        // back under its tag and still save.
        screen.recreate();
        SpeedDialAddActivity add = screen.get();
        addPage(add, 0, 13);
        View dialog = add.getSupportFragmentManager().findFragmentByTag("AddSpeedDialog").getView();
        ((EditText) dialog.findViewById(R.id.et_favorites_title)).setText("Kept");
        ((EditText) dialog.findViewById(R.id.et_favorites_url)).setText("kept.example");
        dialog.findViewById(R.id.btn_favorites_ok).performClick();
        idle();
        assertEquals("http://kept.example", speedDial("url").get(13));
    }

    @Test
    public void addScreenTogglesSitesAndAddsTypedOnes() throws Exception {
        // One bookmark and one history visit, so the add screen's second and third pages each list
        // a single row.
        Bookmarks.addBookmark(app, false, "http://bm.example/", "BM", null, 1);
        Bookmarks.updateVisitedHistory(app.getContentResolver(), "http://h.example/", "H");
        SpeedDialAddActivity add = Robolectric.buildActivity(SpeedDialAddActivity.class).setup().get();
        ListView popular = addPage(add, 0, 13);
        View daum = popular.getAdapter().getView(1, null, popular);
        assertTrue(((ToggleButton) daum.findViewById(R.id.tb_add)).isChecked());
        daum.performClick();
        idle();
        // Removing Daum leaves 12 sites, so the add cell moves up to 12.
        assertEquals(12, speedDial("title").indexOf(SpeedDialDBHelper.LAST_INDEX_ITEM));
        assertEquals(-1, speedDial("title").indexOf("Daum"));
        // A row bound again shows the state toggled.
        assertFalse(((ToggleButton) popular.getAdapter().getView(1, null, popular).findViewById(R.id.tb_add)).isChecked());
        // The second tap adds Daum back, and the rows from page 1 and page 2 add BM and H, each
        // inserted before the add cell in tap order.
        daum.performClick();
        for (int page = 1; page <= 2; page++) {
            ListView list = addPage(add, page, 1);
            list.getAdapter().getView(0, null, list).performClick();
        }
        idle();
        assertEquals(Arrays.asList("Daum", "BM", "H"), speedDial("title").subList(12, 15));

        add.findViewById(R.id.tv_add_sd).performClick();
        idle();
        View dialog = add.getSupportFragmentManager().findFragmentByTag("AddSpeedDialog").getView();
        dialog.findViewById(R.id.btn_favorites_ok).performClick();
        // Saving with empty fields stores nothing and shows the error toast.
        assertEquals(app.getString(R.string.dialog_add_speeddial_error), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_favorites_title)).setText("Secure");
        ((EditText) dialog.findViewById(R.id.et_favorites_url)).setText("https://secure.example");
        dialog.findViewById(R.id.btn_favorites_ok).performClick();
        idle();
        // A URL that already has a scheme is kept as typed; after the three additions it lands at
        // 15.
        assertEquals("https://secure.example", speedDial("url").get(15));
    }
}
