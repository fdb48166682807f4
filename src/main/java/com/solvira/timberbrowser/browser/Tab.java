package com.solvira.timberbrowser.browser;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solvira.timberbrowser.menu.model.DownloadItem;
import com.solvira.timberbrowser.menu.preferences.DevicePreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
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

    /** A download goes to the DownloadManager, in the folder that the settings name. */
    private final DownloadListener mDownloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                long contentLength) {
            DownloadItem item = new DownloadItem(url);
            item.setFilename(URLUtil.guessFileName(url, contentDisposition, mimetype));
            item.setMimeType(mimetype);
            item.setIncognito(mIncognito);
            DownloadManager manager = (DownloadManager) mController.getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
            item.setId(manager.enqueue(item));
        }
    };

    Tab(Controller controller, boolean incognito) {
        mController = controller;
        mIncognito = incognito;
        mWebView = (BrowserWebView) new BrowserWebViewFactory(controller.getActivity()).createWebView(incognito);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.setDownloadListener(mDownloadListener);
    }

    /**
     * The ADID of the partner whose URL part the URL holds, from the partner list (ADID to URL
     * part) that StatisticsUtil stores; -1 when none.
     */
    public static int CheckPartnerID(String url, Context context) throws JSONException {
        String list = DevicePreferences.restore(context, DevicePreferences.NEPKIN_LIST);
        if (url != null && !TextUtils.isEmpty(list)) {
            JSONObject partners = new JSONObject(list);
            for (Iterator<String> ids = partners.keys(); ids.hasNext(); ) {
                String adid = ids.next();
                String part = partners.getString(adid);
                if (!TextUtils.isEmpty(part) && url.contains(part)) {
                    return Integer.parseInt(adid);
                }
            }
        }
        return -1;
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

    void destroy() {
        mWebView.destroy();
    }
}
