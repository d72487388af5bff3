package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Iterator;

/**
 * /followUrl: JSON {type:"user", id} makes the logged-in user follow user id, {type:"user-unfollow",
 * id} stops it. Answers {"err":0}.
 */
public class FollowHandler implements Handler {
	@Override
	public Reply handle(Request request, Store store) {
		JSONObject user = store.sessionUser(request);
		if (user == null)
			return Reply.error(401, 401, "请先登录");
		String who = request.param("id", "");
		if (ForumListHandler.userById(store, who) == null)
			return Reply.error(404, 404, "没有这个用户");
		JSONArray follows = store.seed.getJSONObject("forum").getJSONArray("follows");
		Iterator<Object> it = follows.iterator();
		while (it.hasNext()) {
			JSONObject f = (JSONObject) it.next();
			if (f.getString("from").equals(user.getString("id")) && f.getString("to").equals(who))
				it.remove();
		}
		if ("user".equals(request.param("type"))) {
			JSONObject f = new JSONObject(true);
			f.put("from", user.getString("id"));
			f.put("to", who);
			follows.add(f);
		}
		return Reply.ok("{\"err\":0}");
	}
}
