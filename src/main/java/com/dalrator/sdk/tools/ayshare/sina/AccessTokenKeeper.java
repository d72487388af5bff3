package com.dalrator.sdk.tools.ayshare.sina;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.b;

/**
 * Keeps the Weibo access token in the preferences, so a later share can read it again.
 */
public class AccessTokenKeeper {

	private static final String PREFERENCES_NAME = "dalrator_weibo";
	private static final String KEY_ACCESS_TOKEN = "access_token";

	public static void writeAccessToken(Context context, b token) {
		if (context == null || token == null) {
			return;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		pref.edit().putString(KEY_ACCESS_TOKEN, token.c()).commit();
	}

	/**
	 * The stored token, or null when none was written.
	 */
	public static b readAccessToken(Context context) {
		if (context == null) {
			return null;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String token = pref.getString(KEY_ACCESS_TOKEN, null);
		if (token == null) {
			return null;
		}
		Bundle values = new Bundle();
		values.putString(KEY_ACCESS_TOKEN, token);
		return b.a(values);
	}
}
