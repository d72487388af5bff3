package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * /sapeAlipayDownPaymentUrl, /sapeWeixinDownPaymentUrl {operation "downPayment",
 * orderSerialNumber}: the next instalment of the buyer's unpaid order. The order's downPayments
 * holds the instalment amounts (two halves of totalDue when it has none) and downPaymentHistoric
 * the instalments begun {step, installmentNumber, paidSubtotal, subTotal}: one begun and not yet
 * paid is answered again, else the next one is begun. Answers {downPaymentNumber, subTotal}; the
 * instalment stays unpaid until its payment is notified, which the stand-in never gets. Refused
 * for another's order, a paid order and when every instalment is begun.
 */
public class DownPaymentHandler implements Handler {
	@Override
	public Reply handle(Request request, Store store) {
		JSONObject user = store.sessionUser(request);
		if (user == null)
			return Reply.error(401, 401, "请先登录");
		JSONObject order = OrderHandler.order(store, request.param("orderSerialNumber", ""));
		if (order == null || !user.getString("id").equals(order.getString("buyerId")))
			return Reply.error(404, 404, "没有这个订单");
		if (order.getIntValue("paymentStatus") != 200)
			return Reply.error(400, 400, "订单已付款");
		JSONArray amounts = JSON.parseArray(order.getString("downPayments") == null ? "[]" : order.getString("downPayments"));
		if (amounts.isEmpty()) {
			double half = Math.round(order.getDoubleValue("totalDue") * 50) / 100.0;
			amounts.add(half);
			amounts.add(Math.round((order.getDoubleValue("totalDue") - half) * 100) / 100.0);
			order.put("downPayments", amounts.toJSONString());
		}
		JSONArray begun = JSON.parseArray(order.getString("downPaymentHistoric") == null ? "[]" : order.getString("downPaymentHistoric"));
		JSONObject instalment = null;
		for (int i = 0; i < begun.size() && instalment == null; i++) {
			if (begun.getJSONObject(i).getDoubleValue("paidSubtotal") == 0)
				instalment = begun.getJSONObject(i);
		}
		if (instalment == null) {
			if (begun.size() >= amounts.size())
				return Reply.error(400, 400, "没有待付的分期");
			instalment = new JSONObject(true);
			instalment.put("step", begun.size());
			instalment.put("installmentNumber", order.getString("orderSerialNumber") + "-" + (begun.size() + 1));
			instalment.put("paidSubtotal", 0);
			instalment.put("subTotal", amounts.getDoubleValue(begun.size()));
			begun.add(instalment);
			order.put("downPaymentHistoric", begun.toJSONString());
		}
		JSONObject answer = new JSONObject(true);
		answer.put("downPaymentNumber", instalment.getString("installmentNumber"));
		answer.put("subTotal", instalment.getDoubleValue("subTotal"));
		return Reply.ok(answer);
	}
}
