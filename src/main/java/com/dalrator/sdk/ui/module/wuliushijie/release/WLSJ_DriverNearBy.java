package com.dalrator.sdk.ui.module.wuliushijie.release;

import com.dalrator.sdk.beans.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A driver near the user and where the driver is. The drivers-nearby reply (driversNearbyUrl) is a
 * JSON array of {"user": user, "lat": n, "lon": n}.
 */
public class WLSJ_DriverNearBy {
	public UserInfo user;
	public double lat;
	public double lon;

	/**
	 * Never null; entries without a user are skipped.
	 */
	public static List<WLSJ_DriverNearBy> getWLSJ_DriversNearBy(String response) {
		List<WLSJ_DriverNearBy> drivers = new ArrayList<WLSJ_DriverNearBy>();
		try {
			JSONArray array = new JSONArray(response);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				WLSJ_DriverNearBy driver = new WLSJ_DriverNearBy();
				driver.user = UserInfo.getUserInfo(object.optString("user", null));
				if (driver.user == null)
					continue;
				driver.lat = object.optDouble("lat", 0);
				driver.lon = object.optDouble("lon", 0);
				drivers.add(driver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return drivers;
	}
}
