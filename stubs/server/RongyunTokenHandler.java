package server;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * /rongyunTokenUrl: the logged-in user's chat token, {"hanlder": {"token": ...}}, made on the
 * first request and the same afterwards. Without a session: refused.
 */
public class RongyunTokenHandler implements Handler {

	/** User id to its token. */
	private final Map<String, String> tokens = new LinkedHashMap<String, String>();

	@Override
	public Reply handle(Request request, Store store) {
		JSONObject user = store.sessionUser(request);
		if (user == null)
			return Reply.error(401, 401, "请先登录");
		String userId = user.getString("userId");
		String token = tokens.get(userId);
		if (token == null) {
			token = userId + ":" + UUID.randomUUID().toString().replace("-", "");
			tokens.put(userId, token);
		}
		JSONObject hanlder = new JSONObject(true);
		hanlder.put("token", token);
		JSONObject reply = new JSONObject(true);
		reply.put("hanlder", hanlder);
		return Reply.ok(reply);
	}
}
