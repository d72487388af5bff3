// Stand-in for the Weibo SDK's single sign-on (com.sina.weibo.sdk.auth.sso.SsoHandler). With the
// Weibo client installed (setting dalrator.weibo.installed) the sign-in completes with a fresh
// token; without it, it fails. The answer reaches the listener on the main looper.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.a_2;
import com.sina.weibo.sdk.auth.c;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.UUID;

public class SsoHandler {
	public SsoHandler(Activity activity, a_2 authInfo) {
	}

	/** Signs in. */
	public void a(final c listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (Boolean.getBoolean("dalrator.weibo.installed")) {
					Bundle values = new Bundle();
					values.putString("access_token", UUID.randomUUID().toString());
					listener.onComplete(values);
				} else {
					listener.onWeiboException(new WeiboException("Weibo is not installed"));
				}
			}
		});
	}

	/** Activity result of a sign-in: the stand-in answers directly, so none is pending here. */
	public void a(int requestCode, int resultCode, Intent data) {
	}
}
