/*
 * Adds the tab count and a lazily built NavScreen to the shared BaseUi behaviour. A tap on the
 * count shows the switcher, and the back key closes it before anything else. The switcher is added
 * to the activity's content view once and is afterwards only shown, hidden and refreshed.
 */
package com.solvira.timberbrowser.browser;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvira.timberbrowser.R;

/**
 * The browser screen on a phone, with the tab count in the title bar. Tapping the count shows the
 * tab switcher (NavScreen) over the whole screen.
 */
public class PhoneUi extends BaseUi {

    private final TextView mTabCountView;
    /**
     * Null until the switcher is first shown; the methods that use it return early while it is
     * null.
     */
    private NavScreen mNavScreen;

    public PhoneUi(Activity activity, Controller controller) {
        super(activity, controller);
        mTabCountView = (TextView) activity.findViewById(R.id.tv_tab_count);
        mTabCountView.setOnClickListener(this);
        // Shows the tab count already at construction, before any tab event.
        onTabCountChanged();
    }

    @Override
    public void setTabCount(int count) {
        mTabCountView.setText(String.valueOf(count));
    }

    /** Brings the tab switcher up to date with the open tabs. */
    @Override
    public void updateNavScreen(Tab tab, boolean incognito) {
        // Both strips are refreshed whatever tab and kind are passed.
        if (mNavScreen != null) {
            mNavScreen.refreshSecretAdapter();
            mNavScreen.refreshAdapter();
        }
    }

    /** Shows the tab switcher at the strip of the active tab's kind; it is built the first time. */
    void showNavScreen() {
        Tab tab = getActiveTab();
        boolean incognito = tab != null && tab.isIncognitoTab();
        if (mNavScreen == null) {
            mNavScreen = new NavScreen(mActivity, mController, this, mPanelLayout);
            // Registers the switcher for thumbnail updates, so its cards can redraw when a tab
            // captures a new screenshot.
            mTabControl.setOnThumbnailUpdatedListener(mNavScreen);
            ((ViewGroup) mActivity.findViewById(android.R.id.content)).addView(mNavScreen);
        } else {
            // A switcher built just now is already current, so only an existing one is refreshed.
            updateNavScreen(tab, incognito);
        }
        // Stops a fade-out still running, so its end action cannot hide the switcher just shown.
        mNavScreen.animate().cancel();
        // A finished fade leaves alpha at 0, so it is reset before showing.
        mNavScreen.setAlpha(1f);
        mNavScreen.setVisibility(View.VISIBLE);
        (incognito ? mNavScreen.btn_secret : mNavScreen.btn_normal).performClick();
    }

    /** Hides the tab switcher, fading it out when animate is set. */
    public void hideNavScreen(int position, boolean animate) {
        if (mNavScreen == null) {
            return;
        }
        if (animate) {
            // The switcher turns GONE only when the fade ends; its alpha stays 0 until
            // showNavScreen resets it.
            mNavScreen.animate().alpha(0f).withEndAction(new Runnable() {
                @Override
                public void run() {
                    mNavScreen.setVisibility(View.GONE);
                }
            });
        } else {
            mNavScreen.setVisibility(View.GONE);
        }
    }

    /** Back closes the tab switcher, on its strip's current tab, before anything else. */
    @Override
    boolean onBackKey() {
        if (mNavScreen != null && mNavScreen.getVisibility() == View.VISIBLE) {
            // A visible mScroller means the normal strip is shown; otherwise the secret strip's
            // position is used.
            mNavScreen.close(mNavScreen.mScroller.getVisibility() == View.VISIBLE
                    ? mNavScreen.getCurrentPosition() : mNavScreen.getCurrentSecretPosition());
            return true;
        }
        // With the switcher hidden or never built, back goes to BaseUi.
        return super.onBackKey();
    }

    @Override
    public void onClick(View v) {
        if (v == mTabCountView) {
            showNavScreen();
        } else {
            super.onClick(v);
        }
    }
}
