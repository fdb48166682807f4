/*
 * A confirm/cancel dialog built on CustomDialog with a caller-supplied layout. It can't be
 * dismissed by the back key or by touching outside, so the only way out is through its two
 * buttons. Those buttons forward to the Custom_DialogListener, and the backing image may come from
 * the installed package named by the "theme" preference.
 */
package com.solvira.timberbrowser.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvira.timberbrowser.R;
import com.solvira.timberbrowser.browser.Browser;
import com.solvira.timberbrowser.menu.dialog.CustomDialog;
import com.solvira.timberbrowser.menu.dialog.Custom_DialogListener;
import com.solvira.timberbrowser.menu.preferences.DevicePreferences;
import com.solvira.timberbrowser.menu.utils.Utils;

public class NewVersionDialog extends CustomDialog implements View.OnClickListener {
    private Context context;
    private TextView titleView;
    private TextView messageView;
    private Button yesButton;
    private Button noButton;
    private Custom_DialogListener listener;
    ImageView backgroundImage;
    /**
     * The layout must contain title_message, tv_message, btn_no, btn_yes and iv_base, since
     * initViews looks each one up and uses it without a null check.
     */
    public NewVersionDialog(Context context, int layoutResId, Custom_DialogListener listener) {
        super(context, listener, layoutResId);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        this.listener = listener;
        this.context = context;
        initViews();
    }


    private void initViews() {
        titleView = (TextView) findViewById(R.id.title_message);
        titleView.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
        messageView = (TextView) findViewById(R.id.tv_message);
        messageView.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
        noButton = (Button) findViewById(R.id.btn_no);
        noButton.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
        yesButton = (Button) findViewById(R.id.btn_yes);
        yesButton.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);

        // Button labels are set in code, so they override any text the layout gives them.
        yesButton.setText(context.getResources().getString(R.string.dialog_confirm));
        noButton.setText(context.getResources().getString(R.string.dialog_cancel));

        backgroundImage = (ImageView)findViewById(R.id.iv_base);
        // The theme package's "popup_1" drawable replaces the background only if that package has
        // one. If it doesn't, or the lookup throws, the layout's image stays and the error is only
        // printed.
        String packageTheme = DevicePreferences.restore(context, "theme");
        if (!TextUtils.isEmpty(packageTheme)) {
            try
            {
                Resources resources = context.getPackageManager().getResourcesForApplication(packageTheme);
                if(resources != null)
                {
                    int drawableId = resources.getIdentifier("popup_1", "drawable", packageTheme);
                    if (drawableId != 0)
                    {
                        Drawable drawable = resources.getDrawable(drawableId);
                        backgroundImage.setImageDrawable(drawable);
                        Browser.Log("comboviewactivity", "found popup_1 drawable");
                    }
                }

            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        else {
            // With no saved theme, the app's own popup_1 drawable is used.
            backgroundImage.setImageResource(R.drawable.popup_1);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_no:
                listener.dialog_btn_cancel();
                break;
            case R.id.btn_yes:
                // The dialog has no input field, so the OK callback gets an empty string.
                listener.dialog_btn_ok("");
                break;
            default:
                break;
        }
    }



}
