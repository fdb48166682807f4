/*
 * Covers the browser's main screen end to end under Robolectric. It checks the intro's first-start
 * path, restart and view intents, address-bar submission, the stop control, back handling, the
 * permission prompt, tab kinds, settings, themes, the AdBlock setting round trip and push
 * notifications. The static helpers startBrowser, activeWebView, submit and PERMISSIONS are also
 * used by the other tests in this package to build and drive their activity. Most checks call
 * WebViewClient callbacks or activity methods directly and read the results from Robolectric
 * shadows, so no page is fetched.
 */
package com.solvira.timberbrowser.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;

import com.solvira.timberbrowser.R;
import com.solvira.timberbrowser.activity.IntroActivity;
import com.solvira.timberbrowser.browser.adblock.AdBlock;
import com.solvira.timberbrowser.gcm.GcmIntentService;
import com.solvira.timberbrowser.menu.preferences.DevicePreferences;
import com.solvira.timberbrowser.menu.setting.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Granted in every test's setup; the permission test denies them all, and the five-entry
     * result arrays there match this length.
     */
    static final String[] PERMISSIONS = {"android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION", "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"};

    private Application app;

    @Before
    public void grantPermissions() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
    }

    static BrowserActivity startBrowser() {
        return Robolectric.buildActivity(BrowserActivity.class).setup().get();
    }

    static WebView activeWebView(BrowserActivity activity) {
        // Goes through the activity's controller to the current tab, so after a tab switch it
        // returns the new tab's WebView.
        return activity.mController.getCurrentTab().getWebView();
    }

    static void submit(BrowserActivity activity, String text) {
        UrlInputView url = (UrlInputView) activity.findViewById(R.id.url);
        url.setText(text);
        // Fires the editor action directly, as the keyboard's Go key would.
        url.onEditorAction(EditorInfo.IME_ACTION_GO);
    }

    @Test
    public void firstStartFallsBackWithoutServerThenOpensBrowserAndLaterStartsGoStraightThere() throws Exception {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // The version check fails against the closed port: the toast, then defaults after 3 s.
        for (int i = 0; i < 400 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(app.getString(R.string.check_network), ShadowToast.getTextOfLatestToast());
        // Nothing is started while the toast shows.
        assertNull(shadowOf(app).getNextStartedActivity());
        // After 3 s the defaults are stored, the browser is launched and the intro finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("nofirst", DevicePreferences.restore(app, "first"));
        assertEquals("right", DevicePreferences.restore(app, "hand"));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());

        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, next).setup().get();
        // The first page is about:blank.
        assertEquals("about:blank", shadowOf(activeWebView(browser)).getLastLoadedUrl());

        // With "first" now stored, a later intro goes straight to the browser.
        Robolectric.buildActivity(IntroActivity.class).setup();
        assertEquals(BrowserActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void restartActionRebuildsTheScreenAndLinksOpenInATab() {
        ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class).setup();
        View before = controller.get().findViewById(R.id.sliding_layout);
        // ACTION_RESTART rebuilds the layout, so the sliding layout found afterwards is a new
        // view.
        controller.newIntent(new Intent(app, BrowserActivity.class).setAction(BrowserActivity.ACTION_RESTART));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(before, controller.get().findViewById(R.id.sliding_layout));

        // A link given to the browser (as the default browser gets them) opens in a new tab.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://example.com/link")));
        // The link opens in a second tab.
        assertEquals("http://example.com/link", shadowOf(activeWebView(controller.get())).getLastLoadedUrl());
        assertEquals(2, controller.get().mController.getTabs().size());
    }

    @Test
    public void submittedAddressesLoadAndWordsSearchTheChosenEngine() {
        BrowserActivity activity = startBrowser();
        submit(activity, "example.com/page");
        assertEquals("http://example.com/page", shadowOf(activeWebView(activity)).getLastLoadedUrl());
        submit(activity, "HTTPS://example.org");
        assertEquals("https://example.org", shadowOf(activeWebView(activity)).getLastLoadedUrl());

        // Words with a space go to the search engine, encoded as %20, and the query is kept in
        // Tab.currentSearchWord.
        submit(activity, "timber browser");
        assertEquals("https://m.search.naver.com/search.naver?query=timber%20browser",
                shadowOf(activeWebView(activity)).getLastLoadedUrl());
        assertEquals("timber browser", Tab.currentSearchWord);
        // Changing the engine name changes the search URL used by the next submit.
        BrowserSettings.getInstance().setSearchEngineName("daum");
        submit(activity, "tree");
        assertEquals("https://m.search.daum.net/search?q=tree", shadowOf(activeWebView(activity)).getLastLoadedUrl());
        BrowserSettings.getInstance().setSearchEngineName("google");
        submit(activity, "tree");
        assertEquals("https://www.google.com/search?q=tree", shadowOf(activeWebView(activity)).getLastLoadedUrl());

        // Blank text and a bare scheme load nothing, so the last loaded URL is still the previous
        // search.
        submit(activity, "   ");
        submit(activity, "http://");
        assertEquals("https://www.google.com/search?q=tree", shadowOf(activeWebView(activity)).getLastLoadedUrl());
    }

    @Test
    public void progressShowsWhileLoadingAndTappingItStops() {
        BrowserActivity activity = startBrowser();
        WebView webView = activeWebView(activity);
        View stop = activity.findViewById(R.id.stop);
        // Starting a page shows the stop control and puts the URL in the bar.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://example.com/", null);
        assertEquals(View.VISIBLE, stop.getVisibility());
        assertEquals("http://example.com/", ((UrlInputView) activity.findViewById(R.id.url)).getText().toString());
        stop.performClick();
        assertEquals(View.GONE, stop.getVisibility());
        // After a stop, a new start followed by a finish ends with the control hidden again.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://example.com/", null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://example.com/");
        assertEquals(View.GONE, stop.getVisibility());
    }

    @Test
    public void backGoesBackInTheTabThenLeavesOnTheSecondPress() {
        BrowserActivity activity = startBrowser();
        WebView webView = activeWebView(activity);
        // While the WebView can go back, back goes back in it instead of leaving.
        shadowOf(webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        shadowOf(webView).setCanGoBack(false);
        // With no history, the first back only shows a toast and the second finishes the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(app.getString(R.string.msg_back_press), ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedPermissionsShowTheSnackbarAndThePromptStays() {
        // With every permission denied before the start, the browser shows its own prompt dialog.
        shadowOf(app).denyPermissions(PERMISSIONS);
        BrowserActivity activity = startBrowser();
        android.app.Dialog prompt = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.btn_permission_ok).performClick();
        // -1 for each entry is a denial of all five.
        activity.onRequestPermissionsResult(1, PERMISSIONS, new int[] {-1, -1, -1, -1, -1});
        shadowOf(Looper.getMainLooper()).idle();
        // After the refusal the prompt stays up with its first message, and a snackbar shows the
        // third.
        assertTrue(prompt.isShowing());
        assertEquals(app.getString(R.string.permission_popup_1),
                ((TextView) prompt.findViewById(R.id.tv_permission)).getText().toString());
        TextView snackbar = (TextView) activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(app.getString(R.string.permission_popup_3), snackbar.getText().toString());

        // A screen rebuilt while the system prompt was open gets the answer before its onResume.
        BrowserActivity rebuilt = Robolectric.buildActivity(BrowserActivity.class).create().start().get();
        rebuilt.onRequestPermissionsResult(1, PERMISSIONS, new int[] {-1, -1, -1, -1, -1});
    }

    @Test
    public void tabsOpenSwitchAndCloseByKind() {
        BrowserActivity activity = startBrowser();
        Controller controller = activity.mController;
        TextView count = (TextView) activity.findViewById(R.id.tv_tab_count);
        Tab first = controller.getCurrentTab();
        // Opened from first and made current, so the counter reads 2.
        Tab second = controller.openTab("http://example.com", first, true, false);
        assertSame(second, controller.getCurrentTab());
        assertEquals("2", count.getText().toString());
        Tab secret = controller.openTab("http://example.org", true, true, false);
        assertTrue(secret.isIncognitoTab());
        assertTrue(controller.openTab("about:blank", secret, false, false).isIncognitoTab());
        // Secret tabs are left out of the counter, which stays at 2, while TabControl counts both
        // secret tabs.
        assertEquals("2", count.getText().toString());
        assertEquals(2, controller.getTabControl().getSecretTabCount());
        // Normal positions count only normal tabs: second is at 1, and a secret tab has none, -1.
        assertEquals(1, controller.getTabControl().getNormalTabPosition(second));
        assertEquals(-1, controller.getTabControl().getNormalTabPosition(secret));

        // Closing the active secret tab activates the other secret tab first.
        controller.closeCurrentTab();
        assertTrue(controller.getCurrentTab().isIncognitoTab());
        // Closing the last secret tab returns to a normal tab.
        controller.closeCurrentTab();
        assertFalse(controller.getCurrentTab().isIncognitoTab());
        controller.setActiveTab(second);
        // closeOtherTabs(false) keeps only the active tab, second, whose WebView is then the
        // content view's first child.
        controller.closeOtherTabs(false);
        assertEquals(1, controller.getTabs().size());
        assertSame(activeWebView(activity), ((android.view.ViewGroup) activity.findViewById(R.id.fl_content)).getChildAt(0));
        // Closing the only tab leaves a new tab in its place, so the count stays at one.
        controller.closeCurrentTab();
        assertEquals(1, controller.getTabs().size());
        assertNotSame(second, controller.getCurrentTab());
    }

    @Test
    public void settingsAreStoredAndAppliedToTheTabs() {
        BrowserActivity activity = startBrowser();
        BrowserSettings settings = BrowserSettings.getInstance();
        // Size step 3 maps to 150 percent, applied straight to the open tab's text zoom.
        settings.setBrowserTextSize(3);
        assertEquals(150, settings.getBrowserTextSize());
        assertEquals(150, activeWebView(activity).getSettings().getTextZoom());
        // Blocking popups stops JavaScript from opening windows on its own; unblocking allows it
        // again.
        settings.setPopupWindows(true);
        assertTrue(settings.blockPopupWindows());
        assertFalse(activeWebView(activity).getSettings().getJavaScriptCanOpenWindowsAutomatically());
        settings.setPopupWindows(false);
        assertTrue(activeWebView(activity).getSettings().getJavaScriptCanOpenWindowsAutomatically());
        // The cookie setting goes to the app-wide CookieManager.
        settings.setCookies(false);
        assertFalse(android.webkit.CookieManager.getInstance().acceptCookie());
        settings.setLanguage("ko");
        // Initialising again reads back the stored values, so language and text size survive.
        BrowserSettings.initialize(app);
        assertEquals("ko", BrowserSettings.getInstance().getLanguage());
        assertEquals(150, BrowserSettings.getInstance().getBrowserTextSize());
    }

    @Test
    public void anAppliedThemeRestylesTheBarsUntilItsAppIsRemoved() {
        final Drawable top = new ColorDrawable(0xff00ff00);
        final Drawable bottom = new ColorDrawable(0xffff00ff);
        Resources own = app.getResources();
        // The theme's resources map top_n to id 1 and bottom to id 2 (index plus 1), any other
        // name to 0, and return the two drawables by id.
        Resources theme = new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String packageName) {
                return Arrays.asList("top_n", "bottom").indexOf(name) + 1;
            }

            @Override
            public Drawable getDrawable(int id) {
                return id == 1 ? top : bottom;
            }
        };
        // Returns the package name, which is deleted later to remove the theme.
        String themePackage = TabSwitcherTest.installTheme(app, theme);
        BrowserActivity activity = startBrowser();
        // The bars take the theme's drawables as the very same objects.
        assertSame(top, activity.findViewById(R.id.ll_title_bar).getBackground());
        assertSame(bottom, activity.findViewById(R.id.ll_bottom).getBackground());

        // Once the theme package is gone, a new start falls back to the default title-bar colour
        // and no bottom background.
        shadowOf(app.getPackageManager()).deletePackage(themePackage);
        activity = startBrowser();
        assertEquals(0xffeceff1, ((ColorDrawable) activity.findViewById(R.id.ll_title_bar).getBackground()).getColor());
        assertNull(activity.findViewById(R.id.ll_bottom).getBackground());
    }

    @Test
    public void adBlockChangedInTheSettingsReloadsThePage() {
        BrowserActivity activity = startBrowser();
        // openPreferences starts SettingActivity; its result carrying ADBLOCK_CHANGED is fed back
        // below.
        activity.mController.openPreferences();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        // The value is stored before the result arrives, so the browser rereads it, finds blocking
        // on and reloads the current page once.
        DevicePreferences.save(app, "AdBlock", "true");
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, new Intent(SettingActivity.ADBLOCK_CHANGED));
        assertTrue(AdBlock.getInstance().isAdBlockOn());
        assertEquals(1, shadowOf(activeWebView(activity)).getReloadInvocations());
    }

    @Test
    public void pushMessageNotificationOpensTheBrowser() throws Exception {
        // The message is URL-encoded in EUC-KR; the notification's intent must carry it decoded
        // back to the same string.
        Intent message = new Intent().putExtra("ticker", "t").putExtra("title", "Title")
                .putExtra("msg", java.net.URLEncoder.encode("\uc548\ub155", "EUC-KR"));
        // handleIntent runs the service's work on this thread.
        Robolectric.buildIntentService(GcmIntentService.class, message).handleIntent();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looked up by the service's NOTIFICATION_ID.
        Notification notification = shadowOf(manager).getNotification(GcmIntentService.NOTIFICATION_ID);
        assertNotNull(notification);
        // The content intent's saved intent is the one that opens BrowserActivity.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(BrowserActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("\uc548\ub155", opened.getStringExtra("msg"));
    }
}
