package server;

import com.alibaba.fastjson.JSONObject;

/**
 * /urlPointExchange {orderSerial}: the buyer pays an unpaid order with points, a point a yuan of
 * its goods (subTotal, whole points): they come off the user's mainBonusPoint and the order is
 * paid (220, traderCode "0"); {"err":0, "points"}. Another's order, a paid order or too few
 * points: refused (400).
 */
public class PointExchangeHandler implements Handler {
	@Override
	public Reply handle(Request request, Store store) {
		JSONObject user = store.sessionUser(request);
		if (user == null)
			return Reply.error(401, 401, "请先登录");
		JSONObject order = OrderHandler.order(store, request.param("orderSerial", ""));
		if (order == null || !user.getString("id").equals(order.getString("buyerId")))
			return Reply.error(404, 404, "没有这个订单");
		if (order.getIntValue("paymentStatus") != 200)
			return Reply.error(400, 400, "订单已付款");
		int points = (int) order.getDoubleValue("subTotal");
		if (user.getDoubleValue("mainBonusPoint") < points)
			return Reply.error(400, 400, "积分不足");
		user.put("mainBonusPoint", user.getDoubleValue("mainBonusPoint") - points);
		order.put("paymentStatus", 220);
		order.put("traderCode", "0");
		return Reply.ok("{\"err\":0,\"points\":" + points + "}");
	}
}
