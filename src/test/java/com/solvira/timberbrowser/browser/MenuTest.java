/*
 * Drives the browser screen's slide-up menu under Robolectric: each test taps a tile and checks
 * what it did, such as the activity started, the dialog shown, stored DevicePreferences values,
 * system brightness settings, history rows or DownloadManager requests. Each test stores its
 * screen in the activity field, and the helpers tap, settle, text and draw all read that field, so
 * it must be set before they run. tap opens the menu, lets settle finish the panel's slide, clicks
 * the tile and settles again. Work posted to the main thread runs only when the main looper is
 * idled.
 */
package com.solvira.timberbrowser.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
import static android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.gesture.GestureOverlayView;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solvira.timberbrowser.R;
import com.solvira.timberbrowser.dialog.AddFavoritesDialog;
import com.solvira.timberbrowser.dialog.GesturesDialog;
import com.solvira.timberbrowser.menu.preferences.DevicePreferences;
import com.solvira.timberbrowser.menu.setting.BrowserSettingActivity;
import com.solvira.timberbrowser.menu.setting.SettingActivity;
import com.solvira.timberbrowser.menu.setting.ThemeSettingActivity;
import com.solvira.timberbrowser.server.StandInServer;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * The Robolectric application, used for shadows, DevicePreferences and the content resolver in
     * every test.
     */
    private Application app;
    /**
     * The screen the helpers act on. It is reassigned whenever a test starts a new screen, so the
     * helpers always reach the latest one.
     */
    private BrowserActivity activity;

    @Before
    public void grantPermissions() {
        app = RuntimeEnvironment.getApplication();
        // Granted before any test starts the browser, so the screen's start-up sees the
        // permissions already held.
        shadowOf(app).grantPermissions(MainScreenTest.PERMISSIONS);
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving the clock forward, so
        // delayed tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the panel's slide finish: Robolectric draws nothing, so the test runs its scroll. */
    private void settle() {
        SlidingUpPanelLayout panel = activity.mUi.getPanelLayout();
        do {
            // Moving the clock one second lets the panel's delayed callbacks run; computeScroll
            // then advances the slide, which drawing would otherwise drive.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            panel.computeScroll();
        } while (panel.getPanelState() == SlidingUpPanelLayout.PanelState.DRAGGING);
    }

    /** Opens the menu and taps a tile of its pages. */
    private void tap(int tile) {
        activity.findViewById(R.id.btn_menu).performClick();
        settle();
        // The tile is clicked only after the panel has come to rest open, so a tile hidden by a
        // moving panel cannot be hit.
        assertTrue(activity.mUi.isMenuOpen());
        activity.findViewById(tile).performClick();
        settle();
        // Every tile passed here must also close the menu, or this assertion fails.
        assertFalse(activity.mUi.isMenuOpen());
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void eachTileDoesItsAction() {
        activity = MainScreenTest.startBrowser();
        Controller controller = activity.mController;
        // The page is loaded before the incognito tile is tapped, so the first tab keeps this URL
        // for the share check below.
        controller.getCurrentTab().loadUrl("http://example.com/page", null);
        tap(R.id.rl_secret);
        assertTrue(controller.getCurrentTab().isIncognitoTab());
        tap(R.id.rl_help);
        assertEquals(BrowserSettingActivity.class.getName(), nextStarted().getComponent().getClassName());
        tap(R.id.rl_settings);
        // Settings is started for a result, so it is read from the for-result queue and not
        // through nextStarted; the request code must equal Controller.PREFERENCES_PAGE.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(Controller.PREFERENCES_PAGE, settings.requestCode);
        tap(R.id.rl_search);
        assertTrue(activity.findViewById(R.id.url).hasFocus());

        // The incognito tile left an incognito tab current; switching back to tab 0 makes share
        // carry the first tab's URL.
        controller.setActiveTab(controller.getTabs().get(0));
        tap(R.id.rl_theme);
        assertEquals(ThemeSettingActivity.class.getName(), nextStarted().getComponent().getClassName());
        tap(R.id.rl_share);
        // The started intent wraps the share intent, which sits in EXTRA_INTENT and holds the page
        // URL as EXTRA_TEXT.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://example.com/page", share.getStringExtra(Intent.EXTRA_TEXT));
        tap(R.id.rl_download);
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, nextStarted().getAction());
        tap(R.id.rl_gesture);
        assertTrue(ShadowDialog.getLatestDialog() instanceof GesturesDialog);
        tap(R.id.rl_history);
        // History opens the picker for a result, with EXTRA_INITIAL_VIEW naming the History page.
        assertEquals(UI.ComboViews.History.name(), shadowOf(activity).getNextStartedActivityForResult()
                .intent.getStringExtra(ComboViewActivity.EXTRA_INITIAL_VIEW));
        tap(R.id.rl_add_bookmark);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("add_bookmark") instanceof AddFavoritesDialog);

        ContentResolver resolver = app.getContentResolver();
        // One history row is written first, so a count of zero after finishing proves the exit
        // cleared history.
        Bookmarks.updateVisitedHistory(resolver, "http://example.com/page", "Page");
        BrowserSettings.getInstance().setClearHistoryOnExit(true);
        tap(R.id.rl_finish);
        assertTrue(activity.isFinishing());
        Cursor history = resolver.query(BrowserContract.History.CONTENT_URI, null, null, null, null);
        assertEquals(0, history.getCount());
        history.close();
    }

    @Test
    public void reportAdSendsThePageToTheServer() throws Exception {
        // Ad blocking is stored as on before the screen starts, so the report tile sends a report
        // instead of showing the notice toast.
        DevicePreferences.save(app, "AdBlock", "true");
        activity = MainScreenTest.startBrowser();
        Tab tab = activity.mController.getCurrentTab();
        tab.loadUrl("http://ads.example.com/a?b=1", null);
        // Delivering a title gives the report its ADS_TX value.
        tab.getWebChromeClient().onReceivedTitle(tab.getWebView(), "Ad page");
        final StandInServer server = StandInServer.start("1.0", "1.0");
        try {
            tap(R.id.rl_report_ad);
            // The report goes out asynchronously, so the test polls until the server records the
            // path.
            PickerTest.waitFor(() -> server.received("/system/insAdsBlockReq") != null);
            // Both values are percent-encoded: the URL's ':', '/', '?' and '=' become %3A, %2F,
            // %3F and %3D, and the space in the title becomes %20.
            assertEquals("&ADS_URL=http%3A%2F%2Fads.example.com%2Fa%3Fb%3D1&ADS_TX=Ad%20page",
                    server.received("/system/insAdsBlockReq"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void blockAdSwitchesAdBlockingAndReportAdNeedsItOn() {
        activity = MainScreenTest.startBrowser();
        // With ad blocking off, the browser offers it once; "don't show again" is kept.
        android.support.v4.app.DialogFragment notice = (android.support.v4.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("block_ads_notice");
        // Ticking the box before cancelling stores "false" under block_ads_notice, which keeps the
        // notice from showing on later starts.
        notice.getDialog().findViewById(R.id.cb_dont_see).performClick();
        notice.getDialog().findViewById(R.id.btn_favorites_cancel).performClick();
        assertEquals("false", DevicePreferences.restore(app, "block_ads_notice"));

        // Clicked without opening the menu: with blocking off, report only shows the
        // adblock_notice toast.
        activity.findViewById(R.id.rl_report_ad).performClick();
        assertEquals(app.getString(R.string.adblock_notice), ShadowToast.getTextOfLatestToast());
        // Switching blocking on stores "true", turns the AdBlock singleton on, relabels the tile
        // with the turn-off text and reloads the active page once.
        tap(R.id.rl_block_ad);
        assertEquals("true", DevicePreferences.restore(app, "AdBlock"));
        assertTrue(com.solvira.timberbrowser.browser.adblock.AdBlock.getInstance().isAdBlockOn());
        assertEquals(app.getString(R.string.menu_block_ad_off), text(R.id.tv_block_ad));
        assertEquals(1, shadowOf(MainScreenTest.activeWebView(activity)).getReloadInvocations());
        tap(R.id.rl_block_ad);
        // A second tap turns blocking off again, and the label goes back to the turn-on text.
        assertEquals("", DevicePreferences.restore(app, "AdBlock"));
        assertEquals(app.getString(R.string.menu_block_ad_on), text(R.id.tv_block_ad));
        // A fresh screen shows no notice because "false" was stored above.
        assertEquals(null, MainScreenTest.startBrowser().getSupportFragmentManager().findFragmentByTag("block_ads_notice"));
    }

    @Test
    public void theAdBlockTileShowsTheSettingEachTimeTheMenuOpens() {
        activity = MainScreenTest.startBrowser();
        ((android.support.v4.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("block_ads_notice"))
                .getDialog().findViewById(R.id.btn_favorites_ok).performClick();
        activity.findViewById(R.id.btn_menu).performClick();
        settle();
        // OK on the notice turned blocking on, so the label read when the menu opens is already
        // the turn-off text.
        assertEquals(app.getString(R.string.menu_block_ad_off), text(R.id.tv_block_ad));
        activity.findViewById(R.id.rl_block_ad).performClick();
        // A plain click on the already open menu's tile switches blocking off again.
        assertEquals("", DevicePreferences.restore(app, "AdBlock"));
    }

    @Test
    public void theGestureButtonLeavesTheOpenMenuAndComesBackWhenItCloses() {
        // The gesture button is enabled and given a place before start-up, so the screen reads
        // both when it builds.
        DevicePreferences.save(app, "gesbool", "true");
        DevicePreferences.save(app, "gesloca", "2");
        activity = MainScreenTest.startBrowser();
        activity.findViewById(R.id.btn_menu).performClick();
        settle();
        // While the menu is open the button is GONE, so touches at its place reach the tile
        // beneath.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_gesture).getVisibility());
        // A real touch on the tile where the button stands.
        View tile = activity.findViewById(R.id.rl_theme);
        int[] at = new int[2];
        tile.getLocationInWindow(at);
        View decor = activity.getWindow().getDecorView();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // The point is 5 px in from the tile's left and bottom edges. Sending DOWN then UP
            // through the decor view uses normal touch dispatch instead of performClick.
            decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 5, at[1] + tile.getHeight() - 5, 0));
        }
        settle();
        assertEquals(ThemeSettingActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Once the menu closes, the gesture button is VISIBLE again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_gesture).getVisibility());
    }

    @Test
    public void leavingByBackTwiceClearsTheHistoryOnlyWhenTheSettingIsOn() {
        ContentResolver resolver = app.getContentResolver();
        // One row is written once before the loop; the false pass must keep it, so the true pass
        // still has a row to delete.
        Bookmarks.updateVisitedHistory(resolver, "http://example.com/page", "Page");
        for (boolean clear : new boolean[] {false, true}) {
            activity = MainScreenTest.startBrowser();
            // The setting is changed after start-up, so it is read at exit time and not when the
            // screen starts.
            BrowserSettings.getInstance().setClearHistoryOnExit(clear);
            activity.onBackPressed();
            activity.onBackPressed();
            assertTrue(activity.isFinishing());
            Cursor history = resolver.query(BrowserContract.History.CONTENT_URI, null, null, null, null);
            // One row stays when clearing is off, and none when it is on.
            assertEquals(clear ? 0 : 1, history.getCount());
            history.close();
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void assertBrightness(int level, int mode) {
        // getInt falls back to 0 when a setting has never been written.
        assertEquals(level, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
        assertEquals(mode, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0));
    }

    @Test
    public void fullScreenHidesTheBarsAndNightModeDimsAndOutlivesLeavingTheApp() {
        // Brightness 200 in automatic mode is seeded so that a restore can be told apart from
        // night mode's 30 in manual mode.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 200);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        // Built through an ActivityController instead of startBrowser, so the test can drive
        // userLeaving, pause and resume itself.
        ActivityController<BrowserActivity> screen = Robolectric.buildActivity(BrowserActivity.class).setup();
        activity = screen.get();
        // A tab that has loaded nothing has no URL yet.
        BrowserWebView webView = (BrowserWebView) activity.mController.openTab("", false, true, false).getWebView();
        tap(R.id.rl_full_screen);
        assertEquals("true", DevicePreferences.restore(activity, "fullscreen"));
        assertEquals(app.getString(R.string.menu_full_screen2), text(R.id.tv_full_screen));
        webView.onTouch(webView, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
        // The finger moves from y=300 up to y=200 within 10 ms; with full screen on, that scroll
        // hides the title bar.
        webView.onTouch(webView, MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 200, 0));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_title_bar).getVisibility());
        tap(R.id.rl_full_screen);
        // The second tap turns full screen off and brings the title bar back.
        assertEquals("", DevicePreferences.restore(activity, "fullscreen"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_title_bar).getVisibility());

        tap(R.id.rl_night);
        // Night mode writes brightness 30 in manual mode into system settings, and sets the window
        // to 30/255, about 0.118.
        assertBrightness(30, SCREEN_BRIGHTNESS_MODE_MANUAL);
        assertEquals(30 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(app.getString(R.string.menu_mode_day), text(R.id.tv_night));
        // Leaving and pausing the screen puts back the seeded 200 and automatic mode, and resuming
        // applies night mode again.
        screen.userLeaving().pause();
        assertBrightness(200, SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        screen.resume();
        assertBrightness(30, SCREEN_BRIGHTNESS_MODE_MANUAL);

        // A new screen starts in night mode, and its tile turns it off.
        activity = MainScreenTest.startBrowser();
        assertEquals(app.getString(R.string.menu_mode_day), text(R.id.tv_night));
        tap(R.id.rl_night);
        // Turning night mode off restores the seeded values, and the window goes to 200/255, about
        // 0.784.
        assertBrightness(200, SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        assertEquals(200 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(app.getString(R.string.menu_mode_night), text(R.id.tv_night));
    }

    /** Opens GesturesDialog with the gesture button and draws one stroke through the points. */
    private GesturesDialog draw(float... xy) {
        activity.findViewById(R.id.btn_gesture).performClick();
        GesturesDialog dialog = (GesturesDialog) ShadowDialog.getLatestDialog();
        // The overlay is taken as the first child of the dialog's content, and the next line
        // checks that it is a GestureOverlayView.
        View overlay = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(overlay instanceof GestureOverlayView);
        // The current uptime is used as the down time, so every event in the stroke shares one
        // consistent time base.
        long time = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        // For each pair of neighbouring points, 20 MOVE events step along the segment 10 ms apart;
        // from (100,300) to (400,300), step 1 is at x=115 and step 20 is at x=400. The condition
        // i+3 < length keeps xy[i+3] in range.
        for (int i = 0; i + 3 < xy.length; i += 2) {
            for (int step = 1; step <= 20; step++) {
                float x = xy[i] + (xy[i + 2] - xy[i]) * step / 20, y = xy[i + 1] + (xy[i + 3] - xy[i + 1]) * step / 20;
                overlay.dispatchTouchEvent(MotionEvent.obtain(time, time += 10, MotionEvent.ACTION_MOVE, x, y, 0));
            }
        }
        // UP is sent at the last point, 10 ms after the final MOVE.
        overlay.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
        // Moving the clock two seconds lets work the overlay posts with a delay run before the
        // caller looks at the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return dialog;
    }

    @Test
    public void aGestureDrawnRunsItsActionAndAnUnknownStrokeNothing() {
        DevicePreferences.save(app, "gesbool", "true");
        DevicePreferences.save(app, "hand", "right");
        DevicePreferences.save(app, "gesloca", "3");
        activity = MainScreenTest.startBrowser();
        Controller controller = activity.mController;
        View button = activity.findViewById(R.id.btn_gesture);
        assertEquals(View.VISIBLE, button.getVisibility());
        // With these three preferences saved, the button shows at the top right.
        assertEquals(Gravity.RIGHT | Gravity.TOP, ((FrameLayout.LayoutParams) button.getLayoutParams()).gravity);

        Tab first = controller.getCurrentTab();
        // A left-to-right stroke opens a second tab, makes it current and closes the dialog.
        assertFalse(draw(100, 300, 400, 300).isShowing());
        assertEquals(2, controller.getTabs().size());
        assertNotSame(first, controller.getCurrentTab());
        // 13 points every 30° on a circle of radius 150 around (250,400); k=0 and k=12 both fall
        // at (400,400), and k=3 is at (250,550).
        float[] circle = new float[26];
        for (int k = 0; k < 13; k++) {
            circle[2 * k] = 250 + 150 * (float) Math.cos(k * Math.PI / 6);
            circle[2 * k + 1] = 400 + 150 * (float) Math.sin(k * Math.PI / 6);
        }
        GesturesDialog unknown = draw(circle);
        // The circle matches no action, so the dialog stays open, shows the gesture_dialog_error
        // toast and leaves the tabs as they were.
        assertTrue(unknown.isShowing());
        assertEquals(app.getString(R.string.gesture_dialog_error), ShadowToast.getTextOfLatestToast());
        unknown.findViewById(R.id.btn_close).performClick();
        idle();
        assertEquals(2, controller.getTabs().size());
        // A right-to-left stroke closes the second tab and makes the first one current again.
        draw(400, 300, 100, 300);
        assertSame(first, controller.getCurrentTab());
        assertEquals(1, controller.getTabs().size());
        controller.openTab("http://example.com", true, true, false);
        // This stroke goes across the top, diagonally down to the left, then across the bottom;
        // afterwards one tab remains, and it is not the first one.
        draw(100, 100, 400, 100, 100, 400, 400, 400);
        assertEquals(1, controller.getTabs().size());
        assertNotSame(first, controller.getCurrentTab());

        // Turned off in the dialog, the button goes; a new place counts from the next opening.
        DevicePreferences.save(app, "gesloca", "1");
        button.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The check button turns gestures off: "false" is stored and the button is GONE once the
        // dialog closes.
        dialog.findViewById(R.id.rl_check_btn).performClick();
        dialog.findViewById(R.id.btn_close).performClick();
        idle();
        assertEquals("false", DevicePreferences.restore(app, "gesbool"));
        assertEquals(View.GONE, button.getVisibility());
        assertEquals(Gravity.LEFT | Gravity.CENTER_VERTICAL, ((FrameLayout.LayoutParams) button.getLayoutParams()).gravity);
    }

    @Test
    public void aDownloadGoesToTheFolderThatTheSettingsName() {
        activity = MainScreenTest.startBrowser();
        DownloadListener listener = shadowOf(MainScreenTest.activeWebView(activity)).getDownloadListener();
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The first download is started before any path setting changes; it lands in a folder
        // named Download.
        listener.onDownloadStart("http://example.com/files/a.zip", "agent", null, "application/zip", 10);
        // The folder the settings offer, then another one, each under the storage root they show.
        BrowserSettings.getInstance().setDownloadPathDefault("");
        listener.onDownloadStart("http://example.com/files/b.zip", "agent", null, "application/zip", 10);
        BrowserSettings.getInstance().setDownloadPath("TimberFiles");
        listener.onDownloadStart("http://example.com/files/c.zip", "agent", null, "application/zip", 10);
        // Requests are recorded in order, so indexes 0 to 2 match a, b and c.
        assertEquals(3, shadowOf(manager).getRequestCount());
        assertTrue(shadowOf(shadowOf(manager).getRequest(0)).getDestination().getPath().endsWith("/Download/a.zip"));
        // Expected paths are built from the external storage root plus a slash.
        String root = android.os.Environment.getExternalStorageDirectory() + "/";
        assertEquals(root + "Download/b.zip", shadowOf(shadowOf(manager).getRequest(1)).getDestination().getPath());
        // After setDownloadPath, the file goes into that folder directly under the storage root.
        assertEquals(root + "TimberFiles/c.zip", shadowOf(shadowOf(manager).getRequest(2)).getDestination().getPath());
    }
}
