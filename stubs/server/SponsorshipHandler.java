package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Recommendations between users: a user names a recommender (sponsor) once, by the recommender's
 * code ("sponsorCode", else "yq" and the user id, as SponsorshipCodeHandler makes it; any case).
 * The user keeps the recommender's id as "sponsorId" and the time as "sponsorDate".
 * /URL_SPONSORSHIP_LIST: the user's recommender, {"data":[{"sponsorUser": user}]} or {"data":[]}.
 * /yuemeiGetMyClientsUrl: the users who named this user, {"data":[{"code", "displayName", "phone"}]}.
 * /URL_BIND_SPONSOR {code}: names the recommender; refused (4xx) for an unknown code, one's own
 * code, a user who named one already (err 4560), or one's own client.
 */
public class SponsorshipHandler implements Handler {

	@Override
	public Reply handle(Request request, Store store) {
		JSONObject user = store.sessionUser(request);
		if (user == null)
			return Reply.error(401, 401, "请先登录");
		JSONObject answer = new JSONObject();
		JSONArray data = new JSONArray();
		answer.put("data", data);
		if (request.endpoint.equals("URL_SPONSORSHIP_LIST")) {
			JSONObject sponsor = Freight.user(store, user.getString("sponsorId"));
			if (sponsor != null) {
				JSONObject row = new JSONObject();
				row.put("sponsorUser", Store.publicUser(sponsor));
				data.add(row);
			}
			return Reply.ok(answer);
		}
		if (request.endpoint.equals("yuemeiGetMyClientsUrl")) {
			for (JSONObject other : store.users) {
				if (user.getString("id").equals(other.getString("sponsorId"))) {
					JSONObject client = new JSONObject();
					client.put("code", codeOf(other));
					client.put("displayName", other.getString("displayName"));
					client.put("phone", other.getString("phone"));
					data.add(client);
				}
			}
			return Reply.ok(answer);
		}
		String code = request.param("code", "").trim();
		JSONObject sponsor = null;
		for (JSONObject other : store.users) {
			if (codeOf(other).equalsIgnoreCase(code))
				sponsor = other;
		}
		if (sponsor == null)
			return Reply.error(400, 4561, "推荐码不存在");
		if (sponsor == user)
			return Reply.error(400, 4562, "不能绑定自己");
		if (user.getString("sponsorId") != null)
			return Reply.error(400, 4560, "已绑定推荐人");
		if (user.getString("id").equals(sponsor.getString("sponsorId")))
			return Reply.error(400, 4563, "不能绑定自己的被推荐人");
		user.put("sponsorId", sponsor.getString("id"));
		user.put("sponsorDate", Zizhuan.now());
		JSONObject done = new JSONObject();
		done.put("err", 0);
		return Reply.ok(done);
	}

	static String codeOf(JSONObject user) {
		return user.getString("sponsorCode") != null ? user.getString("sponsorCode") : "yq" + user.getString("id");
	}
}
