/*
 * Shows a notice that offers to turn on ad blocking. OK stores "AdBlock" as "true", asks the
 * AdBlock instance (if one exists) to reload its preference, refreshes the page through the BaseUi
 * passed in, and closes. The "don't show" checkbox writes "block_ads_notice" on every toggle,
 * independent of which button closes the dialog. Theming follows the same rule as the other
 * dialogs: resources from the package named by the "theme" preference, or built-in ones when it is
 * empty.
 */
package com.solvira.timberbrowser.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvira.timberbrowser.R;
import com.solvira.timberbrowser.browser.BaseUi;
import com.solvira.timberbrowser.browser.Browser;
import com.solvira.timberbrowser.browser.adblock.AdBlock;
import com.solvira.timberbrowser.menu.preferences.DevicePreferences;
import com.solvira.timberbrowser.menu.utils.Utils;

public class BlockAdsNoticeDailog extends DialogFragment {

	private View dialogView;
	private Context context;
	private Button okButton;
	private TextView titleView;
	private CheckBox dontShowCheckBox;
	private BaseUi baseUi;

	ImageView baseImage;

	/**
	 * This is the only constructor; context and baseUi are set nowhere else, and the OK handler
	 * uses both.
	 */
	public BlockAdsNoticeDailog(Context context, BaseUi baseUi) {
		super();
		this.context = context;
		this.baseUi = baseUi;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Has to run before the dialog's content is set, which is why it comes before inflation.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialogView = inflater.inflate(R.layout.layout_dialog_block_ads_notice,
				null);

		initView();

		return dialogView;
	}

	public void initView() {
		titleView = (TextView) dialogView.findViewById(R.id.tv_dialog_title);
		titleView.setTypeface(Utils.getTypeface(getActivity(),
				"fonts/HANDotum.ttf"));
		Button cancel = (Button) dialogView
				.findViewById(R.id.btn_favorites_cancel);
		// Cancel only closes the dialog and leaves the "AdBlock" preference as it was.
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		cancel.setTypeface(Utils.getTypeface(getActivity(),
				"fonts/HANDotum.ttf"));

		okButton = (Button) dialogView.findViewById(R.id.btn_favorites_ok);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The preference is written first, so updatePreference and the page refresh both
				// run after "true" is stored.
				DevicePreferences.save(context, "AdBlock", "true");
				// When no AdBlock instance exists, only the stored preference changes; the refresh
				// still happens.
				if (AdBlock.getInstance() != null) {
					AdBlock.getInstance().updatePreference();
				}
				baseUi.PageRefresh();
				dismiss();
			}
		});
		okButton.setTypeface(Utils.getTypeface(getActivity(),
				"fonts/HANDotum.ttf"));
		dontShowCheckBox = (CheckBox) dialogView.findViewById(R.id.cb_dont_see);
		dontShowCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checked means "don't show again", so the flag is stored as "false";
						// unchecking restores "true". The value is saved immediately and holds
						// even if the dialog is cancelled.
						if (isChecked) {
							DevicePreferences.save(context, "block_ads_notice",
									"false");
						} else {
							DevicePreferences.save(context, "block_ads_notice",
									"true");
						}

					}
				});
		baseImage = (ImageView) dialogView.findViewById(R.id.iv_base);

		String theme = DevicePreferences.restore(getActivity(), "theme");
		if (!TextUtils.isEmpty(theme)) {
			try {
				Resources res = getActivity().getPackageManager()
						.getResourcesForApplication(theme);
				// Each lookup below returns 0 when the theme package lacks that resource, leaving
				// that part unthemed.
				if (res != null) {
					int resPopup = res.getIdentifier("popup_1", "drawable",
							theme);
					if (resPopup != 0) {
						Drawable imgPopup = res.getDrawable(resPopup);
						baseImage.setImageDrawable(imgPopup);
						Browser.Log("comboviewactivity", "found popup_1 drawable");
					}

					int resOK = res
							.getIdentifier("btn_color", "drawable", theme);
					if (resOK != 0) {
						Drawable imgOK = res.getDrawable(resOK);
						// Fetched twice so the two buttons do not share one Drawable object.
						Drawable imgCancel = res.getDrawable(resOK);
						okButton.setBackgroundDrawable(imgOK);
						cancel.setBackgroundDrawable(imgCancel);
						Browser.Log("comboviewactivity",
								"found btn_color drawable");
					}

					int resButtonTextColor = res.getIdentifier("btn_text_color",
							"color", theme);
					if (resButtonTextColor != 0) {
						okButton.setTextColor(res.getColor(resButtonTextColor));
						cancel.setTextColor(res.getColor(resButtonTextColor));
						Browser.Log("comboviewactivity",
								"found popup_2 drawable");
					}
				}
			} catch (Exception e) {
				// A missing theme package or any lookup error is only printed; parts themed before
				// the error keep their new look.
				e.printStackTrace();
			}
		}else{
			// No theme is stored, so the built-in popup_1 and btn_color resources are used.
			baseImage.setImageResource(R.drawable.popup_1);
			okButton.setBackgroundResource(R.drawable.btn_color);
			cancel.setBackgroundResource(R.drawable.btn_color);
			okButton.setTextColor(getResources().getColor(R.color.btn_text_color));
			cancel.setTextColor(getResources().getColor(R.color.btn_text_color));
		}
	}

}
