/*
 * Builds and drives the browser screen. The constructor inflates the layout and wires the title
 * bar, the stop button, the navigation buttons, a two-page menu inside a sliding panel, a floating
 * gesture button and a three-page start page that lies over the web view. Taps from all of these
 * views, menu tiles included, arrive at onClick and are dispatched by view id, mostly to the
 * Controller. setActiveTab, onTabDataChanged and onTabCountChanged keep the URL box, the stop
 * button, the start page and the tab count in step with the active tab. Preferences are read from
 * DevicePreferences each time they are used, never cached.
 */
package com.solvira.timberbrowser.browser;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.navercorp.volleyextensions.volleyer.Volleyer;
import com.solvira.timberbrowser.R;
import com.solvira.timberbrowser.browser.fragments.SDFirstFragment;
import com.solvira.timberbrowser.browser.fragments.SDSecondFragment;
import com.solvira.timberbrowser.browser.fragments.SDThirdFragment;
import com.solvira.timberbrowser.browser.views.StopProgressView;
import com.solvira.timberbrowser.dialog.AddFavoritesDialog;
import com.solvira.timberbrowser.dialog.BlockAdsNoticeDailog;
import com.solvira.timberbrowser.dialog.GesturesDialog;
import com.solvira.timberbrowser.menu.fragments.MenuFirstPageFragment;
import com.solvira.timberbrowser.menu.fragments.MenuSecondPageFragment;
import com.solvira.timberbrowser.menu.preferences.DevicePreferences;
import com.solvira.timberbrowser.menu.setting.BrowserSettingActivity;
import com.solvira.timberbrowser.menu.setting.ThemeSettingActivity;
import com.solvira.timberbrowser.menu.utils.Utils;
import com.solvira.timberbrowser.util.AndroidBug5497Workaround;
import com.solvira.timberbrowser.util.BrightnessUtil;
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
    /**
     * Taken from the controller once, in the constructor; every active-tab lookup goes through it.
     */
    public TabControl mTabControl;

    protected SlidingUpPanelLayout mPanelLayout;
    protected FrameLayout mContentView;
    protected View mTitleBar;
    protected UrlInputView mUrlInput;
    protected StopProgressView mStopView;
    protected View mBottomBar;
    protected ImageView mGestureButton;
    /**
     * Kept as a field because the panel listener calls showAdBlockState on it each time the menu
     * leaves the collapsed state.
     */
    private final MenuFirstPageFragment mMenuFirstPage;
    /** The start page over the content: most visited, the hosted page and the speed dial. */
    protected ViewPager mSpeedDialPager;
    /**
     * A fixed list that is created once. Index 0 is the most-visited page that showSpeedDial
     * refreshes, and the pager positions match the use_firstpage values 0 to 2.
     */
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
        // The menu's pages, under the bottom bar in the panel; their tiles come to onClick.
        ViewPager menuPager = (ViewPager) activity.findViewById(R.id.vp_menu);
        mMenuFirstPage = new MenuFirstPageFragment(this, this);
        menuPager.setAdapter(new FragmentPagerAdapter(((FragmentActivity) activity).getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Page 0 always returns the same kept fragment; page 1 is built anew whenever the
                // adapter asks for it.
                return position == 0 ? mMenuFirstPage : new MenuSecondPageFragment(BaseUi.this, BaseUi.this);
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        // The gesture button is added straight to the window's content frame, so it floats above
        // the panel and is placed only by the gravity set in updateGestureButton.
        mGestureButton = new ImageView(activity);
        mGestureButton.setId(R.id.btn_gesture);
        mGestureButton.setOnClickListener(this);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(mGestureButton);
        updateGestureButton();
        // While the menu is open the gesture button leaves it, and its ad-block tile shows the
        // current setting.
        mPanelLayout.addPanelSlideListener(new SlidingUpPanelLayout.SimplePanelSlideListener() {
            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState,
                    SlidingUpPanelLayout.PanelState newState) {
                // Any state other than COLLAPSED, dragging included, hides the button. Collapsing
                // brings it back only if gesbool still allows it.
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    updateGestureButton();
                } else {
                    mGestureButton.setVisibility(View.GONE);
                    mMenuFirstPage.showAdBlockState();
                }
            }
        });
        applyTheme();
        AndroidBug5497Workaround.assistActivity(activity);
        // The notice appears only while the stored AdBlock value is empty and the user has not
        // turned the notice off.
        if (TextUtils.isEmpty(DevicePreferences.restore(activity, "AdBlock"))
                && !"false".equals(DevicePreferences.restore(activity, "block_ads_notice"))) {
            new BlockAdsNoticeDailog(activity, this).show(((FragmentActivity) activity).getSupportFragmentManager(), "block_ads_notice");
        }
        mSpeedDialPages = Arrays.<Fragment>asList(new SDFirstFragment(activity, this),
                new SDSecondFragment(activity, this), new SDThirdFragment(activity, this));
        // The start page is added after the content view's existing children, so it is the top
        // child; setActiveTab relies on that when it clears the views below it.
        mSpeedDialPager = new ViewPager(activity);
        mSpeedDialPager.setId(R.id.vp_speed_dial);
        mSpeedDialPager.setBackgroundColor(Color.WHITE);
        mSpeedDialPager.setVisibility(View.GONE);
        mContentView.addView(mSpeedDialPager);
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

    /**
     * The "theme" app's drawables of ComboViewActivity's bars, "top_n" and "bottom", restyle the
     * title and bottom bars; without a theme, or without the package or the name, the app's own stay.
     */
    private void applyTheme() {
        String theme = DevicePreferences.restore(mActivity, "theme");
        if (TextUtils.isEmpty(theme)) {
            return;
        }
        try {
            Resources resources = mActivity.getPackageManager().getResourcesForApplication(theme);
            // getIdentifier returns 0 for a missing name, so each bar is restyled on its own, and
            // one drawable can apply without the other.
            int topId = resources.getIdentifier("top_n", "drawable", theme);
            if (topId != 0) {
                mTitleBar.setBackgroundDrawable(resources.getDrawable(topId));
            }
            int bottomId = resources.getIdentifier("bottom", "drawable", theme);
            if (bottomId != 0) {
                mBottomBar.setBackgroundDrawable(resources.getDrawable(bottomId));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** The start page's fragments. */
    public Iterable<Fragment> getSpeedDialPages() {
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

    /** After a tab was opened: openTab has already shown the new count; PhoneUi refreshes its tab switcher. */
    public void updateNavScreen(Tab tab, boolean incognito) {
    }

    /** Opens the menu panel, or closes it when it is open. */
    public void showMenu() {
        // This is a toggle: any state other than EXPANDED, such as COLLAPSED or a drag in
        // progress, leads to EXPANDED.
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

    /**
     * Night mode on or off. On, it keeps the system's brightness and its mode as
     * "original_brightness" and "original_brightness_mode" and dims the screen; off, it puts them
     * back. "change_brightness_mode" is 1 while it is on.
     */
    public void changeBrightness() {
        // Any value other than exactly 1 takes the else branch and turns night mode on.
        if (DevicePreferences.restore_int(mActivity, "change_brightness_mode") == 1) {
            BrightnessUtil.restoreBrightness(mActivity);
            DevicePreferences.save(mActivity, "change_brightness_mode", 0);
        } else {
            ContentResolver resolver = mActivity.getContentResolver();
            // The current values are saved before the flag is set and before the screen dims, so
            // restoreBrightness has them later. 255 and manual mode are the defaults when the
            // system holds no value.
            DevicePreferences.save(mActivity, "original_brightness",
                    Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 255));
            DevicePreferences.save(mActivity, "original_brightness_mode", Settings.System.getInt(resolver,
                    Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL));
            DevicePreferences.save(mActivity, "change_brightness_mode", 1);
            BrightnessUtil.resumeBrightness(mActivity);
        }
    }

    /** Reports the active page as showing an ad: its URL and title go to ServerUrl.REPORT_AD. */
    public void report_ad() {
        Tab tab = getActiveTab();
        if (tab != null) {
            // Both parts are URI-encoded before formatting, so a title with spaces or & stays
            // inside its query parameter. The reply is not read.
            Volleyer.volleyer().get(String.format(ServerUrl.REPORT_AD, Uri.encode(tab.getUrl()),
                    Uri.encode(tab.getTitle()))).execute();
        }
        // The menu closes even when there is no tab and nothing was sent.
        mPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    /** "gesloca": 0-2 on the left, 3-5 on the right, top to bottom; without it, the lowest one on the "hand" side. */
    int getGestureLocation() {
        try {
            // A missing or non-numeric gesloca lands in the catch, because parseInt throws
            // NumberFormatException for null as well.
            return Integer.parseInt(DevicePreferences.restore(mActivity, "gesloca"));
        } catch (NumberFormatException e) {
            // For example, hand "left" gives 2, the bottom left; any other hand, or none, gives 5,
            // the bottom right.
            return "left".equals(DevicePreferences.restore(mActivity, "hand")) ? 2 : 5;
        }
    }

    /** Shows the gesture button while "gesbool" is "true", at the place that "gesloca" names. */
    void updateGestureButton() {
        int location = getGestureLocation();
        int size = mActivity.getResources().getDimensionPixelSize(R.dimen.gesture_button_size);
        int[] rows = {Gravity.TOP, Gravity.CENTER_VERTICAL, Gravity.BOTTOM};
        // The location picks the side by whether it is below 3 and the row by its value mod 3. For
        // example, 4 gives RIGHT | CENTER_VERTICAL and 0 gives LEFT | TOP.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size,
                (location < 3 ? Gravity.LEFT : Gravity.RIGHT) | rows[location % 3]);
        // The same margin at top and bottom keeps the TOP and BOTTOM rows off the screen edges.
        params.topMargin = mActivity.getResources().getDimensionPixelSize(R.dimen.gesture_button_margin);
        params.bottomMargin = params.topMargin;
        mGestureButton.setLayoutParams(params);
        // Left and right positions use mirrored images.
        mGestureButton.setImageResource(location < 3 ? R.drawable.gesture_l_n : R.drawable.gesture_r_n);
        // Only the exact string "true" shows the button; an unset gesbool hides it.
        mGestureButton.setVisibility("true".equals(DevicePreferences.restore(mActivity, "gesbool"))
                ? View.VISIBLE : View.GONE);
    }

    /** Opens GesturesDialog; the gesture drawn there runs when it closes. */
    void showGestures() {
        final GesturesDialog dialog = new GesturesDialog(mActivity, DevicePreferences.restore(mActivity, "hand"),
                "true".equals(DevicePreferences.restore(mActivity, "gesbool")), getGestureLocation());
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // updateGestureButton runs first, so a changed place or visibility shows at once.
                // The drawn gesture then runs, and a value that matches no case does nothing.
                updateGestureButton();
                onGesture(dialog.getGesture());
            }
        });
        dialog.show();
    }

    private void onGesture(int gesture) {
        Tab tab = getActiveTab();
        switch (gesture) {
            case GesturesDialog.GESTURE_OPEN_NEW_TAB:
                mController.openTab(mController.getHomePage(), tab, true, false);
                break;
            case GesturesDialog.GESTURE_CLOSE_TAB:
                mController.closeCurrentTab();
                break;
            case GesturesDialog.GESTURE_CLOSE_ALL_TAB:
                // closeOtherTabs is called with both flag values before the current tab closes,
                // which leaves the current tab for last.
                mController.closeOtherTabs(false);
                mController.closeOtherTabs(true);
                mController.closeCurrentTab();
                break;
            case GesturesDialog.GESTURE_ADD_BOOKMARK:
                addBookmark(tab);
                break;
            case GesturesDialog.GESTURE_MOVE_UP:
                // pageUp(false) and pageDown(false) scroll by one page instead of jumping to the
                // top or the bottom.
                tab.getWebView().pageUp(false);
                break;
            case GesturesDialog.GESTURE_MOVE_DOWN:
                tab.getWebView().pageDown(false);
                break;
        }
    }

    /** A menu tile, or the gesture button: the menu closes and the tile's action runs. */
    private void onMenuTile(int id) {
        // The panel collapses before the action, so any activity or dialog opened here starts with
        // the menu closed.
        mPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        Tab tab = getActiveTab();
        switch (id) {
            case R.id.rl_theme:
                mActivity.startActivity(new Intent(mActivity, ThemeSettingActivity.class));
                break;
            case R.id.rl_gesture:
            // The floating gesture button shares the rl_gesture path, so both open the same
            // dialog.
            case R.id.btn_gesture:
                showGestures();
                break;
            case R.id.rl_share:
                Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, tab.getUrl());
                mActivity.startActivity(Intent.createChooser(share, mActivity.getString(R.string.menu_share_title)));
                break;
            case R.id.rl_capture:
                Utils.PictureSaveToBitmapFile(tab.getWebView(), Utils.getFilename(), mActivity);
                break;
            case R.id.rl_download:
                mActivity.startActivity(new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS));
                break;
            case R.id.rl_finish:
                // onExit runs before finish, so the clear-history-on-exit setting takes effect on
                // the menu's exit just as it does on the back-press exit.
                onExit();
                mActivity.finish();
                break;
            case R.id.rl_secret:
                mController.openTab(mController.getHomePage(), true, true, false);
                break;
            case R.id.rl_history:
                mController.bookmarksOrHistoryPicker(UI.ComboViews.History);
                break;
            case R.id.rl_search:
                // Focus alone does not raise the keyboard, so the keyboard is asked for
                // explicitly.
                mUrlInput.requestFocus();
                ((InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .showSoftInput(mUrlInput, 0);
                break;
            case R.id.rl_help:
                mActivity.startActivity(new Intent(mActivity, BrowserSettingActivity.class));
                break;
            case R.id.rl_settings:
                mController.openPreferences();
                break;
            case R.id.rl_add_bookmark:
                addBookmark(tab);
                break;
        }
    }

    /** The browser is left for good: "clear history on exit" takes effect. */
    void onExit() {
        if (BrowserSettings.getInstance().getClearHistoryOnExit()) {
            Bookmarks.clearHistory(mActivity.getContentResolver());
        }
    }

    /** AddFavoritesDialog for the active page. */
    private void addBookmark(Tab tab) {
        // The page's title, URL, screenshot and favicon are taken at this moment; tab must be
        // non-null, since every one of them is read from it.
        new AddFavoritesDialog(tab.getTitle(), tab.getUrl(), tab.getScreenshot(), tab.getWebView().getFavicon())
                .show(((FragmentActivity) mActivity).getSupportFragmentManager(), "add_bookmark");
    }

    /** Puts the tab's page on screen and shows its address and progress. */
    void setActiveTab(Tab tab) {
        BrowserWebView webView = (BrowserWebView) tab.getWebView();
        // Only the page under the start page changes: a re-attached grid ignores taps until it is
        // laid out again.
        if (webView.getParent() != mContentView) {
            // Everything except the last child, the start page, is removed. With children
            // [oldWebView, startPage], removeViews(0, 1) drops only the web view; with the start
            // page alone, the count is 0 and nothing goes.
            mContentView.removeViews(0, mContentView.getChildCount() - 1);
            // A web view still attached to another parent has to be detached first, or addView
            // would throw.
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            // Index 0 places the page beneath the start page.
            mContentView.addView(webView, 0, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // These are reapplied on every activation, even when the view was already attached, so a
        // changed fullscreen preference takes effect at the next tab switch.
        webView.setTitleBar(mTitleBar);
        webView.setLayout(mPanelLayout);
        webView.setBottom(mBottomBar);
        webView.setFullScreen(DevicePreferences.restore(mActivity, "fullscreen"));
        webView.setTouch();
        // Finishes by refreshing the URL box, the progress, the start page and the tab count for
        // the new tab.
        onTabDataChanged(tab);
        onTabCountChanged();
    }

    void removeTab(Tab tab) {
        // This only detaches the view from the content frame; nothing happens if the view was not
        // there.
        mContentView.removeView(tab.getWebView());
    }

    void onTabDataChanged(Tab tab) {
        // The URL box is left alone while it has focus, so a load does not overwrite what the user
        // is typing.
        if (!mUrlInput.hasFocus()) {
            // about:blank shows as an empty box.
            mUrlInput.setText("about:blank".equals(tab.getUrl()) ? "" : tab.getUrl(), false);
        }
        if (tab.inPageLoad()) {
            mStopView.setVisibility(View.VISIBLE);
            mStopView.showProgress();
        } else {
            mStopView.hideProgress();
            mStopView.setVisibility(View.GONE);
        }
        // The start page follows the URL: any page other than about:blank hides it.
        showSpeedDial("about:blank".equals(tab.getUrl()));
    }

    /**
     * The start page covers an about:blank tab, opening at the page "use_firstpage" picks (0 most
     * visited, 1 the hosted page, 2 the speed dial); with a custom first page (3) it stays hidden.
     * The most visited sites are read again each time it shows.
     */
    private void showSpeedDial(boolean blank) {
        String firstPage = DevicePreferences.restore(mActivity, "use_firstpage");
        // For example, use_firstpage "3" keeps the start page hidden even on about:blank, and "1"
        // shows it at the hosted page.
        boolean show = blank && !"3".equals(firstPage);
        // The position and the refresh are set only when the page turns visible, so a later data
        // change on the same blank tab keeps the page the user swiped to.
        if (show && mSpeedDialPager.getVisibility() != View.VISIBLE) {
            mSpeedDialPager.setCurrentItem(firstPage.isEmpty() ? 0 : Integer.parseInt(firstPage), false);
            ((SDFirstFragment) mSpeedDialPages.get(0)).refresh();
        }
        mSpeedDialPager.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    void onTabCountChanged() {
        Tab tab = getActiveTab();
        // The count shown is for the active tab's kind: incognito tabs when it is incognito, and
        // normal tabs otherwise or when there is no tab.
        setTabCount(tab != null && tab.isIncognitoTab() ? mTabControl.getSecretTabCount()
                : mTabControl.getNormalTabCount());
    }

    /** Back closes the menu first; false when the screen has nothing to close. */
    boolean onBackKey() {
        if (isMenuOpen()) {
            // showMenu toggles, so with the menu open this call closes it.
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
                // With no active tab, only the stop view is hidden.
                if (tab != null) {
                    tab.getWebView().stopLoading();
                }
                mStopView.hideProgress();
                mStopView.setVisibility(View.GONE);
                break;
            case R.id.btn_back:
                // Back goes through the controller. Forward is checked here and does nothing when
                // the page has no forward history.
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
            default:
                // Every other id is taken as a menu tile or the gesture button; an id that matches
                // none of onMenuTile's cases still collapses the panel.
                onMenuTile(v.getId());
                break;
        }
    }

    @Override
    public void onAction(String text, String extra, String source) {
        // Clearing focus first lets onTabDataChanged write the URL box again as the page loads.
        mUrlInput.clearFocus();
        mController.loadUrlFromInput(text);
    }

    @Override
    public void onCopySuggestion(String text) {
        // A picked suggestion only fills the box; nothing loads until onAction.
        mUrlInput.setText(text, true);
    }

    @Override
    public void onDismiss() {
        // Leaving the URL box puts back the active page's address and drops any text that was not
        // submitted.
        Tab tab = getActiveTab();
        if (tab != null) {
            onTabDataChanged(tab);
        }
    }
}
