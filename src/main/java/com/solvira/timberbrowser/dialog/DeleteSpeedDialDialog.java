/*
 * Confirmation dialog for deleting a speed-dial entry, reusing the delete layout with its own
 * title and message text. Construction requests an untitled window, sets the layout, wires and
 * styles the views in initView, and finally clears the window background; the first two steps must
 * stay in that order. Colors and images come from the installed theme package named in preferences
 * when one is set, else from the app's resources. Only OK notifies the listener, and only with
 * true; Cancel closes without a callback.
 */
package com.solvira.timberbrowser.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvira.timberbrowser.R;
import com.solvira.timberbrowser.browser.Browser;
import com.solvira.timberbrowser.menu.preferences.DevicePreferences;
import com.solvira.timberbrowser.menu.utils.Utils;

public class DeleteSpeedDialDialog extends Dialog implements View.OnClickListener {
	private Context context;

	private TextView titleView;
	ImageView baseImageView;
	/**
	 * Stays null with the one-argument constructor, in which case OK only closes the dialog.
	 */
	deleteListener listener;

	public interface deleteListener {
		void deleteOk(boolean isOk);
	}

	public DeleteSpeedDialDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_dialog_delete);
		this.context = context;
		initView();
		
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	public DeleteSpeedDialDialog(Context context, deleteListener listener) {
		super(context);
		// Window features must be requested before setContentView or Android refuses them.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_dialog_delete);
		this.listener = listener;
		this.context = context;
		initView();
		
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void initView() {
		Button cancel = (Button)findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(this);
		cancel.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
		Button ok = (Button)findViewById(R.id.btn_ok);
		ok.setOnClickListener(this);
		ok.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));

		TextView desc = (TextView)findViewById(R.id.tv_delete_desc);
		desc.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
		// Both the message and the title are replaced here, so the layout's own texts never show.
		desc.setText(this.context.getResources().getString(R.string.dialog_delete_speeddial_msg) );

		this.titleView = (TextView)findViewById(R.id.tv_delete_dialog_title);
		titleView.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
		titleView.setText(this.context.getResources().getString(R.string.dialog_delete_speeddial_title) );

		baseImageView = (ImageView)findViewById(R.id.iv_base);
		
		String theme = DevicePreferences.restore(context, "theme");
		// check the theme preferences to display appropriate bitmaps
		if (!TextUtils.isEmpty(theme)) {
			PackageManager pm = context.getPackageManager();
			
			try {
				// A missing package throws, and the catch skips the fallback, leaving the layout's
				// look in place.
				Resources resources = pm.getResourcesForApplication(theme);
				if (resources != null ) {
					int imageId = resources.getIdentifier("popup_2", "drawable", theme );
					// Each lookup yields 0 when the theme lacks that resource, so any of the three
					// can be absent independently.
					if ( imageId != 0 ) {
						Drawable normal= resources.getDrawable(imageId);
						baseImageView.setImageDrawable(normal);
						Browser.Log("comboviewactivity", "found popup_2 drawable");
					}
					
					imageId = resources.getIdentifier("btn_color", "drawable", theme );
					if ( imageId != 0 ) {
						// Two separate getDrawable calls give each button its own instance.
						Drawable okBackground = resources.getDrawable(imageId);
						Drawable cancelBackground = resources.getDrawable(imageId);
						ok.setBackgroundDrawable(okBackground);
						cancel.setBackgroundDrawable(cancelBackground);
						Browser.Log("comboviewactivity", "found btn_color drawable");
					}
					
					imageId = resources.getIdentifier("btn_text_color", "color", theme );
					if ( imageId != 0 ) {
						ok.setTextColor(resources.getColor(imageId));
						cancel.setTextColor(resources.getColor(imageId));
						Browser.Log("comboviewactivity", "found popup_2 drawable");
					}
				}
			} catch (Exception e ) {
				e.printStackTrace();
			}
			
		} else {
			baseImageView.setImageResource(R.drawable.popup_2);
			ok.setBackgroundResource(R.drawable.btn_color);
			cancel.setBackgroundResource(R.drawable.btn_color);
			ok.setTextColor(this.context.getResources().getColor(R.color.btn_text_color));
			cancel.setTextColor(this.context.getResources().getColor(R.color.btn_text_color));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			// Cancel sends no deleteOk(false), so callers learn only of confirmations.
			dismiss();
			break;
		case R.id.btn_ok:
			if (listener!= null) {
				listener.deleteOk(true);
			}
			dismiss();
			break;
			default:
				dismiss();
				break;
		}
	}
}
