/*
 * Keeps a horizontal row of title views in step with a ViewPager. setViewPager builds one title
 * per adapter page and registers an internal page listener; that listener records the page and
 * offset, scrolls the selected title into view, redraws, and forwards every event to the outside
 * listener. dispatchDraw then paints the indicator between the current title and the next from
 * that page and offset.
 */
package com.solvira.timberbrowser.browser.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs titled by a ViewPager's page titles, with a line under the selected one. Tapping
 * a tab shows its page; the pager's events reach the listener given to setOnPageChangeListener.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private final LinearLayout mStrip;
    private final Paint mPaint = new Paint();
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private TabColorizer mColorizer;
    private boolean mDistributeEvenly;
    private boolean mSpeedDial;
    /**
     * Page whose title the indicator starts from; mOffset, 0 to 1, is how far it has moved toward
     * the next title.
     */
    private int mPosition;
    private float mOffset;

    private final ViewPager.OnPageChangeListener mPagerListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mPosition = position;
            mOffset = positionOffset;
            invalidate();
            if (mListener != null) {
                mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            mPosition = position;
            mOffset = 0;
            View tab = mStrip.getChildAt(position);
            if (tab != null) {
                // Brings the selected title's left edge to the start of the view, as far as the
                // scroll range allows.
                smoothScrollTo(tab.getLeft(), 0);
            }
            invalidate();
            if (mListener != null) {
                mListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mListener != null) {
                mListener.onPageScrollStateChanged(state);
            }
        }
    };

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill-viewport stretches the strip to at least the view's width, so evenly distributed
        // titles share the whole width.
        setFillViewport(true);
        mStrip = new LinearLayout(context);
        addView(mStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /** Shares the width among the tabs instead of sizing each to its title. */
    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    /** Dark titles, for the speed-dial screen's light strip. */
    public void setSpeedDial(boolean speedDial) {
        mSpeedDial = speedDial;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    public void setCustomTabColorizer(TabColorizer colorizer) {
        mColorizer = colorizer;
        invalidate();
    }

    /** Builds a tab for each page of the pager's adapter; call it once the pager has one. */
    public void setViewPager(ViewPager viewPager) {
        // setDistributeEvenly and setSpeedDial only affect titles built here, so they must be
        // called before this.
        mStrip.removeAllViews();
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(mPagerListener);
        // The number of titles is fixed here; pages added to the adapter later get no title until
        // setViewPager is called again.
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(viewPager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(mSpeedDial ? Color.DKGRAY : Color.WHITE);
            int padding = (int) (16 * getResources().getDisplayMetrics().density);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mStrip.addView(tab, mDistributeEvenly ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // No page event has fired yet, so the indicator starts under the pager's current page.
        mPosition = viewPager.getCurrentItem();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after the children keeps the line on top of the titles.
        super.dispatchDraw(canvas);
        View tab = mStrip.getChildAt(mPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = mStrip.getChildAt(mPosition + 1);
        if (next != null) {
            // With title 1 at 100 to 200, title 2 at 200 to 350 and offset 0.5, the line runs from
            // 150 to 275.
            left += mOffset * (next.getLeft() - left);
            right += mOffset * (next.getRight() - right);
        }
        // The colour follows the page the indicator starts from, so it switches when mPosition
        // changes rather than blending.
        mPaint.setColor(mColorizer != null ? mColorizer.getIndicatorColor(mPosition) : Color.WHITE);
        float thickness = 3 * getResources().getDisplayMetrics().density;
        // A 3 dp band flush with the bottom edge.
        canvas.drawRect(left, getHeight() - thickness, right, getHeight(), mPaint);
    }
}
