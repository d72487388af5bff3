package server;

import com.alibaba.fastjson.JSONObject;

/**
 * /URL_NEW_SPONSORSHIP_CODE: the logged-in user's invite code {"code"}, made once ("yq" and the
 * user id) and kept on the user as "sponsorCode". Without a session: refused.
 */
public class SponsorshipCodeHandler implements Handler {
	@Override
	public Reply handle(Request request, Store store) {
		JSONObject user = store.sessionUser(request);
		if (user == null)
			return Reply.error(401, 401, "请先登录");
		if (user.getString("sponsorCode") == null)
			user.put("sponsorCode", "yq" + user.getString("id"));
		JSONObject answer = new JSONObject();
		answer.put("code", user.getString("sponsorCode"));
		return Reply.ok(answer);
	}
}
