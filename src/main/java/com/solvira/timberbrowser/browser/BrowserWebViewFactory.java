/*
 * Builds each tab's BrowserWebView with fixed defaults, then registers it with BrowserSettings,
 * which applies and keeps applying the user's preferences. BrowserSettings.initialize must have
 * run before the first createWebView.
 */
package com.solvira.timberbrowser.browser;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Makes the browser's WebViews, set up and managed by BrowserSettings.
 */
public class BrowserWebViewFactory {

    private final Context mContext;

    public BrowserWebViewFactory(Context context) {
        mContext = context;
    }

    /** A private (incognito) WebView keeps no cache and no form data. */
    public WebView createWebView(boolean privateBrowsing) {
        BrowserWebView webView = new BrowserWebView(mContext);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // DOM storage is turned off in private tabs.
        settings.setDomStorageEnabled(!privateBrowsing);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // Registration applies text size, password, popup and cookie settings; the cache mode set
        // below is not among them, so it is not overwritten.
        BrowserSettings.getInstance().startManagingSettings(webView);
        if (privateBrowsing) {
            // LOAD_NO_CACHE makes the tab always fetch from the network and never read the cache.
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        return webView;
    }
}
