package com.dalrator.sdk.ui.module.map.tools;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;

/**
 * Asks the AMap location client for the phone's position, once or until stop.
 */
public class MapLocationManager {

	public interface PositioningListener {
		void onPositionSuccess(AMapLocation location);

		void onPositionFailed();
	}

	private AMapLocationClient locationClient;

	public MapLocationManager(Context context) {
		locationClient = new AMapLocationClient(context);
	}

	/**
	 * Reports the first fix and then stops.
	 */
	public void startAndRunOneTime(final PositioningListener listener) {
		start(listener, true);
	}

	/**
	 * Reports every fix until stop is called.
	 */
	public void startAndRunAlways(final PositioningListener listener) {
		start(listener, false);
	}

	public void stop() {
		locationClient.stopLocation();
	}

	private void start(final PositioningListener listener, final boolean oneTime) {
		locationClient.setLocationListener(new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation location) {
				if (oneTime) {
					stop();
				}
				if (location != null) {
					listener.onPositionSuccess(location);
				} else {
					listener.onPositionFailed();
				}
			}
		});
		locationClient.startLocation();
	}
}
