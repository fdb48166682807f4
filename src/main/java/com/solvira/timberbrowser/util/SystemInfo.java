/*
 * Answers runtime questions about the device. Static checks compare Build.VERSION.SDK_INT against
 * platform version codes to decide which WebView features apply, and a case-insensitive check
 * compares Build.MODEL with a model-name string such as the constants below. Another check reads
 * the external storage state. Every method is static and reads platform values only at call time,
 * so results can be asked for in any order and need no setup.
 */
package com.solvira.timberbrowser.util;

import android.os.Build;
import android.os.Environment;

public class SystemInfo {

	// Which device is my code running on now?
	public final static String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_S = "SHW-M110S";
	/**
	 * These strings can be passed to currentDeviceIsModelOf, which needs a full case-insensitive
	 * match, so a device matches only if it reports exactly one of these strings, not the string
	 * with extra letters appended.
	 */
	public final static String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_S2 = "SHW-M250";
	public final static String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_S2_LTE_SKT = "SHV-E110S";
	public final static String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_S2_HD_LTE = "SHV-E120";
	public final static String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_S3_3G = "SHW-M440S";
	public final static String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_S3_LTE = "SHV-E210";
	public final static String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_S4 = "SHV-E300";
	public final static String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_S4_LTEA = "SHV-E330";
	public final static String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_NOTE = "SHV-E160";
	public final static String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_NOTE2 = "SHV-E250";
	public final static String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_NOTE3 = "SM-N900";
	public final static String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB_SKT = "SHW-M180S";
	public final static String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB_KT = "SHW-M180K";
	public final static String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB_LGT = "SHW-M180L";
	public final static String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB_WIFI = "SHW-M180W";
	public final static String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB_10_1 = "SHW-M380";
	public final static String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_A = "SHW-M100S";
	public final static String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_K = "SHW-M130K";
	public final static String DEVICE_MODEL_NAME_SKY_VEGA_X = "IM-A710K";
	public final static String DEVICE_MODEL_NAME_LG_OPTIMUS_2X = "LG-SU660";
	public final static String DEVICE_MODEL_NAME_LG_OPTIMUS_ONE_SU370 = "LG-SU370";
	public final static String DEVICE_MODEL_NAME_LG_OPTIMUS_ONE_KU3700 = "LG-KU3700";
	public final static String DEVICE_MODEL_NAME_LG_OPTIMUS_ONE_LU3700 = "LG-LU3700";
	public final static String DEVICE_MODEL_NAME_LG_OPTIMUS_Z_KU9500 = "KU9500";
	public final static String DEVICE_MODEL_NAME_LG_OPTIMUS_Z_LU2300 = "LU2300";
	public final static String DEVICE_MODEL_NAME_LG_OPTIMUS_Z_SU950 = "SU950";
	public final static String DEVICE_MODEL_NAME_LG_OPTIMUS_Q = "LU2300";
	public final static String DEVICE_MODEL_NAME_LG_OPTIMUS_HUB_H1_LU3000_1 = "LU3000";
	public final static String DEVICE_MODEL_NAME_LG_OPTIMUS_HUB_H1_LU3000_2 = "LG-LU3000";
	public final static String DEVICE_MODEL_NAME_LG_OPTIMUS_G_PRO = "LG-F240";
	public final static String DEVICE_MODEL_NAME_TAKE = "EV-S100";
	public final static String DEVICE_MODEL_NAME_NEXUS_S = "Nexus S";
	public final static String DEVICE_MODEL_NAME_NEXUS_ONE = "Nexus One";
	public final static String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_NEXUS = "Galaxy Nexus";

	/**
	 * Groups four of the TAB constants (SKT, LGT, KT, WIFI); TAB_10_1 is not included, so looping
	 * this array through currentDeviceIsModelOf never matches that model.
	 */
	public final static String[] DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB = {
			DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB_SKT,
			DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB_LGT,
			DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB_KT,
			DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB_WIFI };

	/**
	 * PinchZoom Only in WebView (Using TouchEvent)
	 * **/
	public static boolean canPinchZoomOnlyInWebView() {
		// True on API level 11 (HONEYCOMB) and later.
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean isPluginSupported() {
		// True for API levels 8 through 17: strictly above ECLAIR_MR1 (7) and strictly below
		// JELLY_BEAN_MR2 (18).
		return android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1
				&& android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2;
	}

	public static boolean isRenderPrioritySupported() {
		// Same window as isPluginSupported, API 8 to 17 inclusive.
		return android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1
				&& android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2;
	}

	public static boolean isSupportWebCache() {
		// API 11 and later, the same threshold as canPinchZoomOnlyInWebView.
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB;

	}

	/**
	 * auto play video when get finish event.
	 * 
	 * @return default value in webview.
	 */
	public static boolean isAutoPlayDefault() {
		// True only below API 17 (JELLY_BEAN_MR1): on API 16 this returns true, on 17 it returns
		// false.
		return android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1;
	}

	/**
	 * AppCacheMaxSize
	 */

	public static boolean isSupportAppCacheMaxSize() {
		// True below API 18 (JELLY_BEAN_MR2), the same upper bound used by isPluginSupported.
		return android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2;
	}

	public static boolean isSavePassword() {
		// Same threshold as isSupportAppCacheMaxSize: true on API 17 and below.
		return android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2;
	}

	/**
	 * Case-insensitive comparison of the device model with the given name.
	 */
	public static boolean currentDeviceIsModelOf(String model) {
		// Build.MODEL is read on each call. Both sides are lowercased with the default locale and
		// compared for full equality, so "sm-n900" matches a device reporting "SM-N900", but
		// "SM-N900" does not match "SM-N9005". A null argument throws NullPointerException.
		String buildModel = Build.MODEL;
		buildModel = buildModel.toLowerCase();
		model = model.toLowerCase();
		return buildModel.equals(model);
	}

	public static boolean isSdcardMount() {
		// Only the plain MEDIA_MOUNTED state counts; a read-only mount, a removed card or any
		// other state gives false.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

}
