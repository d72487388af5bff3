package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * /userInfoUrl: the logged-in user's info; with a kind ("switch", "following" ...) that list of
 * the user's instead. Without a session: refused.
 */
public class UserInfoHandler implements Handler {
	@Override
	public Reply handle(Request request, Store store) {
		JSONObject user = store.sessionUser(request);
		if (user == null)
			return Reply.error(401, 401, "请先登录");
		String kind = request.param("kind", null);
		if (kind == null)
			return Reply.ok(Store.publicUser(user));
		JSONObject lists = user.getJSONObject("lists");
		JSONArray list = lists == null ? null : lists.getJSONArray(kind);
		return Reply.ok(list == null ? new JSONArray() : list);
	}
}
