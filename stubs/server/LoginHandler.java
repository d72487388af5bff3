package server;

import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

/**
 * /loginUrl: log in by phone and password. Success opens a session (cookies PHPSESSID, AYCNX=online,
 * AYSSID) and answers the user's info; an unknown phone or a wrong password is refused. A log-in
 * under another app key (the Aysecret header) than the user's last one is a switch of app: that
 * app goes into the user's "switch" list.
 */
public class LoginHandler implements Handler {
	@Override
	public Reply handle(Request request, Store store) {
		String phone = request.param("phone", "");
		JSONObject user = store.userByPhone(phone);
		if (user == null)
			return Reply.error(400, 1002, "该手机号尚未注册");
		if (!user.getString("password").equals(request.param("password", "")))
			return Reply.error(400, 1001, "密码错误");
		String key = request.headers.get("Aysecret") == null ? null : request.headers.get("Aysecret").get(0);
		if (key != null && user.containsKey("lastAppKey") && !key.equals(user.getString("lastAppKey"))
				&& store.apps.containsKey(key)) {
			JSONObject app = store.apps.get(key);
			JSONObject entry = new JSONObject(true);
			for (String field : new String[] { "appKey", "name", "description", "appId" })
				entry.put(field, app.get(field));
			user.getJSONObject("lists").getJSONArray("switch").add(entry);
		}
		if (key != null)
			user.put("lastAppKey", key);
		String sid = store.newSession(user);
		return Reply.ok(Store.publicUser(user)).cookie("PHPSESSID", sid).cookie("AYCNX", "online")
				.cookie("AYSSID", UUID.randomUUID().toString().replace("-", ""));
	}
}
