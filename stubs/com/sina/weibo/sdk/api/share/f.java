// Stand-in for the Weibo SDK's share API, under the short names the code calls
// (com.sina.weibo.sdk.api.share.f). The Weibo client counts as installed only when the setting
// dalrator.weibo.installed is "true". An installed client takes the request and answers success
// to the requesting activity, when it receives responses, on the main looper.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class f {
	/** Registers the app: true when the client is there. */
	public boolean b() {
		return a();
	}

	/** Whether the Weibo client is installed. */
	public boolean a() {
		return Boolean.getBoolean("dalrator.weibo.installed");
	}

	/** Sends a share request: true when the client took it. */
	public boolean a(final Activity activity, h request) {
		if (!a()) return false;
		if (activity instanceof e.a_2) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					((e.a_2) activity).onResponse(new c(0, ""));
				}
			});
		}
		return true;
	}

	/** Hands a response carried by an intent to the handler: the stand-in client answers directly, so no intent carries one. */
	public boolean a(Intent intent, e.a_2 handler) {
		return false;
	}
}
