package server;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * /withdrawRequestUrl {payee {支付宝姓名/支付宝账号 or the bank card fields, 提现金额, PAYREQ},
 * operation "withdraw"}: the logged-in user withdraws forwarding earnings (affiliateBalance, then
 * mainSponsorIncome). Refused (200, err, msg) when the amount is not positive or above the
 * earnings; else they drop by it and the request joins the user's PAYREQ details. Answers carry
 * "msg", which the screen shows.
 */
public class WithdrawRequestHandler implements Handler {
	@Override
	public Reply handle(Request request, Store store) {
		JSONObject user = store.sessionUser(request);
		if (user == null)
			return answer(401, 401, "请先登录");
		JSONObject payee = request.json == null ? null : request.json.getJSONObject("payee");
		double amount;
		try {
			amount = Double.parseDouble(payee.getString("提现金额"));
		} catch (Exception e) {
			amount = 0;
		}
		double affiliate = user.getDoubleValue("affiliateBalance");
		double sponsor = user.getDoubleValue("mainSponsorIncome");
		if (amount <= 0)
			return answer(200, 400, "请输入提现金额");
		if (amount > affiliate + sponsor)
			return answer(200, 400, "余额不足");
		user.put("affiliateBalance", Math.max(0, affiliate - amount));
		user.put("mainSponsorIncome", sponsor - Math.max(0, amount - affiliate));
		String account = payee.containsKey("支付宝账号") ? "支付宝 " + payee.getString("支付宝账号") : "银行卡";
		for (String key : payee.keySet()) {
			if (key.contains("卡号"))
				account = "银行卡 " + payee.getString(key);
		}
		WithdrawHandler.add(user, "PAYREQ", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()),
				"提现 " + amount + "元 到" + account + " 审核中");
		return answer(200, 0, "提现申请已提交，请等待审核");
	}

	private static Reply answer(int status, int err, String msg) {
		JSONObject body = new JSONObject(true);
		body.put("err", err);
		body.put("msg", msg);
		body.put("message", msg);
		return new Reply(status, body.toJSONString());
	}
}
