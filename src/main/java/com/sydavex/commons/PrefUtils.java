/*
 * Stores login state, cached user and reminder JSON, push and reminder toggles, update text and
 * launch-mode data as key-value pairs in private SharedPreferences files opened through
 * AppContext.get(). Every setter writes with edit() then commit(), which saves synchronously on
 * the calling thread, and every getter supplies its own default when the key is absent. All named
 * accessors use the cache file; the second file is reachable only through varsPrefs.
 */
package com.sydavex.commons;

import android.content.Context;
import android.content.SharedPreferences;

import com.sydavex.app.AppContext;

public class PrefUtils {
	/**
	 * These two names select two separate preference files; changing either string makes the
	 * values already stored under it unreachable.
	 */
	private static final String PREF_NAME_CACHE = "com.jc.lanclass.cache";
	private static final String PREF_NAME_VARS = "com.jc.lanclass.vars";

	/**
	 * Shortcut for the cache file used by the launch-mode accessors; the other methods open the
	 * same file directly by name.
	 */
	public static SharedPreferences cachePrefs() {
		return AppContext.get().getSharedPreferences(PREF_NAME_CACHE,
				Context.MODE_PRIVATE);
	}

	public static SharedPreferences varsPrefs() {
		return AppContext.get().getSharedPreferences(PREF_NAME_VARS,
				Context.MODE_PRIVATE);
	}

	/**
	 * 缓存登录状态
	 * 
	 * @param state
	 */
	public static void putCacheLoginState(boolean state) {
		// The loginstate key is shared with getCacheLoginState, which RedirectUtils reads to
		// decide whether to open the login screen.
		AppContext.get().getSharedPreferences(PREF_NAME_CACHE, Context.MODE_PRIVATE).edit()
				.putBoolean("loginstate", state).commit();
	}

	/**
	 * 获取用户登录状态
	 * 
	 * @return
	 */
	public static boolean getCacheLoginState() {
		// Defaults to false, so a fresh install counts as logged out.
		return AppContext.get().getSharedPreferences(PREF_NAME_CACHE, Context.MODE_PRIVATE)
				.getBoolean("loginstate", false);
	}

	/**
	 * 缓存用户信息
	 * 
	 * @param json
	 */
	public static void saveUserInfo(String json) {
		AppContext.get().getSharedPreferences(PREF_NAME_CACHE, Context.MODE_PRIVATE).edit()
				.putString("userinfo", json).commit();
	}

	/**
	 * 获取用户信息
	 * 
	 * @return
	 */
	public static String getUserInfo() {
		// Returns an empty string rather than null when no user JSON has been saved.
		return AppContext.get().getSharedPreferences(PREF_NAME_CACHE, Context.MODE_PRIVATE)
				.getString("userinfo", "");
	}

	/**
	 * 缓存推送状态
	 * 
	 * @param state
	 */
	public static void saveJpushState(boolean state) {
		AppContext.get().getSharedPreferences(PREF_NAME_CACHE, Context.MODE_PRIVATE).edit()
				.putBoolean("jpush", state).commit();
	}

	/**
	 * 获取推送状态
	 * 
	 * @return
	 */
	public static boolean getJpushState() {
		// Defaults to true, so push counts as enabled until saveJpushState(false) is called.
		return AppContext.get().getSharedPreferences(PREF_NAME_CACHE, Context.MODE_PRIVATE)
				.getBoolean("jpush", true);
	}

	/**
	 * 缓存第三方登录状态
	 * 
	 * @param state
	 */
	public static void putThreeLoginState(boolean state) {
		AppContext.get().getSharedPreferences(PREF_NAME_CACHE, Context.MODE_PRIVATE).edit()
				.putBoolean("threestate", state).commit();
	}

	/**
	 * 获取第三方登录状态
	 * 
	 * @return
	 */
	public static boolean getThreeLoginState() {
		return AppContext.get().getSharedPreferences(PREF_NAME_CACHE, Context.MODE_PRIVATE)
				.getBoolean("threestate", false);
	}

	/**
	 * 缓存提醒状态
	 * 
	 * @param state
	 */
	public static void saveClockState(boolean state) {
		AppContext.get().getSharedPreferences(PREF_NAME_CACHE, Context.MODE_PRIVATE).edit()
				.putBoolean("clock", state).commit();
	}

	/**
	 * 获取提醒状态
	 * 
	 * @return
	 */
	public static boolean getClockState() {
		// Like the push flag, reminders count as enabled before any choice is stored.
		return AppContext.get().getSharedPreferences(PREF_NAME_CACHE, Context.MODE_PRIVATE)
				.getBoolean("clock", true);
	}

	/**
	 * 缓存提醒信息
	 * 
	 * @param json
	 */
	public static void saveClockInfo(String json) {
		AppContext.get().getSharedPreferences(PREF_NAME_CACHE, Context.MODE_PRIVATE).edit()
				.putString("clockinfo", json).commit();
	}

	/**
	 * 获取提醒信息
	 * 
	 * @return
	 */
	public static String getClockInfo() {
		return AppContext.get().getSharedPreferences(PREF_NAME_CACHE, Context.MODE_PRIVATE)
				.getString("clockinfo", "");
	}

	/**
	 * 存取更新信息
	 */
	public static void putUpdateMessage(String message) {
		AppContext.get().getSharedPreferences(PREF_NAME_CACHE, Context.MODE_PRIVATE).edit()
				.putString("update_message", message).commit();
	}

	/**
	 * 获取更新信息
	 * 
	 * @return
	 */
	public static String getUpdateMessage() {
		return AppContext.get().getSharedPreferences(PREF_NAME_CACHE, Context.MODE_PRIVATE)
				.getString("update_message", "");
	}

	/**
	 * 保存启动模式："classic"经典模式，"cool"酷炫模式
	 */
	public static void saveProgramEnter(String mode) {
		// The mode is stored as given; the javadoc names classic and cool, but no value is checked
		// here.
		cachePrefs().edit().putString("program_enter", mode).commit();
	}

	/**
	 * 获取启动模式，没有选择过时为""
	 */
	public static String getProgramEnter() {
		// An empty result means no mode has ever been chosen.
		return cachePrefs().getString("program_enter", "");
	}

	/**
	 * 保存最近一次进入酷炫模式的日期（yyyyMMdd）
	 */
	public static void saveEnterTime(String date) {
		// The date is stored as an unparsed string, so callers must format it as yyyyMMdd
		// themselves for it to compare with getEnterTime.
		cachePrefs().edit().putString("enter_time", date).commit();
	}

	/**
	 * 获取最近一次进入酷炫模式的日期，没有时为""
	 */
	public static String getEnterTime() {
		return cachePrefs().getString("enter_time", "");
	}
}
