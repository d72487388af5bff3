package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * /withdrawUploadUrl: a withdrawal request, form field requestData {"comment": "<JSON string>"}
 * whose 提现金额 is the amount, 支付宝账号 or 银行卡号 the account and target "sponsoringWallet" the
 * sponsor income in place of the balance (mainCredit). Refused when logged out, when the amount is
 * not positive or above what the user holds; else that drops by the amount and the request joins
 * the user's details (PaymentDetailsHandler): PAYREQ and credit get [time, what]. Answers carry
 * "msg", which the wallet screens show.
 */
public class WithdrawHandler implements Handler {
	@Override
	public Reply handle(Request request, Store store) {
		JSONObject user = store.sessionUser(request);
		if (user == null)
			return answer(401, 401, "请先登录");
		JSONObject comment = JSON.parseObject(JSON.parseObject(request.param("requestData", "{}")).getString("comment"));
		double amount;
		try {
			amount = Double.parseDouble(comment.getString("提现金额"));
		} catch (Exception e) {
			amount = 0;
		}
		String wallet = "sponsoringWallet".equals(comment.getString("target")) ? "mainSponsorIncome" : "mainCredit";
		if (amount <= 0)
			return answer(200, 400, "请输入提现金额");
		if (amount > user.getDoubleValue(wallet))
			return answer(200, 400, "余额不足");
		user.put(wallet, user.getDoubleValue(wallet) - amount);
		String account = comment.containsKey("银行卡号") ? comment.getString("开户银行") + " " + comment.getString("银行卡号")
				: "支付宝 " + comment.getString("支付宝账号");
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		add(user, "PAYREQ", time, "提现 " + amount + "元 到" + account + " 审核中");
		add(user, "credit", time, "提现 -" + amount + "元");
		return answer(200, 0, "提现申请已提交，请等待审核");
	}

	static void add(JSONObject user, String op, String time, String what) {
		JSONObject details = user.getJSONObject("paymentDetails");
		if (details == null) {
			details = new JSONObject();
			user.put("paymentDetails", details);
		}
		JSONArray list = details.getJSONArray(op);
		if (list == null) {
			list = new JSONArray();
			details.put(op, list);
		}
		JSONArray row = new JSONArray();
		row.add(time);
		row.add(what);
		list.add(row);
	}

	private static Reply answer(int status, int err, String msg) {
		JSONObject body = new JSONObject(true);
		body.put("err", err);
		body.put("msg", msg);
		body.put("message", msg);
		return new Reply(status, body.toJSONString());
	}
}
