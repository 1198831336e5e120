package com.velrivex.activity.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 轻量存储工具：存放在默认的SharedPreferences中（部分界面直接从那里读取 UID_KEY）
 *
 */
public class SharedPrefrencesTool {

	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * 没有存过时返回""
	 */
	public static String getString(Context context, String key) {
		return getPreferences(context).getString(key, "");
	}

	public static void putString(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}

	/**
	 * 没有存过时返回0
	 */
	public static int getInt(Context context, String key) {
		return getPreferences(context).getInt(key, 0);
	}

	public static void putInt(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).commit();
	}

	/**
	 * 在 setFirstRun(context, key, false) 之前一直为true
	 */
	public static boolean isFirstRun(Context context, String key) {
		return getPreferences(context).getBoolean(key, true);
	}

	public static void setFirstRun(Context context, String key, boolean isFirstRun) {
		getPreferences(context).edit().putBoolean(key, isFirstRun).commit();
	}
}
