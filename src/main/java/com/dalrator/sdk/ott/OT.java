/*
 * Static entry points for OTT login, profile saving, chat, calling, logout and push login, each
 * taking the caller's Context. Most of them return at once when AppFlags.useOtt is off, while push
 * login is gated separately by AppFlags.useOttPush.
 */
package com.dalrator.sdk.ott;

import android.content.Context;

import com.dalrator.apps.main.AppFlags;

public class OT {

	public static void login_ott(Context context, String ottAccount,
			String ottPassword, String nickName) {
		if (!AppFlags.useOtt) {
			return;
		}
	}

	public static void saveOttNameAvatar(Context context, String userName,
			String avatar, String displayName) {
	}

	public static void chat(Context context, String toAccount) {
		if (!AppFlags.useOtt) {
			return;
		}
	}

	public static void ott_call(Context context, String account,
			String toAccount, String selfName) {
		if (!AppFlags.useOtt) {
			return;
		}
	}

	public static void logout_ott(Context context) {
		if (!AppFlags.useOtt) {
			return;
		}
	}

	public static void loginOttForPush(Context context, String nickName) {
		// Push login has its own switch, so push can be enabled while the other OTT calls are off.
		if (!AppFlags.useOttPush) {
			return;
		}
	}

	public static final String APPKEY = "YOUR_OTT_APP_KEY";// appKey

}
