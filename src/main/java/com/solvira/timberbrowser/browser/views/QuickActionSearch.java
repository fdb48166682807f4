/*
 * Builds a row of three engine icons inside a focusable popup shown below an anchor view. Each
 * icon captures its engine name when built and passes it to the listener on tap; the popup stays
 * open until dismiss is called.
 */
package com.solvira.timberbrowser.browser.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.solvira.timberbrowser.R;

/**
 * A popup under its anchor offering the search engines; tapping one hands its name, "naver",
 * "google" or "daum", to the listener.
 */
public class QuickActionSearch {

    public interface quickListener {
        void quick(String quick);
    }

    /**
     * The three arrays are read by the same index, so an engine's name, icon and label must sit at
     * the same position.
     */
    private static final String[] ENGINES = {"naver", "google", "daum"};
    private static final int[] ICONS = {R.drawable.icon_naver_s, R.drawable.icon_google_s, R.drawable.icon_daum_s};
    private static final int[] NAMES = {R.string.browser_engine_naver, R.string.browser_engine_google,
            R.string.browser_engine_daum};

    public PopupWindow window;
    private final View anchor;

    public QuickActionSearch(View anchor, final quickListener listener) {
        this.anchor = anchor;
        Context context = anchor.getContext();
        LinearLayout engines = new LinearLayout(context);
        // 40 dp truncated to whole pixels and used as both width and height of each icon; density
        // 2.0 gives 80 px.
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < ENGINES.length; i++) {
            final String engine = ENGINES[i];
            ImageView icon = new ImageView(context);
            icon.setImageResource(ICONS[i]);
            icon.setScaleType(ImageView.ScaleType.CENTER);
            icon.setContentDescription(context.getString(NAMES[i]));
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.quick(engine);
                }
            });
            engines.addView(icon, size, size);
        }
        // Focusable, so the popup takes key events while it is shown.
        window = new PopupWindow(engines, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a touch outside close the popup.
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void setAnimStyle(int animStyle) {
        window.setAnimationStyle(animStyle);
    }

    public void show() {
        // Places the popup's top-left corner at the anchor's bottom-left.
        window.showAsDropDown(anchor);
    }

    public void dismiss() {
        window.dismiss();
    }
}
