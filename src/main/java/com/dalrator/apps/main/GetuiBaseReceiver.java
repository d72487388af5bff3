package com.dalrator.apps.main;

import android.content.Context;

import com.igexin.sdk.PushManager;

/**
 * The push service's view of this install.
 */
public class GetuiBaseReceiver {

	/**
	 * The push client id of this install, kept by the push service.
	 */
	public static String getClientId(Context context) {
		return PushManager.getInstance().getClientid(context);
	}
}
