/*
 * Lets a ListView grow to the height of all its rows instead of the usual one-row height when it
 * sits in an unbounded parent such as a scroll view, by turning every height spec into an AT_MOST
 * limit before ListView measures.
 */
package com.solvira.timberbrowser.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView as tall as all its rows, up to the height its parent allows.
 */
public class HeightWrappingListView extends ListView {

    public HeightWrappingListView(Context context) {
        super(context);
    }

    public HeightWrappingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeightWrappingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // UNSPECIFIED gives no size, so a large limit stands in for it; the shift keeps it within
        // the 30 size bits a MeasureSpec holds below its two mode bits, and AT_MOST makes ListView
        // sum its rows up to that limit.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE >> 2 : MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
    }
}
