/*
 * Builds the card in code: a bar with the title and a close icon sits over a view that paints the
 * tab's screenshot. All three parts share one click listener. setTab binds the card to a Tab. The
 * isClose, isTitle and isThumbnail checks let that listener tell which part was tapped.
 */
package com.solvira.timberbrowser.browser;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvira.timberbrowser.R;

/**
 * A tab's card in the tab switcher: a title bar with a close part above a thumbnail of the page.
 */
public class NavTabView extends LinearLayout {

    final TextView mTitle;
    final ImageView mClose;
    /**
     * Null until setTab; until then the thumbnail paints only its background.
     */
    private Tab mTab;

    /** Draws the tab's latest screenshot, so invalidating it shows a new one. */
    public final View mImage;

    public NavTabView(Activity activity) {
        super(activity);
        setOrientation(VERTICAL);
        // 8 dp turned into pixels; at density 2 this is 16 pixels on every side.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundResource(R.color.nav_tab_bar_color);
        mTitle = new TextView(activity);
        mTitle.setSingleLine();
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        mTitle.setPadding(padding, padding, padding, padding);
        mTitle.setTextColor(getResources().getColor(R.color.tab_title_color));
        // Width 0 with weight 1 gives the title all width the close icon leaves, and long titles
        // end in an ellipsis.
        bar.addView(mTitle, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mClose = new ImageView(activity);
        mClose.setImageResource(R.drawable.url_close_n);
        mClose.setPadding(padding, padding, padding, padding);
        bar.addView(mClose);
        addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mImage = new View(activity) {
            @Override
            protected void onDraw(Canvas canvas) {
                Bitmap screenshot = mTab != null ? mTab.getScreenshot() : null;
                if (screenshot != null) {
                    // Scales by width only, so the picture fills the card's width. Anything taller
                    // is cut off at the bottom, and a shorter picture leaves the background
                    // showing. Example: a 240-pixel-wide screenshot in a 480-pixel card is drawn
                    // at scale 2.
                    float scale = (float) getWidth() / screenshot.getWidth();
                    canvas.scale(scale, scale);
                    canvas.drawBitmap(screenshot, 0, 0, null);
                }
            }
        };
        mImage.setBackgroundResource(R.color.nav_tab_page_color);
        // Height 0 with weight 1 makes the thumbnail fill the card below the bar.
        addView(mImage, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }

    /**
     * tab must not be null. The invalidate makes the thumbnail repaint with this tab's screenshot.
     */
    public void setTab(Tab tab) {
        mTab = tab;
        mTitle.setText(tab.getTitle());
        mImage.invalidate();
    }

    /** The listener gets the tapped part: the close part, the title or the thumbnail. */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        mClose.setOnClickListener(listener);
        mTitle.setOnClickListener(listener);
        mImage.setOnClickListener(listener);
    }

    public boolean isClose(View v) {
        return v == mClose;
    }

    public boolean isTitle(View v) {
        return v == mTitle;
    }

    public boolean isThumbnail(View v) {
        return v == mImage;
    }
}
