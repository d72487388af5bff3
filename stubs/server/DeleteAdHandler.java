package server;

import com.alibaba.fastjson.JSONObject;

/**
 * /deleteAdUrl/SID: the owner deletes a story; its link stops working. Answers {"err":0}; not the
 * owner's story or no session: refused.
 */
public class DeleteAdHandler implements Handler {
	@Override
	public Reply handle(Request request, Store store) {
		JSONObject user = store.sessionUser(request);
		if (user == null)
			return Reply.error(401, 401, "请先登录");
		JSONObject story = Zizhuan.find(store, "stories", "sid", request.rest);
		if (story == null || !story.getString("owner").equals(user.getString("id")))
			return Reply.refused(404, "没有这个广告");
		Zizhuan.data(store).getJSONArray("stories").remove(story);
		return Zizhuan.ok(new JSONObject());
	}
}
