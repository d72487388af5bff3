package server;

import com.alibaba.fastjson.JSONObject;

import java.util.Iterator;

/**
 * /deleteForumUrl?fid=&mid=: deletes a post (with its comments) of the board; only its author may.
 */
public class DeleteForumHandler implements Handler {
	@Override
	public Reply handle(Request request, Store store) {
		JSONObject user = store.sessionUser(request);
		if (user == null)
			return Reply.error(401, 401, "请先登录");
		long mid = request.longParam("mid", -1);
		Iterator<Object> it = store.seed.getJSONObject("forum").getJSONArray("messages").iterator();
		while (it.hasNext()) {
			JSONObject m = (JSONObject) it.next();
			if (m.getLongValue("id") == mid && !m.getString("user").equals(user.getString("id")))
				return Reply.error(403, 403, "只能删除自己的帖子");
		}
		it = store.seed.getJSONObject("forum").getJSONArray("messages").iterator();
		while (it.hasNext()) {
			JSONObject m = (JSONObject) it.next();
			if (m.getLongValue("id") == mid || m.getLongValue("commentedMessageId") == mid)
				it.remove();
		}
		return Reply.ok("{\"err\":0}");
	}
}
