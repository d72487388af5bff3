package server;

import com.alibaba.fastjson.JSONObject;

/**
 * /updateLocationUrl: a logged-in user's position {ssid, latitude, longitude, appkey}; kept on the
 * user as "lastLocation" (latitude, longitude, appkey, time). Without a session: refused.
 */
public class UpdateLocationHandler implements Handler {
	@Override
	public Reply handle(Request request, Store store) {
		JSONObject user = store.sessionUser(request);
		if (user == null)
			return Reply.error(401, 401, "请先登录");
		double latitude, longitude;
		try {
			latitude = Double.parseDouble(request.param("latitude", ""));
			longitude = Double.parseDouble(request.param("longitude", ""));
		} catch (NumberFormatException e) {
			return Reply.error(400, 400, "位置不对");
		}
		JSONObject location = new JSONObject(true);
		location.put("latitude", latitude);
		location.put("longitude", longitude);
		location.put("appkey", request.param("appkey", ""));
		location.put("time", System.currentTimeMillis() / 1000);
		user.put("lastLocation", location);
		return Reply.ok("{\"result\":\"ok\"}");
	}
}
