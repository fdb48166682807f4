package com.solvira.timberbrowser.browser;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solvira.timberbrowser.R;
import com.solvira.timberbrowser.browser.views.StopProgressView;
import com.solvira.timberbrowser.menu.preferences.DevicePreferences;
import com.solvira.timberbrowser.util.AndroidBug5497Workaround;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * The browser screen: the title bar with the URL box, the active tab's page, and the bottom bar
 * in a sliding panel.
 */
public abstract class BaseUi implements UrlInputView.UrlInputListener, View.OnClickListener {

    protected final Activity mActivity;
    protected final Controller mController;
    public TabControl mTabControl;

    protected SlidingUpPanelLayout mPanelLayout;
    protected FrameLayout mContentView;
    protected View mTitleBar;
    protected UrlInputView mUrlInput;
    protected StopProgressView mStopView;
    protected View mBottomBar;

    public BaseUi(Activity activity, Controller controller) {
        mActivity = activity;
        mController = controller;
        mTabControl = controller.getTabControl();
        activity.setContentView(R.layout.layout_browser);
        mPanelLayout = (SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout);
        mContentView = (FrameLayout) activity.findViewById(R.id.fl_content);
        mTitleBar = activity.findViewById(R.id.ll_title_bar);
        mUrlInput = (UrlInputView) activity.findViewById(R.id.url);
        mUrlInput.setUrlInputListener(this);
        mStopView = (StopProgressView) activity.findViewById(R.id.stop);
        mStopView.setOnClickListener(this);
        mBottomBar = activity.findViewById(R.id.ll_bottom);
        activity.findViewById(R.id.btn_back).setOnClickListener(this);
        activity.findViewById(R.id.btn_forward).setOnClickListener(this);
        activity.findViewById(R.id.btn_menu).setOnClickListener(this);
        AndroidBug5497Workaround.assistActivity(activity);
    }

    public Activity getActivity() {
        return mActivity;
    }

    public UiController getUiController() {
        return mController;
    }

    public Tab getActiveTab() {
        return mTabControl.getCurrentTab();
    }

    public View getTitleBar() {
        return mTitleBar;
    }

    public SlidingUpPanelLayout getPanelLayout() {
        return mPanelLayout;
    }

    public View getBottomView_hideable() {
        return mBottomBar;
    }

    public abstract void setTabCount(int count);

    /** Shows the tab count of the active tab's kind after a tab was opened. */
    public void updateNavScreen(Tab tab, boolean incognito) {
        onTabCountChanged();
    }

    /** Opens the menu panel, or closes it when it is open. */
    public void showMenu() {
        mPanelLayout.setPanelState(isMenuOpen() ? SlidingUpPanelLayout.PanelState.COLLAPSED
                : SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    boolean isMenuOpen() {
        return mPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED;
    }

    public void PageRefresh() {
        Tab tab = getActiveTab();
        if (tab != null) {
            tab.getWebView().reload();
        }
    }

    /** Puts the tab's page on screen and shows its address and progress. */
    void setActiveTab(Tab tab) {
        BrowserWebView webView = (BrowserWebView) tab.getWebView();
        mContentView.removeAllViews();
        if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        mContentView.addView(webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setTitleBar(mTitleBar);
        webView.setLayout(mPanelLayout);
        webView.setBottom(mBottomBar);
        webView.setFullScreen(DevicePreferences.restore(mActivity, "fullscreen"));
        webView.setTouch();
        onTabDataChanged(tab);
        onTabCountChanged();
    }

    void removeTab(Tab tab) {
        mContentView.removeView(tab.getWebView());
    }

    void onTabDataChanged(Tab tab) {
        if (!mUrlInput.hasFocus()) {
            mUrlInput.setText("about:blank".equals(tab.getUrl()) ? "" : tab.getUrl(), false);
        }
        if (tab.inPageLoad()) {
            mStopView.setVisibility(View.VISIBLE);
            mStopView.showProgress();
        } else {
            mStopView.hideProgress();
            mStopView.setVisibility(View.GONE);
        }
    }

    void onTabCountChanged() {
        Tab tab = getActiveTab();
        setTabCount(tab != null && tab.isIncognitoTab() ? mTabControl.getSecretTabCount()
                : mTabControl.getNormalTabCount());
    }

    /** Back closes the menu first; false when the screen has nothing to close. */
    boolean onBackKey() {
        if (isMenuOpen()) {
            showMenu();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        Tab tab = getActiveTab();
        switch (v.getId()) {
            case R.id.stop:
                if (tab != null) {
                    tab.getWebView().stopLoading();
                }
                mStopView.hideProgress();
                mStopView.setVisibility(View.GONE);
                break;
            case R.id.btn_back:
                mController.goBack();
                break;
            case R.id.btn_forward:
                if (tab != null && tab.getWebView().canGoForward()) {
                    tab.getWebView().goForward();
                }
                break;
            case R.id.btn_menu:
                showMenu();
                break;
        }
    }

    @Override
    public void onAction(String text, String extra, String source) {
        mUrlInput.clearFocus();
        mController.loadUrlFromInput(text);
    }

    @Override
    public void onCopySuggestion(String text) {
        mUrlInput.setText(text, true);
    }

    @Override
    public void onDismiss() {
        Tab tab = getActiveTab();
        if (tab != null) {
            onTabDataChanged(tab);
        }
    }
}
