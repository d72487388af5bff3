package server;

import com.alibaba.fastjson.JSONObject;

/**
 * Payments of an order already placed (OrderHandler keeps the orders), for its buyer, seller or
 * courier (deliverymanPhone):
 * /refreshYinlianTnUrl {orderNumber}: a new UnionPay trade number {traderNumber} for paying it;
 * /cashNotifyUrl {who, order}: the cash was handed over, the order counts as paid in cash (213).
 */
public class OrderPaymentHandler implements Handler {
	@Override
	public Reply handle(Request request, Store store) {
		JSONObject user = store.sessionUser(request);
		if (user == null)
			return Reply.error(401, 401, "请先登录");
		boolean cash = request.endpoint.equals("cashNotifyUrl");
		JSONObject order = OrderHandler.order(store, request.param(cash ? "order" : "orderNumber", ""));
		if (order == null || !user.getString("id").equals(order.getString("buyerId"))
				&& !order.getJSONArray("sellerIds").contains(user.getString("id"))
				&& !user.getString("phone").equals(order.getString("deliverymanPhone")))
			return Reply.error(404, 404, "没有这个订单");
		JSONObject answer = new JSONObject();
		answer.put("err", 0);
		if (cash)
			order.put("paymentStatus", 213);
		else
			answer.put("traderNumber", "TN" + order.getString("orderSerialNumber") + System.currentTimeMillis());
		return Reply.ok(answer);
	}
}
