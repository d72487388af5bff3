package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * /couponListUrl: the logged-in user's coupons (the user's "coupons"):
 * {"coupons":[{code, value, title, expireTime, used}]}. Without a session: refused.
 */
public class CouponListHandler implements Handler {
	@Override
	public Reply handle(Request request, Store store) {
		JSONObject user = store.sessionUser(request);
		if (user == null)
			return Reply.error(401, 401, "请先登录");
		JSONObject answer = new JSONObject();
		answer.put("coupons", user.containsKey("coupons") ? user.getJSONArray("coupons") : new JSONArray());
		return Reply.ok(answer);
	}
}
