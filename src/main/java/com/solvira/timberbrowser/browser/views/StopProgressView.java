/*
 * Shows a progress spinner with an icon drawn centred on top, and lets the spinner be switched off
 * and back on. initView saves the original indeterminate drawable so hideProgress can clear it and
 * showProgress can restore it. onLayout sizes the icon and onDraw centres and paints it over the
 * spinner.
 */
package com.solvira.timberbrowser.browser.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.solvira.timberbrowser.R;

public class StopProgressView extends ProgressBar {

    Context context;
    Drawable imageDrawable;
    Drawable indeterminateDrawable;
    int iconWidth, iconHeight;

    public StopProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
        initView(attrs);
    }

    public StopProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        initView(attrs);
    }

    public StopProgressView(Context context) {
        super(context);

        this.context = context;
        initView(null);
    }

    /**
     * Saves the indeterminate drawable before hideProgress can null it, so showProgress has
     * something to restore.
     */
    private void initView(AttributeSet attrs) {

        indeterminateDrawable = this.getIndeterminateDrawable();
        this.setImageDrawable(context.getResources().getDrawable(R.drawable.url_close_n));
    }

    public void hideProgress() {
        this.setIndeterminateDrawable(null);
    }

    public void showProgress() {
        this.setIndeterminateDrawable(indeterminateDrawable);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The stop icon takes two thirds of the view in each direction
        iconWidth = (right - left) * 2 / 3;
        iconHeight = (bottom - top) * 2 / 3;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The icon is drawn after super.onDraw so it sits above the spinner.
        super.onDraw(canvas);

        if( this.imageDrawable != null ) {

            // For a 48x48 view the icon is 32x32 and left = (48 - 32) / 2 = 8, leaving an 8 pixel
            // margin on each side.
            int left = (this.getWidth() - iconWidth) / 2;
            int top = (this.getHeight() - iconHeight) / 2;

            this.imageDrawable.setBounds(left, top, left + iconWidth, top + iconHeight);
            this.imageDrawable.draw(canvas);
        }
    }

    public Drawable getDrawable() {
        return this.imageDrawable;
    }

    /**
     * Does not call invalidate, so a new icon appears only on the next redraw; passing null stops
     * the icon from being drawn.
     */
    public void setImageDrawable(Drawable drawable) {
        this.imageDrawable = drawable;
    }
}
