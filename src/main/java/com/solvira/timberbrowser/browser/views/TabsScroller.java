/*
 * Lays out one fixed-width card per adapter item in a horizontal strip and keeps a current
 * position to scroll to. Side padding makes scrollX equal position times card width when that card
 * is centred. Data and size changes set mNeedsScroll and request a layout, after which onLayout
 * jumps to the current card. After a touch ends, a polling task waits for the scroll to stop, then
 * snaps to the nearest card and reports it; vertical drags are reported as removals.
 */
package com.solvira.timberbrowser.browser.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.solvira.timberbrowser.R;
import com.solvira.timberbrowser.browser.NavTabView;

/**
 * A scrolling strip of tab cards, one per item of its adapter, that settles with a card in the
 * middle and reports it as the selected page. A card dragged across the strip is removed.
 */
public class TabsScroller extends HorizontalScrollView {

    public interface OnRemoveListener {
        /** removePosition is the swiped card; newPosition the one the strip shows afterwards. */
        void onRemovePosition(int newPosition, int removePosition);
    }

    public interface onPageSelected {
        void pageSelected(int position);
    }

    public interface OnLayoutListener {
        void onLayout(int l, int t, int r, int b);
    }

    private static final int SETTLE_DELAY = 100;

    private final LinearLayout mStrip;
    private final int mCardWidth;
    private final int mTouchSlop;
    private BaseAdapter mAdapter;
    private int mCurrentPosition;
    // Set when the cards or the size change; the next layout scrolls to mCurrentPosition.
    private boolean mNeedsScroll;
    private int mLastScrollX;
    private float mDownX, mDownY;
    private View mSwipedCard;
    private OnRemoveListener mRemoveListener;
    private onPageSelected mPageSelectedListener;
    private OnLayoutListener mLayoutListener;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Rebuilds the cards on every adapter change, keeping the current position clamped to
            // the new count.
            handleDataChanged(mCurrentPosition);
        }
    };

    private final Runnable mScrollerTask = new Runnable() {
        @Override
        public void run() {
            if (getScrollX() != mLastScrollX) {
                startScrollerTask();
            } else if (!mNeedsScroll) {
                // With 300 px cards, scrollX 470 gives 470 / 300 = 1.57, rounded to card 2, and
                // the strip glides to 600.
                select(Math.round((float) getScrollX() / mCardWidth));
                smoothScrollTo(mCurrentPosition * mCardWidth, 0);
            }
        }
    };

    public TabsScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCardWidth = getResources().getDimensionPixelSize(R.dimen.nav_tab_width);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setHorizontalScrollBarEnabled(false);
        mStrip = new LinearLayout(context);
        addView(mStrip, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The cards' direction; this strip scrolls horizontally (0). */
    public void setOrientation(int orientation) {
        mStrip.setOrientation(orientation);
    }

    public void setAdapter(BaseAdapter adapter, int position) {
        mAdapter = adapter;
        adapter.registerDataSetObserver(mObserver);
        handleDataChanged(position);
    }

    /** Builds the cards again and shows position once laid out. */
    public void handleDataChanged(int position) {
        mStrip.removeAllViews();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            mStrip.addView(mAdapter.getView(i, null, mStrip),
                    new LinearLayout.LayoutParams(mCardWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Clamped to the card range; with no items, min gives -1 and max lifts it to 0, which
        // select then ignores.
        mCurrentPosition = Math.max(0, Math.min(position, mAdapter.getCount() - 1));
        mNeedsScroll = true;
        requestLayout();
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public NavTabView getTabView(int position) {
        return (NavTabView) mStrip.getChildAt(position);
    }

    /** Waits until the strip stops moving, then centres the nearest card and reports it. */
    public void startScrollerTask() {
        mLastScrollX = getScrollX();
        removeCallbacks(mScrollerTask);
        postDelayed(mScrollerTask, SETTLE_DELAY);
    }

    /** Centres the current card again after the size has changed. */
    public void startScrollerTaskOrientation() {
        mNeedsScroll = true;
        requestLayout();
    }

    public void setOnRemoveListener(OnRemoveListener listener) {
        mRemoveListener = listener;
    }

    public void setOnPageSelectedListener(onPageSelected listener) {
        mPageSelectedListener = listener;
    }

    /** The listener is called once, after the next layout. */
    public void setOnLayoutListener(OnLayoutListener listener) {
        mLayoutListener = listener;
    }

    private void select(int position) {
        if (mStrip.getChildCount() == 0) {
            return;
        }
        mCurrentPosition = Math.max(0, Math.min(position, mStrip.getChildCount() - 1));
        if (mPageSelectedListener != null) {
            mPageSelectedListener.pageSelected(mCurrentPosition);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Side padding lets the first and the last card reach the middle.
        int padding = Math.max(0, (MeasureSpec.getSize(widthMeasureSpec) - mCardWidth) / 2);
        // With a 1080 px view and 600 px cards the padding is 240 px, putting card 0's centre at
        // 540 when scrollX is 0.
        mStrip.setPadding(padding, 0, padding, 0);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, final int l, final int t, final int r, final int b) {
        super.onLayout(changed, l, t, r, b);
        if (mNeedsScroll) {
            // Done after super.onLayout because HorizontalScrollView clamps scrollTo to the
            // laid-out child's width; the jump is instant, not smooth.
            mNeedsScroll = false;
            scrollTo(mCurrentPosition * mCardWidth, 0);
            select(mCurrentPosition);
        }
        final OnLayoutListener listener = mLayoutListener;
        if (listener != null) {
            // Cleared before posting so the listener runs once; post delays it until the current
            // layout pass ends.
            mLayoutListener = null;
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onLayout(l, t, r, b);
                }
            });
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return trackSwipe(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (trackSwipe(ev)) {
            return true;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            // Started before super handles the UP and starts any fling; the poll then keeps
            // waiting while the fling moves.
            startScrollerTask();
        }
        return super.onTouchEvent(ev);
    }

    // Follows a drag across the strip: the card under it moves along, and is removed when let go
    // more than a third of its height away.
    private boolean trackSwipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwipedCard = null;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (mSwipedCard == null && Math.abs(dy) > mTouchSlop
                        && Math.abs(dy) > Math.abs(ev.getX() - mDownX)) {
                    // Maps the down point into strip coordinates: with padding 240, cards of 600
                    // and scrollX 600, downX 500 gives floor(860 / 600) = card 1; a touch in
                    // either padding gives an index outside the strip, so null and no swipe.
                    mSwipedCard = mStrip.getChildAt((int) Math.floor(
                            (mDownX + getScrollX() - mStrip.getPaddingLeft()) / mCardWidth));
                }
                if (mSwipedCard != null) {
                    mSwipedCard.setTranslationY(dy);
                }
                // Once a card is picked it stays picked for the rest of the gesture, and every
                // move is consumed.
                return mSwipedCard != null;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                View card = mSwipedCard;
                if (card == null) {
                    return false;
                }
                mSwipedCard = null;
                card.setTranslationY(0);
                int removePosition = mStrip.indexOfChild(card);
                // Only a finger lifted more than a third of the card's height away counts; with
                // 900 px cards that is over 300 px. CANCEL just springs the card back.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && mRemoveListener != null
                        && Math.abs(ev.getY() - mDownY) > card.getHeight() / 3) {
                    int count = mStrip.getChildCount();
                    // The card beside the removed one stays shown: with 5 cards and current 3,
                    // removing 1 gives 2; removing the current last card 4 gives 3; removing the
                    // only card gives 0.
                    mCurrentPosition = Math.max(0, mCurrentPosition > removePosition
                            ? mCurrentPosition - 1 : Math.min(mCurrentPosition, count - 2));
                    // The card view is not removed here; the strip changes only when the adapter
                    // reports new data or handleDataChanged runs.
                    mRemoveListener.onRemovePosition(mCurrentPosition, removePosition);
                }
                // Consuming the end of a swipe means onTouchEvent does not start the settle task.
                return true;
        }
        return false;
    }
}
