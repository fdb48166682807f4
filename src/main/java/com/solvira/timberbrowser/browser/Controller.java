/*
 * Keeps the browser's tabs in a TabControl and mirrors every change in the BaseUi, so the tab list
 * and the screen stay in step. Tabs report page events through onTabChanged, which reaches the UI
 * only for the active tab. The bookmarks picker and the settings are started for a result, and
 * onActivityResult turns that result into a load, new tabs or an ad-blocking refresh. setUi must
 * run before start or any tab call, since opening, switching and closing tabs all call into the
 * UI.
 */
package com.solvira.timberbrowser.browser;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.text.TextUtils;

import com.solvira.timberbrowser.browser.adblock.AdBlock;
import com.solvira.timberbrowser.menu.preferences.DevicePreferences;
import com.solvira.timberbrowser.menu.setting.SettingActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens, closes and switches the tabs, and loads what the user asks for in the active one.
 */
public class Controller implements UiController {

    /** Request code of the bookmarks and history picker. */
    static final int COMBO_VIEW = 1;
    /**
     * Request code of the settings screen; onActivityResult checks it before it reads the
     * ad-blocking flag.
     */
    static final int PREFERENCES_PAGE = 2;

    private final Activity mActivity;
    /**
     * Owns the tab list and the current tab; every open and close updates it first, then the UI.
     */
    private final TabControl mTabControl = new TabControl();
    /**
     * Null until setUi; the tab methods use it without a check.
     */
    private BaseUi mUi;
    /**
     * While set, setActiveTab ignores every call, so the current tab cannot change.
     */
    private boolean mBlockEvents;

    public Controller(Activity activity) {
        mActivity = activity;
    }

    void setUi(BaseUi ui) {
        mUi = ui;
    }

    Activity getActivity() {
        return mActivity;
    }

    /** Opens the first tab at the home page that "use_firstpage" and "firstpage" name. */
    void start() {
        openTab(getHomePage(), false, true, false);
    }

    String getHomePage() {
        String url = "about:blank";
        // Only the stored value "3" switches to the saved page; any other value, or an empty saved
        // page, leaves about:blank.
        if ("3".equals(DevicePreferences.restore(mActivity, "use_firstpage"))) {
            String firstPage = DevicePreferences.restore(mActivity, "firstpage");
            if (!TextUtils.isEmpty(firstPage)) {
                url = firstPage;
            }
        }
        return url;
    }

    /**
     * Loads typed text in the active tab: an address as it is, other words as a search of the
     * chosen engine. Empty or bad text loads nothing.
     */
    void loadUrlFromInput(String text) {
        String url = UrlUtils.smartUrlFilter(text, true);
        Tab tab = getCurrentTab();
        if (url == null || tab == null) {
            return;
        }
        // A second pass with false decides the shared search word. When that pass yields null, the
        // trimmed text is kept; otherwise the word is cleared. The word is set before the load
        // starts.
        Tab.currentSearchWord = UrlUtils.smartUrlFilter(text, false) == null ? text.trim() : "";
        tab.loadUrl(url, null);
    }

    /** Goes back in the active tab; false when it has nowhere to go. */
    boolean goBack() {
        Tab tab = getCurrentTab();
        if (tab != null && tab.getWebView().canGoBack()) {
            tab.getWebView().goBack();
            return true;
        }
        return false;
    }

    void onTabChanged(Tab tab) {
        // Events of background tabs are dropped, and so are all events that arrive before setUi.
        if (mUi != null && tab == getCurrentTab()) {
            mUi.onTabDataChanged(tab);
        }
    }

    @Override
    public TabControl getTabControl() {
        return mTabControl;
    }

    @Override
    public List<Tab> getTabs() {
        return mTabControl.getTabs();
    }

    @Override
    public Tab getCurrentTab() {
        return mTabControl.getCurrentTab();
    }

    @Override
    public void setBlockEvents(boolean block) {
        mBlockEvents = block;
    }

    @Override
    public Tab openTab(String url, boolean incognito, boolean setActive, boolean useCurrent) {
        Tab tab = new Tab(this, incognito);
        // The tab joins the list before activation, so TabControl already holds it when it becomes
        // current.
        mTabControl.addTab(tab);
        // The first tab opened becomes current even when setActive is false, unless events are
        // blocked.
        if (setActive || getCurrentTab() == null) {
            setActiveTab(tab);
        }
        // An empty or null url leaves the new tab blank.
        if (!TextUtils.isEmpty(url)) {
            tab.loadUrl(url, null);
        }
        mUi.onTabCountChanged();
        return tab;
    }

    /** The new tab is of the parent's kind. */
    @Override
    public Tab openTab(String url, Tab parent, boolean setActive, boolean useCurrent) {
        return openTab(url, parent != null && parent.isIncognitoTab(), setActive, useCurrent);
    }

    @Override
    public void setActiveTab(Tab tab) {
        // A blocked or null request changes nothing, neither in TabControl nor on screen.
        if (mBlockEvents || tab == null) {
            return;
        }
        mTabControl.setCurrentTab(tab);
        mUi.setActiveTab(tab);
    }

    /**
     * Closes the active tab and activates a neighbour of the same kind. The last secret tab gives
     * way to a normal one; the last normal tab is replaced by a new one at the home page.
     */
    @Override
    public void closeCurrentTab() {
        Tab current = getCurrentTab();
        if (current == null) {
            return;
        }
        boolean incognito = current.isIncognitoTab();
        // The position is counted within the tab's own kind and taken before removal, since
        // afterwards the tab is gone.
        int position = incognito ? mTabControl.getSecretTabPosition(current) : mTabControl.getNormalTabPosition(current);
        removeTab(current);
        int count = incognito ? mTabControl.getSecretTabCount() : mTabControl.getNormalTabCount();
        Tab next = null;
        if (count > 0) {
            // Picks the tab left of the closed one, or the new first tab. Example: closing B among
            // normal tabs A, B, C gives position 1, then 0, so A becomes active. Closing A gives
            // 0, which is now B.
            position = Math.max(0, position - 1);
            next = incognito ? mTabControl.getSecretTab(position) : mTabControl.getNormalTab(position);
        } else if (incognito && mTabControl.getTabCount() > 0) {
            next = mTabControl.getTabs().get(0);
        }
        if (next == null) {
            // No tab of a fitting kind is left, so a fresh normal tab at the home page is opened
            // and made active.
            start();
        } else {
            setActiveTab(next);
        }
        mUi.onTabCountChanged();
    }

    @Override
    public void closeTab(Tab tab) {
        if (tab == getCurrentTab()) {
            closeCurrentTab();
        } else {
            removeTab(tab);
            mUi.onTabCountChanged();
        }
    }

    /** Closes every tab of the given kind but the active one. */
    @Override
    public void closeOtherTabs(boolean incognito) {
        // The loop walks a copy, so removing tabs from TabControl cannot alter the list being
        // iterated.
        for (Tab tab : new ArrayList<Tab>(mTabControl.getTabs())) {
            if (tab != getCurrentTab() && tab.isIncognitoTab() == incognito) {
                removeTab(tab);
            }
        }
        mUi.onTabCountChanged();
    }

    @Override
    public void reuseTab(Tab tab, IntentHandler.UrlData urlData) {
        tab.loadUrl(urlData.mUrl, null);
    }

    @Override
    public void bookmarksOrHistoryPicker(UI.ComboViews startView) {
        Tab tab = getCurrentTab();
        Intent intent = new Intent(mActivity, ComboViewActivity.class)
                .putExtra(ComboViewActivity.EXTRA_INITIAL_VIEW, startView.name())
                .putExtra(ComboViewActivity.EXTRA_INCOGNITO, tab != null && tab.isIncognitoTab())
                .putExtra(ComboViewActivity.EXTRA_CURRENT_URL, tab != null ? tab.getUrl() : null);
        // The picker's answer comes back to onActivityResult under COMBO_VIEW.
        mActivity.startActivityForResult(intent, COMBO_VIEW);
    }

    /** Opens the settings, whose result tells when ad blocking changed. */
    void openPreferences() {
        mActivity.startActivityForResult(new Intent(mActivity, SettingActivity.class), PREFERENCES_PAGE);
    }

    /**
     * Takes the settings' result, and the picker's choice: a search loads as text typed in the URL box, "open all" (one url
     * or several) opens new tabs, and a url loads in the active tab.
     */
    void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == PREFERENCES_PAGE && resultCode == Activity.RESULT_OK && intent != null
                && SettingActivity.ADBLOCK_CHANGED.equals(intent.getAction())) {
            // Ad-block settings are reread and the page refreshed only when the settings returned
            // ADBLOCK_CHANGED.
            AdBlock.getInstance().updatePreference();
            mUi.PageRefresh();
        }
        // This check also ends the call after a settings result, whose request code is not
        // COMBO_VIEW.
        if (requestCode != COMBO_VIEW || resultCode != Activity.RESULT_OK || intent == null) {
            return;
        }
        Object all = intent.getExtras() != null ? intent.getExtras().get(ComboViewActivity.EXTRA_OPEN_ALL) : null;
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            loadUrlFromInput(intent.getStringExtra(SearchManager.QUERY));
        } else if (all != null) {
            // The open-all extra is either a String array or a single String. Each new tab takes
            // the then-current tab as parent and becomes active. So every new tab shares the first
            // parent's kind, and the last one ends up current.
            for (String url : all instanceof String[] ? (String[]) all : new String[] {(String) all}) {
                openTab(url, getCurrentTab(), true, false);
            }
        } else if (intent.getData() != null) {
            getCurrentTab().loadUrl(intent.getDataString(), null);
        }
    }

    private void removeTab(Tab tab) {
        // The tab leaves TabControl and the screen before its WebView is destroyed, so nothing
        // shown still uses it.
        mTabControl.removeTab(tab);
        mUi.removeTab(tab);
        tab.destroy();
    }
}
