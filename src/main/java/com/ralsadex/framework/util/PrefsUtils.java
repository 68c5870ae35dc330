/*
 * Thin wrappers over one private SharedPreferences file reached through the application context,
 * so values written from any screen are read back by any other.
 */
package com.ralsadex.framework.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的设置项，不论传入哪个 Context 都存在同一个文件里。
 */
public class PrefsUtils {

	private static final String PREFS_NAME = "prefs";

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void savePrefInt(Context context, String key, int value) {
		// apply updates the in-memory values at once and writes to disk in the background, so a
		// load right after a save already sees the new value.
		prefs(context).edit().putInt(key, value).apply();
	}

	public static void savePrefBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}

	public static boolean loadPrefBoolean(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static void savePrefString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	public static String loadPrefString(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}
}
