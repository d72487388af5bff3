package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * /forumListUrl: one page (PAGE posts, newest first) of a board (forumId, 0 = every board), of a
 * topic of it, of one user's posts (userId) or of a post's comments (commentedId, oldest first).
 * The answer holds the posts, the topics by id and every author (and the user asked for) by id,
 * as the viewer sees them (iStarThis, iFollowHim). The forum's data is the seed's "forum".
 */
public class ForumListHandler implements Handler {

	static final int PAGE = 5;

	@Override
	public Reply handle(Request request, Store store) {
		JSONObject forum = store.seed.getJSONObject("forum");
		JSONObject viewer = store.sessionUser(request);
		long forumId = request.longParam("forumId", 0);
		long commentedId = request.longParam("commentedId", 0);
		String topic = request.param("topic", null);
		String userId = request.param("userId", null);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (Object o : forum.getJSONArray("messages")) {
			JSONObject m = (JSONObject) o;
			if (forumId != 0 && m.getLongValue("forumId") != forumId)
				continue;
			if (m.getLongValue("commentedMessageId") != commentedId)
				continue;
			if (topic != null && !topic.equals(topicTitle(forum, m)))
				continue;
			if (userId != null && !userId.equals(m.getString("user")))
				continue;
			if (commentedId == 0)
				found.add(0, m);
			else
				found.add(m);
		}
		int page = (int) Math.max(1, request.longParam("page", 1));
		JSONArray messages = new JSONArray();
		JSONObject users = new JSONObject(true);
		for (int i = (page - 1) * PAGE; i < found.size() && i < page * PAGE; i++) {
			JSONObject m = found.get(i).clone();
			JSONArray stars = m.getJSONArray("stars");
			m.remove("stars");
			m.put("totalStars", stars.size());
			m.put("iStarThis", viewer != null && stars.contains(viewer.getString("id")));
			m.put("nbComments", comments(forum, m.getLongValue("id")));
			messages.add(m);
			users.put(m.getString("user"), user(store, m.getString("user"), viewer));
		}
		if (userId != null && userById(store, userId) != null)
			users.put(userId, user(store, userId, viewer));
		JSONObject answer = new JSONObject(true);
		answer.put("messages", messages);
		answer.put("topics", forum.getJSONObject("topics"));
		answer.put("user", users);
		return Reply.ok(answer);
	}

	private static String topicTitle(JSONObject forum, JSONObject message) {
		JSONObject t = forum.getJSONObject("topics").getJSONObject(message.getString("topicId"));
		return t == null ? "" : t.getString("title");
	}

	private static int comments(JSONObject forum, long id) {
		int n = 0;
		for (Object o : forum.getJSONArray("messages")) {
			if (((JSONObject) o).getLongValue("commentedMessageId") == id)
				n++;
		}
		return n;
	}

	static JSONObject userById(Store store, String id) {
		for (JSONObject user : store.users) {
			if (user.getString("id").equals(id))
				return user;
		}
		return null;
	}

	/** A user as the forum shows it to the viewer: counts of fans, posts and follows. */
	static JSONObject user(Store store, String id, JSONObject viewer) {
		JSONObject forum = store.seed.getJSONObject("forum");
		JSONObject user = Store.publicUser(userById(store, id));
		int followers = 0, followed = 0, posts = 0;
		boolean iFollowHim = false;
		for (Object o : forum.getJSONArray("follows")) {
			JSONObject f = (JSONObject) o;
			if (f.getString("to").equals(id)) {
				followers++;
				iFollowHim |= viewer != null && viewer.getString("id").equals(f.getString("from"));
			}
			if (f.getString("from").equals(id))
				followed++;
		}
		for (Object o : forum.getJSONArray("messages")) {
			JSONObject m = (JSONObject) o;
			if (m.getString("user").equals(id) && m.getLongValue("commentedMessageId") == 0)
				posts++;
		}
		user.put("totalFollowers", followers);
		user.put("totalUserFollowed", followed);
		user.put("totalPosts", posts);
		user.put("iFollowHim", iFollowHim);
		return user;
	}
}
