package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The share-to-earn data of the seed ("zizhuan"): plans and their products, the pages users share,
 * stories (a shared page, an ad, a paid promotion; owner is the user id), the shares users made of
 * promotions, apprentices (sponsor is who recruited them) and pay orders. The users' own figures
 * sit on the users: mainCredit (the RMB balance), mainSponsorIncome and affiliateBalance (the
 * earnings), myPlan. The zizhuan handlers share these helpers.
 */
final class Zizhuan {

	static final int PAGE = 10;

	private Zizhuan() {
	}

	static JSONObject data(Store store) {
		return store.seed.getJSONObject("zizhuan");
	}

	static List<JSONObject> list(Store store, String name) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object o : data(store).getJSONArray(name))
			list.add((JSONObject) o);
		return list;
	}

	static JSONObject find(Store store, String name, String key, String value) {
		for (JSONObject o : list(store, name)) {
			if (value != null && value.equals(o.getString(key)))
				return o;
		}
		return null;
	}

	static JSONObject user(Store store, String id) {
		for (JSONObject user : store.users) {
			if (user.getString("id").equals(id))
				return user;
		}
		return null;
	}

	/** Page n (from 1) of PAGE rows. */
	static JSONArray page(List<JSONObject> rows, long page) {
		int from = (int) (Math.max(1, page) - 1) * PAGE;
		JSONArray array = new JSONArray();
		array.addAll(rows.subList(Math.min(from, rows.size()), Math.min(from + PAGE, rows.size())));
		return array;
	}

	/** A story as the app's Mission: the story, its author, and the viewer's own shares of it. */
	static JSONObject mission(Store store, JSONObject story, JSONObject viewer) {
		JSONObject mission = story.clone();
		JSONObject owner = user(store, story.getString("owner"));
		if (owner != null)
			mission.put("author", Store.publicUser(owner));
		mission.put("advertiser", story.getString("owner"));
		JSONObject platforms = new JSONObject();
		platforms.put("sharedOnQqtm", 0);
		platforms.put("sharedOnWeixintm", 0);
		platforms.put("sharedOnWeibotm", 0);
		int shared = 0, views = 0;
		double income = 0;
		for (JSONObject share : list(store, "shares")) {
			if (viewer != null && share.getString("user").equals(viewer.getString("id"))
					&& share.getString("sid").equals(story.getString("sid"))) {
				String platform = share.getString("platform");
				platforms.put("sharedOn" + Character.toUpperCase(platform.charAt(0)) + platform.substring(1), 1);
				shared++;
				views += share.getIntValue("views");
				income += share.getDoubleValue("income");
			}
		}
		mission.put("platforms", platforms);
		mission.put("mySharedCounter", shared);
		mission.put("myViewCounter", views);
		mission.put("sharedIncome", income);
		return mission;
	}

	static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	static Reply ok(JSONObject data) {
		JSONObject body = new JSONObject(true);
		body.put("err", 0);
		body.put("data", data);
		return Reply.ok(body);
	}
}
