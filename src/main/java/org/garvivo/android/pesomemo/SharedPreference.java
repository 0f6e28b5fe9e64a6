/*
 * Reads and writes the app's settings (per-widget picks, memos, the wallpaper choice) in the
 * app's default SharedPreferences.
 */
package org.garvivo.android.pesomemo;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreference {

	/**
	 * Every read, write and remove goes through the app's default preferences, so a value written
	 * under a key is what later reads of that key see.
	 */
	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Returns defValue when the key is absent; SharedPreferences throws ClassCastException if the
	 * key holds another type.
	 */
	public static int read(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	public static String read(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static boolean read(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static void write(Context context, String key, int value) {
		// commit writes synchronously, blocking the caller until stored, and its success flag is
		// ignored here.
		prefs(context).edit().putInt(key, value).commit();
	}

	public static void write(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static void write(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	/**
	 * Removing an absent key changes nothing; later reads then return their default.
	 */
	public static void remove(Context context, String key) {
		prefs(context).edit().remove(key).commit();
	}
}
