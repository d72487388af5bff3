package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * /pushUrl: schedules a push message for the logged-in user {toUser:"self", scheduleTs (seconds),
 * messageId, tokens}; kept on the user under "pushSchedules". Without a session: refused.
 */
public class PushHandler implements Handler {
	@Override
	public Reply handle(Request request, Store store) {
		JSONObject user = store.sessionUser(request);
		if (user == null)
			return Reply.error(401, 401, "请先登录");
		if (request.json == null || request.json.getLongValue("scheduleTs") <= 0)
			return Reply.error(400, 400, "推送时间不对");
		JSONArray schedules = user.getJSONArray("pushSchedules");
		if (schedules == null) {
			schedules = new JSONArray();
			user.put("pushSchedules", schedules);
		}
		schedules.add(request.json);
		return Reply.ok("{\"err\":0}");
	}
}
