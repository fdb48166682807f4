/*
 * Wraps a WebView whose clients keep the tab's url, title, loading state and screenshot current.
 * They report every change to the Controller through onTabChanged. Finished loads also record
 * visited history for normal tabs, and they inject AdBlock's scripts when blocking is on. Requests
 * AdBlock blocks get an empty body. Downloads go to the system DownloadManager. destroy must be
 * the last call, after the Controller has taken the tab off the screen.
 */
package com.solvira.timberbrowser.browser;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solvira.timberbrowser.browser.adblock.AdBlock;
import com.solvira.timberbrowser.menu.model.DownloadItem;
import com.solvira.timberbrowser.menu.preferences.DevicePreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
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
    /**
     * Url and title start empty, and loadUrl and the clients keep them up to date.
     */
    private String mUrl = "";
    private String mTitle = "";
    private boolean mLoading;
    /**
     * Created on the first capture and reused by later captures.
     */
    private Bitmap mScreenshot;

    private final WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mUrl = url;
            // The title shows the url until onReceivedTitle supplies the real one.
            mTitle = url;
            mLoading = true;
            mController.onTabChanged(Tab.this);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mUrl = url;
            mLoading = false;
            // History is kept only for normal tabs and network urls; getTitle may still be the url
            // if no title has arrived.
            if (!mIncognito && URLUtil.isNetworkUrl(url)) {
                Bookmarks.updateVisitedHistory(view.getContext().getContentResolver(), url, getTitle());
            }
            mController.onTabChanged(Tab.this);
            captureScreenshot();
            AdBlock adBlock = AdBlock.getInstance();
            // The scripts run again after every finished load while blocking is on; runScript
            // skips an empty script.
            if (adBlock != null && adBlock.isAdBlockOn()) {
                runScript(view, adBlock.getAdSweepString());
                runScript(view, adBlock.getAnti_Anti_AdBlockString());
            }
        }

        /** A request that AdBlock calls an ad on this page gets an empty answer. */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            AdBlock adBlock = AdBlock.getInstance();
            if (adBlock != null && adBlock.isAd(mUrl, url, view.getContext())) {
                // An empty body stands in for the ad. Returning null lets the WebView fetch the
                // request as usual. The page's mUrl is passed so AdBlock knows the page the
                // request belongs to.
                return new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream(new byte[0]));
            }
            return null;
        }
    };

    private static void runScript(WebView view, String script) {
        if (TextUtils.isEmpty(script)) {
            return;
        }
        // evaluateJavascript exists from API 19; older versions run the script through a
        // javascript: url.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.evaluateJavascript(script, null);
        } else {
            view.loadUrl("javascript:" + script);
        }
    }

    private final WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            mTitle = title;
            mController.onTabChanged(Tab.this);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Any progress below 100 counts as loading. Example: 60 gives true, and 100 gives
            // false.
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
            // The file name is guessed from the url, the content disposition and the MIME type.
            item.setFilename(URLUtil.guessFileName(url, contentDisposition, mimetype));
            item.setMimeType(mimetype);
            item.setIncognito(mIncognito);
            DownloadManager manager = (DownloadManager) mController.getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
            // enqueue accepts the item as a request, and the download id it returns is kept on the
            // item.
            item.setId(manager.enqueue(item));
        }
    };

    Tab(Controller controller, boolean incognito) {
        mController = controller;
        mIncognito = incognito;
        // The factory builds the WebView for the tab's kind. The clients are attached before any
        // load.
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
        // A null url or a missing or empty stored list gives -1 without parsing. Text that is not
        // a JSON object throws JSONException to the caller.
        if (url != null && !TextUtils.isEmpty(list)) {
            JSONObject partners = new JSONObject(list);
            for (Iterator<String> ids = partners.keys(); ids.hasNext(); ) {
                String adid = ids.next();
                String part = partners.getString(adid);
                // Keys are tried in the JSONObject's own order, and the first contained part wins.
                // Empty parts are skipped, as they would match any url. Example: with {"7":"abc"},
                // a url holding abc gives 7.
                if (!TextUtils.isEmpty(part) && url.contains(part)) {
                    // A key that is not a number throws NumberFormatException.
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
        // Example: right after loadUrl the title is empty, so the url is returned.
        return TextUtils.isEmpty(mTitle) ? mUrl : mTitle;
    }

    public String getUrl() {
        return mUrl;
    }

    boolean inPageLoad() {
        return mLoading;
    }

    public void loadUrl(String url, Map<String, String> headers) {
        // The url is set at once so getUrl is right before onPageStarted arrives; the old title is
        // cleared.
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
        // Skipped while the WebView has no size yet, as before layout, which also avoids dividing
        // by 0.
        if (width == 0 || mWebView.getHeight() == 0) {
            return;
        }
        // Every capture is 240 pixels wide. Example: a 1080 by 1920 WebView gives scale 0.222 and
        // a bitmap of 240 by 427 (426.67 cut to 426, plus 1).
        float scale = 240f / width;
        if (mScreenshot == null) {
            // RGB_565 stores no alpha and uses two bytes per pixel. The size is fixed at the first
            // capture, and later captures draw into the same bitmap.
            mScreenshot = Bitmap.createBitmap(240, (int) (mWebView.getHeight() * scale) + 1,
                    Bitmap.Config.RGB_565);
        }
        Canvas canvas = new Canvas(mScreenshot);
        canvas.scale(scale, scale);
        // Moving by the scroll offset draws the part of the page that is on screen, not its top.
        canvas.translate(-mWebView.getScrollX(), -mWebView.getScrollY());
        mWebView.draw(canvas);
        // Tells TabControl that this tab has a new picture, so the tab switcher can redraw it.
        mController.getTabControl().onThumbnailUpdated(this);
    }

    void destroy() {
        // The WebView cannot be used afterwards, so the tab must already be off TabControl and the
        // screen.
        mWebView.destroy();
    }
}
