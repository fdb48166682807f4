/*
 * Reads and writes strings in the private "gcm" SharedPreferences file, which holds the GCM
 * registration id and the app version it was saved under.
 */
package com.solvira.timberbrowser.gcm;

import android.content.Context;
import android.content.SharedPreferences;

public class GcmPreferences {
	public static final String KEY = "gcm";
	public static final String REG_ID = "reg_id";
	public static final String APP_VERSION = "app_version";
	
	public static boolean save(Context context, String key, String value) {
		SharedPreferences pref = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = pref.edit();
		ed.putString(key, value);
		// commit() writes synchronously and returns whether the write succeeded.
		return ed.commit();
	}
	
	public static String restore(Context context, String key) {
		SharedPreferences pref = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		// An absent key yields "" rather than null.
		return pref.getString(key, "");
	}
}
