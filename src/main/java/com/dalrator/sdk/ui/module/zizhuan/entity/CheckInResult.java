package com.dalrator.sdk.ui.module.zizhuan.entity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The check-in reply of a page that is not a Weixin article: {"err": 0, "kind": "...",
 * "gotoUrl": "url" or ["url", ...], "videoUrl": "...", "headers": {"name": "value"}}. The page's
 * data is then fetched from gotoUrl with these headers and checked out.
 */
public class CheckInResult {
	public int err;
	/** One URL, or the JSON text of an array of URLs. */
	public String gotoUrl;
	/** gotoUrl as an array when the reply gave one. */
	public JSONArray gotoUrlArray;
	public String kind;
	public String videoUrl;
	public Map<String, String> headers = new HashMap<String, String>();

	/**
	 * null when the reply is no JSON object.
	 */
	public static CheckInResult getCheckContent(String content) {
		try {
			JSONObject object = new JSONObject(content.trim());
			CheckInResult result = new CheckInResult();
			result.err = object.optInt("err", 0);
			result.kind = object.optString("kind", null);
			result.videoUrl = object.optString("videoUrl", null);
			Object gotoUrl = object.opt("gotoUrl");
			if (gotoUrl instanceof JSONArray) {
				result.gotoUrlArray = (JSONArray) gotoUrl;
			}
			result.gotoUrl = gotoUrl == null ? null : gotoUrl.toString();
			JSONObject headers = object.optJSONObject("headers");
			if (headers != null) {
				Iterator<String> keys = headers.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					result.headers.put(key, headers.getString(key));
				}
			}
			return result;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
