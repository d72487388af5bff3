package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

/**
 * /boothUrl: a page shared by the logged-in user becomes a story (zizhuan.stories). Multipart:
 * the share image and ad image files plus requestData {title, message, readMoreUrl (the ad, when
 * one was inserted), iconName, badgeTitle, badgeDescription, newsUrl, newsType, htmlContent}. A
 * story with an ad has hasSlideshow 1. Answers {"err":0,"data":{"sid","url"}}, url relative to the
 * share host. Without a session: refused.
 */
public class BoothHandler implements Handler {
	@Override
	public Reply handle(Request request, Store store) {
		JSONObject user = store.sessionUser(request);
		if (user == null)
			return Reply.error(401, 401, "请先登录");
		JSONObject data = JSON.parseObject(request.param("requestData", "{}"));
		int sid = 7000;
		for (JSONObject story : Zizhuan.list(store, "stories"))
			sid = Math.max(sid, story.getIntValue("sid"));
		sid++;
		JSONObject story = new JSONObject(true);
		story.put("sid", String.valueOf(sid));
		story.put("scode", "S" + sid);
		story.put("owner", user.getString("id"));
		for (String key : new String[] { "title", "message", "readMoreUrl", "iconName", "badgeTitle",
				"badgeDescription", "newsUrl" })
			story.put(key, data.getString(key) == null ? "" : data.getString(key));
		story.put("url", "/story/" + sid);
		story.put("iconId", String.valueOf(sid));
		story.put("created", Zizhuan.now());
		story.put("files", new ArrayList<String>(request.files.keySet()));
		story.put("hasSlideshow", data.containsKey("title") || data.containsKey("message") ? 1 : 0);
		story.put("socialAdEnabled", 0);
		story.put("released", 0);
		story.put("paused", 0);
		Zizhuan.data(store).getJSONArray("stories").add(story);
		JSONObject answer = new JSONObject(true);
		answer.put("sid", story.getString("sid"));
		answer.put("url", story.getString("url"));
		return Zizhuan.ok(answer);
	}
}
