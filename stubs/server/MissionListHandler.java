package server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * /missionListUrl?page=N: the mission hall, the running promotions of other users with budget
 * left (socialAdEnabled, released, not paused), newest first, a page of 10. Each carries its
 * author and the logged-in user's platforms already shared on: {"data":{"mission":[...]}}.
 */
public class MissionListHandler implements Handler {
	@Override
	public Reply handle(Request request, Store store) {
		JSONObject user = store.sessionUser(request);
		List<JSONObject> missions = new ArrayList<JSONObject>();
		for (JSONObject story : Zizhuan.list(store, "stories")) {
			if (story.getIntValue("socialAdEnabled") == 1 && story.getIntValue("released") == 1
					&& story.getIntValue("paused") == 0 && story.getDoubleValue("budgetAmount") > 0
					&& (user == null || !story.getString("owner").equals(user.getString("id"))))
				missions.add(0, Zizhuan.mission(store, story, user));
		}
		JSONObject data = new JSONObject();
		data.put("mission", Zizhuan.page(missions, request.longParam("page", 1)));
		return Zizhuan.ok(data);
	}
}
