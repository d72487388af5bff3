package com.dalrator.sdk.ui.module.zizhuan.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "info" of a check-out reply (and of a Weixin check-in reply): {"title": "...", "kind":
 * "...", "img": {"small": "...", "large": "..."}, "folder": [image urls], "folderHash": [the
 * hash of each image, same order]}. info and infoStr are set by the caller: the whole reply that
 * is sent back with the share post.
 */
public class CheckoutResult {
	public String title;
	public String kind;
	public Img img;
	public JSONArray folder;
	public JSONArray folderHash;
	public JSONObject info;
	public JSONObject infoStr;

	public static class Img {
		public String small;
		public String large;
	}

	/**
	 * null when the text is no JSON object.
	 */
	public static CheckoutResult getReadContentResult(String content) {
		try {
			JSONObject object = new JSONObject(content);
			CheckoutResult result = new CheckoutResult();
			result.title = object.optString("title", null);
			result.kind = object.optString("kind", null);
			JSONObject img = object.optJSONObject("img");
			if (img != null) {
				result.img = new Img();
				result.img.small = img.optString("small", null);
				result.img.large = img.optString("large", null);
			}
			result.folder = object.optJSONArray("folder");
			result.folderHash = object.optJSONArray("folderHash");
			return result;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
