package server;

import com.alibaba.fastjson.JSONObject;

/**
 * /modifyMissionUrl {sid, cpmPrice, sharedPrice, socialAdEnabled}: the owner changes the prices
 * of an ad and makes it a promotion. Answers {"err":0,"data":the story}; not the owner's ad or no
 * session: refused.
 */
public class ModifyMissionHandler implements Handler {
	@Override
	public Reply handle(Request request, Store store) {
		JSONObject user = store.sessionUser(request);
		if (user == null)
			return Reply.error(401, 401, "请先登录");
		JSONObject story = Zizhuan.find(store, "stories", "sid", request.param("sid", ""));
		if (story == null || !story.getString("owner").equals(user.getString("id")))
			return Reply.refused(404, "没有这个广告");
		try {
			story.put("sharedPrice", Double.parseDouble(request.param("sharedPrice", "")));
			story.put("cpmPrice", Double.parseDouble(request.param("cpmPrice", "")));
		} catch (NumberFormatException e) {
			return Reply.refused(400, "请输入价格");
		}
		story.put("socialAdEnabled", (int) request.longParam("socialAdEnabled", story.getIntValue("socialAdEnabled")));
		return Zizhuan.ok(story);
	}
}
