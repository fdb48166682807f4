/*
 * Builds the first page of the browser menu. Six tiles forward their clicks to the listener given
 * by the caller, while the ad-block and report-ad tiles are handled here. The "AdBlock" device
 * preference is the shared state: a non-empty value means blocking is on, and an empty one means
 * off. The ad-block tile toggles that value, updates its own icon and label, notifies AdBlock and
 * refreshes the page through BaseUi.
 */
package com.solvira.timberbrowser.menu.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvira.timberbrowser.R;
import com.solvira.timberbrowser.browser.BaseUi;
import com.solvira.timberbrowser.browser.adblock.AdBlock;
import com.solvira.timberbrowser.menu.preferences.DevicePreferences;

public class MenuFirstPageFragment extends Fragment {

	private final String tag = "MenuFirstPageFragment";
	private OnClickListener clickListener = null;
	private BaseUi baseUi;
	private Activity activity;
	private ImageView adIcon;
	private TextView adText;

	public MenuFirstPageFragment() {

	}

	/**
	 * The host activity is taken from baseUi at construction, so baseUi must be non-null.
	 */
	public MenuFirstPageFragment(BaseUi baseUi, OnClickListener clickListener) {
		this.clickListener = clickListener;
		this.baseUi = baseUi;
		this.activity = this.baseUi.getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.layout_menu_portrait_page1, container, false);

		rootView.findViewById(R.id.rl_theme).setOnClickListener(clickListener);

		rootView.findViewById(R.id.rl_gesture).setOnClickListener(clickListener);

		rootView.findViewById(R.id.rl_share).setOnClickListener(clickListener);

		rootView.findViewById(R.id.rl_capture).setOnClickListener(clickListener);

		rootView.findViewById(R.id.rl_download).setOnClickListener(clickListener);

		rootView.findViewById(R.id.rl_finish).setOnClickListener(clickListener);

		adIcon = (ImageView) rootView.findViewById(R.id.iv_block_ad);
		adText = (TextView) rootView.findViewById(R.id.tv_block_ad);
		// Must follow the two lookups above, since it writes to adIcon and adText.
		showAdBlockState();

		rootView.findViewById(R.id.rl_block_ad).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With "AdBlock" set to "true", a click stores "" and shows the _n icon with the
				// turn-on label. With "", it stores "true" and shows the _p icon with the turn-off
				// label.
				baseUi.showMenu();
				if (!TextUtils.isEmpty(DevicePreferences.restore(activity, "AdBlock"))) {
					DevicePreferences.save(activity, "AdBlock", "");
					adIcon.setImageResource(R.drawable.btn_menu_adfilter_n);
					adText.setText(R.string.menu_block_ad_on);
				} else {
					DevicePreferences.save(activity, "AdBlock", "true");
					adIcon.setImageResource(R.drawable.btn_menu_adfilter_p);
					adText.setText(R.string.menu_block_ad_off);
				}
				// The AdBlock singleton is told about the change only when an instance already
				// exists.
				if (AdBlock.getInstance() != null) {
					AdBlock.getInstance().updatePreference();
				}
				// The page is refreshed last, after the new value has been saved.
				baseUi.PageRefresh();
			}
		});

		rootView.findViewById(R.id.rl_report_ad).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reporting is offered only while ad blocking is on; otherwise a short toast shows
				// the adblock notice.
				if (!TextUtils.isEmpty(DevicePreferences.restore(activity, "AdBlock"))) {
					baseUi.report_ad();
				} else {
					Toast.makeText(activity, activity.getString(R.string.adblock_notice), Toast.LENGTH_SHORT).show();
				}
			}
		});

		return rootView;
	}

	/** The ad-block tile offers the action opposite to the current "AdBlock" setting. */
	public void showAdBlockState() {
		if (!TextUtils.isEmpty(DevicePreferences.restore(activity, "AdBlock"))) {
			adIcon.setImageResource(R.drawable.btn_menu_adfilter_p);
			adText.setText(R.string.menu_block_ad_off);
		} else {
			adIcon.setImageResource(R.drawable.btn_menu_adfilter_n);
			adText.setText(R.string.menu_block_ad_on);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
}
