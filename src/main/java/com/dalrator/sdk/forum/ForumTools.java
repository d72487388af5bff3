/*
 * Builds JSON request bodies for a forum backend and hands them to task objects that send them to
 * URLs held in AppConfig. Query and action bodies start from getForumJson, which stamps the app
 * key and session credential; each public method then adds its own fields ("type" or "action",
 * forumId, page, ids) and picks a task class and URL. Follow, unfollow and star toggles call their
 * listener before sending, so the screen changes at once. Follow and unfollow call
 * onLocalModifyCancel if the request fails, while star requests set no response listener. Posts
 * and comments go as multipart uploads, with a JSON body that has no credential fields under the
 * form field "requestData".
 */
package com.dalrator.sdk.forum;

import android.content.Context;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.forum.beans.ForumMessage;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForumTools {
	/**
	 * Shared forum id, 0 until assigned elsewhere; PersonalForumModule uses it as the forum whose
	 * messages it lists.
	 */
	public static long appForumId = 0;

	/**
	 * Values for the "type" field of follow requests; unfollow is follow plus a suffix, giving
	 * "user-unfollow".
	 */
	public static final String follow = "user";
	public static final String unfollow = follow + "-unfollow";
	/**
	 * Values of the "action" field for the follow-list queries sent to whoFollowUrl.
	 */
	public static final String iFollowWho = "iFollowWho";
	public static final String whoFollowMe = "whoFollowMe";

	/**
	 * Values of the "action" field for starring and unstarring a message at rateUrl.
	 */
	public static final String zan_action_Ok = "messageStar";
	public static final String zan_action_Cancel = "messageUnstar";

	/**
	 * Reads the topic from the item's option7, which is parsed as a JSON object. A null item or
	 * JSON without "forumTopic" gives "". If option7 does not parse as JSON, the raw string itself
	 * is returned, so a plain option7 of "news" yields "news".
	 */
	public static String getFormTopic(Item item) {
		if (item == null) {
			return "";
		}
		String option7 = item.getOption7();
		String tag = "forumTopic";
		try {
			JSONObject obj = new JSONObject(option7);
			if (obj.has(tag)) {
				return obj.getString(tag);
			}
		} catch (Exception e) {
			return option7;
		}
		return "";
	}

	/**
	 * Calls onLocalModifyOk before anything is sent, then posts type/forumId/id to followUrl. Only
	 * a failed response calls onLocalModifyCancel to undo the local change; success does nothing
	 * more. A JSONException while filling the body is printed, and the request is still sent with
	 * whatever fields were set.
	 */
	public static void follow(final Context context, long forumId, String who, final FollowListener followListener) {

		if (followListener != null)
			followListener.onLocalModifyOk();

		JSONObject sendMsg = getForumJson();
		try {
			sendMsg.put("type", follow);
			sendMsg.put("forumId", forumId);
			sendMsg.put("id", who);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendFollowRequest(context, sendMsg, new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String responseInfo) {

			}

			@Override
			public void onFailed(String responseInfo) {

				if (followListener != null)
					followListener.onLocalModifyCancel();

			}

		});

	}

	/**
	 * onLocalModifyOk fires before the request is sent; onLocalModifyCancel fires only when the
	 * server call fails.
	 */
	public interface FollowListener {
		public void onLocalModifyOk();

		public void onLocalModifyCancel();
	}

	/**
	 * For star toggles, Ok is called when starring and Cancel when unstarring, both before the
	 * request goes out; no call reports the server result.
	 */
	public interface DianZanListener {
		public void onLocalModifyOk();

		public void onLocalModifyCancel();
	}

	/**
	 * Same flow as follow but with type "user-unfollow"; it posts to the same followUrl, so only
	 * the type field tells the two apart.
	 */
	public static void unFollow(final Context context, long forumId, String who, final FollowListener followListener) {

		if (followListener != null)
			followListener.onLocalModifyOk();

		JSONObject sendMsg = getForumJson();
		try {
			sendMsg.put("type", unfollow);
			sendMsg.put("forumId", forumId);
			sendMsg.put("id", who);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendUnFollowRequest(context, sendMsg, new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String responseInfo) {

			}

			@Override
			public void onFailed(String responseInfo) {

				if (followListener != null)
					followListener.onLocalModifyCancel();

			}

		});

	}

	/**
	 * Runs without a progress dialog. The executeLast key is the current time in milliseconds
	 * followed by "follow", so calls made in different milliseconds get different keys.
	 */
	private static void sendFollowRequest(Context context, JSONObject sendMsg,
			BaseTask.ResponseListener responseListener) {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		task.setRequestUrl(AppConfig.followUrl, sendMsg);
		task.setResponseListener(responseListener);
		task.hideDialog(true);
		task.executeLast(System.currentTimeMillis() + "follow");
	}

	/**
	 * Differs from sendFollowRequest only in the key suffix "unfollow".
	 */
	private static void sendUnFollowRequest(Context context, JSONObject sendMsg,
			BaseTask.ResponseListener responseListener) {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		task.setRequestUrl(AppConfig.followUrl, sendMsg);
		task.setResponseListener(responseListener);
		task.hideDialog(true);
		task.executeLast(System.currentTimeMillis() + "unfollow");
	}

	/**
	 * Requests only page 1 of the users that userId follows; the reply goes straight to the
	 * caller's listener.
	 */
	public static void iFollowWho(Context context, String userId, BaseTask.ResponseListener responseListener) {

		JSONObject sendMsg = getForumJson();
		try {
			sendMsg.put("action", iFollowWho);
			sendMsg.put("page", 1);
			sendMsg.put("who", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		sendWhoFollowWhoRequest(context, sendMsg, responseListener);

	}

	/**
	 * Requests only page 1 of the users who follow userId; the body differs from iFollowWho only
	 * in its action.
	 */
	public static void whoFollowMe(Context context, String userId, BaseTask.ResponseListener responseListener) {

		JSONObject sendMsg = getForumJson();
		try {
			sendMsg.put("action", whoFollowMe);
			sendMsg.put("page", 1);
			sendMsg.put("who", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		sendWhoFollowWhoRequest(context, sendMsg, responseListener);

	}

	/**
	 * Unlike the follow requests, this uses plain execute() and leaves the task's dialog setting
	 * unchanged.
	 */
	private static void sendWhoFollowWhoRequest(Context context, JSONObject sendMsg,
			BaseTask.ResponseListener responseListener) {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		task.setRequestUrl(AppConfig.whoFollowUrl, sendMsg);
		task.setResponseListener(responseListener);
		task.execute();
	}

	/**
	 * Toggles the star. If isiStarThis says the current user already starred the message, it sends
	 * an unstar, otherwise a star. forumMessage must be non-null, and this code does not change
	 * the flag on it.
	 */
	public static void dianZanForMessage(Context context, ForumMessage forumMessage, long forumId,
			final DianZanListener dianZanListener) {
		boolean isLovedMessage = forumMessage.isiStarThis();
		if (isLovedMessage) {
			dianZan_Cancel(context, forumMessage, forumId, dianZanListener);
		} else {
			dianZan_OK(context, forumMessage, forumId, dianZanListener);
		}
	}

	/**
	 * Body is value 1, forumId, message id and action "messageStar", sent to rateUrl through
	 * executeFirst. No response listener is set, so the outcome is never reported back.
	 */
	private static void dianZan_OK(Context context, ForumMessage forumMessage, long forumId,
			final DianZanListener dianZanListener) {
		if (dianZanListener != null)
			dianZanListener.onLocalModifyOk();

		final Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		task.hideDialog(true);
		JSONObject sendMsg = getForumJson();
		try {
			sendMsg.put("value", 1);
			sendMsg.put("forumId", forumId);
			sendMsg.put("id", forumMessage.getId());
			sendMsg.put("action", zan_action_Ok);
		} catch (Exception e) {
		}

		task.setRequestUrl(AppConfig.rateUrl, sendMsg);
		task.executeFirst(System.currentTimeMillis() + "rateok");
	}

	/**
	 * Builds the same body as dianZan_OK, also with value 1; only the action "messageUnstar" and
	 * the key suffix differ.
	 */
	private static void dianZan_Cancel(Context context, ForumMessage forumMessage, long forumId,
			final DianZanListener dianZanListener) {

		if (dianZanListener != null)
			dianZanListener.onLocalModifyCancel();
		final Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		task.hideDialog(true);
		JSONObject sendMsg = getForumJson();
		try {
			sendMsg.put("value", 1);
			sendMsg.put("forumId", forumId);
			sendMsg.put("id", forumMessage.getId());
			sendMsg.put("action", zan_action_Cancel);
		} catch (Exception e) {
		}
		task.setRequestUrl(AppConfig.rateUrl, sendMsg);
		task.executeFirst(System.currentTimeMillis() + "ratecancel");
	}

	public static void toViewTopics() {

	}

	public static void followTopic() {

	}

	public static void followUser() {

	}

	public static void rateTopicStar() {
	}

	public static void appendForum(String title, String desc, List<String> fileList) {

	}

	/**
	 * Sends a new post as multipart to forumPostUrl: the files from filePathList are attached and
	 * the JSON goes in "requestData".
	 */
	public static void postForum(Context context, long forumId, String topic,
			String title, String desc, List<String> filePathList, BaseTask.ResponseListener responseListener) {

		Map<String, String> postMap = getForumPostMap(forumId, topic, title, desc);
		List<UploadFile> fileList = UploadFile.getUploadFiles(filePathList);
		UploadFilesAndMapTask task = new UploadFilesAndMapTask(context, fileList, postMap);
		task.setCurrentUrl(AppConfig.forumPostUrl);
		task.setResponseListener(responseListener);
		task.execute();
	}

	/**
	 * Sends a comment on messageId to the same forumPostUrl as postForum; the server can tell them
	 * apart only by type "comment". topic itself is not sent.
	 */
	public static void rateForum(Context context, long forumId, long messageId,
			String topic, String desc, List<String> filePathList, BaseTask.ResponseListener responseListener) {
		Map<String, String> postMap = getRateForumMap(forumId, messageId, topic, desc);
		List<UploadFile> fileList = UploadFile.getUploadFiles(filePathList);
		UploadFilesAndMapTask task = new UploadFilesAndMapTask(context, fileList, postMap);
		task.setCurrentUrl(AppConfig.forumPostUrl);
		task.setResponseListener(responseListener);
		task.execute();
	}

	private static Map<String, String> getForumPostMap(long forumId, String topic,
			String title, String desc) {
		// Body is {type:"post", forumId, topic, title, message}. topic is skipped when null, and a
		// null title or desc also drops its key, since JSONObject.put with null removes the
		// mapping.
		Map<String, String> map = new HashMap<String, String>();
		JSONObject postObj = new JSONObject();
		try {
			postObj.put("type", "post");
			postObj.put("forumId", forumId);
			if (topic != null)
				postObj.put("topic", topic);
			postObj.put("title", title);
			postObj.put("message", desc);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		map.put("requestData", postObj.toString());
		return map;
	}

	private static Map<String, String> getRateForumMap(long forumId, long messageId, String topic,
			String desc) {
		Map<String, String> map = new HashMap<String, String>();
		JSONObject rateObj = new JSONObject();
		try {
			rateObj.put("type", "comment");
			rateObj.put("forumId", forumId);
			rateObj.put("messageId", messageId);
			// With a non-empty topic no title key is written; a null or empty topic gets the
			// literal placeholder "title".
			if (topic == null || topic.equals("")) {
				rateObj.put("title", "title");
			}
			rateObj.put("message", desc);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		map.put("requestData", rateObj.toString());
		return map;
	}

	public static void rateMessage() {
	}

	/**
	 * Fetches one page of forum messages from forumListUrl through ForumTask, filtered by topic
	 * unless it is null; hideDialog is passed through unchanged.
	 */
	public static void toViewForums(Context context, long forumId, String topic, int page, boolean hideDialog,
			BaseTask.ResponseListener responseListener) {
		ForumTask task = new ForumTask(context);
		JSONObject sendMsg = getForumJson();

		try {
			if (topic != null)
				sendMsg.put("topic", topic);
			sendMsg.put("forumId", forumId);
			sendMsg.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		task.setRequestUrl(AppConfig.forumListUrl, sendMsg);
		task.hideDialog(hideDialog);
		task.setResponseListener(responseListener);
		task.execute();
	}

	/**
	 * Uses the same list URL, with commentedId selecting the comments on one message.
	 */
	public static void toViewRatingsOfForums(Context context, long forumId,
												 long commentedId, int page, boolean hideDialog,
												 BaseTask.ResponseListener responseListener) {
		ForumTask task = new ForumTask(context);
		JSONObject sendMsg = getForumJson();

		try {
			sendMsg.put("forumId", forumId);
			sendMsg.put("commentedId", commentedId);
			sendMsg.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		task.setRequestUrl(AppConfig.forumListUrl, sendMsg);
		task.hideDialog(hideDialog);
		task.setResponseListener(responseListener);
		task.execute();
	}

	/**
	 * Uses the same list URL, with userId selecting one user's messages.
	 */
	public static void getPersonalMessages(Context context, long forumId, int page, boolean hideDialog, String userId,
			BaseTask.ResponseListener responseListener) {

		ForumTask task = new ForumTask(context);
		JSONObject sendMsg = getForumJson();

		try {
			sendMsg.put("page", page);
			sendMsg.put("userId", userId);
			sendMsg.put("forumId", forumId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		task.setRequestUrl(AppConfig.forumListUrl, sendMsg);
		task.setResponseListener(responseListener);
		task.hideDialog(hideDialog);
		task.execute();

	}

	public static void timeLine() {
	}

	/**
	 * The app key and credential are read on every call, so a changed credential applies to the
	 * next request. A null credential leaves "ssid" out, because put with null removes the key.
	 */
	private static JSONObject getForumJson() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("appkey", SpotLiveEngine.SecretKey);
			obj.put("ssid", DalratorLoginAdapter.dalrator_credential_value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Encodes the ids into the query string with no body; for example, forumId 5 and message id 42
	 * give "?fid=5&mid=42". A null forumId is written as "null", message must be non-null, and
	 * showDialog is inverted into hideDialog.
	 */
	public static void deleteForum(Context context, boolean showDialog,
								   Long forumId, ForumMessage message,
								   BaseTask.ResponseListener listener) {
		ForumTask task = new ForumTask(context);
		String deleteUrl = AppConfig.deleteForumUrl + "?fid="+ forumId + "&mid=" + message.getId();

		task.setRequestUrl(deleteUrl, null);
		// A null listener leaves the task's default response handling in place.
		if (listener != null)
			task.setResponseListener(listener);
		task.hideDialog(!showDialog);
		task.execute();
	}

}
