/*
 * Runs the browser's settings screen. initViews reads each stored value from DevicePreferences and
 * the BrowserSettings singleton, shows it in a row label and sets the switches. onClick then opens
 * a choice dialog or a sub-screen for a tapped row, and onCheckedChanged writes each switch back.
 * Choice dialogs keep the highlighted item in an index field and save only on OK, updating the row
 * label at the same time. The default-browser switch follows the system's resolved handler for web
 * links: the ignoreDefaultChange flag stops programmatic switch updates from opening system pages,
 * and onActivityResult re-reads the handler when those pages return.
 */
package com.solvira.timberbrowser.menu.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvira.timberbrowser.BaseActivity;
import com.solvira.timberbrowser.R;
import com.solvira.timberbrowser.browser.Browser;
import com.solvira.timberbrowser.browser.BrowserActivity;
import com.solvira.timberbrowser.browser.BrowserSettings;
import com.solvira.timberbrowser.browser.statistics.StatisticsUtil;
import com.solvira.timberbrowser.dialog.AdBlockSiteDialog;
import com.solvira.timberbrowser.menu.dialog.Custom_DialogListener;
import com.solvira.timberbrowser.menu.dialog.ProgDialog;
import com.solvira.timberbrowser.menu.preferences.DevicePreferences;
import com.solvira.timberbrowser.menu.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Handles row clicks and switch changes itself, so every listener registered in initViews routes
 * back into onClick or onCheckedChanged, keyed by view id.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_setting);
		
		// initViews looks up views in the inflated layout, so it must follow setContentView; it
		// also ends by opening the homepage dialog when the launching intent asks for it.
		initViews();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Browser.Log("SettingActivity", "SettingActivity onStart");
		// When the shared Browser.wasInBackground flag is set, the app is treated as returning to
		// the foreground. The execution state is reported, the StatisticsUtil is created on first
		// need and started, and the flag is cleared so later onStart calls skip this block until
		// something sets it again.
		if (Browser.wasInBackground) {
			StatisticsUtil.sendAppExeState(this, true);
			if (statisticsUtil == null) {
				statisticsUtil = new StatisticsUtil(this);
			}
			statisticsUtil.start();
			Browser.wasInBackground = false;
		}
	}

	
	/* 설정 화면 항목, 뷰, 현재 설정값 초기화 */
	private void initViews() {

		// context is the activity itself; the dialog callbacks and preference calls below use it.
		context = this;
		// The order of each item array is the index scheme its dialog uses: language 0 is Korean
		// and 1 is English, hand 0 is left and 1 is right, and search engine 0, 1 and 2 map to the
		// keys "naver", "daum" and "google".
		languageItems = new String[]{
			getString(R.string.setting_language_kor),
			getString(R.string.setting_language_eng)
		};
		
		handItems = new String[] {
			getString(R.string.browser_left),
			getString(R.string.browser_right)
		};
		
		searchEngineItems = new String[] {
			getString(R.string.browser_engine_naver),
			getString(R.string.browser_engine_daum),
			getString(R.string.browser_engine_google)
		};
		
		// The last homepage item is the custom-URL entry; code across this class finds it as
		// homepageItems.size() - 1, which is 3 with these four items.
		homepageItems = new ArrayList<String>();
		homepageItems.add(getString(R.string.setting_homepage_use_newtab));
		homepageItems.add(getString(R.string.setting_homepage_use_news_contents));
		homepageItems.add(getString(R.string.setting_homepage_use_speed_dial));
		homepageItems.add(getString(R.string.setting_homepage_use_custom));
		
		// Indexes 0 to 4 line up with the stored text sizes 50, 75, 100, 150 and 200 that are
		// matched further down.
		textSizeItems = new String[] {
			getString(R.string.setting_textsize_smallest),
			getString(R.string.setting_textsize_smaller),
			getString(R.string.setting_textsize_normal),
			getString(R.string.setting_textsize_larger),
			getString(R.string.setting_textsize_largest)
		};
		
		// Index 0 keeps the default download path, index 1 lets the user type one.
		downloadItems = new String[] {
			getString(R.string.setting_download_default),
			getString(R.string.setting_download_custom)
		};
		
		// The loading dialog's buttons do nothing; onResume only dismisses it if it is still
		// showing.
		loadingDialog = new ProgDialog(context, new Custom_DialogListener() {
			
			@Override
			public void dialog_btn_ok(Object result) {
			}
			
			@Override
			public void dialog_btn_cancel() {
			}
		}, context.getResources().getString(R.string.ing_loading));
		

		/* 레이아웃 */
		topLayout = (RelativeLayout)findViewById(R.id.rl_top);
		topLayout2 = (RelativeLayout)findViewById(R.id.rl_top2);
		topAdblockLayout = (RelativeLayout)findViewById(R.id.rl_top_adblock);
		themeLayout = (RelativeLayout) findViewById(R.id.rel_theme);
		languageLayout = (RelativeLayout) findViewById(R.id.rel_language);
		handLayout = (RelativeLayout) findViewById(R.id.rel_hand);
		gestureLayout = (RelativeLayout)findViewById(R.id.rel_set_gesture);
		gestureLocationLayout = (RelativeLayout)findViewById(R.id.rel_gesture_location);
		downloadLocationLayout = (RelativeLayout)findViewById(R.id.rel_download_location);
		searchEngineLayout = (RelativeLayout)findViewById(R.id.rel_search_engine);
		homepageLayout = (RelativeLayout)findViewById(R.id.rel_set_homepage);
		textSizeLayout = (RelativeLayout)findViewById(R.id.rel_text_size);
		clearHistoryLayout = (RelativeLayout)findViewById(R.id.rel_clear_history);
		clearHistoryExitLayout = (RelativeLayout)findViewById(R.id.rel_clear_history_exit);
		savePasswordLayout = (RelativeLayout) findViewById(R.id.rel_save_password);
		defaultBrowserLayout = (RelativeLayout)findViewById(R.id.rel_set_default);
		setHomeLayout = (RelativeLayout) findViewById(R.id.rel_set_home);
		adblockSiteLayout =  (RelativeLayout) findViewById(R.id.rel_adblock_site);

		// Every row sends its clicks to onClick; a row whose id has no case there does nothing
		// when tapped.
		topLayout.setOnClickListener(this);
		topLayout2.setOnClickListener(this);
		topAdblockLayout.setOnClickListener(this);
		themeLayout.setOnClickListener(this);
		languageLayout.setOnClickListener(this);
		handLayout.setOnClickListener(this);
		gestureLayout.setOnClickListener(this);
		gestureLocationLayout.setOnClickListener(this);
		downloadLocationLayout.setOnClickListener(this);
		searchEngineLayout.setOnClickListener(this);
		homepageLayout.setOnClickListener(this);
		textSizeLayout.setOnClickListener(this);
		clearHistoryLayout.setOnClickListener(this);
		clearHistoryExitLayout.setOnClickListener(this);
		savePasswordLayout.setOnClickListener(this);
		defaultBrowserLayout.setOnClickListener(this);
		setHomeLayout.setOnClickListener(this);
		adblockSiteLayout.setOnClickListener(this);
		findViewById(R.id.ll_back).setOnClickListener(this);
		findViewById(R.id.rel_browser).setOnClickListener(this);
		
		
		/* 텍스트 라벨 */
		browserLabel = (TextView)findViewById(R.id.tv_browser);
		// The same asset font is applied to every label and value text below.
		browserLabel.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
		
		themeLabel = (TextView) findViewById(R.id.tv_theme);
		themeLabel.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
		
		themeValue = (TextView) findViewById(R.id.tv_theme_now);
		themeValue.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
		
		adblockLabel = (TextView) findViewById(R.id.tv_adblock);
		adblockLabel.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
		
		adblockSiteLabel = (TextView) findViewById(R.id.tv_adblock_site);
		adblockSiteLabel.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
		
		popupLabel = (TextView) findViewById(R.id.tv_popup);
		popupLabel.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
		
		languageLabel = (TextView) findViewById(R.id.tv_language);
		languageLabel.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
		
		languageValue = (TextView) findViewById(R.id.tv_language_now);
		languageValue.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
		
		handLabel = (TextView) findViewById(R.id.tv_hand);
		handLabel.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
		
		handValue = (TextView) findViewById(R.id.tv_hand_now);
		handValue.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
		
		gestureLabel = (TextView)findViewById(R.id.tv_set_gesture);
		gestureLabel.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
		
		gestureDescLabel = (TextView)findViewById(R.id.tv_gesture2);
		gestureDescLabel.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
		
		downloadLocationLabel = (TextView)findViewById(R.id.tv_download_location);
		downloadLocationLabel.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
		
		downloadValue = (TextView)findViewById(R.id.tv_download_now);
		downloadValue.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
		
		searchEngineLabel = (TextView)findViewById(R.id.tv_search_engine);
		searchEngineLabel.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
		
		searchEngineValue = (TextView)findViewById(R.id.tv_search_engine_now);
		searchEngineValue.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
		
		homepageLabel = (TextView)findViewById(R.id.tv_set_homepage);
		homepageLabel.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
		
		homepageValue = (TextView)findViewById(R.id.tv_set_homepage_now);
		homepageValue.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
		
		textSizeLabel = (TextView)findViewById(R.id.tv_text_size);
		textSizeLabel.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
		
		textSizeValue = (TextView)findViewById(R.id.tv_text_size_now);
		textSizeValue.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
		
		personalLabel = (TextView)findViewById(R.id.tv_personal);
		personalLabel.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
		
		clearHistoryLabel = (TextView)findViewById(R.id.tv_clear_history);
		clearHistoryLabel.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
		
		clearHistoryExitLabel = (TextView)findViewById(R.id.tv_clear_history_exit);
		clearHistoryExitLabel.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
		
		savePasswordLabel = (TextView)findViewById(R.id.tv_save_password);
		savePasswordLabel.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
		
		defaultBrowserLabel = (TextView)findViewById(R.id.tv_set_default);
		defaultBrowserLabel.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
		
		setHomeLabel = (TextView)findViewById(R.id.tv_set_home);
		setHomeLabel.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
		
		personalLayout = (RelativeLayout)findViewById(R.id.rel_personal);
		personalLayout.setOnClickListener(this);
		
		themeLayout = (RelativeLayout)findViewById(R.id.rel_theme);
		themeLayout.setOnClickListener(this);
		
		adblockMenuLayout = (RelativeLayout)findViewById(R.id.rel_adblock_menu);
		adblockMenuLayout.setOnClickListener(this);
		
		descLayout1 = (LinearLayout)findViewById(R.id.ll_desc1);
		descLayout2 = (LinearLayout)findViewById(R.id.ll_desc2);
		adblockDescLayout = (LinearLayout)findViewById(R.id.ll_desc_adblock);
		
		topImage1 = (ImageView)findViewById(R.id.iv_top_1);
		topImage2 = (ImageView)findViewById(R.id.iv_top_2);
		adblockTopImage = (ImageView)findViewById(R.id.iv_top_adblock);
		
		// All three collapsible sections start expanded, matching the true initial values of
		// topExpanded, topExpanded2 and adblockExpanded, so the first tap on each header collapses
		// it.
		descLayout1.setVisibility(View.VISIBLE);
		topImage1.setImageResource(R.drawable.arrow_ver2_btn_p);
		
		descLayout2.setVisibility(View.VISIBLE);
		topImage2.setImageResource(R.drawable.arrow_ver2_btn_p);
		
		adblockDescLayout.setVisibility(View.VISIBLE);
		adblockTopImage.setImageResource(R.drawable.arrow_ver2_btn_p);
		
		/* 스위치 버튼 */
		gestureSwitch = (SwitchCompat)findViewById(R.id.switch_gesture);
		defaultBrowserSwitch = (SwitchCompat)findViewById(R.id.switch_default);
		savePasswordSwitch = (SwitchCompat)findViewById(R.id.switch_save_password);
		clearHistoryExitSwitch = (SwitchCompat)findViewById(R.id.switch_clear_history_exit);
		adblockSwitch = (SwitchCompat)findViewById(R.id.switch_adblock);
		popupSwitch = (SwitchCompat)findViewById(R.id.switch_popup);
		
		// Listeners are attached before the initial setChecked calls below, so any call that
		// actually changes a switch runs onCheckedChanged and writes the same stored value back.
		gestureSwitch.setOnCheckedChangeListener(this);
		defaultBrowserSwitch.setOnCheckedChangeListener(this);
		savePasswordSwitch.setOnCheckedChangeListener(this);
		clearHistoryExitSwitch.setOnCheckedChangeListener(this);
		adblockSwitch.setOnCheckedChangeListener(this);
		popupSwitch.setOnCheckedChangeListener(this);
		
		/* 제스처 사용 여부 값을 불러와서 체크 여부 결정 */
		String gestureSetting = DevicePreferences.restore(context, "gesbool");
		// Only the exact string "true" turns the gesture switch on; a missing or other value
		// leaves it off.
		if("true".equals(gestureSetting)){
			gestureSwitch.setChecked(true);
		}
		else{
			gestureSwitch.setChecked(false);
		}
		
		if(BrowserSettings.getInstance().getClearHistoryOnExit()){
			clearHistoryExitSwitch.setChecked(true);
		}
		else{
			clearHistoryExitSwitch.setChecked(false);
		}
		
		if(BrowserSettings.getInstance().rememberPasswords()){
			savePasswordSwitch.setChecked(true);
		}
		else{
			savePasswordSwitch.setChecked(false);
		}
		
		if(BrowserSettings.getInstance().blockPopupWindows()){
			popupSwitch.setChecked(true);
		}
		else{
			popupSwitch.setChecked(false);
		}
		
		String adblockSetting = DevicePreferences.restore(context, "AdBlock");
		// adblockInitiallyOn is assigned before setChecked so that, if the listener fires here, it
		// sees the switch already matching the start value and does not mark settingsChanged. The
		// same branch enables or disables the ad-block site row and picks its dark or greyed text
		// color.
		if("true".equals(adblockSetting)){
			adblockInitiallyOn= true;
			adblockSwitch.setChecked(true);
			adblockSiteLayout.setEnabled(true);
			adblockSiteLabel.setTextColor(Color.parseColor("#606060"));
		}
		else{
			adblockInitiallyOn = false;
			adblockSwitch.setChecked(false);
			adblockSiteLayout.setEnabled(false);
			adblockSiteLabel.setTextColor(Color.parseColor("#bfbfbf"));
		}
		
		// Resolving a VIEW intent for a bare http URI with MATCH_DEFAULT_ONLY gives the activity
		// the system would open for web links; its package tells whether this browser is the
		// current default.
		Intent selector = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
		ResolveInfo resolveInfo = getPackageManager().resolveActivity(selector, PackageManager.MATCH_DEFAULT_ONLY);
		String packageName = resolveInfo.activityInfo.packageName;
		Browser.Log("settingactivity", "default packagetName===" + packageName);

		// ignoreDefaultChange is raised before either setChecked so a listener call caused by this
		// setup is swallowed instead of opening system screens. If setChecked does not change the
		// switch, no listener call happens, and the delayed reset further down clears the flag.
		if (!TextUtils.isEmpty(packageName) && packageName.equals("com.solvira.timberbrowser")) {
			ignoreDefaultChange = true;
			defaultBrowserSwitch.setChecked(true);
		} else {
			ignoreDefaultChange = true;
			defaultBrowserSwitch.setChecked(false);
		}

		// The theme row shows the basic theme name for an empty value or this app's own package;
		// for any other package it loads that app's resources and shows its app_name string.
		String themePackage = DevicePreferences.restore(this, "theme");
		if (!TextUtils.isEmpty(themePackage)) {
			try {
				if (themePackage.equals("com.solvira.timberbrowser")) {
					themeValue.setText(getString(R.string.theme_name_basic));
				} else {
					Browser.Log("comboviewactivity", "packageName==" + themePackage);
					// getResourcesForApplication throws when the package is not installed; the
					// catch below prints the trace and leaves the label with its layout text. An
					// id of 0 means the package has no app_name string, which also leaves the
					// label unchanged.
					Resources resources = getPackageManager().getResourcesForApplication(themePackage);
					if (resources != null) {
						int id = resources.getIdentifier("app_name", "string", themePackage);
						if (id != 0) {
							String title = resources.getString(id);
							themeValue.setText(title);
							Browser.Log("settingactivity", "found app_name text");
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			themeValue.setText(getString(R.string.theme_name_basic));
		}
		
		// A saved language code wins over the device locale. Only "en" and "ko" are recognised and
		// anything else shows English, so a device set to French shows the English label.
		String language = BrowserSettings.getInstance().getLanguage();
		if(!TextUtils.isEmpty(language)){
			if(language.equals(Locale.ENGLISH.toString())){
				languageValue.setText(getString(R.string.setting_language_eng));
			}
			else if(language.equals(Locale.KOREAN.toString())){
				languageValue.setText(getString(R.string.setting_language_kor));
			}
			else{
				languageValue.setText(getString(R.string.setting_language_eng));
			}
		}
		else{
			String deviceLanguage = Locale.getDefault().getLanguage();
			Browser.Log("settingactivitylanguage==" + deviceLanguage);
			if(deviceLanguage.equals(Locale.ENGLISH.toString())){
				languageValue.setText(getString(R.string.setting_language_eng));
			}
			else if(deviceLanguage.equals(Locale.KOREAN.toString())){
				languageValue.setText(getString(R.string.setting_language_kor));
			}
			else{
				languageValue.setText(getString(R.string.setting_language_eng));
			}
		}
		
		// Only "right" and "left" change the hand label; any other stored value leaves the layout
		// text.
		String handSetting = DevicePreferences.restore(context, "hand");
		if (handSetting.equals("right")) {
			handValue.setText(getString(R.string.browser_right));
		} else if (handSetting.equals("left")) {
			handValue.setText(getString(R.string.browser_left));
		}
		
		downloadValue.setText(BrowserSettings.getInstance().getDownloadPath());
		
		// The engine key is matched against the three known names; an unknown key leaves the
		// layout text.
		String engine = BrowserSettings.getInstance().getSearchEngineName();
		if(engine.equals("naver")){
			searchEngineValue.setText(getString(R.string.browser_engine_naver));
		}
		else if(engine.equals("google")){
			searchEngineValue.setText(getString(R.string.browser_engine_google));
		}
		else if(engine.equals("daum")){
			searchEngineValue.setText(getString(R.string.browser_engine_daum));
		}
		
		// The stored size is a percentage; for example 150 shows the larger label. A size not
		// among the five listed leaves the label as laid out.
		int fontSize = BrowserSettings.getInstance().getBrowserTextSize();
		if(fontSize == 50){
			textSizeValue.setText(getString(R.string.setting_textsize_smallest));
		}
		else if(fontSize == 75){
			textSizeValue.setText(getString(R.string.setting_textsize_smaller));
		}
		else if(fontSize == 100){
			textSizeValue.setText(getString(R.string.setting_textsize_normal));
		}
		else if(fontSize == 150){
			textSizeValue.setText(getString(R.string.setting_textsize_larger));
		}
		else if(fontSize == 200){
			textSizeValue.setText(getString(R.string.setting_textsize_largest));
		}
		
		// use_firstpage holds an index into homepageItems as text. When it equals the last index
		// (3), the custom URL from firstpage is shown, or the fixed fallback address when that is
		// empty; otherwise the item name at that index is shown. homepageType is then derived by
		// matching the shown text against the item names, so a custom URL equal to an item name
		// takes that item's type.
		String firstPageType = DevicePreferences.restore(context, "use_firstpage");
		if(!TextUtils.isEmpty(firstPageType)) {
			try {
				int firstPageTypeInt = Integer.parseInt(firstPageType);
				if(firstPageTypeInt == (homepageItems.size() - 1)){ /* 커스텀일 경우 */
					String firstPageUrl = DevicePreferences.restore(context, "firstpage");
					if(TextUtils.isEmpty(firstPageUrl)){
						firstPageUrl = "http://start-page.example";
					}
					homepageValue.setText(firstPageUrl);
					if(firstPageUrl.equals(getString(R.string.setting_homepage_use_newtab))){
						homepageType = 0;
					}
					else if(firstPageUrl.equals(getString(R.string.setting_homepage_use_news_contents))){
						homepageType = 1;
					}
					else if(firstPageUrl.equals(getString(R.string.setting_homepage_use_speed_dial))){
						homepageType = 2;
					}
					else{
						homepageType = 3;
					}
				}
				else{//아닐경우
					String firstPageName =  homepageItems.get(firstPageTypeInt);
					homepageValue.setText(firstPageName);
					if(firstPageName.equals(getString(R.string.setting_homepage_use_newtab))){
						homepageType = 0;
					}
					else if(firstPageName.equals(getString(R.string.setting_homepage_use_news_contents))){
						homepageType = 1;
					}
					else if(firstPageName.equals(getString(R.string.setting_homepage_use_speed_dial))){
						homepageType = 2;
					}
					else{
						homepageType = 3;
					}
				}
			}catch(Exception e) {
				// A value that does not parse, or an index outside the list, lands here and shows
				// the first item.
				homepageValue.setText(homepageItems.get(0));
			}
		}
		else { /* no data */
			// With no saved type, the row shows the saved custom URL, or the fallback address when
			// none is saved.
			String firstPageUrl = DevicePreferences.restore(context, "firstpage");
			if(TextUtils.isEmpty(firstPageUrl)){
				homepageValue.setText("http://start-page.example");
			}
			else {
				homepageValue.setText(firstPageUrl);
			}
		}

		// 700 ms after setup the flag is lowered regardless, so a later user tap on the default
		// switch is handled even when setup caused no listener call to consume the flag.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				ignoreDefaultChange = false;
			}
		}, 700);

		// 요청된 경우 홈페이지 설정 대화상자를 바로 연다
		if (getIntent().getBooleanExtra("homepage", false)) {
			homepageLayout.performClick();
		}
	}
	
	@Override
    public void onResume() {
        // Dismisses the loading dialog if it is still showing whenever the activity comes back to
        // the foreground.
        super.onResume();
        if (loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

	@Override
	public void onClick(View v) {
		// One switch handles every row click by view id. Expandable headers toggle a description
		// block and its arrow image; other rows open a dialog or start a sub-screen.
		switch(v.getId()){
		case R.id.ll_back:
            // The back row goes through onBackPressed so the ad-block result is set there as well.
            onBackPressed();
			break;
		case R.id.rl_top:
			// Each header toggle flips its flag and swaps the arrow between the _p drawable
			// (expanded) and the _n drawable (collapsed).
			if(topExpanded){
				descLayout1.setVisibility(View.GONE);
				topImage1.setImageResource(R.drawable.arrow_ver2_btn_n);
				topExpanded = false;
			}
			else{
				descLayout1.setVisibility(View.VISIBLE);
				topImage1.setImageResource(R.drawable.arrow_ver2_btn_p);
				topExpanded = true;
			}
			break;
		case R.id.rl_top_adblock:
			if(adblockExpanded){
				adblockDescLayout.setVisibility(View.GONE);
				adblockTopImage.setImageResource(R.drawable.arrow_ver2_btn_n);
				adblockExpanded = false;
			}
			else{
				adblockDescLayout.setVisibility(View.VISIBLE);
				adblockTopImage.setImageResource(R.drawable.arrow_ver2_btn_p);
				adblockExpanded = true;
			}
			break;
		case R.id.rel_adblock_site:
			AdBlockSiteDialog adBlockSiteDialog = new AdBlockSiteDialog(SettingActivity.this, 
					R.layout.adblock_site, new Custom_DialogListener() {
						
						@Override
						public void dialog_btn_ok(Object result) {
							// Confirming the site dialog counts as an ad-block change, so the
							// caller gets RESULT_OK on back even if the switch was never touched.
							settingsChanged = true;
						}
						
						@Override
						public void dialog_btn_cancel() {
						}
					});
			adBlockSiteDialog.show();
			break;
		case R.id.rel_browser:
			// Sub-screens are started with request code 300; onActivityResult has no case for it,
			// so their results are not acted on here.
			intent = new Intent(this, BrowserSettingActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivityForResult(intent, 300);
			break;
		case R.id.rel_theme:
			intent = new Intent(this, ThemeSettingActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivityForResult(intent, 300);
			break;
		case R.id.rel_language:
			// The preselected item follows the same rule as the row label: saved code first, then
			// the device language, with English for anything unrecognised or empty.
			String language = BrowserSettings.getInstance().getLanguage();
			Browser.Log("settingactivity", "language===" + language);
			if(!TextUtils.isEmpty(language)){
				if(language.equals(Locale.ENGLISH.toString())){
					languageIndex = 1;
				}
				else if(language.equals(Locale.KOREAN.toString())){
					languageIndex = 0;
				}
				else{
					languageIndex = 1;
				}
			}
			else{
				String deviceLanguage = Locale.getDefault().getLanguage();
				Browser.Log("settingactivitylanguage==" + deviceLanguage);
				if(!TextUtils.isEmpty(deviceLanguage)){
					if(deviceLanguage.equals(Locale.ENGLISH.toString())){
						languageIndex = 1;
					}
					else if(deviceLanguage.equals(Locale.KOREAN.toString())){
						languageIndex = 0;
					}
					else{
						languageIndex = 1;
					}
				}
				else{
					languageIndex = 1;
				}
			}
				
			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CookieTheme);
			builder.setTitle(R.string.setting_language);
			builder.setSingleChoiceItems(languageItems, languageIndex, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Browser.Log("settingactivity", "which===" + which);
					// Tapping an item only records languageIndex; nothing is saved until OK.
					// Cancel leaves the saved code alone, though the last highlighted index stays
					// in the field until the next open resets it.
					languageIndex = which;
				}
			}).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Browser.Log("settingactivity", "languageItems[languageItem]=="
							+languageItems[languageIndex]);

					if(languageIndex == 0){
						languageValue.setText(getString(R.string.setting_language_kor));
					}
					else{
						languageValue.setText(getString(R.string.setting_language_eng));
					}
					
					// Index 0 saves "ko" and any other index saves "en".
					String languageCode = "";
					if(languageIndex == 0) {
						languageCode = "ko";
					}
					else{
						languageCode = "en";
					}
					
					BrowserSettings.getInstance().setLanguage(languageCode);

	                // The new locale is applied to the default Locale and to the resources'
	                // configuration before this screen is finished and BrowserActivity is started
	                // with the "--restart--" action.
	                Locale locale = new Locale(languageCode);
	                Locale.setDefault(locale);
	                Configuration config = new Configuration();
	                config.locale = locale;
			        context.getResources().updateConfiguration(config, 
			        		context.getResources().getDisplayMetrics());

					((Activity)context).finish();
					context.startActivity(new Intent(context, BrowserActivity.class)
							.setAction("--restart--")
							.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION));
				}
			}).setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
			break;
		case R.id.rel_hand:
			hand = DevicePreferences.restore(context, "hand");
			// handIndex keeps its previous value when the stored hand is neither "right" nor
			// "left".
			if(hand.equals("right")){
				handIndex = 1;
			}
			else if(hand.equals("left")){
				handIndex = 0;
			}
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this, R.style.CookieTheme);
			builder2.setTitle(R.string.setting_hand);
			builder2.setSingleChoiceItems(handItems, handIndex, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					handIndex = which;
				}
			}).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Index 0 saves "left" and any other index saves "right"; the label shows the
					// chosen item's text.
					if(handIndex == 0){
						hand = "left";
					}
					else{
						hand = "right";
					}
					
					Browser.Log("settingactivity", "hand==" + hand);
					DevicePreferences.save(context, "hand", hand);
					handValue.setText(handItems[handIndex]);
				}
			}).setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			AlertDialog alert2 = builder2.create();
			alert2.show();
			break;
		case R.id.rel_gesture_location:
			intent = new Intent(this, GestureSettingActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivityForResult(intent, 300);
			break;
		case R.id.rel_download_location:
			// The dialog body is a horizontal row: a fixed label with the external storage root
			// followed by "/", then the editable path. Both use a 10 dp padding converted to
			// pixels.
			final EditText downloadPathText = new EditText(this);
            downloadPathText.setInputType(InputType.TYPE_CLASS_TEXT);
			final LinearLayout downloadPathLayout = new LinearLayout(this);		
			final int p = convertToDensityPixels(this, 10);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
					ViewGroup.LayoutParams.MATCH_PARENT); 
			param.leftMargin = p;
			param.rightMargin = p;
			downloadPathText.setLayoutParams(param);
			
			final String currentDownloadPath = BrowserSettings.getInstance().getDownloadPath();	
			final String downloadPathDefault = BrowserSettings.getInstance().getDownloadPathDefault();

			downloadPathText.setText(currentDownloadPath);
			downloadPathText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            downloadPathText.setPadding(p, p, p, p);
            
            TextView exPathText = new TextView(this);
            exPathText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            exPathText.setText(EXTERNAL_STORAGE + "/");
            exPathText.setPadding(p, p, 0, p);
            
            downloadPathLayout.addView(exPathText);
            downloadPathLayout.addView(downloadPathText);
            
            // A non-empty default flag preselects the default option with the path field hidden.
            // An empty flag preselects the custom option with the field visible.
            if(TextUtils.isEmpty(downloadPathDefault)){
				downloadIndex = 1;
				downloadPathLayout.setVisibility(View.VISIBLE);
			}
			else{
				downloadIndex = 0;
				downloadPathLayout.setVisibility(View.GONE);
			}
			
			AlertDialog.Builder builder3 = new AlertDialog.Builder(this, R.style.CookieTheme);
			builder3.setTitle(R.string.setting_download_location);
			builder3.setSingleChoiceItems(downloadItems, downloadIndex, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Switching items shows or hides the path row at once, so the field is visible
					// only while the custom option is highlighted.
					downloadIndex = which;
					if(which == 0){
						downloadPathLayout.setVisibility(View.GONE);
					}
					else{
						downloadPathLayout.setVisibility(View.VISIBLE);
					}
				}
			}).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The default option stores the flag "true" and shows the path that was
					// current when the dialog opened. The custom option clears the flag and stores
					// whatever text was typed, empty text included.
					if(downloadIndex == 0){
						BrowserSettings.getInstance().setDownloadPathDefault("true");
						downloadValue.setText(currentDownloadPath);
					}
					else{
						BrowserSettings.getInstance().setDownloadPathDefault("");
						String inputText = downloadPathText.getText().toString();
						BrowserSettings.getInstance().setDownloadPath(inputText);
						downloadValue.setText(inputText);
					}
				}
			}).setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			AlertDialog alert3 = builder3.create();
			alert3.setView(downloadPathLayout);
			alert3.show();
			break;
		case R.id.rel_search_engine:
			String engine = BrowserSettings.getInstance().getSearchEngineName();
			// searchEngineIndex keeps its previous value for an unknown engine key.
			if(engine.equals("naver")){
				searchEngineIndex = 0;
			}
			else if(engine.equals("google")){
				searchEngineIndex = 2;
			}
			else if(engine.equals("daum")){
				searchEngineIndex = 1;
			}
			AlertDialog.Builder builder4 = new AlertDialog.Builder(this, R.style.CookieTheme);
			builder4.setTitle(R.string.setting_search_engine);
			builder4.setSingleChoiceItems(searchEngineItems, searchEngineIndex, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					searchEngineIndex = which;
				}
			}).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Any index other than 0 or 1 saves "google".
					if(searchEngineIndex == 0){
						BrowserSettings.getInstance().setSearchEngineName("naver");
						searchEngineValue.setText(getString(R.string.browser_engine_naver));
					}
					else if(searchEngineIndex == 1){
						BrowserSettings.getInstance().setSearchEngineName("daum");
						searchEngineValue.setText(getString(R.string.browser_engine_daum));
					}
					else{
						BrowserSettings.getInstance().setSearchEngineName("google");
						searchEngineValue.setText(getString(R.string.browser_engine_google));
					}
				}
			}).setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			AlertDialog alert4 = builder4.create();
			alert4.show();
			break;
		case R.id.rel_set_homepage:
			// The URL field uses a URI keyboard; its hint shows the fallback address only when no
			// custom URL is saved.
			final EditText homepageText = new EditText(this);
			homepageText.setInputType(InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_VARIATION_URI);
			LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
					ViewGroup.LayoutParams.MATCH_PARENT);
			homepageText.setLayoutParams(param2);
			
			String firstPageName = DevicePreferences.restore(context, "firstpage");
			String firstPageType2 = DevicePreferences.restore(context, "use_firstpage");
			
			homepageText.setText(firstPageName);
			if(TextUtils.isEmpty(firstPageName)){
				homepageText.setHint("http://start-page.example");
			}

			if(!TextUtils.isEmpty(firstPageType2)){
				// A value that is not a number preselects item 0, which the row shows for it too.
				int firstPageTypeInt = 0;
				try { firstPageTypeInt = Integer.parseInt(firstPageType2); } catch (NumberFormatException e) { }
				// Stored type 3 is the custom entry, which shows the URL field; any other number
				// preselects that item with the field hidden. No saved type at all preselects the
				// custom entry.
				if (firstPageTypeInt == 3) {
					homepageIndex = 3;
					homepageType = 3;
					homepageText.setVisibility(View.VISIBLE);
				} else {
					homepageIndex = firstPageTypeInt;
					homepageType = firstPageTypeInt;
					homepageText.setVisibility(View.GONE);
				}
			}
			else{
				homepageIndex = homepageItems.size() - 1;
				homepageType = 3;
				homepageText.setVisibility(View.VISIBLE);
			}
			
			AlertDialog.Builder builder5 = new AlertDialog.Builder(this, R.style.CookieTheme);
			builder5.setTitle(R.string.setting_set_homepage);
			builder5.setSingleChoiceItems(homepageItems.toArray(new String[homepageItems.size()]), 
					homepageIndex, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					homepageIndex = which;
					// The URL field is visible only while the last (custom) item is highlighted.
					if(which != (homepageItems.size() - 1)){
						homepageText.setVisibility(View.GONE);
					}
					else{
						homepageText.setVisibility(View.VISIBLE);
					}
				}
			}).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// saveHomepage receives the highlighted index and the field text even when a
					// non-custom item is chosen; it uses the text only for the custom index.
					saveHomepage(homepageIndex, homepageText.getText().toString());
				}
			}).setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			AlertDialog alert5 = builder5.create();
			// The padding passed with the view is in pixels: 100 on the left and right, 0 at the
			// top and bottom.
			alert5.setView(homepageText, 100, 0, 100, 0);
			
			alert5.show();
			break;
		case R.id.rel_text_size:
			// The percentage is mapped to a dialog index; for example 75 preselects index 1. A
			// value outside the five sizes keeps the previous textSizeIndex.
			int fontSize = BrowserSettings.getInstance().getBrowserTextSize();
			if(fontSize == 50){
				textSizeIndex = 0;
			}
			else if(fontSize == 75){
				textSizeIndex = 1;
			}
			else if(fontSize == 100){
				textSizeIndex = 2;
			}
			else if(fontSize == 150){
				textSizeIndex = 3;
			}
			else if(fontSize == 200){
				textSizeIndex = 4;
			}
			
			AlertDialog.Builder builder6 = new AlertDialog.Builder(this, R.style.CookieTheme);
			builder6.setTitle(R.string.setting_set_text_size);
			builder6.setSingleChoiceItems(textSizeItems, textSizeIndex, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					textSizeIndex = which;
				}
			}).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// setBrowserTextSize receives the index 0 to 4, not a percentage; choosing the
					// larger item passes 3.
					if(textSizeIndex == 0){
						BrowserSettings.getInstance().setBrowserTextSize(0);
						textSizeValue.setText(getString(R.string.setting_textsize_smallest));
					}
					else if(textSizeIndex == 1){
						BrowserSettings.getInstance().setBrowserTextSize(1);
						textSizeValue.setText(getString(R.string.setting_textsize_smaller));
					}
					else if(textSizeIndex == 2){
						BrowserSettings.getInstance().setBrowserTextSize(2);
						textSizeValue.setText(getString(R.string.setting_textsize_normal));
					}
					else if(textSizeIndex == 3){
						BrowserSettings.getInstance().setBrowserTextSize(3);
						textSizeValue.setText(getString(R.string.setting_textsize_larger));
					}
					else if(textSizeIndex == 4){
						BrowserSettings.getInstance().setBrowserTextSize(4);
						textSizeValue.setText(getString(R.string.setting_textsize_largest));
					}
				}
			}).setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			AlertDialog alert6 = builder6.create();
			alert6.show();
			break;
		case R.id.rel_personal:
			intent = new Intent(this, PrivacyActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivityForResult(intent, 300);
			break;
		case R.id.rl_top2:
			if(topExpanded2){
				descLayout2.setVisibility(View.GONE);
				topImage2.setImageResource(R.drawable.arrow_ver2_btn_n);
				topExpanded2 = false;
			}
			else{
				descLayout2.setVisibility(View.VISIBLE);
				topImage2.setImageResource(R.drawable.arrow_ver2_btn_p);
				topExpanded2 = true;
			}
			break;
		case R.id.rel_clear_history:
			// The selection array is reset on each open, so history, cache and cookies start
			// checked and passwords and form data unchecked; its indexes must match the order of
			// the browsing_history string array.
			clearHistorySelection = new boolean[] {true, true, true, false, false};
			final String[] items = getResources().getStringArray(R.array.browsing_history);
			AlertDialog.Builder builder7 = new AlertDialog.Builder(this, R.style.CookieTheme);
			builder7.setTitle(R.string.clear_data);
			builder7.setMultiChoiceItems(items, clearHistorySelection, 
					new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						clearHistorySelection[which] = isChecked;
					}
				}).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cache, cookies, passwords and form data are cleared on the UI thread in
						// that order; history is cleared last, through ClearHistoryTask in the
						// background, which shows a progress dialog while it runs.
						if(clearHistorySelection[1]){ /* 캐시 */
							BrowserSettings.getInstance().clearCache();
						}
						if(clearHistorySelection[2]){ /* 쿠키 */
							BrowserSettings.getInstance().clearCookies();
						}
						if(clearHistorySelection[3]){ /* 저장된 아이디/비번 */
							BrowserSettings.getInstance().clearPasswords();
						}
						if(clearHistorySelection[4]){ /* 양식인식 데이터 */
							BrowserSettings.getInstance().clearFormData();
						}
						if(clearHistorySelection[0]){ /* 방문 기록 */
							new ClearHistoryTask(context).execute();
						}
					}
				}).setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			AlertDialog alert7 = builder7.create();
			alert7.show();
			break;
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton view, boolean isChecked) {
		// Each case writes the new switch state straight to storage; only the default-browser
		// switch launches other screens.
		switch(view.getId()){
			case R.id.switch_gesture:
				if(isChecked){
					// The gesture flag is stored as the text "true" or "false", the form initViews
					// compares with.
					DevicePreferences.save(context, "gesbool", "true");
				}
				else{
					DevicePreferences.save(context, "gesbool", "false");
				}
				break;
			case R.id.switch_default:
				Browser.Log("settingactivity", "switch_default0");
				// A listener call while ignoreDefaultChange is set comes from a programmatic
				// change; it is swallowed and the flag lowered, so only the next change is
				// handled.
				if (!ignoreDefaultChange) {
					Browser.Log("settingactivity", "switch_default1");
					if (isChecked) {
						Browser.Log("settingactivity", "switch_default2");

						Intent selector1 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
						ResolveInfo resolveInfo = getPackageManager().resolveActivity(selector1, PackageManager.MATCH_DEFAULT_ONLY);
						String packageName = resolveInfo.activityInfo.packageName;
						Browser.Log("settingactivity", "default packagetName===" + packageName);

						if (!TextUtils.isEmpty(packageName)) {
							// When the resolved handler is this app or the system "android"
							// package (the resolver shown when no single default is set), starting
							// the VIEW intent lets the user pick. Any other package is an existing
							// default, so its details page is opened for the user to clear it
							// first.
							if(packageName.equals("com.solvira.timberbrowser") || packageName.equals("android")) {
								try {
									startActivityForResult(selector1, 9155);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							else{
								gotoClearDefault(packageName);
							}
						}
						else{
							// An empty package name also falls through to the VIEW intent.
							try {
								startActivityForResult(selector1, 9155);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						// Turning the switch off opens this app's own details page, where the user
						// can clear its default.
						gotoClearDefault("com.solvira.timberbrowser");
					}
				} else {
					ignoreDefaultChange = false;
				}
				break;
			case R.id.switch_save_password:
				if (isChecked) {
					BrowserSettings.getInstance().setRememberPasswords(true);
				} else {
					BrowserSettings.getInstance().setRememberPasswords(false);
				}
				break;
			case R.id.switch_clear_history_exit:
				if (isChecked) {
					BrowserSettings.getInstance().setClearHistoryOnExit(true);
				} else {
					BrowserSettings.getInstance().setClearHistoryOnExit(false);
				}
				break;
			case R.id.switch_adblock:
				if (isChecked) {
					// AdBlock is stored as "true" or an empty string. settingsChanged is set only
					// when the switch moves away from its value at screen start, and once set it
					// stays set, so switching on and back off still reports a change.
					DevicePreferences.save(context, "AdBlock", "true");
					if (!adblockInitiallyOn) {
						settingsChanged = true;
					}
				} else {
					DevicePreferences.save(context, "AdBlock", "");
					if (adblockInitiallyOn) {
						settingsChanged = true;
					}
				}
				// The site row follows the switch: enabled with dark text when on, disabled and
				// greyed when off.
				adblockSiteLayout.setEnabled(isChecked);
				adblockSiteLabel.setTextColor(Color.parseColor(isChecked ? "#606060" : "#bfbfbf"));
				break;
			case R.id.switch_popup:
				if (isChecked) {
					BrowserSettings.getInstance().setPopupWindows(true);
				} else {
					BrowserSettings.getInstance().setPopupWindows(false);
				}
				break;
		}
	}
	
	/**
	 * Opens the system details page for packageName with request code 9155, so onActivityResult
	 * re-checks the default browser on return, and shows a long guidance toast. If no activity
	 * handles the details action, the full application list opens instead with the same request
	 * code.
	 */
	public void gotoClearDefault(String packageName) {
		try {
			Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			i.setData(Uri.parse("package:" + packageName));
			startActivityForResult(i, 9155);

			Toast.makeText(getApplicationContext(),
					getString(R.string.setting_disable_default_message),
					Toast.LENGTH_LONG).show();

		} catch (ActivityNotFoundException anfe) {
			Intent intent = new Intent(
					Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
			startActivityForResult(intent, 9155);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only request 9155, used by the default-browser flows, is handled: the web-link handler
		// is resolved again and the switch is set to match.
		switch(requestCode) {
		case 9155:
			Intent selector2 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
			ResolveInfo resolveInfo2 = getPackageManager().resolveActivity(selector2, PackageManager.MATCH_DEFAULT_ONLY);
			String packageName2 = resolveInfo2.activityInfo.packageName;
			Browser.Log("settingactivity", "default packagetName===" + packageName2);
			
			if (!TextUtils.isEmpty(packageName2) && packageName2.equals("com.solvira.timberbrowser")) {
				// Set only when setChecked changes the switch, so that a listener call consumes it.
				ignoreDefaultChange = !defaultBrowserSwitch.isChecked();
				defaultBrowserSwitch.setChecked(true);
			} else {
				// For the off state the flag is raised unconditionally; the 700 ms reset lowers it
				// if setChecked did not change the switch and so no listener call consumed it.
				ignoreDefaultChange = true;
				defaultBrowserSwitch.setChecked(false);

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						ignoreDefaultChange = false;
					}
				}, 700);
			}
			break;
		}
	}
	
	/**
	 * Converts dp to pixels by multiplying by the display density and adding 0.5 before
	 * truncating, which rounds to the nearest pixel; with density 2.75, 10 dp gives 27.5 + 0.5 =
	 * 28.
	 */
	public static int convertToDensityPixels(Context context, int dpi) {
    	return (int)(context.getResources().getDisplayMetrics().density * dpi + 0.5f);
    }
	
	private void saveHomepage(int inputPageType, String customUrl) {
        if(inputPageType != (homepageItems.size() - 1)){
        	DevicePreferences.save(context, "use_firstpage", "" + inputPageType);
        	String firstPageName =  homepageItems.get(inputPageType);
        	homepageValue.setText(firstPageName);
        	if(firstPageName.equals(getString(R.string.setting_homepage_use_newtab))){
				homepageType = 0;
			}
			else if(firstPageName.equals(getString(R.string.setting_homepage_use_news_contents))){
				homepageType = 1;
			}
			else if(firstPageName.equals(getString(R.string.setting_homepage_use_speed_dial))){
				homepageType = 2;
			}
		}
        else{
        	DevicePreferences.save(context, "use_firstpage", ""+inputPageType);
        	homepageType = 3;
        	if(customUrl.equals("")) {
        		homepageValue.setText("http://start-page.example");
        	} else if(!customUrl.startsWith("http://") && !customUrl.startsWith("https://")) {
        		customUrl = "http://"+customUrl;
        		homepageValue.setText(customUrl);
        	} else {
        		homepageValue.setText(customUrl);
        	}
        	DevicePreferences.save(context, "firstpage", customUrl);
        }
    }
	
	@Override
	protected void onDestroy() {
		// After the superclass teardown, the activity's references to views, dialogs, the intent
		// and the statistics helper are dropped.
		super.onDestroy();
		
		intent = null;
		unusedLabel1 = null;
		unusedLabel2 = null;
		unusedLabel3 = null;
		unusedLabel4 = null;
		unusedLabel5 = null;
		unusedLabel6 = null;
		browserLabel = null;
		unusedLabel7 = null;
		unusedLabel8 = null;
		unusedLabel9 = null;
		unusedLabel10 = null;
		languageValue = null;
		languageLabel = null;
		themeLabel = null;
		personalLabel = null;
		adblockLabel = null;
		handValue = null;
		handLabel = null;
		themeValue = null;
		searchEngineValue = null;
		searchEngineLabel = null;
		downloadValue = null;
		downloadLocationLabel = null;
		clearHistoryExitLabel = null;
		clearHistoryLabel = null;
		textSizeValue = null;
		textSizeLabel = null;
		homepageValue = null;
		homepageLabel = null;
		setHomeLabel = null;
		savePasswordLabel = null;
		defaultBrowserLabel = null;
		gestureDescLabel = null;
		gestureLabel = null;
		descLayout2 = null;
		descLayout1 = null;
		loadingDialog = null;
		topImage2 = null;
		topImage1 = null;
		themeLayout = null;
		personalLayout = null;
		topLayout2 = null;
		topLayout = null;
		setHomeLayout = null;
		defaultBrowserLayout = null;
		savePasswordLayout = null;
		clearHistoryExitLayout = null;
		clearHistoryLayout = null;
		textSizeLayout = null;
		homepageLayout = null;
		searchEngineLayout = null;
		downloadLocationLayout = null;
		gestureLocationLayout = null;
		gestureLayout = null;
		handLayout = null;
		languageLayout = null;
		gestureSwitch = null;
		defaultBrowserSwitch = null;
		savePasswordSwitch = null;
		clearHistoryExitSwitch = null;
		adblockSwitch = null;
		statisticsUtil = null;
	}
	
	/**
	 * Clears browsing history off the UI thread: onPreExecute shows a progress dialog that cannot
	 * be cancelled, doInBackground calls clearHistory, and onPostExecute dismisses the dialog and
	 * shows a completion toast. execute() is called with no Cursor arguments.
	 */
	class ClearHistoryTask extends AsyncTask<Cursor, Void, String> {
		Context context;
		ProgressDialog progressDialog;
		
		public ClearHistoryTask(Context context){
			this.context = context;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new ProgressDialog(context);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(context.getString(R.string.progress));
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Cursor... params) {
			return clearHistoryInBackground(params);
		}
		@Override
		protected void onPostExecute(String result) {
			showDeleteResult(result);
		}
		/**
		 * Runs on the background thread and returns null; the completion message does not depend
		 * on the result.
		 */
		protected String clearHistoryInBackground(Cursor... params) {
			BrowserSettings.getInstance().clearHistory();
			return null;
		}

		/**
		 * Runs on the UI thread from onPostExecute; the dismiss is guarded so a missing or already
		 * hidden dialog is skipped.
		 */
		protected void showDeleteResult(String result) {
			super.onPostExecute(result);

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			Toast.makeText(context, getString(R.string.delete_complete),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Homepage item names in dialog order; the last one is the custom-URL entry.
	 */
	ArrayList<String> homepageItems;
	
	String[] languageItems, handItems, searchEngineItems, textSizeItems, downloadItems;
	String hand;
	/**
	 * Highlighted item of each choice dialog; each is set before its dialog opens, updated on
	 * every item tap, and read by that dialog's OK handler.
	 */
	int languageIndex = 0, handIndex = 0, searchEngineIndex = 0, homepageIndex = 0, textSizeIndex = 0, downloadIndex = 0;

	private Context context;
	private Intent intent;
	
	private TextView unusedLabel1, unusedLabel2, unusedLabel3, unusedLabel4, unusedLabel5, unusedLabel6, textSizeLabel;
	private TextView textSizeValue, clearHistoryLabel, clearHistoryExitLabel,savePasswordLabel, defaultBrowserLabel,setHomeLabel;
	private TextView browserLabel, unusedLabel7, unusedLabel8,unusedLabel9,unusedLabel10;
	private TextView personalLabel, themeLabel, languageLabel,languageValue;
	private TextView handLabel, handValue, themeValue;
	private TextView gestureLabel, gestureDescLabel,adblockLabel,adblockSiteLabel,popupLabel;
	private TextView downloadLocationLabel, downloadValue;
	private TextView searchEngineLabel, searchEngineValue;
	private TextView homepageLabel, homepageValue;
	
	ImageView topImage1, topImage2, adblockTopImage;
	private LinearLayout descLayout1, descLayout2, adblockDescLayout;
	
	RelativeLayout personalLayout, themeLayout,adblockMenuLayout,topLayout, topLayout2, topAdblockLayout, languageLayout, handLayout;
	RelativeLayout gestureLayout, gestureLocationLayout, downloadLocationLayout, searchEngineLayout;
	RelativeLayout homepageLayout, textSizeLayout, clearHistoryLayout,clearHistoryExitLayout;
	RelativeLayout savePasswordLayout,defaultBrowserLayout,setHomeLayout, adblockSiteLayout;
	/**
	 * Expanded state of the three collapsible headers; true matches the visible description blocks
	 * set in initViews.
	 */
	private boolean topExpanded = true, topExpanded2 = true, adblockExpanded = true;
	
	SwitchCompat gestureSwitch, defaultBrowserSwitch, savePasswordSwitch, clearHistoryExitSwitch,adblockSwitch,popupSwitch;
	
	/**
	 * Checked state of the five clear-data options, indexed as history, cache, cookies, passwords
	 * and form data; replaced with fresh defaults each time the dialog opens.
	 */
	boolean[] clearHistorySelection = {true, true, true, false, false};
	private ProgDialog loadingDialog;
	/**
	 * Raised before programmatic changes to the default-browser switch so onCheckedChanged ignores
	 * the resulting call; lowered by that call or by a 700 ms delayed reset.
	 */
	boolean ignoreDefaultChange = false;
	StatisticsUtil statisticsUtil;

	/**
	 * 0 is new tab, 1 news contents, 2 speed dial and 3 custom URL, matching the positions in
	 * homepageItems.
	 */
	private int homepageType = 0;
	/**
	 * Ad-block state read at screen start; the switch listener compares against it to decide
	 * whether the setting changed.
	 */
	private boolean adblockInitiallyOn = false;
	/**
	 * Set by an ad-block switch change away from the start value, or by confirming the ad-block
	 * site dialog; read by onBackPressed.
	 */
	private boolean settingsChanged = false;
	/**
	 * Action of the result intent sent back with RESULT_OK when ad-block settings changed.
	 */
	public static final String ADBLOCK_CHANGED = "ADBLOCK_CHANGED";

	@Override
	public void onBackPressed() {
		// The result must be set before super.onBackPressed finishes the activity. Without a
		// change no result is set, so the caller gets the default RESULT_CANCELED.
		if (settingsChanged) {
			setResult(Activity.RESULT_OK, new Intent(ADBLOCK_CHANGED));
		}
		super.onBackPressed();
	}
	
	/**
	 * Read once when the class loads; the download dialog shows it as the fixed part in front of
	 * the editable path.
	 */
	public static final String EXTERNAL_STORAGE = Environment.getExternalStorageDirectory().toString();
}
