/*
 * Turns a forum JSON response into ForumMessage beans and holds one message's fields.
 * getForumMessages reads the "messages" array. For each message it attaches the topic found under
 * its topicId in the response's "topics" map, plus a list of every user in the response's "user"
 * map. getCurrentUser later picks the author out of that list by matching the message's user field
 * against each UserInfo id, and share uses it to fill a ShareBody. insertSort orders a list of
 * messages in place by star count. Parse failures are caught, so callers receive whatever was
 * built before the failure.
 */
package com.dalrator.sdk.forum.beans;

import android.content.Context;

import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.tools.ayshare.ShareBody;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 论坛每条信息
 * 
 */
public class ForumMessage {
	private long commentedMessageId;
	private String created;
	private long id;
	private List<MerchantsImage> images;
	private String message;
	private String modified;
	private int nbComments = 0;
	private String timestamp;
	private String title;
	private long topicId;
	private String topicTitle;
	private int totalStars = 0;
	private String user;

	private ForumTopic topic;

	private List<UserInfo> userInfos;

	private int tagged;
	private int awarded;
	private boolean iStarThis;

	/**
	 * Mirrors iStarThis; there is no separate field behind it.
	 */
	public boolean isBeDianzan() {
		return isiStarThis();
	}

	/**
	 * Collects every value of the top-level "user" object and ignores its keys. A missing key or
	 * any parse error gives an empty or partial list, with nothing logged.
	 */
	public static List<UserInfo> getForumUsers(String response) {
		List<UserInfo> userList = new ArrayList<UserInfo>();
		try {
			JSONObject object = new JSONObject(response);
			if (object.has("user")) {
				// The value is read as text and parsed again; a nested object's getString yields
				// its JSON text, so this works for an embedded object too.
				JSONObject forumUsers = new JSONObject(object.getString("user"));
				Iterator<String> iterator = forumUsers.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					userList.add(UserInfo.getUserInfo(forumUsers
							.getString(key)));
				}
			}
		} catch (Exception e) {
		}
		return userList;
	}

	/**
	 * A missing "messages" key gives an empty list. An exception anywhere ends the whole loop, so
	 * the messages parsed so far are returned and the one being built is dropped.
	 */
	public static List<ForumMessage> getForumMessages(String response) {
		List<ForumMessage> messages = new ArrayList<ForumMessage>();
		try {
			JSONObject object = new JSONObject(response);
			if (object.has("messages")) {
				JSONArray messagesJSONArray = object.getJSONArray("messages");
				int length = messagesJSONArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject messageJSONObject = messagesJSONArray
							.getJSONObject(i);
					ForumMessage message = new ForumMessage();

					// This field and id have their own try blocks, so an unreadable number leaves
					// the field at 0 instead of aborting the parse. The other fields have no such
					// guard.
					if (messageJSONObject.has("commentedMessageId"))
						try {
							message.setCommentedMessageId(messageJSONObject
									.getLong("commentedMessageId"));
						} catch (Exception e) {
						}
					if (messageJSONObject.has("created"))
						message.setCreated(messageJSONObject
								.getString("created"));
					if (messageJSONObject.has("iStarThis"))
						message.setiStarThis(messageJSONObject
								.getBoolean("iStarThis"));
					if (messageJSONObject.has("id"))
						try {
							message.setId(messageJSONObject.getLong("id"));
						} catch (Exception e) {
						}
					// An absent tagged or awarded value is stored explicitly as 0.
					if (messageJSONObject.has("tagged"))
						message.setTagged(messageJSONObject.getInt("tagged"));
					else
						message.setTagged(0);
					if (messageJSONObject.has("awarded"))
						message.setAwarded(messageJSONObject.getInt("awarded"));
					else
						message.setAwarded(0);

					// The images value goes to MerchantsImage as raw text rather than as a
					// JSONArray.
					if (messageJSONObject.has("images"))
						message.setImages(MerchantsImage
								.getMerchantsImages(messageJSONObject
										.getString("images")));
					if (messageJSONObject.has("message"))
						message.setMessage(messageJSONObject
								.getString("message"));
					if (messageJSONObject.has("modified"))
						message.setModified(messageJSONObject
								.getString("modified"));
					if (messageJSONObject.has("nbComments"))
						message.setNbComments(messageJSONObject
								.getInt("nbComments"));
					if (messageJSONObject.has("timestamp"))
						message.setTimestamp(messageJSONObject
								.getString("timestamp"));
					if (messageJSONObject.has("title"))
						message.setTitle(messageJSONObject.getString("title"));

					if (messageJSONObject.has("topicId"))
						message.setTopicId(messageJSONObject.getLong("topicId"));
					if (messageJSONObject.has("topicTitle"))
						message.setTopicTitle(messageJSONObject
								.getString("topicTitle"));

					if (messageJSONObject.has("totalStars"))
						message.setTotalStars(messageJSONObject
								.getInt("totalStars"));
					if (messageJSONObject.has("user"))
						message.setUser(messageJSONObject.getString("user"));
					// The topics map is parsed again for each message. The lookup key is topicId
					// as decimal text, e.g. 42 gives "42". A message without topicId looks up "0".
					if (object.has("topics")) {
						JSONObject topics = new JSONObject(object
								.getString("topics"));
						String key = message.getTopicId() + "";
						if (topics.has(key)) {
							message.setTopic(ForumTopic.getForumTopic(topics
									.getString(key)));
						}
					}
					// Each message gets its own new list, but its contents match getForumUsers and
					// are the same for every message, not only the author's entry.
					if (object.has("user")) {
						JSONObject forumUsers = new JSONObject(object
								.getString("user"));
						List<UserInfo> userInfoList = new ArrayList<UserInfo>();
						Iterator<String> iterator = forumUsers.keys();
						while (iterator.hasNext()) {
							String key = iterator.next();
							userInfoList.add(UserInfo.getUserInfo(forumUsers
									.getString(key)));
						}
						message.setUserInfos(userInfoList);
					}
					messages.add(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return messages;
	}

	/**
	 * Returns null for both a null list and an empty one.
	 */
	public MerchantsImage getFirstImg() {
		return images != null && images.size() > 0 ? images.get(0) : null;
	}

	public int getTagged() {
		return tagged;
	}

	public void setTagged(int tagged) {
		this.tagged = tagged;
	}

	public int getAwarded() {
		return awarded;
	}

	public void setAwarded(int awarded) {
		this.awarded = awarded;
	}

	public long getCommentedMessageId() {
		return commentedMessageId;
	}

	public void setCommentedMessageId(long commentedMessageId) {
		this.commentedMessageId = commentedMessageId;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public List<MerchantsImage> getImages() {
		return images;
	}

	public void setImages(List<MerchantsImage> images) {
		this.images = images;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getModified() {
		return modified;
	}

	public void setModified(String modified) {
		this.modified = modified;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getTopicId() {
		return topicId;
	}

	public void setTopicId(long topicId) {
		this.topicId = topicId;
	}

	public String getTopicTitle() {
		return topicTitle;
	}

	public void setTopicTitle(String topicTitle) {
		this.topicTitle = topicTitle;
	}

	public int getNbComments() {
		return nbComments;
	}

	public void setNbComments(int nbComments) {
		this.nbComments = nbComments;
	}

	public int getTotalStars() {
		return totalStars;
	}

	public void setTotalStars(int totalStars) {
		this.totalStars = totalStars;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public ForumTopic getTopic() {
		return topic;
	}

	public void setTopic(ForumTopic topic) {
		this.topic = topic;
	}

	public List<UserInfo> getUserInfos() {
		return userInfos;
	}

	public void setUserInfos(List<UserInfo> userInfos) {
		this.userInfos = userInfos;
	}

	public boolean isiStarThis() {
		return iStarThis;
	}

	public void setiStarThis(boolean iStarThis) {
		this.iStarThis = iStarThis;
	}

	/**
	 * Linear scan that returns the first UserInfo whose id equals user, or null. It dereferences
	 * both userInfos and user, so callers check them first, as share does.
	 */
	public UserInfo getCurrentUser() {
		for (UserInfo usI : userInfos) {
			if (user.equals(usI.getId())) {
				return usI;
			}
		}
		return null;
	}

	/**
	 * In-place insertion sort on totalStars using get/set. With reverseOrder true, larger counts
	 * move forward (descending); with false, smaller counts move forward (ascending). Equal counts
	 * never swap, so ties keep their order. A null on either side blocks the swap and stops that
	 * pass. Example: stars [3,5,1] with reverseOrder true: i=1, 5>3 swaps to [5,3,1]; i=2, 1>3
	 * fails and breaks, leaving [5,3,1].
	 */
	public static void insertSort(List<ForumMessage> a, boolean reverseOrder) {

		int j, N;
		ForumMessage tmp;
		N = a.size();

		for (int i = 1; i < N; i++) {
			j = i;
			while ((j > 0)) {
				ForumMessage message_1 = a.get(j);
				ForumMessage message_2 = a.get(j - 1);

				boolean swap = false;
				if (message_1 != null && message_2 != null) {
					if (reverseOrder) {
						if (message_1.getTotalStars() > message_2
								.getTotalStars()) {
							swap = true;
						} else {
							swap = false;
						}
					} else {
						if (message_1.getTotalStars() < message_2
								.getTotalStars()) {
							swap = true;
						} else {
							swap = false;
						}
					}
				}

				if (swap) {
					tmp = a.get(j);
					a.set(j, a.get(j - 1));
					a.set(j - 1, tmp);
				} else {
					// Everything before j is already sorted, so the first non-swap ends this
					// element's pass.
					break;
				}
				j--;
			}
		}
	}

	public void share(Context context) {
		ShareBody body = new ShareBody();
		// The author lookup only runs when both inputs are present. Without an author, the share
		// carries the message text alone, with no icon or badge title.
		UserInfo auth = userInfos != null && user != null ? getCurrentUser() : null;
		if (auth != null) {
			body.imageUrl = auth.getFormUserIconImageUrl();
			body.badgeTitle = auth.getDisplayName();
		}
		body.badgeDescription = getMessage();
		SpotLiveEngine.startShareActivity(context, body);
	}

	@Override
	public String toString() {
		// Dumps every field, including the nested topic and the whole user list, so the output can
		// be long.
		return "ForumMessage{commentedMessageId=" + commentedMessageId
				+ ", created='" + created + "', id=" + id + ", images=" + images
				+ ", message='" + message + "', modified='" + modified
				+ "', nbComments=" + nbComments + ", timestamp='" + timestamp
				+ "', title='" + title + "', topicId=" + topicId + ", topicTitle='"
				+ topicTitle + "', totalStars=" + totalStars + ", user='" + user
				+ "', topic=" + topic + ", userInfos=" + userInfos + ", tagged="
				+ tagged + ", awarded=" + awarded + ", iStarThis=" + iStarThis
				+ "}";
	}

}
