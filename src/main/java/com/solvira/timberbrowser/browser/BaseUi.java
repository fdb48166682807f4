package com.solvira.timberbrowser.browser;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solvira.timberbrowser.R;
import com.solvira.timberbrowser.browser.fragments.SDFirstFragment;
import com.solvira.timberbrowser.browser.fragments.SDSecondFragment;
import com.solvira.timberbrowser.browser.fragments.SDThirdFragment;
import com.solvira.timberbrowser.browser.views.StopProgressView;
import com.solvira.timberbrowser.menu.preferences.DevicePreferences;
import com.solvira.timberbrowser.util.AndroidBug5497Workaround;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.Arrays;
import java.util.List;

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
    /** The start page over the content: most visited, the hosted page and the speed dial. */
    protected ViewPager mSpeedDialPager;
    private final List<Fragment> mSpeedDialPages;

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
        mSpeedDialPages = Arrays.<Fragment>asList(new SDFirstFragment(activity, this),
                new SDSecondFragment(activity, this), new SDThirdFragment(activity, this));
        mSpeedDialPager = new ViewPager(activity);
        mSpeedDialPager.setId(View.generateViewId());
        mSpeedDialPager.setBackgroundColor(Color.WHITE);
        mSpeedDialPager.setVisibility(View.GONE);
        mSpeedDialPager.setAdapter(new FragmentPagerAdapter(((FragmentActivity) activity).getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mSpeedDialPages.get(position);
            }

            @Override
            public int getCount() {
                return mSpeedDialPages.size();
            }
        });
    }

    /** The start page's fragments. */
    public Iterable<Fragment> getSpeedDialAdapter() {
        return mSpeedDialPages;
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
        mContentView.addView(mSpeedDialPager);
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
        showSpeedDial("about:blank".equals(tab.getUrl()));
    }

    /**
     * The start page covers an about:blank tab, opening at the page "use_firstpage" picks (0 most
     * visited, 1 the hosted page, 2 the speed dial); with a custom first page (3) it stays hidden.
     */
    private void showSpeedDial(boolean blank) {
        String firstPage = DevicePreferences.restore(mActivity, "use_firstpage");
        boolean show = blank && !"3".equals(firstPage);
        if (show && mSpeedDialPager.getVisibility() != View.VISIBLE) {
            mSpeedDialPager.setCurrentItem(firstPage.isEmpty() ? 0 : Integer.parseInt(firstPage), false);
        }
        mSpeedDialPager.setVisibility(show ? View.VISIBLE : View.GONE);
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
