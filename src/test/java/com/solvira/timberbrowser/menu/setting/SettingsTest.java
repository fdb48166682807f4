/*
 * Robolectric tests that use the settings screens the way a user would. They click rows and
 * switches, pick items in the AlertDialog a row opens, and confirm with the positive button. They
 * then check the value kept by BrowserSettings or DevicePreferences, the label on screen, or the
 * activity the screen started. Dialogs are read back with ShadowDialog.getLatestDialog, so each
 * check needs its row to have just opened one. Work that click handlers post is run by idling the
 * main looper; work done off it is waited for with short sleep-and-idle polls.
 */
package com.solvira.timberbrowser.menu.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvira.timberbrowser.R;
import com.solvira.timberbrowser.browser.Bookmarks;
import com.solvira.timberbrowser.browser.BrowserActivity;
import com.solvira.timberbrowser.browser.BrowserContract;
import com.solvira.timberbrowser.browser.BrowserSettings;
import com.solvira.timberbrowser.menu.preferences.DevicePreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Set before every test in setUp; used to register intent handlers, read strings and read or
     * write DevicePreferences.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The default-browser row asks which app opens web pages; a device answers with its chooser.
        webPagesOpenIn("android", "Chooser");
    }

    private void webPagesOpenIn(String packageName, String activityName) {
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = packageName;
        handler.activityInfo.name = activityName;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), handler);
    }

    /**
     * Runs everything queued on the paused main looper. Checks after a dialog's positive button
     * come only after this, so whatever the click posted has already run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns whatever dialog was shown last. If the row opens no dialog, this is an older dialog
     * or null, and a dialog that is not an AlertDialog throws ClassCastException here.
     */
    private static AlertDialog clickForDialog(SettingActivity activity, int row) {
        activity.findViewById(row).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Throws ClassCastException if the id is not a TextView.
     */
    private static String text(SettingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void settingRowsChangeTheirSettingAndShowIt() {
        // Stores a home page type that cannot be parsed as a number, before the screen is built,
        // so the home page dialog has to cope with it.
        DevicePreferences.save(app, "use_firstpage", "not a number");
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // A bad stored home page type no longer throws; the dialog starts on "new tab".
        AlertDialog dialog = clickForDialog(activity, R.id.rel_set_homepage);
        // Row 0 is the "new tab" choice that an unreadable type falls back to.
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        dialog.dismiss();

        // The stored default flag preselects "default" in the download dialog.
        dialog = clickForDialog(activity, R.id.rel_download_location);
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        dialog.dismiss();

        dialog = clickForDialog(activity, R.id.rel_search_engine);
        // Row 1, once confirmed, must be stored as "daum" and shown with the browser_engine_daum
        // label. A change in the order of the engine list moves this index.
        shadowOf(dialog.getListView()).performItemClick(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("daum", BrowserSettings.getInstance().getSearchEngineName());
        assertEquals(app.getString(R.string.browser_engine_daum), text(activity, R.id.tv_search_engine_now));

        dialog = clickForDialog(activity, R.id.rel_text_size);
        // Row 4 maps to a text size of 200. After a restart the same choice is shown as
        // setting_textsize_largest.
        shadowOf(dialog.getListView()).performItemClick(4);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(200, BrowserSettings.getInstance().getBrowserTextSize());

        SwitchCompat popup = (SwitchCompat) activity.findViewById(R.id.switch_popup);
        popup.performClick();
        // Compared with the switch's own state, not a fixed value, so the check holds whichever
        // way the setting started.
        assertEquals(popup.isChecked(), BrowserSettings.getInstance().blockPopupWindows());

        activity.findViewById(R.id.rel_browser).performClick();
        assertEquals(BrowserSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Kept after a restart of the screen.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // A new activity has only the stored values to go on, so these labels show that the
        // choices were saved and not just drawn.
        assertEquals(app.getString(R.string.browser_engine_daum), text(again, R.id.tv_search_engine_now));
        assertEquals(app.getString(R.string.setting_textsize_largest), text(again, R.id.tv_text_size_now));

        // A custom home page given with https is kept as typed.
        DevicePreferences.save(app, "use_firstpage", "3");
        DevicePreferences.save(app, "firstpage", "https://home.example");
        // With type "3" and the https address already stored, confirming the dialog unchanged must
        // write the address back exactly as it is.
        clickForDialog(activity, R.id.rel_set_homepage).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("https://home.example", DevicePreferences.restore(app, "firstpage"));

        // The back row is expected to finish the screen.
        activity.findViewById(R.id.ll_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void afterTheChooserMadeThisTheDefaultBrowserTheSwitchTakesTheNextToggle() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Moves the main looper clock on by a second, so tasks the screen posts with a delay of up
        // to a second after setup have run before the switch is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        SwitchCompat defaultSwitch = (SwitchCompat) activity.findViewById(R.id.switch_default);
        // While the system chooser handles web pages, this click starts an activity for a result,
        // with request code 9155.
        defaultSwitch.performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9155, chooser.requestCode);
        // Swaps the http handler from the chooser to this app's BrowserActivity, then delivers
        // RESULT_OK. The screen's result handling therefore sees the app as the default browser.
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), "android");
        webPagesOpenIn(app.getPackageName(), BrowserActivity.class.getName());
        shadowOf(activity).receiveResult(chooser.intent, android.app.Activity.RESULT_OK, null);

        // Once the app is the default, the same switch instead opens the system's
        // application-details page.
        defaultSwitch.performClick();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void languageRestartsTheBrowserAndAdBlockSwitchIsTakenByIt() {
        // Changing the language can change the JVM default locale. It is restored right after the
        // idle and before any assertion, so a failing check cannot leave it changed for later
        // tests.
        java.util.Locale before = java.util.Locale.getDefault();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        AlertDialog dialog = clickForDialog(activity, R.id.rel_language);
        // Row 1 is expected to store the language "en".
        shadowOf(dialog.getListView()).performItemClick(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        java.util.Locale.setDefault(before);
        assertEquals("en", BrowserSettings.getInstance().getLanguage());
        // A language change asks BrowserActivity to restart, through ACTION_RESTART, and closes
        // this screen.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.ACTION_RESTART, restart.getAction());
        assertTrue(activity.isFinishing());

        // A fresh screen, because the first one is already finishing.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.switch_adblock).performClick();
        // The flag is kept as the string "true", not as a boolean.
        assertEquals("true", DevicePreferences.restore(app, "AdBlock"));
        settings.findViewById(R.id.rel_adblock_site).performClick();
        // The site list dialog must be showing its expandable list.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.elv_adblock_site).isShown());
        // Leaving after the ad-block switch changed hands ADBLOCK_CHANGED back as the result
        // intent's action.
        settings.onBackPressed();
        assertEquals(SettingActivity.ADBLOCK_CHANGED, shadowOf(settings).getResultIntent().getAction());
    }

    @Test
    public void browserSettingShowsTheVersionAndOpensStoreAndMail() {
        BrowserSettingActivity activity = Robolectric.buildActivity(BrowserSettingActivity.class).setup().get();
        // The version row is expected to read 1.0 here.
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.tv_versioninfo)).getText().toString());
        activity.findViewById(R.id.rel_rate).performClick();
        // Rating opens the store page for the app's package id.
        assertEquals("market://details?id=com.solvira.timberbrowser",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // setUp registered only an http handler, so no mail app resolves. The screen then shows
        // setting_email_not_exist and still starts an intent that wraps the mailto intent in
        // EXTRA_INTENT.
        activity.findViewById(R.id.rel_feedback).performClick();
        assertEquals(app.getString(R.string.setting_email_not_exist), ShadowToast.getTextOfLatestToast());
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:" + app.getString(R.string.admin_email), mail.getDataString());
    }

    @Test
    public void privacyCookieChoiceIsAppliedToTheCookieManager() {
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        activity.findViewById(R.id.rel_cookie).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Row 2 is the "no cookies" choice. It must reach BrowserSettings, the WebView
        // CookieManager and the status label alike.
        shadowOf(dialog.getListView()).performItemClick(2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(BrowserSettings.getInstance().acceptCookies());
        assertFalse(CookieManager.getInstance().acceptCookie());
        assertEquals(app.getString(R.string.cookie_no),
                ((TextView) activity.findViewById(R.id.tv_status)).getText().toString());
    }

    @Test
    public void clearingBrowsingDataDeletesTheHistoryAndLeavesTheTabsWebViewsAlone() throws Exception {
        // The browser is built first so that a tab exists; its WebView is child 0 of fl_content.
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        WebView tab = (WebView) ((ViewGroup) browser.findViewById(R.id.fl_content)).getChildAt(0);
        // Puts one visited page into the history table so that the delete has something to remove.
        Bookmarks.updateVisitedHistory(app.getContentResolver(), "http://example.com/", "Example");
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        activity.findViewById(R.id.rel_history).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete finishes off the main thread, and its delete_complete toast is posted to the
        // main looper. The loop sleeps and idles up to 200 times, about 4 s at 20 ms each, and
        // stops early once that toast appears.
        for (int i = 0; i < 200 && !app.getString(R.string.delete_complete).equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            idle();
        }
        Cursor history = app.getContentResolver().query(BrowserContract.History.CONTENT_URI, null, null, null, null);
        // No history rows may remain.
        assertEquals(0, history.getCount());
        history.close();
        // Only the stored history is cleared; an open tab's clearHistory must not be called.
        assertFalse(shadowOf(tab).wasClearHistoryCalled());
    }

    @Test
    public void themesListBasicAndInstalledOnesAndApplyRestartsOrOpensTheStore() throws Exception {
        // A package that requests THEME_PERMISSION is what the theme screen lists as an installed
        // theme. This one is installed in the shadow package manager before the screen scans.
        PackageInfo theme = new PackageInfo();
        theme.packageName = "com.example.theme";
        theme.versionName = "2.0";
        theme.requestedPermissions = new String[] {ThemeSettingActivity.THEME_PERMISSION};
        theme.applicationInfo = new android.content.pm.ApplicationInfo();
        theme.applicationInfo.packageName = theme.packageName;
        shadowOf(app.getPackageManager()).installPackage(theme);

        ThemeSettingActivity activity = Robolectric.buildActivity(ThemeSettingActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_package);
        // The list is filled by a background scan. The loop waits, up to 200 rounds of 20 ms,
        // until the adapter has rows.
        for (int i = 0; i < 200 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            idle();
        }
        // The basic theme, the four bundled themes and the installed one.
        assertEquals(6, list.getAdapter().getCount());

        // Row 1 is the THEME_BASIC_GRAY theme. It is not installed, so its download button must
        // open its store page rather than apply it.
        list.getAdapter().getView(1, null, list).findViewById(R.id.btn_apply).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // One dot a screenshot, the first one marked.
        int pages = ((android.support.v4.view.ViewPager) dialog.findViewById(R.id.main_pager)).getAdapter().getCount();
        android.widget.LinearLayout dots = (android.widget.LinearLayout) dialog.findViewById(R.id.indicator);
        assertEquals(pages, dots.getChildCount());
        assertTrue(pages > 1);
        dialog.findViewById(R.id.tv_download).performClick();
        assertEquals("market://details?id=" + ThemeSettingActivity.THEME_BASIC_GRAY,
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Row 5, the installed package, is applied instead. It is stored under "theme", and the
        // browser is restarted through ACTION_RESTART.
        list.getAdapter().getView(5, null, list).findViewById(R.id.btn_apply).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_download).performClick();
        assertEquals("com.example.theme", DevicePreferences.restore(app, "theme"));
        assertEquals(BrowserActivity.ACTION_RESTART, shadowOf(activity).getNextStartedActivity().getAction());

        // Left before its scan ends, the screen takes the result without its list.
        java.util.List<Runnable> scans = new java.util.ArrayList<>();
        // AsyncTask work is collected instead of run, so the screen can be destroyed before its
        // scan finishes. The test passes if running the scans and idling afterwards throws
        // nothing.
        ShadowPausedAsyncTask.overrideExecutor(scans::add);
        Robolectric.buildActivity(ThemeSettingActivity.class).setup().pause().stop().destroy();
        scans.forEach(Runnable::run);
        idle();
    }

    @Test
    public void gesturePlaceIsStoredAndTheScreenClosesAfterASecond() throws Exception {
        // A stored "left" hand must select the gesture_setting_left background.
        DevicePreferences.save(app, "hand", "left");
        GestureSettingActivity activity = Robolectric.buildActivity(GestureSettingActivity.class).setup().get();
        assertEquals(R.drawable.gesture_setting_left,
                shadowOf(activity.findViewById(R.id.rel_gesture_setting_main).getBackground()).getCreatedFromResId());
        // btn_right2 is expected to store position "4" and then close the screen.
        activity.findViewById(R.id.btn_right2).performClick();
        // The wait only sleeps, at most 200 × 20 ms = 4 s, and never idles the main looper.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
        }
        assertEquals("4", DevicePreferences.restore(app, "gesloca"));
        assertTrue(activity.isFinishing());
    }
}
