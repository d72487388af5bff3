package com.dalrator.sdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.dalrator.apps.main.AppFlags;
import com.dalrator.myapp.AppNavigator;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.handler.GpsLocation;
import com.dalrator.sdk.broadcast.ListenerManager;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.tools.AMapUtil;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.ui.module.map.tools.MapLocationManager;
import com.dalrator.sdk.ui.module.miaomu.MMReleaseMerchantsModule;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.PoiSearchActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class DalratorGpsAdapter {

	/**
	 * When both are positive, they replace the converted fix in currentLocation. Zero or negative
	 * coordinates never take effect.
	 */
	public static double backgroundLat = 0;
	public static double backgroundLon = 0;

	private static final String TAG = DalratorGpsAdapter.class.getSimpleName();

	MapLocationManager myLocationManager;

	/**
	 * gpsLocation holds the coordinates as AMapLocation reports them; currentLocation holds them
	 * after transformFromGCJToWGS, or the background override.
	 */
	public GpsLocation currentLocation = new GpsLocation();
	public GpsLocation gpsLocation = new GpsLocation();

	private double lastLat = 0;
	private double lastLon = 0;

	private int maxDistance = 10;

	public DalratorGpsAdapter(Context context) {
		// Both start at "0" and are then replaced by the last saved fix, if one exists.
		currentLocation.setLatitude("0");
		currentLocation.setLongitude("0");
		gpsLocation.setLatitude("0");
		gpsLocation.setLongitude("0");
		initGps(context);
	}

	private void postLocation(double lat, double lon) {
        // Sent only while a login credential exists and only for the listed apps.
        if(DalratorLoginAdapter.dalrator_credential_value!=null){
            if (CurrentApp.currentAppIsShunfengche()
                    || CurrentApp.cAisLvkuang()
                    || CurrentApp.cAisLvkuangcz()
                    || CurrentApp.currentAppIsWuliushijie()) {
                Task_Body_JsonEntity updateLocationTask = new Task_Body_JsonEntity(
                        AppNavigator.getContext());
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("ssid", DalratorLoginAdapter.dalrator_credential_value);
                    jsonObject.put("latitude", lat);
                    jsonObject.put("longitude", lon);
                    jsonObject.put("appkey", SpotLiveEngine.SecretKey);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                updateLocationTask.setRequestUrl(
                        AppConfig.updateLocationUrl, jsonObject);
                updateLocationTask.hideDialog(true);
                updateLocationTask.execute();
            }
        }

	}

	public void resetLocation() {
		// A zero lastLat makes the next fix count as the first one again, so it is posted after
		// the delay.
		lastLat = 0;
		lastLon = 0;
	}

	private void saveGps(Context context, double lat, double lon) {
		PreferenceUtil.init(context);
		PreferenceUtil.commitString("gps_lat", String.valueOf(lat));
		PreferenceUtil.commitString("gps_lon", String.valueOf(lon));
	}

	private void initGps(Context context) {
		PreferenceUtil.init(context);
		String gps_lat = PreferenceUtil.getString("gps_lat", "");
		String gps_lon = PreferenceUtil.getString("gps_lon", "");
		// Both values must be present; otherwise the locations stay at "0".
		if ("".equals(gps_lat) || "".equals(gps_lon)) return;
		
		LatLng savedLatLng = AMapUtil.transformFromGCJToWGS(
				new LatLng(Double.parseDouble(gps_lat), Double.parseDouble(gps_lon)));
		currentLocation.setLatitude("" + savedLatLng.latitude);
		currentLocation.setLongitude("" + savedLatLng.longitude);
		gpsLocation.setLatitude(gps_lat);
		gpsLocation.setLongitude(gps_lon);
	}

	public void mountAdapter(Activity context) {

		runGpsTracker(context);
	}

	private void runGpsTracker(Context context) {
		runGpsAdapter(context);
	}

	public void runGpsAdapter(final Context context) {
		// Each call creates a new manager, and stopUpdateGps stops only the one made by the latest
		// call.
		myLocationManager = new MapLocationManager(context);

		myLocationManager.startAndRunAlways(new MapLocationManager.PositioningListener() {

			@Override
			public void onPositionSuccess(AMapLocation aMapLocation) {

				PoiSearchActivity.currentCityName = aMapLocation.getCity();
				PoiSearchActivity.currentProvinceName = aMapLocation
						.getProvince();

				double lat = aMapLocation.getLatitude();
				double lon = aMapLocation.getLongitude();
				// Saved before conversion, so initGps later restores the raw reported coordinates.
				saveGps(context, lat, lon);
				LatLng gcjLatLng = new LatLng(lat, lon);
				gpsLocation.setLatitude("" + gcjLatLng.latitude);
				gpsLocation.setLongitude("" + gcjLatLng.longitude);
				LatLng gpsLatlng = AMapUtil.transformFromGCJToWGS(gcjLatLng);

				if (backgroundLat > 0 && backgroundLon > 0) {
					currentLocation.setLatitude("" + backgroundLat);
					currentLocation.setLongitude("" + backgroundLon);
				} else {
					currentLocation.setLatitude("" + gpsLatlng.latitude);
					currentLocation.setLongitude("" + gpsLatlng.longitude);
				}

				JSONObject object = new JSONObject();
				try {
					object.put("notifyKey_updateLocation", true);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Listeners are notified only after both locations have been updated.
				ListenerManager.getInstance().sendBroadCast(object);

				if (CurrentApp.currentAppIsShunfengche()
						|| CurrentApp.currentAppIsWuliushijie()
						|| CurrentApp.cAisLvkuang()
						|| CurrentApp.cAisLvkuangcz()
						|| CurrentApp.currentAppIsMiaomu()) {

					// lastLat of 0 means no fix has been recorded yet. The first fix is posted
					// after 10000 ms (10 s), and every later fix is posted immediately.
					if ((lastLat - 0.0) == 0) {
						lastLat = gpsLatlng.latitude;
						lastLon = gpsLatlng.longitude;
						// first fix: report after a delay
						if (AppFlags.locationPostEnabled) {
							// The Handler posts to the looper of the thread running this callback.
							new Handler().postDelayed(new Runnable() {
								public void run() {
									postLocation(gpsLatlng.latitude,
											gpsLatlng.longitude);
							        // updateMyMerchantsLocation takes longitude before latitude.
							        MMReleaseMerchantsModule.updateMyMerchantsLocation(context,
                                            gpsLatlng.longitude, gpsLatlng.latitude);
								}
							}, 10000);
						}
					} else {
						lastLat = gpsLatlng.latitude;
						lastLon = gpsLatlng.longitude;
						postLocation(gpsLatlng.latitude, gpsLatlng.longitude);
					      MMReleaseMerchantsModule.updateMyMerchantsLocation(context,
                                    gpsLatlng.longitude, gpsLatlng.latitude);
					}

				}
			}

			@Override
			public void onPositionFailed() {
			}
		});
	}

	public void stopUpdateGps() {
		if (myLocationManager != null) {
			// Safe to call before runGpsAdapter because of the null check.
			myLocationManager.stop();
			AyLog.d(TAG, "停止刷新GPS");
		}
	
	}
}
