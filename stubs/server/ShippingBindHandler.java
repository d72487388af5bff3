package server;

import com.alibaba.fastjson.JSONObject;

/**
 * /shippingBindUrl {operation "shippingBind", orderSerialNumber, fee, comment, deliveryType}: the
 * logged-in courier takes over an order being picked: it becomes the order's deliverymanPhone,
 * the order's shippingStatus the deliveryType (11, in transit), its shippingFee the fee, and the
 * comment joins its notices: {"err":0}. An order that a courier took already answers
 * {"err":1110} (200). Without a session: refused; an unknown order: 404.
 */
public class ShippingBindHandler implements Handler {
	@Override
	public Reply handle(Request request, Store store) {
		JSONObject user = store.sessionUser(request);
		if (user == null)
			return Reply.error(401, 401, "请先登录");
		JSONObject order = OrderHandler.order(store, request.param("orderSerialNumber", ""));
		if (order == null)
			return Reply.error(404, 404, "没有这个订单");
		if (order.getString("deliverymanPhone") != null || order.getIntValue("shippingStatus") >= 11)
			return Reply.ok("{\"err\":1110,\"message\":\"该订单已经在运送途中了\"}");
		order.put("deliverymanPhone", user.getString("phone"));
		order.put("shippingStatus", request.longParam("deliveryType", 11));
		order.put("shippingFee", Double.parseDouble(request.param("fee", "0")));
		String comment = request.param("comment", "");
		if (!comment.equals(""))
			order.put("notice", (order.containsKey("notice") ? order.getString("notice") + "\n" : "") + comment);
		return Reply.ok("{\"err\":0}");
	}
}
