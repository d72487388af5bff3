package server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * /myAdsUrl {page, hasSlideshow?, hasSocialAd?, isReleased?, isPaused?}: the logged-in user's
 * stories that match every flag given (hasSlideshow 0 the shared pages, 1 the ads; hasSocialAd 1
 * the promotions, by review and pause state), newest first, a page of 10: {"data":[Mission]}.
 * Without a session: refused.
 */
public class MyAdsHandler implements Handler {
	@Override
	public Reply handle(Request request, Store store) {
		JSONObject user = store.sessionUser(request);
		if (user == null)
			return Reply.error(401, 401, "请先登录");
		List<JSONObject> ads = new ArrayList<JSONObject>();
		for (JSONObject story : Zizhuan.list(store, "stories")) {
			if (story.getString("owner").equals(user.getString("id")) && matches(request, "hasSlideshow", story, "hasSlideshow")
					&& matches(request, "hasSocialAd", story, "socialAdEnabled")
					&& matches(request, "isReleased", story, "released") && matches(request, "isPaused", story, "paused"))
				ads.add(0, Zizhuan.mission(store, story, user));
		}
		JSONObject body = new JSONObject(true);
		body.put("err", 0);
		body.put("data", Zizhuan.page(ads, request.longParam("page", 1)));
		return Reply.ok(body);
	}

	private static boolean matches(Request request, String param, JSONObject story, String key) {
		return request.param(param) == null || request.longParam(param, -1) == story.getIntValue(key);
	}
}
