package server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * /storyStatsUrl {page}: the missions the logged-in user shared, with the user's shares, reads
 * and reward of each, newest first, a page of 10; advertiser maps each mission's advertiser to
 * the user: {"data":{"stat":{"storyStat":[Mission],"advertiser":{id: user}}}}. No session: refused.
 */
public class StoryStatsHandler implements Handler {
	@Override
	public Reply handle(Request request, Store store) {
		JSONObject user = store.sessionUser(request);
		if (user == null)
			return Reply.error(401, 401, "请先登录");
		List<JSONObject> stats = new ArrayList<JSONObject>();
		List<String> sids = new ArrayList<String>();
		JSONObject advertisers = new JSONObject();
		for (JSONObject share : Zizhuan.list(store, "shares")) {
			JSONObject story = Zizhuan.find(store, "stories", "sid", share.getString("sid"));
			if (story == null || !share.getString("user").equals(user.getString("id")) || sids.contains(story.getString("sid")))
				continue;
			sids.add(story.getString("sid"));
			JSONObject stat = Zizhuan.mission(store, story, user);
			stat.remove("author");
			stats.add(0, stat);
			advertisers.put(story.getString("owner"), Store.publicUser(Zizhuan.user(store, story.getString("owner"))));
		}
		JSONObject stat = new JSONObject(true);
		stat.put("storyStat", Zizhuan.page(stats, request.longParam("page", 1)));
		stat.put("advertiser", advertisers);
		JSONObject data = new JSONObject();
		data.put("stat", stat);
		return Zizhuan.ok(data);
	}
}
