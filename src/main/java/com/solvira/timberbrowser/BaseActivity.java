/*
 * Serves as the base activity that blocks each resume behind a non-cancelable dialog until five
 * runtime permissions are granted, on Android M and later. Only after that gate does onResume
 * start the analytics sessions, reapply the chosen UI language, raise the thread priority, call
 * the brightness helper and check that a saved theme package is still installed. The dialog and
 * its three views are built once in onResume and kept in fields. onRequestPermissionsResult
 * rewires those same buttons and text depending on whether any denial is permanent, and on a full
 * grant it restarts into BrowserActivity. setContentView applies one shared typeface to every
 * TextView in the layout.
 */
package com.solvira.timberbrowser;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.igaworks.IgawCommon;
import com.solvira.timberbrowser.activity.IntroActivity;
import com.solvira.timberbrowser.browser.Browser;
import com.solvira.timberbrowser.browser.BrowserActivity;
import com.solvira.timberbrowser.browser.BrowserSettings;
import com.solvira.timberbrowser.browser.statistics.StatisticsUtil;
import com.solvira.timberbrowser.menu.preferences.AppPreferences;
import com.solvira.timberbrowser.menu.preferences.DevicePreferences;
import com.solvira.timberbrowser.util.BrightnessUtil;
import com.solvira.timberbrowser.util.PermissionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BaseActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
	
	/**
	 * Shared by every subclass instance; it is loaded from assets on the first setContentView and
	 * reused afterwards.
	 */
	private static Typeface fontTypeface;
	private static String logTag = "BaseActivity";
	/**
	 * Lists the same five permissions that checkPermissions tests; it is read only when a denial
	 * has to be classified in onRequestPermissionsResult.
	 */
	private static String[] requiredPermissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
			"android.permission.READ_EXTERNAL_STORAGE",
			"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"};
	
	/**
	 * Non-null while the permission gate is up. onResume builds it only when it is null, and
	 * onRequestPermissionsResult rewires its buttons only when it exists.
	 */
	AlertDialog permissionDialog;
	private Button okButton, cancelButton;
	private TextView messageView;
	private View dialogView;
	/**
	 * Holds the language that updateResource last applied. It stays empty until the first
	 * application, and onResume compares it with the current setting to decide whether resources
	 * need reloading.
	 */
	String languageCode;

	/**
	 * Prefers the language from BrowserSettings and falls back to the device default. It makes
	 * that locale the JVM default and pushes a fresh Configuration carrying only that locale into
	 * this activity's resources.
	 */
	public void updateResource() {
		String lang = BrowserSettings.getInstance().getLanguage();
		if (!TextUtils.isEmpty(lang))
		{
			languageCode = lang;
		}
		else
		{
			languageCode = Locale.getDefault().getLanguage();
		}

		Locale locale = new Locale(languageCode);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// A resume that follows IntroActivity clears the marker and skips all work, so only the
		// next resume runs the full sequence.
		if(Browser.CURRENT_ACTIVITY_NAME.equals(IntroActivity.class.getName())) {
			Browser.CURRENT_ACTIVITY_NAME = "";
			return;
		}
		
		
		// The early return means analytics, language, priority, brightness and theme handling all
		// wait until every permission is granted. A resume while the dialog already exists just
		// returns without building a second one.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ! checkPermissions()) {
			if(permissionDialog == null) {
				permissionDialog = new AlertDialog.Builder(BaseActivity.this).create();
				// A transparent window lets only the inflated layout show.
				permissionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				permissionDialog.getWindow().setGravity(Gravity.CENTER);
				// With no cancel and no outside-touch dismissal, only the two buttons can close
				// the gate.
				permissionDialog.setCancelable(false);
				permissionDialog.setCanceledOnTouchOutside(false);
				
				dialogView = LayoutInflater.from(BaseActivity.this).inflate(R.layout.layout_permission,null);
				cancelButton = (Button) dialogView.findViewById(R.id.btn_permission_cancel);
				okButton = (Button) dialogView.findViewById(R.id.btn_permission_ok);
				messageView = (TextView) dialogView.findViewById(R.id.tv_permission);

				// Nulling every dialog field lets a later onResume build a fresh dialog instead of
				// reusing views that are already detached.
				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						permissionDialog.dismiss();
						permissionDialog = null;
						okButton = null;
						cancelButton = null;
						messageView = null;
						dialogView = null;
						finish();
					}
				});
				okButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Asks only for the permissions that are still missing, using request code
						// 1.
						requestMissingPermissions();
					}
				});
				
				messageView.setText(getString(R.string.permission_popup_2));
				permissionDialog.setView(dialogView);
				permissionDialog.show();
			}
			return;
		}
		else if(permissionDialog != null) {
			permissionDialog.dismiss();
			permissionDialog = null;
			okButton = null;
			cancelButton = null;
			messageView = null;
			dialogView = null;
		}

        IgawCommon.startSession(this);
		AppEventsLogger.activateApp(this);

		// The first resume always applies a language. Later resumes reapply it only on a change: a
		// stored "ko" against a new setting of "en" calls updateResource, while "ko" against "ko"
		// does nothing.
		if (TextUtils.isEmpty(languageCode))
		{
			Browser.Log(logTag, "updateResource  start!!!!!!!!!!!!!!!!!!!!!!!!");
			updateResource();
		}
		else
		{
			String curLang = BrowserSettings.getInstance().getLanguage();
			if (TextUtils.isEmpty(curLang))
			{
				curLang = Locale.getDefault().getLanguage();
			}

			if (!curLang.equals(languageCode))
			{
				Browser.Log(logTag, "updateResource  start!!!!!!!!!!!!!!!!!!!!!!!!");
				updateResource();
			}
			else
			{
				Browser.Log(logTag, "updateResource  no need!!!!!!!!!!!!!!!!!!!!!!!!");
			}
		}

        Browser.Log(logTag, "THREAD_PRIORITY_DEFAULT   === onResume");
        // Undoes the background priority that onPause sets.
        Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
        
        BrightnessUtil.resumeBrightness(this);
        
    	// The theme is stored as a package name. getResourcesForApplication throws
    	// NameNotFoundException when that package is absent, so both branches clear the preference
    	// and restart BrowserActivity without the theme.
    	String packageName = DevicePreferences.restore(BaseActivity.this, "theme");
    	if(!TextUtils.isEmpty(packageName)) {
	    	try {
	    		Browser.Log("baseactivity", "packageName=="+packageName);
	    		if(getPackageManager().getResourcesForApplication(packageName) == null) {
	    			//테마 미설치 상태임.
	    			DevicePreferences.save(BaseActivity.this, "theme", "");
	    			finish();
	    			startActivity(new Intent(BaseActivity.this, BrowserActivity.class).setAction("--restart--").addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION));
	    		}
			} catch (Exception e) {
				//테마 미설치 상태임.
				e.printStackTrace();
    			DevicePreferences.save(BaseActivity.this, "theme", "");
    			finish();
    			startActivity(new Intent(BaseActivity.this, BrowserActivity.class).setAction("--restart--").addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION));
			}
    	}
	}
	
	@Override
	public void onPause() {
		super.onPause();
        // Mirrors onResume by ending the analytics sessions and dropping this thread to background
        // priority.
        IgawCommon.endSession();
		AppEventsLogger.deactivateApp(this);
        Browser.Log(logTag, "THREAD_PRIORITY_BACKGROUND===onPause");
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
	}
	
    @Override
	public void setContentView(int layoutResID) {
    	super.setContentView(layoutResID);
    	// The typeface is created once, then applied to the whole content tree of each layout.
    	if(fontTypeface == null) {
	    	fontTypeface = Typeface.createFromAsset(this.getAssets(), "fonts/HANDotum.ttf");
    	}
        setGlobalFont((ViewGroup) findViewById(android.R.id.content));
	}
    
    /**
     * Walks the tree depth-first, so TextView subclasses such as Button also get the font. Views
     * added after this call keep their own typeface.
     */
    public void setGlobalFont(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof TextView)
                ((TextView) child).setTypeface(fontTypeface);
            else if (child instanceof ViewGroup)
            	setGlobalFont((ViewGroup) child);
        }
    }
    
    @Override
    protected void onUserLeaveHint() {
    	int change_brightness_mode = DevicePreferences.restore_int(BaseActivity.this, "change_brightness_mode");
    	// A stored mode of 1 marks that the app changed the brightness. Before the user leaves,
    	// the saved original level is written back to system settings, and automatic mode is
    	// restored only if it was on originally.
    	if(change_brightness_mode == 1) {
    		//화면밝기 조절 값이 있을 경우
    		int system_brightness = DevicePreferences.restore_int(BaseActivity.this, "original_brightness");
    		int originalMode = DevicePreferences.restore_int(BaseActivity.this, "original_brightness_mode");
    		if (originalMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
    			Settings.System.putInt(getContentResolver(), 
    						Settings.System.SCREEN_BRIGHTNESS_MODE, 
    						Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    		}
    		Settings.System.putInt(getContentResolver(),
    				Settings.System.SCREEN_BRIGHTNESS,
    				system_brightness);
    	}
        super.onUserLeaveHint();
    }

	/**
	 * Returns true only when all five permissions are granted; a single missing one gives false.
	 */
	public boolean checkPermissions() {
		boolean granted = false;
		if (ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED
				) {
			Browser.Log(logTag, " permissions have already been granted.");
			granted = true;
		} else {
			Browser.Log(logTag, "permissions has NOT been granted. Requesting permissions.");
			granted = false;
		}
		return granted;
	}

	/**
	 * Collects only the ungranted permissions, in a fixed order. Request code 1 is the one
	 * onRequestPermissionsResult handles itself.
	 */
	private void requestMissingPermissions() {
		boolean fineLocationGranted = ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED;
		boolean coarseLocationGranted = ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED;
		boolean readStorageCheck = ActivityCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
		boolean writeStorageCheck = ActivityCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
		boolean readPhoneCheck = ActivityCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED;
		
		List<String> pList = new ArrayList<>();
		if(!fineLocationGranted) {
			pList.add("android.permission.ACCESS_FINE_LOCATION");
		}
		if(!coarseLocationGranted) {
			pList.add("android.permission.ACCESS_COARSE_LOCATION");
		}
		if(!readStorageCheck) {
			pList.add("android.permission.READ_EXTERNAL_STORAGE");
		}
		if(!writeStorageCheck) {
			pList.add("android.permission.WRITE_EXTERNAL_STORAGE");
		}
		if(!readPhoneCheck) {
			pList.add("android.permission.READ_PHONE_STATE");
		}

		Browser.Log(logTag, " pList size==" + pList.size());
		ActivityCompat.requestPermissions(this, pList.toArray(new String[pList.size()]), 1);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
		if (requestCode == 1) {
			if (!PermissionUtil.verifyPermissions(grantResults)) {
				// Permission request was denied.
				int permission_state = 0;
				for(String permission : requiredPermissions){
					int permission_check = ActivityCompat.checkSelfPermission(this, permission);
					if(permission_check == PackageManager.PERMISSION_DENIED){
						if(! shouldShowRequestPermissionRationale(permission)){
							permission_state = 1;
							break;
						}
						permission_state = 2;
					}
				}
				// A screen rebuilt while the system prompt was open gets the result before its
				// onResume has built the dialog; that onResume shows it then.
				if(permission_state == 1 && permissionDialog != null){
					Browser.Log(logTag, "permission_state==1");
					cancelButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							permissionDialog.dismiss();
							permissionDialog = null;
							okButton = null;
							cancelButton = null;
							messageView = null;
							dialogView = null;
							finish();
						}
					});
					okButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							Uri uri = Uri.fromParts("package", getPackageName(), null);
							intent.setData(uri);
							startActivityForResult(intent, 1);
						}
					});
					messageView.setText(getString(R.string.permission_popup_1));
				}
				else if(permission_state == 2 && permissionDialog != null){
					Browser.Log(logTag, "permission_state==2");
					cancelButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							permissionDialog.dismiss();
							permissionDialog = null;
							okButton = null;
							cancelButton = null;
							messageView = null;
							dialogView = null;
							finish();
						}
					});
					okButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							requestMissingPermissions();
						}
					});
					messageView.setText(getString(R.string.permission_popup_2));
				}


				Browser.Log(logTag, "permissions were NOT granted.");
				// Shown on every denial, whether or not a dialog exists to rewire.
				Snackbar.make(findViewById(android.R.id.content), R.string.permission_popup_3, Snackbar.LENGTH_SHORT).show();
				return;
			}

			//기존 권한 허용을 안했으나 사용자 수동 허용으로 성공적으로 받아리진 갱우
			if(permissionDialog != null) {
				permissionDialog.dismiss();
				permissionDialog = null;
			}
			
			String uid = AppPreferences.restore(getApplicationContext(), "uid");
			// The device ID is sent when no uid is stored or when the stored uid is "0".
			if(TextUtils.isEmpty(uid)) {
				StatisticsUtil.sendAppDeviceID(BaseActivity.this);
			}
			else{
				if(uid.equals("0")) {
					StatisticsUtil.sendAppDeviceID(BaseActivity.this);
				}
			}
			
			//재시작유도
			finish();
			// Finishing and relaunching BrowserActivity with the "--restart--" action makes the
			// app start over with the new permissions in effect.
			startActivity(new Intent(BaseActivity.this, BrowserActivity.class).setAction("--restart--").addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION));
		}
		else {
			// Other request codes go to the superclass handling.
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
}
