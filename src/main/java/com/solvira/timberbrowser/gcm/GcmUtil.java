/*
 * Handles GCM setup: it checks for Google Play Services, registers the device in the background,
 * sends the id to the server and caches it with the app's versionCode. getRegistrationId returns
 * the cached id only while the versionCode matches the one stored with it, so after an app update
 * it returns "" as if the device were unregistered. registerInBackground needs an IntroActivity as
 * its context, which receives the GoogleCloudMessaging instance and the new id.
 */
package com.solvira.timberbrowser.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.solvira.timberbrowser.activity.IntroActivity;
import com.solvira.timberbrowser.asynctask.DefaultSendAsyncTask;
import com.solvira.timberbrowser.browser.Browser;
import com.solvira.timberbrowser.browser.ServerUrl;

import java.io.IOException;
import java.net.URL;

public class GcmUtil {

	/**
	 * Check the device to make sure it has the Google Play Services APK. If it
	 * doesn't, display a dialog that allows users to download the APK from the
	 * Google Play Store or enable it in the device's system settings. If the
	 * device is not supported, this method returns false.
	 * 
	 * @param context
	 * @return true if the play service exists, false if not found
	 */
	public static boolean checkPlayServices(Context context) {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				// The error dialog needs an Activity, so a recoverable error with a non-Activity
				// context throws ClassCastException here.
				GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity) context, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Browser.Log(TAG, "checkPlayServices this device is not supported.");
			}
			// Any result other than SUCCESS returns false, whether or not a dialog was shown.
			return false;
		}
		return true;
	}

	/**
	 * Gets the stored registration id.
	 * 
	 * @param context
	 * @return The stored registrationId, or an empty string if none is stored
	 *         or the app version has changed since it was stored
	 */
	public static String getRegistrationId(Context context) {
		String registrationId = GcmPreferences.restore(context, GcmPreferences.REG_ID);
		if (TextUtils.isEmpty(registrationId)) {
			Browser.Log(TAG, "getRegistrationId Registration not found.");
			return "";
		}
		// Check if app was updated; if so, the stored registration id is not used
		String storedVersion = GcmPreferences.restore(context, GcmPreferences.APP_VERSION);

		if(storedVersion != "") {
			// The stored version was written by Integer.toString in storeRegistrationId. For
			// example, stored "12" against a current versionCode of 13 gives "", while 13 against
			// 13 returns the cached id.
			int registeredVersion = Integer.parseInt(storedVersion);
			int currentVersion = getAppVersion(context);
			if (registeredVersion != currentVersion) {
				Browser.Log(TAG, "|App version changed.|");
				return "";
			}
		}
		return registrationId;
	}

	/**
	 * Stores the registration id and app versionCode in the application's
	 * SharedPreferences.
	 * 
	 * @param context
	 *            application's context
	 * @param regId
	 *            registration id
	 */
	public static void storeRegistrationId(Context context, String regId) {
		final int appVersion = getAppVersion(context);
		Browser.Log(TAG, "Saving regId on app version : " + appVersion);

		GcmPreferences.save(context, GcmPreferences.REG_ID, regId);
		// The two keys are committed separately, the id first.
		GcmPreferences.save(context, GcmPreferences.APP_VERSION, Integer.toString(appVersion));
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	public static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration id and app versionCode in the application's
	 * shared preferences.
	 */
	public static void registerInBackground(final Context context) {
		/*
		 * this runs for a while ... so it should be executed on a AsyncTask
		 * thread
		 */
		new AsyncTask<Void, Void, String>() {
			/* AsyncTask 가 백그라운드에서 처리할 작업 */
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				String regid = null;
				GoogleCloudMessaging gcm = null;
				try {
					// gcm is a fresh local set to null just above, so this branch runs on every
					// call.
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context.getApplicationContext());
						((IntroActivity)context).setGcm(gcm);
						Browser.Log(TAG, "_gcm : " + gcm);
					}
					// register() blocks on the network. An IOException from it, or a
					// MalformedURLException from the URL below, ends the try with an "Error :"
					// message, and nothing is stored.
					regid = gcm.register(PROJECT_NUMBER);
					Browser.Log(TAG, "reg id : " + regid);
					((IntroActivity)context).setGcmRegId(regid);
					// Send the token to the server
					URL url = new URL(String.format(ServerUrl.SEND_TOKEN, regid));
					// The token send is queued on the thread pool and not awaited, so the id is
					// stored below whether or not the send later succeeds.
					new DefaultSendAsyncTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
					
					msg = "Device registered, registration ID=" + regid;
					storeRegistrationId(context, regid);
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}

				return msg;
			}

			/* 백그라운드 작업이 완료된 후 ... */
			@Override
			protected void onPostExecute(String msg) {
				// onPostExecute runs on the UI thread and only logs the outcome.
				Browser.Log(TAG, "onPostExecute : " + msg);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	static final private String TAG = "GcmUtil";
	static final private String PROJECT_NUMBER = "YOUR_GCM_SENDER_ID";
	/**
	 * Request code passed to the Play Services error dialog.
	 */
	static final private int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
}
