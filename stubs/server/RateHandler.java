package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * /rateUrl: shared by two writes, told apart by the body. A JSON body {action:"messageStar" |
 * "messageUnstar", id} stars or unstars forum post id for the logged-in user. (The ratings write,
 * multipart requestData {operation:"write", ...}, is the other form: OrderHandler.rate.)
 */
public class RateHandler implements Handler {
	@Override
	public Reply handle(Request request, Store store) {
		JSONObject user = store.sessionUser(request);
		if (user == null)
			return Reply.error(401, 401, "请先登录");
		JSONObject data = Freight.parse(request.param("requestData"));
		if ("write".equals(data.getString("operation")))
			return OrderHandler.rate(store, user, data);
		String action = request.param("action", "");
		if (!action.equals("messageStar") && !action.equals("messageUnstar"))
			return Reply.error(400, 400, "不支持的评分: " + action);
		long id = request.longParam("id", -1);
		for (Object o : store.seed.getJSONObject("forum").getJSONArray("messages")) {
			JSONObject m = (JSONObject) o;
			if (m.getLongValue("id") != id)
				continue;
			JSONArray stars = m.getJSONArray("stars");
			stars.remove(user.getString("id"));
			if (action.equals("messageStar"))
				stars.add(user.getString("id"));
			return Reply.ok("{\"err\":0}");
		}
		return Reply.error(404, 404, "没有这个帖子");
	}
}
