/*
 * Resizes the first child of the sliding panel whenever the window's visible height changes, so
 * the content ends above the soft keyboard and a bottom bar. assistActivity only builds an
 * instance, which stays alive through the global-layout listener it registers. It must run after
 * setContentView, since the constructor looks up the sliding layout. Each layout pass compares the
 * visible frame height with the last one seen.
 */
package com.solvira.timberbrowser.util;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.solvira.timberbrowser.R;
import com.solvira.timberbrowser.browser.Browser;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class AndroidBug5497Workaround {
 
    // To use this class, simply invoke assistActivity() on an Activity that already has its content view set.

    boolean hasPermanentMenuKey = false;
    /**
     * Evaluated when the instance is built, before the constructor body runs.
     */
    boolean hasHardwareKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }
 
    private View contentView;
    private int lastVisibleHeight;
    private ViewGroup.LayoutParams contentLayoutParams;
    private Activity activity;

    private AndroidBug5497Workaround(Activity activity) {
        this.activity = activity;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            hasPermanentMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey();
        // Throws if the view is missing or is not a SlidingUpPanelLayout.
        contentView = ((SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout)).getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Browser.Log("androidButworkaround", "onGlobalLayout start !!!!!!!!!!!!!!!!!!!!!!");
                adjustContentHeight();
            }
        });
        // These params are changed in place, and requestLayout makes each new height take effect.
        contentLayoutParams = contentView.getLayoutParams();
    }
 
    private void adjustContentHeight() {
        int visibleHeight = computeVisibleHeight();
        // Skipping unchanged heights stops a loop, since requestLayout itself triggers another
        // global layout pass.
        if (visibleHeight != lastVisibleHeight) {
            int usableHeightSansKeyboard = contentView.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - visibleHeight;
            // A gap over a quarter of the root height counts as the keyboard. With a root of 2000
            // and a visible height of 1200, the gap of 800 exceeds 500, so the height becomes 1200
            // minus bottom_bar_height_up.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                Browser.Log("androidButworkaround", "keyboard visible state!!!!!!!!!!!!!!!!!!!!!!");
                contentLayoutParams.height = usableHeightSansKeyboard - heightDifference - activity.getResources().getDimensionPixelOffset(R.dimen.bottom_bar_height_up);

                contentView.requestLayout();
            } else {
                // keyboard probably just became hidden
                Browser.Log("androidButworkaround", "keyboard hidden state!!!!!!!!!!!!!!!!!!!!!!");
                // Hardware keys or API 19 and below subtract bottom_bar_height_down. Otherwise the
                // navigation-bar variant is used.
                if((hasPermanentMenuKey || hasHardwareKey) || (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)) {
                    contentLayoutParams.height = usableHeightSansKeyboard - activity.getResources().getDimensionPixelOffset(R.dimen.bottom_bar_height_down);
                }else{
                    contentLayoutParams.height = usableHeightSansKeyboard - activity.getResources().getDimensionPixelOffset(R.dimen.bottom_bar_height_down_with_navigationbar);
                }
                contentView.requestLayout();
            }
            lastVisibleHeight = visibleHeight;
            contentView.invalidate();
        }
    }
 
    private int computeVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        // The visible display frame excludes the area covered by the keyboard and system bars.
        return (r.bottom - r.top);
    }
 
}
