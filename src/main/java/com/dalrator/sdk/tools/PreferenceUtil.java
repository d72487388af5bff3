/*
 * Keeps one static handle to the default SharedPreferences; before init, every getter and commit
 * throws NullPointerException.
 */
package com.dalrator.sdk.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's default preferences; init must run before the reads and writes.
 */
public class PreferenceUtil {

	private static SharedPreferences preferences;

	public static void init(Context context) {
		// The application context is used so the static field never holds an Activity.
		preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	public static String getString(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}

	public static void commitString(String key, String value) {
		// commit writes to disk synchronously and blocks the calling thread until done.
		preferences.edit().putString(key, value).commit();
	}

	public static int getInt(String key, int defaultValue) {
		return preferences.getInt(key, defaultValue);
	}

	public static void commitInt(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}
}
