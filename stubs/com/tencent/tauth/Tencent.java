// Stand-in for the QQ SDK's entry point (com.tencent.tauth.Tencent). QQ counts as installed only
// when the setting dalrator.qq.installed is "true": a share then completes, otherwise it fails
// with an error. The answer reaches the listener on the main looper.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Tencent {
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		answer(params, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		answer(params, listener);
	}

	private void answer(final Bundle params, final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (Boolean.getBoolean("dalrator.qq.installed")) {
					listener.onComplete(params);
				} else {
					listener.onError(new UiError(-1, "QQ is not installed"));
				}
			}
		});
	}
}
