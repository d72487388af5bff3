/*
 * Builds a ForumTopic from one JSON object's text; every field is kept as a String. Null or empty
 * input returns null. Malformed JSON still returns a topic, with the fields read before the error
 * set and the rest left null.
 */
package com.dalrator.sdk.forum.beans;

import org.json.JSONException;
import org.json.JSONObject;

public class ForumTopic {
	private String id;
	private String lastMessageDate;
	private String title;
	private String totalFollowers;
	private String totalPosts;
	private String totalStarAction;
	private String totalStars;

	/**
	 * Each key is copied only when present. getString turns numeric JSON values into text, so a
	 * count such as 5 is stored as "5". The JSONException is caught after the topic is created,
	 * which is why bad input yields a partly filled object rather than null.
	 */
	public static ForumTopic getForumTopic(String response) {
		ForumTopic topic = null;
		if (response != null && !response.equals("")) {
			topic = new ForumTopic();
			JSONObject object;
			try {
				object = new JSONObject(response);
				if (object.has("id"))
					topic.setId(object.getString("id"));
				if (object.has("lastMessageDate"))
					topic.setLastMessageDate(object.getString("lastMessageDate"));
				if (object.has("title"))
					topic.setTitle(object.getString("title"));
				if (object.has("totalFollowers"))
					topic.setTotalFollowers(object.getString("totalFollowers"));
				if (object.has("totalPosts"))
					topic.setTotalPosts(object.getString("totalPosts"));
				if (object.has("totalStarAction"))
					topic.setTotalStarAction(object.getString("totalStarAction"));
				if (object.has("totalStars"))
					topic.setTotalStars(object.getString("totalStars"));

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return topic;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLastMessageDate() {
		return lastMessageDate;
	}

	public void setLastMessageDate(String lastMessageDate) {
		this.lastMessageDate = lastMessageDate;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTotalFollowers() {
		return totalFollowers;
	}

	public void setTotalFollowers(String totalFollowers) {
		this.totalFollowers = totalFollowers;
	}

	public String getTotalPosts() {
		return totalPosts;
	}

	public void setTotalPosts(String totalPosts) {
		this.totalPosts = totalPosts;
	}

	public String getTotalStarAction() {
		return totalStarAction;
	}

	public void setTotalStarAction(String totalStarAction) {
		this.totalStarAction = totalStarAction;
	}

	public String getTotalStars() {
		return totalStars;
	}

	public void setTotalStars(String totalStars) {
		this.totalStars = totalStars;
	}

}
