package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * /urlCreatePayOrder (a membership plan: {quantity, sku, fee "0", key}, or a top-up {fee, key})
 * and /createOrderUrl (a promotion: {sku, quantity, key, fee, boundSetting {story {sid, setting
 * {cpmPrice, sharedPrice}}, coupon}}): a pay order of the logged-in user (zizhuan.orders). The
 * total is the plan's price times the quantity (else the fee), less a usable coupon of the user.
 * Answers {"err":0,"data":{"transactionCode","totalDue"}}. The order stays unpaid until the payment
 * is notified, which the stand-in never gets; only an order with nothing to pay is paid at once,
 * and a promotion paid so gets the budget (94% of the plan price) and the prices, and goes to
 * review. Unknown plan or story, or no session: refused.
 */
public class PayOrderHandler implements Handler {
	@Override
	public Reply handle(Request request, Store store) {
		JSONObject user = store.sessionUser(request);
		if (user == null)
			return Reply.error(401, 401, "请先登录");
		JSONObject body = request.json == null ? new JSONObject() : request.json;
		JSONObject plan = Zizhuan.find(store, "plans", "sku", body.getString("sku"));
		if (body.containsKey("sku") && plan == null)
			return Reply.refused(404, "没有这个套餐");
		double total = plan != null ? plan.getDoubleValue("price") * Math.max(1, body.getIntValue("quantity"))
				: body.getDoubleValue("fee");
		JSONObject bound = body.getJSONObject("boundSetting");
		JSONObject story = null;
		JSONObject coupon = null;
		if (bound != null) {
			story = Zizhuan.find(store, "stories", "sid", bound.getJSONObject("story").getString("sid"));
			if (story == null || !story.getString("owner").equals(user.getString("id")))
				return Reply.refused(404, "没有这个广告");
			for (Object o : user.containsKey("coupons") ? user.getJSONArray("coupons") : new JSONArray()) {
				JSONObject c = (JSONObject) o;
				if (c.getString("code").equals(bound.getString("coupon")) && !c.getBooleanValue("used"))
					coupon = c;
			}
			if (coupon != null)
				total = Math.max(0, total - coupon.getDoubleValue("value"));
		}
		JSONObject order = new JSONObject(true);
		order.put("transactionCode", "ZZ" + Zizhuan.now() + Zizhuan.data(store).getJSONArray("orders").size());
		order.put("user", user.getString("id"));
		order.put("sku", body.getString("sku"));
		order.put("totalDue", total);
		order.put("boundSetting", bound);
		order.put("status", total > 0 ? "unpaid" : "paid");
		Zizhuan.data(store).getJSONArray("orders").add(order);
		if (total <= 0 && story != null) {
			JSONObject setting = bound.getJSONObject("story").getJSONObject("setting");
			double budget = plan == null ? 0 : plan.getDoubleValue("price") * 0.94;
			story.put("socialAdEnabled", 1);
			story.put("released", 0);
			story.put("sharedPrice", setting.getDoubleValue("sharedPrice"));
			story.put("cpmPrice", setting.getDoubleValue("cpmPrice"));
			story.put("budgetTotal", story.getDoubleValue("budgetTotal") + budget);
			story.put("budgetAmount", story.getDoubleValue("budgetAmount") + budget);
			if (coupon != null)
				coupon.put("used", true);
		}
		JSONObject answer = new JSONObject(true);
		answer.put("transactionCode", order.getString("transactionCode"));
		answer.put("totalDue", total);
		return Zizhuan.ok(answer);
	}
}
