package com.solvira.timberbrowser.browser;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

/**
 * One browser tab: its WebView, the page it shows and whether it is a secret (incognito) tab.
 */
public class Tab {

    /** The words of the search the user started last; empty when none. */
    public static String currentSearchWord = "";

    private final Controller mController;
    private final boolean mIncognito;
    private final BrowserWebView mWebView;
    private String mUrl = "";
    private String mTitle = "";
    private boolean mLoading;
    private Bitmap mScreenshot;

    private final WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mUrl = url;
            mTitle = url;
            mLoading = true;
            mController.onTabChanged(Tab.this);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mUrl = url;
            mLoading = false;
            mController.onTabChanged(Tab.this);
            captureScreenshot();
        }
    };

    private final WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            mTitle = title;
            mController.onTabChanged(Tab.this);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            mLoading = newProgress < 100;
            mController.onTabChanged(Tab.this);
        }
    };

    Tab(Controller controller, boolean incognito) {
        mController = controller;
        mIncognito = incognito;
        mWebView = (BrowserWebView) new BrowserWebViewFactory(controller.getActivity()).createWebView(incognito);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(mWebChromeClient);
    }

    public boolean isIncognitoTab() {
        return mIncognito;
    }

    public WebView getWebView() {
        return mWebView;
    }

    public WebChromeClient getWebChromeClient() {
        return mWebChromeClient;
    }

    /** The page's title, or its URL until the title is known. */
    public String getTitle() {
        return TextUtils.isEmpty(mTitle) ? mUrl : mTitle;
    }

    public String getUrl() {
        return mUrl;
    }

    boolean inPageLoad() {
        return mLoading;
    }

    public void loadUrl(String url, Map<String, String> headers) {
        mUrl = url;
        mTitle = "";
        if (headers == null) {
            mWebView.loadUrl(url);
        } else {
            mWebView.loadUrl(url, headers);
        }
        mController.onTabChanged(this);
    }

    /** A small picture of the page as it last finished loading on screen; null before that. */
    public Bitmap getScreenshot() {
        return mScreenshot;
    }

    private void captureScreenshot() {
        int width = mWebView.getWidth();
        if (width == 0 || mWebView.getHeight() == 0) {
            return;
        }
        float scale = 240f / width;
        if (mScreenshot == null) {
            mScreenshot = Bitmap.createBitmap(240, (int) (mWebView.getHeight() * scale) + 1,
                    Bitmap.Config.RGB_565);
        }
        Canvas canvas = new Canvas(mScreenshot);
        canvas.scale(scale, scale);
        canvas.translate(-mWebView.getScrollX(), -mWebView.getScrollY());
        mWebView.draw(canvas);
        mController.getTabControl().onThumbnailUpdated(this);
    }

    void destroy() {
        mWebView.destroy();
    }
}
