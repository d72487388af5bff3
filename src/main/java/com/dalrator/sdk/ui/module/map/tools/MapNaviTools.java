/*
 * Builds a geo: URI that gives the point both as the map position and as the query, then starts
 * the activity that views it.
 */
package com.dalrator.sdk.ui.module.map.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands a destination to the phone's map app for navigation.
 */
public class MapNaviTools {

	public static void startNavi(Context context, double latitude, double longitude) {
		Uri uri = Uri.parse("geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// Needed when the context passed in is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
