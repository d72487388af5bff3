package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * /userInfoUrl: the logged-in user's info; with a kind ("switch", "following" ...) that list of
 * the user's instead; with operation "edit" (multipart: displayName, file avatar) the user's name
 * and avatar change (the avatar's time stamp is its image version) and the new info is answered.
 * Without a session: refused.
 */
public class UserInfoHandler implements Handler {
	@Override
	public Reply handle(Request request, Store store) {
		JSONObject user = store.sessionUser(request);
		if (user == null)
			return Reply.error(401, 401, "请先登录");
		if ("edit".equals(request.param("operation", null))) {
			user.put("displayName", request.param("displayName", user.getString("displayName")));
			if (request.files.containsKey("avatar")) {
				store.images.put("avatar/" + user.getString("id"), request.files.get("avatar"));
				user.put("avatar", String.valueOf(System.currentTimeMillis() / 1000));
			}
			return Reply.ok(Store.publicUser(user));
		}
		String kind = request.param("kind", null);
		if (kind == null)
			return Reply.ok(Store.publicUser(user));
		JSONObject lists = user.getJSONObject("lists");
		JSONArray list = lists == null ? null : lists.getJSONArray(kind);
		return Reply.ok(list == null ? new JSONArray() : list);
	}
}
