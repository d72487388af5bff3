package server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * /tributeOfTudiUrl {operation "tributeOfTudi", page, level (1-3), userStatOnly}: the logged-in
 * user's apprentices of that level (level 1 recruited by the user, level 2 by those, ...: the seed's
 * apprentices and the users who bound a recommender, tied at their sponsorDate), a page
 * of 10, each a user with tieDate and total (the tribute paid to the user), with the count of the
 * level and of all levels and the income figures: {"data":{"incomeStatus":{"farm":{levelUsers,
 * allLevelUsers, userList}, income0..income4, incomeBalance, overallIncome}}}. No session: refused.
 */
public class TributeOfTudiHandler implements Handler {
	@Override
	public Reply handle(Request request, Store store) {
		JSONObject user = store.sessionUser(request);
		if (user == null)
			return Reply.error(401, 401, "请先登录");
		List<List<JSONObject>> levels = new ArrayList<List<JSONObject>>();
		List<String> sponsors = new ArrayList<String>();
		sponsors.add(user.getString("id"));
		int all = 0;
		double[] income = new double[4];
		List<JSONObject> apprentices = Zizhuan.list(store, "apprentices");
		for (JSONObject other : store.users) {
			if (other.getString("sponsorId") != null) {
				JSONObject client = new JSONObject();
				client.put("id", other.getString("id"));
				client.put("displayName", other.getString("displayName"));
				client.put("sponsor", other.getString("sponsorId"));
				client.put("tieDate", other.getString("sponsorDate"));
				apprentices.add(client);
			}
		}
		for (int level = 1; level <= 3; level++) {
			List<JSONObject> members = new ArrayList<JSONObject>();
			List<String> next = new ArrayList<String>();
			for (JSONObject apprentice : apprentices) {
				if (sponsors.contains(apprentice.getString("sponsor"))) {
					members.add(apprentice);
					next.add(apprentice.getString("id"));
					income[level] += apprentice.getDoubleValue("total");
				}
			}
			levels.add(members);
			all += members.size();
			sponsors = next;
		}
		int level = (int) Math.min(3, Math.max(1, request.longParam("level", 1)));
		JSONObject farm = new JSONObject(true);
		farm.put("levelUsers", levels.get(level - 1).size());
		farm.put("allLevelUsers", all);
		farm.put("userList", Zizhuan.page(levels.get(level - 1), request.longParam("page", 1)));
		JSONObject status = new JSONObject(true);
		status.put("farm", farm);
		status.put("income0", String.valueOf(user.getDoubleValue("affiliateIncome")));
		for (int i = 1; i <= 3; i++)
			status.put("income" + i, String.valueOf(income[i]));
		status.put("income4", String.valueOf(income[1] + income[2] + income[3]));
		status.put("incomeBalance", String.valueOf(user.getDoubleValue("affiliateBalance") + user.getDoubleValue("mainSponsorIncome")));
		status.put("overallIncome", String.valueOf(user.getDoubleValue("affiliateIncome") + income[1] + income[2] + income[3]));
		JSONObject data = new JSONObject();
		data.put("incomeStatus", status);
		return Zizhuan.ok(data);
	}
}
