/*
 * Stores device-level settings in one private preference file named by KEY, keyed by the string
 * constants below. Each save call opens the file, writes one value and commits it synchronously,
 * returning whether the write succeeded. restore and restore_int read a value back with a fixed
 * fallback. Strings and ints share the same file, so a key must always be read with the getter
 * that matches how it was written.
 */
package com.solvira.timberbrowser.menu.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class DevicePreferences {
	public static final String KEY="device";
	/**
	 * The key stored is the constant's string value, not its name, and several differ: POPUPS is
	 * stored as "newwindows" and JAVASCRIPT as "java". Changing a value leaves anything saved
	 * under the old string unreachable.
	 */
	public static final String FIRSTPAGE = "firstpage";
	public static final String SEARCH = "search";
	public static final String HOMEPAGE = "home";
	
	
	public static final String HAND = "hand";
	public static final String FULL_SCREEN ="fullscreen";
	public static final String LOCKPASS = "lockpass";
	public static final String LOCKBOOL ="lockbool";
	public static final String  PUSHBOOL ="pushbool";
	public static final String  LOGINDATE = "logindate"; 
	
	public static final String SYSTEM_BROWSER_PRESENT = "SystemBrowser";
	public static final String INITIAL_CHECK_FOR_TOR = "checkForTor";
	
	/**
	 * Proxy host and port are separate keys, so they are saved by separate commits and one can
	 * exist without the other.
	 */
	public static final String USE_PROXY = "useProxy";
	public static final String USE_PROXY_HOST = "useProxyHost";
	public static final String USE_PROXY_PORT = "useProxyPort";
	public static final String MEMORY_SET ="memory_set";
	public static final String URL_MEMORY = "memory";
	public static final String POPUPS ="newwindows";
	public static final String LOCATION = "location";
	public static final String LAST_POSITION = "last_pos";
	public static final String TEMP_MINUTE = "temp_minute";
	public static final String TEMP_MINUTE_LASTDAY = "temp_minute_lastday";
	public static final String TEMP_MINUTE_KONG = "temp_minute_kong";
	public static final String NEPKIN_LIST = "custom_list";
	public static final String SAVE_URL = "saveUrl";
	
  //theme 관리하는 값을 저장
	public static final String CURRENT_THEME = "theme";

	public static final String ADOBE_FLASH_SUPPORT = "enableflash";
	public static final String DOWNLOAD_DIRECTORY = "download";
	
	public static final String GESBOOL = "gesbool";
	public static final String GESLOCA = "gesloca";
	
	
	
	public static final String CLEAR_CACHE_EXIT = "cache";
	public static final String COOKIES = "cookies";
	public static final String CLEAR_HISTORY_EXIT = "clearHistoryExit" ;
	public static final String CLEAR_COOKIES_EXIT = "clearCookiesExit";
	public static final String SEARCH_URL = "searchurl";
	
	public static final String ORIGINAL_BRIGHTNESS = "original_brightness";
	public static final String ORIGINAL_BRIGHTNESS_MODE = "original_brightness_mode";
	
	public static final String SETTINGS_SPEED_DIAL = "settings_speed_dial";
	public static final String SETTINGS_MOST_VISITED = "settings_most_visited";
	public static final String SETTINGS_NEWS_CONTENTS = "settings_news_contents";
	public static final String SETTINGS_HOME_PAGE = "settings_home_page";
	public static final String BLOCK_ADS = "AdBlock";

    public static final String USER_AGENT = "agentchoose";
	public static final String USER_AGENT_STRING = "userAgentString";    
    public static final String TEXT_REFLOW = "textreflow";
    public static final String USE_WIDE_VIEWPORT = "wideviewport";
    public static final String USE_STARTPAGE = "use_firstpage";
    public static final String SECRET_NOTICE = "secret_notice";
    
    public static final String BLOCK_ADS_NOTICE = "block_ads_notice";

    public static final String OLD_BOOKMARKS_IMPORTED = "oldBookmarksImported";
    
    public static final String GOOGLE_SEARCH_SUGGESTIONS = "GoogleSearchSuggestions";
    public static final String RENDERING_MODE = "renderMode";
    
    public static final String TEXT_SIZE = "textsize";
    
    public static final String CHANGE_BRIGHTNESS_MODE = "change_brightness_mode";
    
    public static final String INCOGNITO_COOKIES = "incognitocookies";
    
    public static final String FIRST = "first";
    
    public static final String OVERVIEW_MODE = "overviewmode";
    public static final String RESTORE_LOST_TABS = "restoreclosed";
    public static final String SAVE_PASSWORDS = "passwords";
    public static final String HIDE_STATUS_BAR = "hidestatus";
    
    public static final String SEARCH_ENGINE = "search_engine";
    public static final String PREFERENCES = "settings";
    public static final String JAVASCRIPT = "java";
    public static final String BLOCK_IMAGES = "blockimages";
    public static final String SYNC_HISTORY = "syncHistory";
    
   
	/**
	 * device 정보 저장
	 */
	public static boolean save(Context context,String key,String value){
		// Each call commits on its own, so saving several keys in a row means several disk writes
		// with no atomicity between them.
		SharedPreferences prefs=context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit=prefs.edit();
		edit.putString(key, value);
		return edit.commit();
	}
  /**
   * Int variant: a value written here must be read with restore_int, since reading it with restore
   * makes SharedPreferences throw ClassCastException.
   */
  public static boolean save(Context context,String key,int value){
    SharedPreferences prefs=context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
    SharedPreferences.Editor edit=prefs.edit();
    edit.putInt(key, value);
    return edit.commit();
  }
	/**
	 * device 정보 가져오기
	 * 값이 없다면 빈 문자열을 리턴
	 */
	public static String restore(Context context,String key){
		// An absent key gives an empty string, which callers cannot tell apart from an empty
		// string that was saved.
		SharedPreferences prefs=context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		return prefs.getString(key, "");
	}
	/**
	 * An absent key gives -1, so a stored -1 reads the same as a missing key; reading a key that
	 * holds a string throws ClassCastException.
	 */
	public static int restore_int(Context context,String key){
	    SharedPreferences prefs=context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
	    return prefs.getInt(key, -1);
	  }
	
}
