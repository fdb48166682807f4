/*
 * Keeps the signed-in user's details in the private preference file "user-session". save writes a
 * UserInfo plus a login marker, and restore rebuilds a UserInfo. save_data and the keyed restore
 * handle single strings in the same file. clear removes everything, the marker included.
 */
package com.solvira.timberbrowser.menu.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvira.timberbrowser.menu.model.UserInfo;

public class UserSession {
	public static final String LOGIN="login";
	public static final String MID="mid";
	public static final String ID="id";
	public static final String PASS="pass";
	public static final String DEV="DEV";
	public static final String NICK ="nick";
	/**
	 * LOGIN is set to the string "true" on every save; within this class only the keyed restore
	 * can read it back.
	 */
	public static boolean save(UserInfo user,Context context){
		SharedPreferences prefs=context.getSharedPreferences("user-session", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit=prefs.edit();
		edit.putString(LOGIN, "true");
		edit.putString(MID, user.getMid());
		edit.putString(ID, user.getId());
		edit.putString(PASS, user.getPassword());
		edit.putString(DEV, user.getDev());
		edit.putString(NICK, user.getNick());
		return edit.commit();
	}
	
	/**
	 * Absent entries become null here, unlike the keyed restore below.
	 */
	public static UserInfo restore(Context context){
		SharedPreferences prefs=context.getSharedPreferences("user-session", Context.MODE_PRIVATE);
		UserInfo userInfo=new UserInfo();
		userInfo.setMid(prefs.getString(MID, null));
		userInfo.setId(prefs.getString(ID, null));
		userInfo.setPassword(prefs.getString(PASS, null));
		userInfo.setDev(prefs.getString(DEV, null));
		userInfo.setNick(prefs.getString(NICK, null));
		return userInfo;
	}
	
	public static boolean save_data(Context context,String key, String value){
		SharedPreferences prefs=context.getSharedPreferences("user-session", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(key, value);
		return edit.commit();
		
	}

	
	
	/**
	 * An absent key returns a single space, not an empty string, so an isEmpty check on the result
	 * is false even when nothing was saved.
	 */
	public static String restore(Context context,String key){
		SharedPreferences prefs=context.getSharedPreferences("user-session", Context.MODE_PRIVATE);
		return prefs.getString(key, " ");
	}
	
	
	
	public static boolean clear(Context context){
		SharedPreferences prefs=context.getSharedPreferences("user-session", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit=prefs.edit();
		edit.clear();
		return edit.commit();
	}
}
