/*
 * Holds the browser's preferences and pushes them into WebViews and the CookieManager. initialize
 * must run first, because getInstance returns only what it stored and is null until then. Every
 * setter goes through put, which stores the value and then re-applies cookie acceptance and all
 * WebView settings to each WebView registered by startManagingSettings. The clear methods act on
 * the platform's WebView stores and on the registered views.
 */
package com.solvira.timberbrowser.browser;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The browser's settings, kept in the app's preferences and applied to every tab's WebView and to
 * the CookieManager.
 */
public class BrowserSettings {

    /** Text sizes in percent, in the order of the settings list. */
    private static final int[] TEXT_SIZES = {50, 75, 100, 150, 200};

    private static final String PREF_LANGUAGE = "language";
    private static final String PREF_SEARCH_ENGINE = "search_engine";
    private static final String PREF_DOWNLOAD_PATH = "download_path";
    private static final String PREF_DOWNLOAD_PATH_DEFAULT = "download_path_default";
    private static final String PREF_TEXT_SIZE = "text_size";
    private static final String PREF_CLEAR_HISTORY_ON_EXIT = "clear_history_on_exit";
    private static final String PREF_REMEMBER_PASSWORDS = "remember_passwords";
    private static final String PREF_BLOCK_POPUP_WINDOWS = "block_popup_windows";
    private static final String PREF_ACCEPT_COOKIES = "accept_cookies";
    private static final String PREF_ACCEPT_THIRD_PARTY_COOKIES = "accept_third_party_cookies";

    /**
     * Replaced by each initialize call; views registered with an earlier instance are no longer
     * updated.
     */
    private static BrowserSettings sInstance;

    private final Context mContext;
    private final SharedPreferences mPrefs;
    /**
     * Weak keys let a closed tab's WebView be collected without being unregistered; only views
     * still alive are updated or cleared.
     */
    private final Set<WebView> mManagedViews = Collections.newSetFromMap(new WeakHashMap<WebView, Boolean>());

    private BrowserSettings(Context context) {
        // The application context lets this long-lived singleton avoid holding an Activity.
        mContext = context.getApplicationContext();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    public static void initialize(Context context) {
        sInstance = new BrowserSettings(context);
        sInstance.syncCookieManager();
    }

    public static BrowserSettings getInstance() {
        return sInstance;
    }

    /** Applies the settings to the WebView now and whenever they change. */
    public void startManagingSettings(WebView view) {
        mManagedViews.add(view);
        syncWebView(view);
    }

    private void syncWebView(WebView view) {
        WebSettings settings = view.getSettings();
        settings.setTextZoom(getBrowserTextSize());
        settings.setSavePassword(rememberPasswords());
        // Form data follows the same preference as passwords, so both are saved or neither.
        settings.setSaveFormData(rememberPasswords());
        settings.setJavaScriptCanOpenWindowsAutomatically(!blockPopupWindows());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookie acceptance is set per WebView, and only on Lollipop and later.
            CookieManager.getInstance().setAcceptThirdPartyCookies(view, acceptThirdPartyCookies());
        }
    }

    private void syncCookieManager() {
        CookieManager.getInstance().setAcceptCookie(acceptCookies());
    }

    private void put(String key, Object value) {
        SharedPreferences.Editor editor = mPrefs.edit();
        // Booleans and Integers have their own editor calls; any other value is cast to String.
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, (String) value);
        }
        // apply updates the in-memory preferences at once, so the sync calls below already read
        // the new value while the disk write happens later.
        editor.apply();
        // Every setter re-syncs everything, including keys such as the language that no WebView
        // setting reads.
        syncCookieManager();
        for (WebView view : mManagedViews) {
            syncWebView(view);
        }
    }

    /** "ko", "en", or empty for the device's language. */
    public String getLanguage() {
        return mPrefs.getString(PREF_LANGUAGE, "");
    }

    public void setLanguage(String language) {
        put(PREF_LANGUAGE, language);
    }

    /** "naver", "daum" or "google". */
    public String getSearchEngineName() {
        return mPrefs.getString(PREF_SEARCH_ENGINE, "naver");
    }

    public void setSearchEngineName(String name) {
        put(PREF_SEARCH_ENGINE, name);
    }

    public String getDownloadPath() {
        // Defaults to the platform's name for the downloads directory, not a full path.
        return mPrefs.getString(PREF_DOWNLOAD_PATH, Environment.DIRECTORY_DOWNLOADS);
    }

    public void setDownloadPath(String path) {
        put(PREF_DOWNLOAD_PATH, path);
    }

    /** "true" while downloads go to the default folder, else empty. */
    public String getDownloadPathDefault() {
        return mPrefs.getString(PREF_DOWNLOAD_PATH_DEFAULT, "true");
    }

    public void setDownloadPathDefault(String value) {
        put(PREF_DOWNLOAD_PATH_DEFAULT, value);
    }

    /** The text size in percent. */
    public int getBrowserTextSize() {
        return mPrefs.getInt(PREF_TEXT_SIZE, 100);
    }

    /** Takes the index 0 to 4 of the settings list and stores its percentage. */
    public void setBrowserTextSize(int index) {
        // An index outside 0 to 4 throws ArrayIndexOutOfBoundsException. Index 3, for example,
        // stores 150, which syncWebView applies as a text zoom of 150 percent.
        put(PREF_TEXT_SIZE, TEXT_SIZES[index]);
    }

    public boolean getClearHistoryOnExit() {
        return mPrefs.getBoolean(PREF_CLEAR_HISTORY_ON_EXIT, false);
    }

    public void setClearHistoryOnExit(boolean value) {
        put(PREF_CLEAR_HISTORY_ON_EXIT, value);
    }

    public boolean rememberPasswords() {
        return mPrefs.getBoolean(PREF_REMEMBER_PASSWORDS, true);
    }

    public void setRememberPasswords(boolean value) {
        put(PREF_REMEMBER_PASSWORDS, value);
    }

    public boolean blockPopupWindows() {
        return mPrefs.getBoolean(PREF_BLOCK_POPUP_WINDOWS, true);
    }

    /** true blocks popup windows: the same value that blockPopupWindows reads. */
    public void setPopupWindows(boolean block) {
        put(PREF_BLOCK_POPUP_WINDOWS, block);
    }

    public boolean acceptCookies() {
        return mPrefs.getBoolean(PREF_ACCEPT_COOKIES, true);
    }

    public void setCookies(boolean accept) {
        put(PREF_ACCEPT_COOKIES, accept);
    }

    public boolean acceptThirdPartyCookies() {
        return mPrefs.getBoolean(PREF_ACCEPT_THIRD_PARTY_COOKIES, true);
    }

    public void setAcceptThirdPartyCookies(boolean accept) {
        put(PREF_ACCEPT_THIRD_PARTY_COOKIES, accept);
    }

    public void clearCache() {
        for (WebView view : mManagedViews) {
            // Passing true removes the disk cache files too; the cache is cleared only through the
            // views that are still alive.
            view.clearCache(true);
        }
    }

    public void clearCookies() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, the removal runs without a completion callback.
            CookieManager.getInstance().removeAllCookies(null);
        } else {
            CookieManager.getInstance().removeAllCookie();
        }
    }

    public void clearPasswords() {
        // This clears only the saved HTTP authentication credentials.
        WebViewDatabase.getInstance(mContext).clearHttpAuthUsernamePassword();
    }

    public void clearFormData() {
        WebViewDatabase.getInstance(mContext).clearFormData();
        // Besides the shared database, each live view drops its own form suggestions.
        for (WebView view : mManagedViews) {
            view.clearFormData();
        }
    }

    /** Deletes the history rows; callers run it off the UI thread, so the tabs' WebViews are left alone. */
    public void clearHistory() {
        Bookmarks.clearHistory(mContext.getContentResolver());
    }
}
