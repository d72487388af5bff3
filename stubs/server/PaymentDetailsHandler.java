package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * /paymentDetailsUrl?page=&op=[&sort=DESC]: one page (20 rows, pages from 1) of the logged-in
 * user's details of that kind (PAYREQ withdrawals, credit balance moves, SPONSORSHIP_AWARD ...),
 * kept on the user as paymentDetails {op: [[time, what], ...]} oldest first; DESC gives newest
 * first. Without a session: refused.
 */
public class PaymentDetailsHandler implements Handler {

	static final int PAGE = 20;

	@Override
	public Reply handle(Request request, Store store) {
		JSONObject user = store.sessionUser(request);
		if (user == null)
			return Reply.error(401, 401, "请先登录");
		JSONObject details = user.getJSONObject("paymentDetails");
		JSONArray list = details == null ? null : details.getJSONArray(request.param("op", ""));
		JSONArray rows = new JSONArray();
		if (list != null)
			rows.addAll(list);
		if ("DESC".equalsIgnoreCase(request.param("sort", "")))
			java.util.Collections.reverse(rows);
		int from = (int) (Math.max(1, request.longParam("page", 1)) - 1) * PAGE;
		return Reply.ok(new JSONArray(rows.subList(Math.min(from, rows.size()), Math.min(from + PAGE, rows.size()))));
	}
}
