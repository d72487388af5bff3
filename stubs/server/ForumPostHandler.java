package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * /forumPostUrl: multipart field requestData {type:"post", forumId, topic?, title, message} for a
 * new post, or {type:"comment", forumId, messageId, message} for a comment on a post; the photos
 * come as files "images" / "images[]". The logged-in user is the author. Answers {"err":0,"id"}.
 */
public class ForumPostHandler implements Handler {
	@Override
	public Reply handle(Request request, Store store) {
		JSONObject user = store.sessionUser(request);
		if (user == null)
			return Reply.error(401, 401, "请先登录");
		JSONObject data = JSON.parseObject(request.param("requestData", "{}"));
		JSONObject forum = store.seed.getJSONObject("forum");
		JSONArray messages = forum.getJSONArray("messages");
		long id = 0;
		for (Object o : messages)
			id = Math.max(id, ((JSONObject) o).getLongValue("id"));
		String now = String.valueOf(System.currentTimeMillis() / 1000);
		JSONObject message = new JSONObject(true);
		message.put("id", id + 1);
		message.put("forumId", data.getLongValue("forumId"));
		message.put("topicId", topicId(forum, data.getString("topic")));
		message.put("commentedMessageId", "comment".equals(data.getString("type")) ? data.getLongValue("messageId") : 0);
		message.put("title", data.getString("title"));
		message.put("message", data.getString("message"));
		message.put("created", now);
		message.put("user", user.getString("id"));
		JSONArray images = new JSONArray();
		for (byte[] file : request.uploads) {
			JSONObject image = new JSONObject(true);
			image.put("id", (id + 1) * 10 + images.size());
			image.put("ts", now);
			image.put("width", 640);
			image.put("height", 480);
			images.add(image);
		}
		message.put("images", images);
		message.put("stars", new JSONArray());
		messages.add(message);
		JSONObject answer = new JSONObject(true);
		answer.put("err", 0);
		answer.put("id", id + 1);
		return Reply.ok(answer);
	}

	private static String topicId(JSONObject forum, String title) {
		JSONObject topics = forum.getJSONObject("topics");
		for (String key : topics.keySet()) {
			if (topics.getJSONObject(key).getString("title").equals(title))
				return key;
		}
		return "0";
	}
}
