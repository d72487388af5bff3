package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * /driversNearbyUrl: the drivers (users in the 司机 or 绿匡速运车主群 group) whose last location
 * (updateLocationUrl) lies within radius metres of {latitude, longitude}, nearest first:
 * [{"user": user, "lat", "lon"}]. The asking user is left out.
 */
public class DriversNearbyHandler implements Handler {
	@Override
	public Reply handle(Request request, Store store) {
		double lat = Double.parseDouble(request.param("latitude", "0"));
		double lon = Double.parseDouble(request.param("longitude", "0"));
		double radius = Double.parseDouble(request.param("radius", "50000"));
		JSONObject me = store.sessionUser(request);
		JSONArray answer = new JSONArray();
		for (JSONObject user : store.users) {
			JSONObject location = user.getJSONObject("lastLocation");
			JSONArray levels = user.getJSONArray("huiyuanLevelName");
			if (user == me || location == null || levels == null
					|| !(levels.contains("司机") || levels.contains("绿匡速运车主群")))
				continue;
			double distance = distance(lat, lon, location.getDoubleValue("latitude"), location.getDoubleValue("longitude"));
			if (distance > radius)
				continue;
			JSONObject entry = new JSONObject(true);
			entry.put("user", Store.publicUser(user));
			entry.put("lat", location.getDoubleValue("latitude"));
			entry.put("lon", location.getDoubleValue("longitude"));
			entry.put("distance", distance);
			int i = 0;
			while (i < answer.size() && answer.getJSONObject(i).getDoubleValue("distance") <= distance)
				i++;
			answer.add(i, entry);
		}
		return Reply.ok(answer);
	}

	/** Metres between two points (haversine). */
	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
