package server;

import com.alibaba.fastjson.JSONObject;

/**
 * /missionSharedUrl {platform (qqtm, weixintm, weibotm), scode}: the logged-in user shared a
 * mission. Once per user and platform, while the budget lasts: the share is kept
 * (zizhuan.shares), the mission's counter rises and its budget drops by the price per share, which
 * goes to the user's affiliateBalance. Refused (200, err) for a second share on the platform or an
 * empty budget; 401 without a session.
 */
public class MissionSharedHandler implements Handler {
	@Override
	public Reply handle(Request request, Store store) {
		JSONObject user = store.sessionUser(request);
		if (user == null)
			return Reply.error(401, 401, "请先登录");
		String platform = request.param("platform", "");
		JSONObject story = Zizhuan.find(store, "stories", "scode", request.param("scode", ""));
		if (story == null)
			return Reply.refused(404, "没有这个任务");
		for (JSONObject share : Zizhuan.list(store, "shares")) {
			if (share.getString("user").equals(user.getString("id")) && share.getString("sid").equals(story.getString("sid"))
					&& share.getString("platform").equals(platform))
				return Reply.refused(409, "已经分享过了");
		}
		double price = story.getDoubleValue("sharedPrice");
		if (story.getDoubleValue("budgetAmount") < price)
			return Reply.refused(410, "任务奖金已发完");
		JSONObject share = new JSONObject(true);
		share.put("user", user.getString("id"));
		share.put("sid", story.getString("sid"));
		share.put("platform", platform);
		share.put("time", Zizhuan.now());
		share.put("views", 0);
		share.put("income", price);
		Zizhuan.data(store).getJSONArray("shares").add(share);
		story.put("monetizeSharedCounter", story.getIntValue("monetizeSharedCounter") + 1);
		story.put("budgetAmount", story.getDoubleValue("budgetAmount") - price);
		user.put("affiliateBalance", user.getDoubleValue("affiliateBalance") + price);
		user.put("affiliateIncome", user.getDoubleValue("affiliateIncome") + price);
		JSONObject answer = new JSONObject(true);
		answer.put("reward", price);
		return Zizhuan.ok(answer);
	}
}
