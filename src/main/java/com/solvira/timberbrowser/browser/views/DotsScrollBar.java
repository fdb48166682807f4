/*
 * Rebuilds a row of dot images each time it is called, marking one dot as selected; nothing is
 * kept between calls.
 */
package com.solvira.timberbrowser.browser.views;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvira.timberbrowser.R;

/**
 * Page indicator: one dot per page in a LinearLayout, the selected page's dot drawn differently.
 */
public class DotsScrollBar {

    /**
     * Replaces the holder's children with count dots; the dot at selected uses dot_selected.
     */
    public static void createDotScrollBar(Context context, LinearLayout holder, int selected, int count) {
        holder.removeAllViews();
        // Three density-independent pixels rounded to the nearest pixel: density 1.5 gives 4.5 +
        // 0.5 = 5 px on each side of a dot.
        int margin = (int) (context.getResources().getDisplayMetrics().density * 3 + 0.5f);
        // A count of 0 leaves the holder empty, and a selected value outside 0 to count-1 marks no
        // dot.
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(context);
            dot.setImageResource(i == selected ? R.drawable.dot_selected : R.drawable.dot_normal);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            holder.addView(dot, params);
        }
    }
}
