/*
 * A WebView that, in full screen, shows or hides the title bar, the bottom bar and the sliding
 * panel according to the direction of vertical drags. The bars and panel are attached through
 * setters, and setTouch must be called before drags are watched. setFullScreen switches the
 * behavior, and turning it off brings the bars back.
 */
package com.solvira.timberbrowser.browser;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * A tab's WebView. In full screen the title and bottom bars hide while the page is dragged up
 * and come back when it is dragged down.
 */
public class BrowserWebView extends WebView implements View.OnTouchListener {

    private View mTitleBar;
    private View mBottom;
    private SlidingUpPanelLayout mPanel;
    /**
     * Taken when the panel is attached and restored when the bars come back, so attaching while
     * the panel is hidden would store 0.
     */
    private int mPanelHeight;
    private boolean mFullScreen;
    /**
     * The y position a drag is measured from; it is reset at each press and after each toggle.
     */
    private float mLastY;

    public BrowserWebView(Context context) {
        super(context);
    }

    public void setTitleBar(View titleBar) {
        mTitleBar = titleBar;
    }

    public void setLayout(SlidingUpPanelLayout panel) {
        mPanel = panel;
        if (panel != null) {
            mPanelHeight = panel.getPanelHeight();
        }
    }

    public void setBottom(View bottom) {
        mBottom = bottom;
    }

    /** Any non-empty value (the app stores "true") turns full screen on; empty turns it off and shows the bars. */
    public void setFullScreen(String value) {
        mFullScreen = !TextUtils.isEmpty(value);
        if (!mFullScreen) {
            // Turning full screen off shows everything at once, so no bar stays hidden.
            showBars(true);
        }
    }

    public void setTouch() {
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Presses are recorded even outside full screen, so a drag that starts before
            // switching is still measured from its press.
            mLastY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && mFullScreen) {
            float dy = event.getY() - mLastY;
            // Drags of 20 pixels or less do nothing. For example, a press at y=500 followed by a
            // move to y=470 gives dy=-30 and hides the bars, while a move back down to 495 gives
            // 25 and shows them.
            if (Math.abs(dy) > 20) {
                showBars(dy > 0);
                mLastY = event.getY();
            }
        }
        // Returning false lets the WebView still scroll the page.
        return false;
    }

    private void showBars(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        if (mTitleBar != null) {
            mTitleBar.setVisibility(visibility);
        }
        if (mBottom != null) {
            mBottom.setVisibility(visibility);
        }
        if (mPanel != null) {
            // A panel height of 0 hides the panel and the saved height brings it back.
            mPanel.setPanelHeight(show ? mPanelHeight : 0);
        }
    }
}
