package server;

import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

/**
 * /loginUrl: log in by phone and password. Success opens a session (cookies PHPSESSID, AYCNX=online,
 * AYSSID) and answers the user's info; an unknown phone or a wrong password is refused.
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
		String sid = store.newSession(user);
		return Reply.ok(Store.publicUser(user)).cookie("PHPSESSID", sid).cookie("AYCNX", "online")
				.cookie("AYSSID", UUID.randomUUID().toString().replace("-", ""));
	}
}
