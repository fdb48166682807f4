/*
 * Reads and writes app values in the private preference file named by KEY. save and restore move
 * five AppInfo strings in and out of it. saveCurrentVersion and saveUID each write a single key,
 * which only the keyed restore reads back. Every write uses commit, which blocks until the disk
 * write ends and returns whether it succeeded.
 */
package com.solvira.timberbrowser.menu.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvira.timberbrowser.menu.model.AppInfo;

/**
 *앱 정보 
 *
 */ 
public class AppPreferences {
	public static final String KEY="app_info";
	public static final String S_VERSION="s_version";
	public static final String IDX="idx";
	public static final String REGDATE="regdate";
	public static final String C_VERSION="c_version";
	public static final String EID="eid";
	public static final String UID= "uid";
	public static final String CURRENT_VERSION = "current_version";

	public static final String ADBLOCK_VER = "adblock_ver";
	
	
	/**
	 * Puts s_version, c_version, regdate, eid and idx in one edit so they commit together; error
	 * and c_version_pre are not stored.
	 */
	public static boolean save(AppInfo appInfo,Context context){
		SharedPreferences prefs=context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit=prefs.edit();
		edit.putString(S_VERSION, appInfo.getS_version());
		edit.putString(C_VERSION, appInfo.getC_version());
		edit.putString(REGDATE, appInfo.getRegdate());
		edit.putString(EID, appInfo.getEid());
		edit.putString(IDX, appInfo.getIdx());
		return edit.commit();
	}
	
	/**
	 * Any absent key comes back as the string "0", so a never-saved file yields an AppInfo whose
	 * five strings are all "0" rather than null.
	 */
	public static AppInfo restore(Context context){
		AppInfo appInfo=new AppInfo();
		SharedPreferences prefs=context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		appInfo.setIdx(prefs.getString(IDX, "0"));
		appInfo.setS_version(prefs.getString(S_VERSION, "0"));
		appInfo.setRegdate(prefs.getString(REGDATE, "0"));
		appInfo.setC_version(prefs.getString(C_VERSION, "0"));
		appInfo.setEid(prefs.getString(EID, "0"));
		return appInfo;
	}
	
	/**
	 * Removes every key in the file, including current_version and uid.
	 */
	public static boolean clear(Context context){
		SharedPreferences prefs=context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit=prefs.edit();
		edit.clear();
		return edit.commit();
	}

  /**
   * Reads any string key from the same file, returning "0" when it is absent.
   */
  public static String restore(Context context,String key){
    SharedPreferences prefs=context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
    return prefs.getString(key, "0");
  }

  public static boolean saveCurrentVersion(String version,Context context){
    SharedPreferences prefs = context.getSharedPreferences(KEY,
        Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = prefs.edit();
    edit.putString(CURRENT_VERSION, version);
    return edit.commit();
  }

  public static boolean saveUID(String uid,Context context){
    SharedPreferences prefs = context.getSharedPreferences(KEY,
        Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = prefs.edit();
    edit.putString(UID, uid);
    return edit.commit();
  }
}
