package com.dalrator.sdk.tools.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The phone's current network.
 */
public class APNType {

	public static final int NoNet = -1;

	/**
	 * NoNet without a connected network, else its ConnectivityManager type (TYPE_WIFI ...).
	 */
	public static int getAPNType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NoNet;
		}
		return info.getType();
	}
}
