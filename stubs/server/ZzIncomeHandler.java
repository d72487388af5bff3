package server;

import com.alibaba.fastjson.JSONObject;

/**
 * /zzIncomeUrl: the logged-in user's earnings and balances: sponsoring (the sponsor awards,
 * mainSponsorIncome, and the RMB balance, mainCredit, as userProfileBalance) and affiliattion (the
 * forwarding rewards, affiliateBalance): {"data":{"sponsoring":{"overall":{...},"today":{...}},
 * "affiliattion":{"overall":{balance, income},"today":{...}}}}. No session: refused.
 */
public class ZzIncomeHandler implements Handler {
	@Override
	public Reply handle(Request request, Store store) {
		JSONObject user = store.sessionUser(request);
		if (user == null)
			return Reply.error(401, 401, "请先登录");
		JSONObject sponsoring = new JSONObject(true);
		sponsoring.put("overall", overall("balance", user.getDoubleValue("mainSponsorIncome"), "userProfileBalance",
				user.getDoubleValue("mainCredit"), "income", user.getDoubleValue("mainSponsorIncome"), "userProfileIncome",
				user.getDoubleValue("mainCredit")));
		sponsoring.put("today", overall("todayShare", 0, "todayFeePlan", 0, "todayCPM", 0));
		JSONObject affiliattion = new JSONObject(true);
		affiliattion.put("overall", overall("balance", user.getDoubleValue("affiliateBalance"), "income",
				user.getDoubleValue("affiliateIncome")));
		affiliattion.put("today", overall("todayCPM", 0, "todayShare", 0));
		JSONObject data = new JSONObject(true);
		data.put("sponsoring", sponsoring);
		data.put("affiliattion", affiliattion);
		return Zizhuan.ok(data);
	}

	private static JSONObject overall(Object... pairs) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < pairs.length; i += 2)
			o.put((String) pairs[i], pairs[i + 1]);
		return o;
	}
}
