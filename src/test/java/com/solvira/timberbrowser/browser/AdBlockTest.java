/*
 * Drives the ad blocker through a started BrowserActivity. Rows stored in Realm before the start
 * (ad hosts, common CSS patterns and the seeded site list) are read when the browser starts. The
 * active tab's WebViewClient is then called directly to see which requests get an empty answer and
 * which scripts run when a page finishes. The shadow WebView records evaluated scripts in a static
 * list that setUp clears, so counts never carry over between tests. The "AdBlock" preference only
 * takes effect once updatePreference is called, so each toggle is followed by that call.
 */
package com.solvira.timberbrowser.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.provider.Settings;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import com.solvira.timberbrowser.R;
import com.solvira.timberbrowser.browser.adblock.AdBlock;
import com.solvira.timberbrowser.browser.realm.CSS_Common;
import com.solvira.timberbrowser.browser.realm.Hosts;
import com.solvira.timberbrowser.browser.realm.Sites;
import com.solvira.timberbrowser.dialog.AdBlockSiteDialog;
import com.solvira.timberbrowser.menu.preferences.DevicePreferences;

import io.realm.Realm;
import io.realm.RealmObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * The ScriptsWebView shadow replaces WebView's script evaluation for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdBlockTest.ScriptsWebView.class)
public class AdBlockTest {

    /** Keeps every script a WebView runs. */
    @Implements(WebView.class)
    public static class ScriptsWebView extends ShadowWebView {
        /**
         * Static because the tests read it without a handle on any shadow instance; setUp empties
         * it before each test.
         */
        static final List<String> scripts = new ArrayList<>();

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // The callback is never called, so code waiting on a script's result gets no answer
            // here.
            scripts.add(script);
        }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(MainScreenTest.PERMISSIONS);
        // Gives the secure settings an ANDROID_ID before any browser start, so code that reads it
        // finds a value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // Ad blocking is on at the start of every test; tests that check the off state switch it
        // off themselves.
        DevicePreferences.save(app, "AdBlock", "true");
        ScriptsWebView.scripts.clear();
    }

    /**
     * Writes the rows in one transaction with copyToRealmOrUpdate, so a row whose primary key
     * already exists is replaced rather than added twice.
     */
    private void store(RealmObject... objects) {
        Realm realm = Browser.getRealm(app);
        realm.beginTransaction();
        for (RealmObject object : objects) realm.copyToRealmOrUpdate(object);
        realm.commitTransaction();
        realm.close();
    }

    /** Starts the browser as a new process would, and waits for AdBlock's list to load. */
    private BrowserActivity startBrowser() throws InterruptedException {
        // Cleared first so the loop below waits for this start's own load instead of seeing a
        // string left by an earlier start.
        AdBlock.mAdSweepString = null;
        BrowserActivity activity = MainScreenTest.startBrowser();
        // Polls up to 400 times, 25 ms apart (about 10 s), while the list is filled in elsewhere;
        // the assert fails the test if it never appears.
        for (int i = 0; i < 400 && AdBlock.mAdSweepString == null; i++) Thread.sleep(25);
        assertNotNull(AdBlock.mAdSweepString);
        return activity;
    }

    /** Whether the active tab answers this page's request itself (with an empty body) for an ad. */
    private static boolean blocked(BrowserActivity activity, String page, String url) throws Exception {
        WebView webView = MainScreenTest.activeWebView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // onPageStarted comes first so the client knows which page the request belongs to, which
        // the per-site white list in the last test depends on.
        client.onPageStarted(webView, page, null);
        WebResourceResponse response = client.shouldInterceptRequest(webView, url);
        // A null response lets the WebView load the request itself; a response whose stream is
        // already at its end on the first read is the empty answer that stands for a block.
        return response != null && response.getData().read() == -1;
    }

    @Test
    public void requestsToStoredAdHostsGetAnEmptyAnswerWhileAdBlockingIsOn() throws Exception {
        Hosts hosts = new Hosts();
        // Stored in mixed case with ONLY_TIMBER appended, while the request below uses lower case,
        // so the block only happens if the stored value still matches ads.example.com.
        hosts.setVal1("Ads.Example.com" + AdBlock.ONLY_TIMBER);
        hosts.setVal2("i");
        store(hosts);
        BrowserActivity activity = startBrowser();
        assertTrue(blocked(activity, "http://example.com/", "http://ads.example.com/banner.js"));
        assertFalse(blocked(activity, "http://example.com/", "http://example.com/app.js"));

        // Switching off (and on again) takes effect once AdBlock rereads the setting.
        DevicePreferences.save(app, "AdBlock", "");
        AdBlock.getInstance().updatePreference();
        assertFalse(blocked(activity, "http://example.com/", "http://ads.example.com/banner.js"));
        DevicePreferences.save(app, "AdBlock", "true");
        AdBlock.getInstance().updatePreference();
        assertTrue(blocked(activity, "http://example.com/", "http://ads.example.com/banner.js"));
    }

    @Test
    public void finishedPagesRunTheAdSweepAndAntiAntiAdBlockScriptsWhileAdBlockingIsOn() throws Exception {
        CSS_Common common = new CSS_Common();
        // Padded with spaces; the sweep assert below expects it trimmed to 'div.ad'.
        common.setVal1(" div.ad ");
        common.setVal2("i");
        store(common);
        BrowserActivity activity = startBrowser();
        WebView webView = MainScreenTest.activeWebView(activity);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://example.com/");
        // Exactly two scripts: the sweep first, then the anti-anti-adblock script.
        assertEquals(2, ScriptsWebView.scripts.size());
        String sweep = ScriptsWebView.scripts.get(0);
        // The sites object is written empty and the common pattern trimmed, and the text "null"
        // must not appear anywhere, so no absent value was concatenated into the script.
        assertTrue(sweep.contains("var sites = {};\n"));
        assertTrue(sweep.contains("var common_ad_patterns = 'div.ad';\n"));
        assertFalse(sweep.contains("null"));
        // The script ends by closing and calling its wrapping function.
        assertTrue(sweep.endsWith("})();\n"));
        assertTrue(ScriptsWebView.scripts.get(1).contains("window.canRunAds = true;"));

        DevicePreferences.save(app, "AdBlock", "");
        AdBlock.getInstance().updatePreference();
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://example.com/");
        // With blocking off, finishing a page adds no scripts, so the count stays at two.
        assertEquals(2, ScriptsWebView.scripts.size());
    }

    @Test
    public void siteListIsSeededTickedInTheDialogAndItsWhiteListKeptAcrossARestart() throws Exception {
        BrowserActivity activity = startBrowser();
        Realm realm = Browser.getRealm(app);
        // Starting with an empty site table seeds it: 59 rows.
        assertEquals(59, realm.where(Sites.class).findAll().size());
        realm.close();
        // news1.kr is on the seeded list and blocking is on, so its ad request is answered empty.
        assertTrue(blocked(activity, "http://news1.kr/", "http://gwk.adlibr.com/a"));

        AdBlockSiteDialog dialog = new AdBlockSiteDialog(activity, R.layout.adblock_site, null);
        dialog.show();
        ExpandableListView list = (ExpandableListView) dialog.findViewById(R.id.elv_adblock_site);
        // Three groups; group 0 holds 37 sites and group 2 holds 6.
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        assertEquals(37, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(6, list.getExpandableListAdapter().getChildrenCount(2));
        // news1.kr, the seventh news site, is unticked: it joins the white list.
        CheckBox news1 = (CheckBox) list.getExpandableListAdapter().getChildView(0, 6, false, null, list)
                .findViewById(R.id.cb_adblock_site);
        // Seeded sites start ticked, meaning blocked.
        assertTrue(news1.isChecked());
        news1.performClick();
        // OK closes the dialog and writes the change; the block check right after sees it without
        // a restart.
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(blocked(activity, "http://news1.kr/", "http://gwk.adlibr.com/a"));

        realm = Browser.getRealm(app);
        assertEquals("white", realm.where(Sites.class).equalTo("site_url", "news1.kr").findAll().get(0).getFlag());
        // Only the one unticked site is flagged white.
        assertEquals(1, realm.where(Sites.class).equalTo("flag", "white").findAll().size());
        realm.close();

        // A second start reads the stored flags, so news1.kr stays unblocked while mt.co.kr, also
        // seeded, is still blocked.
        activity = startBrowser();
        assertFalse(blocked(activity, "http://news1.kr/", "http://gwk.adlibr.com/a"));
        assertTrue(blocked(activity, "http://mt.co.kr/", "http://gwk.adlibr.com/a"));
    }
}
