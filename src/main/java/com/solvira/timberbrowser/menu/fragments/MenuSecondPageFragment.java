/*
 * Builds the second page of the browser menu. Most tiles forward clicks to the caller's listener,
 * while the full-screen and night-mode tiles are handled here. Full screen is kept in the
 * "fullscreen" device preference, where a non-empty value means on. It is pushed to the active
 * tab's web view and to the first SDSecondFragment among the speed-dial pages. Night mode calls
 * BaseUi.changeBrightness and keeps its label in step through the local dayMode flag, which starts
 * from the "change_brightness_mode" preference.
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

import com.solvira.timberbrowser.R;
import com.solvira.timberbrowser.browser.BaseUi;
import com.solvira.timberbrowser.browser.Browser;
import com.solvira.timberbrowser.browser.BrowserWebView;
import com.solvira.timberbrowser.browser.fragments.SDSecondFragment;
import com.solvira.timberbrowser.menu.preferences.DevicePreferences;

import java.util.Iterator;

public class MenuSecondPageFragment extends Fragment {

	private BaseUi baseUi;
	private final String tag = "MenuSecondPageFragment";
	private OnClickListener clickListener = null;
	private ImageView nightIcon;
	private TextView nightText;
	private Activity activity;
	private ImageView fullScreenIcon;
	private TextView fullScreenText;

	/** 밝기 변경 */
	private boolean dayMode = false;
	/**
	 * Full-screen value read when the view is created; the click handler reads the preference
	 * afresh instead.
	 */
	String fullScreenPref;
	
	public MenuSecondPageFragment() {
	}

	public MenuSecondPageFragment(BaseUi baseUi, OnClickListener clickListener) {
		this.baseUi = baseUi;
		this.clickListener = clickListener;
		// baseUi must be non-null, since the activity is taken from it here.
		this.activity = this.baseUi.getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.layout_menu_portrait_page2, container, false);
		fullScreenIcon = (ImageView) rootView.findViewById(R.id.iv_full_screen);
		fullScreenText = (TextView) rootView.findViewById(R.id.tv_full_screen);
		rootView.findViewById(R.id.rl_secret).setOnClickListener(clickListener);

		rootView.findViewById(R.id.rl_history).setOnClickListener(clickListener);

		rootView.findViewById(R.id.rl_full_screen).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tile does nothing without an active tab or while that tab shows about:blank.
				if (baseUi.getActiveTab() != null && !"about:blank".equals(baseUi.getActiveTab().getWebView().getUrl())) {
					// value stays "" when full screen is being turned off and becomes "true" when
					// it is turned on. The same string goes to every setFullScreen call below.
					String value = "";
	                if (!TextUtils.isEmpty(DevicePreferences.restore(getActivity(), "fullscreen"))) {
	                	DevicePreferences.save(getActivity(), "fullscreen", "");
	                } else {
	                    DevicePreferences.save(getActivity(), "fullscreen", "true");
	                    // Only the turn-on path asks the panel layout to overlay.
	                    if(baseUi.getPanelLayout()!=null)baseUi.getPanelLayout().setOverlayed(true);
	                    value = "true";
	                }
	                
	                if(baseUi.getActiveTab()!=null&&baseUi.getActiveTab().getWebView()!=null)((BrowserWebView)baseUi.getActiveTab().getWebView()).setFullScreen(value);
	                if(baseUi.getSpeedDialPages()!=null){
						// Only the first SDSecondFragment is updated
						Iterator it = baseUi.getSpeedDialPages().iterator();
					    while(it.hasNext()){
					       Object obj = it.next();
					       if(obj instanceof SDSecondFragment) {
					    	   if(((SDSecondFragment)obj).getWebView()!=null)((BrowserWebView)((SDSecondFragment)obj).getWebView()).setFullScreen(value);
					    	   break;
					       }
					    }
	                }
	                
	                // For example, a preference of "" becomes "true" and value is "true", so the
	                // tile shows the on state and showMenu is called.
	                if(!TextUtils.isEmpty(value)){
	                	setFullScreenState(true, true);
	                }else{
	                	setFullScreenState(false, true);
	                }
				}
			}
		});

		rootView.findViewById(R.id.rl_search).setOnClickListener(clickListener);

		rootView.findViewById(R.id.rl_help).setOnClickListener(clickListener);

		rootView.findViewById(R.id.rl_settings).setOnClickListener(clickListener);

		rootView.findViewById(R.id.rl_add_bookmark).setOnClickListener(clickListener);

		nightIcon = (ImageView) rootView.findViewById(R.id.iv_night);
		nightText = (TextView) rootView.findViewById(R.id.tv_night);

		// A stored 1 shows the day-mode icon and label and starts dayMode as true; any other value
		// shows night mode.
		if (DevicePreferences.restore_int(activity, "change_brightness_mode") == 1) {
			nightIcon.setImageResource(R.drawable.btn_menu_day_mode);
			nightText.setText(activity.getString(R.string.menu_mode_day));
			dayMode = true;
		} else {
			nightIcon.setImageResource(R.drawable.btn_menu_night_mode);
			nightText.setText(activity.getString(R.string.menu_mode_night));
		}
		
		fullScreenPref = DevicePreferences.restore(activity, "fullscreen");
		if(!TextUtils.isEmpty(fullScreenPref)) {
			// handleMenu is false here, so building the view does not call showMenu.
			setFullScreenState(true,false);
		}else {
			setFullScreenState(false,false);
		}
		rootView.findViewById(R.id.rl_night).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				baseUi.showMenu();
				// dayMode is flipped locally after changeBrightness rather than read back from the
				// preference.
				baseUi.changeBrightness();

				if (!dayMode) {
					nightIcon.setImageResource(R.drawable.btn_menu_day_mode);
					nightText.setText(activity.getString(R.string.menu_mode_day));
					dayMode = true;
				} else {
					nightIcon.setImageResource(R.drawable.btn_menu_night_mode);
					nightText.setText(activity.getString(R.string.menu_mode_night));
					dayMode = false;
				}
			}
		});


		return rootView;
	}

	/**
	 * Can be called before onCreateView has found the views, hence the null checks. When
	 * fullScreen is true it shows the _p icon and the menu_full_screen2 text; when false, the
	 * plain icon and the menu_full_screen text.
	 */
	public void setFullScreenState(boolean fullScreen, boolean handleMenu) {
		Browser.Log("menusecondpagefraagment", "setFullScreenState state==" + fullScreen);
		if (fullScreen) {
			if (fullScreenIcon != null) {
				Browser.Log("menusecondpagefraagment", "iv_full_screen!=null");
				fullScreenIcon.setImageResource(R.drawable.btn_menu_fullscreen_p);
			}

			if (fullScreenText != null) {
				fullScreenText.setText(R.string.menu_full_screen2);
			}

		} else {
			if (fullScreenIcon != null) {
				Browser.Log("menusecondpagefraagment", "iv_full_screen!=null");
				fullScreenIcon.setImageResource(R.drawable.btn_menu_full_screen);
			}

			if (fullScreenText != null) {
				fullScreenText.setText(R.string.menu_full_screen);
			}

		}
		if (handleMenu) {
			baseUi.showMenu();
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
