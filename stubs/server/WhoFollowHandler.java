package server;

import com.alibaba.fastjson.JSONObject;

/**
 * /whoFollowUrl: JSON {action:"iFollowWho"|"whoFollowMe", who}: the users who follows, or who
 * follow him, as {"user":{id:user}} (the forum's view of each user).
 */
public class WhoFollowHandler implements Handler {
	@Override
	public Reply handle(Request request, Store store) {
		JSONObject viewer = store.sessionUser(request);
		String who = request.param("who", "");
		boolean following = "iFollowWho".equals(request.param("action"));
		JSONObject users = new JSONObject(true);
		for (Object o : store.seed.getJSONObject("forum").getJSONArray("follows")) {
			JSONObject f = (JSONObject) o;
			String id = following ? f.getString("to") : f.getString("from");
			if ((following ? f.getString("from") : f.getString("to")).equals(who))
				users.put(id, ForumListHandler.user(store, id, viewer));
		}
		JSONObject answer = new JSONObject(true);
		answer.put("user", users);
		return Reply.ok(answer);
	}
}
