/*
 * Exercises the tab switcher (NavScreen) in a running browser: cards for normal and secret tabs,
 * the counters, closing by tap or swipe, delete-all, new tabs and back handling. Each test starts
 * a fresh browser in startBrowser; start can be called again so that a browser built after
 * settings change reads them. open taps the tab counter and returns the NavScreen that holds the
 * nav_screen view, and settle moves the clock so animations finish. openTab's second argument
 * makes a secret tab and its third makes it the current tab, as the counter and strip assertions
 * show. installTheme is shared with other tests and restyles the switcher through a theme
 * package's resources.
 */
package com.solvira.timberbrowser.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.solvira.timberbrowser.R;
import com.solvira.timberbrowser.browser.views.TabsScroller;
import com.solvira.timberbrowser.menu.preferences.DevicePreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TabSwitcherTest {

    private Application app;
    private BrowserActivity activity;
    private Controller controller;

    @Before
    public void startBrowser() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(MainScreenTest.PERMISSIONS);
        start();
    }

    /**
     * Reassigns both fields, so a test can restart the browser after changing preferences or
     * installing a theme.
     */
    private void start() {
        activity = MainScreenTest.startBrowser();
        controller = activity.mController;
    }

    private static void settle() {
        // Moves the clock one second so switcher animations and delayed posts finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private NavScreen open() {
        activity.findViewById(R.id.tv_tab_count).performClick();
        settle();
        // The returned NavScreen is the parent of the nav_screen view, which is how the tests
        // reach its fields.
        return (NavScreen) activity.findViewById(R.id.nav_screen).getParent();
    }

    private static String title(TabsScroller strip, int position) {
        return strip.getTabView(position).mTitle.getText().toString();
    }

    // Drags the card at position down across the strip and lets go.
    private static void swipe(TabsScroller strip, int position) {
        NavTabView card = strip.getTabView(position);
        // The card's horizontal centre in the strip's own coordinates; scrollX is subtracted so
        // cards scrolled out to the side are still hit.
        float x = card.getLeft() - strip.getScrollX() + card.getWidth() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_UP};
        // Moves the finger 200 pixels down the card before lifting it; the assertions show this is
        // enough to close the card.
        float[] ys = {50, 90, 250, 250};
        for (int i = 0; i < actions.length; i++) {
            // Event times 0 to 3 keep the events in order.
            strip.dispatchTouchEvent(MotionEvent.obtain(0, i, actions[i], x, ys[i], 0));
        }
        settle();
    }

    @Test
    public void switcherShowsACardPerTabWithItsTitleAndTheCounter() {
        controller.openTab("http://secret.example/", true, false, false);
        controller.openTab("http://b.example/", false, true, false);
        controller.openTab("http://c.example/", false, false, false);
        NavScreen nav = open();
        assertEquals(View.VISIBLE, nav.getVisibility());
        // The secret tab has no card here, so the normal strip shows the first blank tab, b and c,
        // and nothing at position 3.
        assertEquals("about:blank", title(nav.mScroller, 0));
        assertEquals("http://b.example/", title(nav.mScroller, 1));
        assertEquals("http://c.example/", title(nav.mScroller, 2));
        assertNull(nav.mScroller.getTabView(3));
        // The counter is the 1-based place of the current normal tab over the count of normal
        // tabs: b is the second of three, so it reads "2/3".
        assertEquals("2/3", nav.normalCount.getText().toString());
        assertEquals("http://b.example/", nav.normalTitle.getText().toString());
    }

    @Test
    public void secretStripShowsItsNoticeWhenEmptyAndThePlaceholderOpensASecretTab() {
        NavScreen nav = open();
        nav.btn_secret.performClick();
        assertEquals(View.GONE, nav.mScroller.getVisibility());
        assertEquals(View.VISIBLE, nav.mScroller_secret.getVisibility());
        // With no secret tabs, the secret strip shows its notice and the placeholder that opens
        // one.
        assertEquals(View.VISIBLE, nav.rl_secret_notice.getVisibility());
        assertEquals(View.VISIBLE, nav.fl_secret.getVisibility());

        nav.fl_secret.performClick();
        settle();
        assertTrue(controller.getCurrentTab().isIncognitoTab());
        assertEquals(View.GONE, nav.getVisibility());

        open();
        assertEquals(View.VISIBLE, nav.mScroller_secret.getVisibility());
        assertEquals(View.GONE, nav.rl_secret_notice.getVisibility());
        // The notice hides once a secret tab exists, and the secret counter counts only secret
        // tabs.
        assertEquals("1/1", nav.secretCount.getText().toString());
        nav.rl_normal.performClick();
        assertEquals(View.VISIBLE, nav.mScroller.getVisibility());
        assertEquals(View.GONE, nav.mScroller_secret.getVisibility());
    }

    @Test
    public void tappingACardsTitleOrThumbnailActivatesItsTabAndClosesTheSwitcher() {
        Tab first = controller.getCurrentTab();
        Tab second = controller.openTab("http://b.example/", false, true, false);
        NavScreen nav = open();
        nav.mScroller.getTabView(0).mTitle.performClick();
        assertSame(first, controller.getCurrentTab());
        assertEquals(View.GONE, nav.getVisibility());

        open();
        // The thumbnail path animates before it switches tabs, so the test settles before
        // checking.
        nav.mScroller.getTabView(1).mImage.performClick();
        settle();
        assertSame(second, controller.getCurrentTab());
        assertEquals(View.GONE, nav.getVisibility());
    }

    @Test
    public void cardsCloseByTheirClosePartOrBySwipingAway() {
        Tab a = controller.getCurrentTab();
        Tab b = controller.openTab("http://b.example/", false, true, false);
        controller.openTab("http://c.example/", false, false, false);
        NavScreen nav = open();
        swipe(nav.mScroller, 2);
        assertEquals(Arrays.asList(a, b), controller.getTabs());
        // Closing c by swiping left a and b; the close button on card 0 removes a, and the tab
        // counter drops to 1.
        nav.mScroller.getTabView(0).mClose.performClick();
        assertEquals(Arrays.asList(b), controller.getTabs());
        assertEquals("1", ((TextView) activity.findViewById(R.id.tv_tab_count)).getText());

        Tab s1 = controller.openTab("http://s1.example/", true, true, false);
        controller.openTab("http://s2.example/", true, false, false);
        open();
        // s1 is current and s2 is not, so swiping card 1 of the secret strip closes s2 and leaves
        // only b and s1.
        swipe(nav.mScroller_secret, 1);
        assertEquals(Arrays.asList(b, s1), controller.getTabs());
    }

    @Test
    public void newTabOpensATabOfTheStripsKindAtTheFirstPage() {
        NavScreen nav = open();
        nav.newTabButton.performClick();
        settle();
        Tab tab = controller.getCurrentTab();
        assertEquals(2, controller.getTabs().size());
        assertFalse(tab.isIncognitoTab());
        // With no first-page setting, a new tab loads about:blank.
        assertEquals("about:blank", shadowOf(tab.getWebView()).getLastLoadedUrl());
        assertEquals(View.GONE, nav.getVisibility());

        // A "use_firstpage" value of "3" makes new tabs load the URL saved under "firstpage".
        DevicePreferences.save(activity, "use_firstpage", "3");
        DevicePreferences.save(activity, "firstpage", "http://first.example/");
        open();
        nav.btn_secret.performClick();
        nav.newTabButton.performClick();
        settle();
        tab = controller.getCurrentTab();
        assertTrue(tab.isIncognitoTab());
        assertEquals("http://first.example/", shadowOf(tab.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void deleteAllAsksThenClosesTheStripsTabs() {
        NavScreen nav = open();
        View deleteAll = activity.findViewById(R.id.iv_delete_all);
        // Delete-all stays hidden while only one tab is open and shows once there are two.
        assertEquals(View.GONE, deleteAll.getVisibility());
        nav.mScroller.getTabView(0).mTitle.performClick();
        Tab a = controller.getCurrentTab();
        controller.openTab("http://b.example/", false, true, false);
        open();
        assertEquals(View.VISIBLE, deleteAll.getVisibility());
        deleteAll.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // After delete-all on the normal strip one tab remains, and it is not the closed tab a.
        assertEquals(1, controller.getTabs().size());
        assertFalse(controller.getTabs().contains(a));

        Tab normal = controller.getCurrentTab();
        controller.openTab("http://s1.example/", true, false, false);
        controller.openTab("http://s2.example/", true, true, false);
        open();
        deleteAll.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(Arrays.asList(normal), controller.getTabs());
        // Emptying the secret strip leaves only the normal tab and switches the view back to the
        // normal strip.
        assertEquals(View.VISIBLE, nav.mScroller.getVisibility());
    }

    @Test
    public void backClosesTheSwitcherAndTheNextBackGoesBackInTheTab() {
        NavScreen nav = open();
        activity.onBackPressed();
        settle();
        assertEquals(View.GONE, nav.getVisibility());
        // Closing the switcher with back shows no toast and does not leave the browser.
        assertNull(ShadowToast.getLatestToast());
        shadowOf(controller.getCurrentTab().getWebView()).setCanGoBack(true);
        activity.onBackPressed();
        // The second back reaches the WebView and goes back once there.
        assertEquals(1, shadowOf(controller.getCurrentTab().getWebView()).getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void deleteAllOnTheNormalStripKeepsOneNormalTabBesideTheSecretOne() {
        Tab secret = controller.openTab("http://s.example/", true, false, false);
        controller.openTab("http://b.example/", false, true, false);
        open();
        activity.findViewById(R.id.iv_delete_all).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Tab normal = controller.getCurrentTab();
        assertFalse(normal.isIncognitoTab());
        assertEquals("about:blank", shadowOf(normal.getWebView()).getLastLoadedUrl());
        // The secret tab stays first, and the new normal tab is added after it.
        assertEquals(Arrays.asList(secret, normal), controller.getTabs());
    }

    @Test
    public void themePackageRestylesTheSwitcherElseTheAppsOwnResourcesAreUsed() {
        NavScreen nav = open();
        // Without a theme, the background colour and the normal-strip icon come from the app's own
        // resources.
        assertEquals(app.getResources().getColor(R.color.tab_background_color),
                ((ColorDrawable) nav.findViewById(R.id.nav_screen).getBackground()).getColor());
        assertEquals(R.drawable.icon_normal_p, shadowOf(nav.btn_normal.getDrawable()).getCreatedFromResId());

        final Drawable normalIcon = new ColorDrawable(0xff00ff00);
        final Drawable secretPlus = new ColorDrawable(0xffff00ff);
        Resources own = app.getResources();
        Resources theme = new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String packageName) {
                // Maps the three names to ids 1, 2 and 3; any other name gives 0.
                return Arrays.asList("tab_background_color", "icon_normal_p", "plus_p").indexOf(name) + 1;
            }

            @Override
            public int getColor(int id) {
                // Every id gives the same colour, so the background check shows the theme was
                // read.
                return 0xff123456;
            }

            @Override
            public Drawable getDrawable(int id) {
                // Id 2 is icon_normal_p; every other id, including 3 for plus_p, gives secretPlus.
                return id == 2 ? normalIcon : secretPlus;
            }
        };
        installTheme(app, theme);
        // The browser is restarted so the switcher is built after the theme preference is set.
        start();
        nav = open();
        assertEquals(0xff123456, ((ColorDrawable) nav.findViewById(R.id.nav_screen).getBackground()).getColor());
        assertSame(normalIcon, nav.btn_normal.getDrawable());
        nav.btn_secret.performClick();
        // The new-tab button on the secret strip takes the theme's plus_p drawable.
        assertSame(secretPlus, nav.newTabButton.getDrawable());
    }

    /** Installs a theme app with these resources and applies it, as the theme settings do; returns its package. */
    static String installTheme(Application app, Resources theme) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.theme";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // The package has to be installed for the theme lookup to find it.
        shadowOf(app.getPackageManager()).installPackage(info);
        // Registers the resources Robolectric's package manager returns for this package name, so
        // the browser reads the overridden resources.
        ShadowPackageManager.resources.put(info.packageName, theme);
        // The "theme" preference names the package whose resources the switcher uses.
        DevicePreferences.save(app, "theme", info.packageName);
        return info.packageName;
    }
}
