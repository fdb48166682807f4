/*
 * A plain Dialog that asks whether to close all tabs, in a normal or a secret variant. The secret
 * flag given to the constructor picks the title and message strings; everything else is shared.
 * Each constructor requests the no-title feature, sets the content view, calls initView and then
 * clears the window background. OK passes true to the listener, if one was given, and closes;
 * Cancel and any other view only close. The dialog removes no tabs itself, so that is left to the
 * listener.
 */
package com.solvira.timberbrowser.dialog;

import android.app.Dialog;
import android.content.Context;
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

public class DeleteAllTabDialog extends Dialog implements View.OnClickListener {

	private TextView titleView;

	private Context context;
	/**
	 * Read only in initView, so both constructors set it before calling initView.
	 */
	private boolean secret;

	/**
	 * Null when the two-argument constructor is used; OK then only closes the dialog.
	 */
	deleteListener listener;

	public interface deleteListener {
		public void deleteOk(boolean ok);
	}

	ImageView baseImage;

	public DeleteAllTabDialog(Context context, boolean secret) {
		super(context);
		// Window features must be requested before setContentView, so this order cannot change.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_dialog_delete);

		this.context = context;
		this.secret = secret;

		initView();

		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * initView reads secret, so it is assigned before the call below.
	 */
	public DeleteAllTabDialog(Context context, deleteListener listener,
			boolean secret) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_dialog_delete);

		this.listener = listener;
		this.context = context;
		this.secret = secret;

		initView();
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void initView() {
		Button cancel = (Button) findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(this);
		cancel.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));

		Button ok = (Button) findViewById(R.id.btn_ok);
		ok.setOnClickListener(this);
		ok.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));

		TextView descView = (TextView) findViewById(R.id.tv_delete_desc);
		descView.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));

		titleView = (TextView) findViewById(R.id.tv_delete_dialog_title);
		titleView.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));

		// true selects the secret-tab title and message; false selects the normal-tab pair.
		if (secret) {
			titleView
					.setText(context.getResources().getString(
							R.string.dialog_delete_all_secret_tab_title));
			descView.setText(context.getResources().getString(
					R.string.dialog_delete_all_secret_tab_msg));

		} else {
			titleView.setText(context.getResources().getString(
					R.string.dialog_delete_all_normal_tab_title));
			descView.setText(context.getResources().getString(
					R.string.dialog_delete_all_normal_tab_msg));
		}

		// The popup_2 image is used here, as in the favorite-site delete dialog.
		baseImage = (ImageView) DeleteAllTabDialog.this
				.findViewById(R.id.iv_base);
		String theme = DevicePreferences.restore(context, "theme");
		// An empty or missing "theme" value falls through to the built-in resources.
		if (!TextUtils.isEmpty(theme)) {
			try {
				Resources res = context.getPackageManager()
						.getResourcesForApplication(theme);
				if (res != null) {
					int resPopup = res.getIdentifier("popup_2", "drawable",
							theme);
					// getIdentifier returns 0 when the theme package lacks the resource, so that
					// part keeps the layout's default.
					if (resPopup != 0) {
						Drawable imgPopup = res.getDrawable(resPopup);
						baseImage.setImageDrawable(imgPopup);
						Browser.Log("comboviewactivity",
								"found popup_2 drawable");
					}

					int resOK = res
							.getIdentifier("btn_color", "drawable", theme);
					if (resOK != 0) {
						Drawable imgOK = res.getDrawable(resOK);
						// A second Drawable so the two buttons do not share one object.
						Drawable imgCancel = res.getDrawable(resOK);
						ok.setBackgroundDrawable(imgOK);
						cancel.setBackgroundDrawable(imgCancel);
						Browser.Log("comboviewactivity",
								"found btn_color drawable");
					}

					int resButtonTextColor = res.getIdentifier("btn_text_color",
							"color", theme);
					if (resButtonTextColor != 0) {
						ok.setTextColor(res.getColor(resButtonTextColor));
						cancel.setTextColor(res.getColor(resButtonTextColor));
						Browser.Log("comboviewactivity",
								"found popup_2 drawable");
					}
				}
			} catch (Exception e) {
				// Errors such as a missing theme package are only printed; parts themed before the
				// error keep their new look.
				e.printStackTrace();
			}
		}else{
			baseImage.setImageResource(R.drawable.popup_2);
			ok.setBackgroundResource(R.drawable.btn_color);
			cancel.setBackgroundResource(R.drawable.btn_color);
			ok.setTextColor(context.getResources().getColor(R.color.btn_text_color));
			cancel.setTextColor(context.getResources().getColor(R.color.btn_text_color));
		}
	}

	@Override
	public void onClick(View v) {
		// Both buttons share this listener, and the view id chooses the action.
		switch (v.getId()) {
		case R.id.btn_cancel:
			dismiss();
			break;

		case R.id.btn_ok:
			// OK always reports true; the listener decides what deleting all tabs does.
			if (listener != null) {
				listener.deleteOk(true);
			}
			dismiss();
			break;

		default:
			this.dismiss();
			break;
		}
	}
}
