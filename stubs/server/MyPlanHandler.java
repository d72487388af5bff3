package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * /urlGetMyPlan (and /zzBalanceUrl): the logged-in user's balance and plans:
 * {"data":{"balance":{"RMB":{"credit": mainCredit}},"myPlan":[{planType, sku, name, expiry}]}}.
 * Without a session: refused.
 */
public class MyPlanHandler implements Handler {
	@Override
	public Reply handle(Request request, Store store) {
		JSONObject user = store.sessionUser(request);
		if (user == null)
			return Reply.error(401, 401, "请先登录");
		JSONObject rmb = new JSONObject();
		rmb.put("credit", user.getDoubleValue("mainCredit"));
		JSONObject balance = new JSONObject();
		balance.put("RMB", rmb);
		JSONObject data = new JSONObject(true);
		data.put("balance", balance);
		data.put("myPlan", user.containsKey("myPlan") ? user.getJSONArray("myPlan") : new JSONArray());
		return Zizhuan.ok(data);
	}
}
