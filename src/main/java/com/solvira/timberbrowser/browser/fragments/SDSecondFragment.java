/*
 * Shows a fixed speed-dial web page in a full-size web view and hands every link the page tries to
 * follow to the browser's active tab, so this view never navigates away. onCreateView creates the
 * web view through BrowserWebViewFactory and attaches it to the shared UI's title bar, panel
 * layout and bottom view, and to the stored fullscreen setting. Lifecycle callbacks pause, resume
 * and destroy the view. Each page start passes the URL to Tab.CheckPartnerID. A recognised partner
 * id is reported through StatisticsUtil, and a static currentPartnerID blocks a repeat of the same
 * id for two seconds.
 */
package com.solvira.timberbrowser.browser.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.solvira.timberbrowser.R;
import com.solvira.timberbrowser.browser.BaseUi;
import com.solvira.timberbrowser.browser.Browser;
import com.solvira.timberbrowser.browser.BrowserWebView;
import com.solvira.timberbrowser.browser.BrowserWebViewFactory;
import com.solvira.timberbrowser.browser.Tab;
import com.solvira.timberbrowser.browser.statistics.StatisticsUtil;
import com.solvira.timberbrowser.menu.preferences.AppPreferences;
import com.solvira.timberbrowser.menu.preferences.DevicePreferences;

public class SDSecondFragment extends Fragment {
    private final String logTag = "SpeedDialSecondFragment";
    private BrowserWebView webView;
    private BaseUi ui;
    private Context context;
    /**
     * Static, so every instance of this fragment shares it. It holds the last reported partner id
     * until the delayed reset sets it back to empty, and empty means no id is being held.
     */
    public static String currentPartnerID = "";


    public SDSecondFragment() {
    }

    /**
     * The no-argument constructor leaves context and ui null, and onCreateView uses both, so only
     * fragments built with this constructor can create their view.
     */
    public SDSecondFragment(Context context, BaseUi ui) {
        this.context = context;
        this.ui = ui;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout rootView = (FrameLayout) inflater.inflate(R.layout.layout_sd_second, container, false);
        BrowserWebViewFactory webViewFactory = new BrowserWebViewFactory(context);
        // The web view is built in code rather than taken from the layout, set to fill its parent,
        // and then appended to the inflated frame.
        webView = (BrowserWebView) webViewFactory.createWebView(false);
        webView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootView.addView(webView);
        webView.loadUrl("http://www.speeddial.example");
        // This client sends navigation to the active tab and runs the partner check on each page
        // start.
        webView.setWebViewClient(new FragmentWebViewClient());
        // The chrome client is borrowed from the active tab only when a tab exists; otherwise the
        // web view keeps its default.
        if (ui.getActiveTab() != null) {
            webView.setWebChromeClient(ui.getActiveTab().getWebChromeClient());
        }

        if (webView != null) {
            // These calls give the web view the shared title bar, panel layout and hideable bottom
            // view, and pass it the stored fullscreen value, so that it can act on them when
            // touched.
            webView.setTitleBar(ui.getTitleBar());
            webView.setLayout(ui.getPanelLayout());
            String fullscreenValue = DevicePreferences.restore(getActivity(), "fullscreen");
            webView.setBottom(ui.getBottomView_hideable());
            webView.setFullScreen(fullscreenValue);
            webView.setTouch();
        }
        return rootView;
    }

    public WebView getWebView() {
        return webView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // Nulling the field after destroy makes onPause, onResume and refresh skip the view once
        // it is gone.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            // WebView.pauseTimers pauses JavaScript timers for all web views in the process, not
            // only this one; onResume undoes it.
            webView.pauseTimers();
        }
        Browser.Log("sdsecondfragment", "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.resumeTimers();
        }
        Browser.Log("sdsecondfragment", "onResume");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    class FragmentWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning true stops this web view from loading the URL. The URL is opened in the
            // active tab, or dropped when there is no tab.
            Browser.Log("TAG", "shouldOverrideUrlLoading url : " + url);
            if (ui.getActiveTab() != null) {
                ui.getActiveTab().loadUrl(url, null);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // This runs on every page start, including the first load of the speed-dial page
            // itself.
            checkNepkinClick(url);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Browser.Log("SDSecondFragment", "onPageFinished url : " + url);
            super.onPageFinished(view, url);
        }
    }

    /**
     * CheckPartnerID returns -1 when the URL has no partner. Any exception from the lookup or the
     * report is caught and printed, so page loading goes on.
     */
    public void checkNepkinClick(String url) {
        int pid = -1;
        try {
            pid = Tab.CheckPartnerID(url, context);
            if (pid != -1) {
                String partnerId = String.valueOf(pid);
                sendPartnerClick(partnerId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: id "12" reported at t=0 is held; another "12" at t=1s is only logged; after the
     * reset at t=2s, a new "12" is reported again.
     */
    private void sendPartnerClick(String partnerId) {
        Browser.Log(logTag,"sendClick  partnerId== "+partnerId);
        String uid = "";
        // Reports only when partnerId is non-empty and differs from the id still held. A repeat
        // within the 2-second window is logged instead.
        if(!(!TextUtils.isEmpty(currentPartnerID) && currentPartnerID.equals(partnerId) || TextUtils.isEmpty(partnerId))) {
            currentPartnerID = partnerId;
            // new Handler() binds to the calling thread's looper; WebViewClient callbacks run on
            // the UI thread, so the reset also runs there.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if(currentPartnerID != null)
                        currentPartnerID = "";
                }
            }, 2000);
            try {
                // A missing or empty stored uid is sent as "0".
                uid = AppPreferences.restore(getActivity(), "uid");
                if (TextUtils.isEmpty(uid)) {
                    uid = "0";
                } else if (uid.equals("0")) {
                    uid = "0";
                }
                StatisticsUtil.sendNepkinClick(getActivity(), partnerId, uid);
            }catch (Exception e){
                Browser.Log("sdsecondfragment", "Exception : "+e);
            }
        }
        else {
            Browser.Log(logTag,"!TextUtils.isEmpty(currentPartnerID) && currentPartnerID.equals(pid)||TextUtils.isEmpty(pid)");
        }
    }

    /**
     * Reloads whatever page the view shows; after onDestroy this does nothing.
     */
    public void refresh() {
        if (webView != null) {
            webView.reload();
        }
    }
}
