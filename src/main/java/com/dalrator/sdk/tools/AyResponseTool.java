package com.dalrator.sdk.tools;

import org.json.JSONObject;

/**
 * Reads the backend's error form: a JSON object with "err" (0 = done) and a message.
 */
public class AyResponseTool {

	/**
	 * True for an object whose "err" is not 0 and for a reply that is no JSON at all; a list or
	 * an object without "err" is a plain answer.
	 */
	public static boolean hasError(String response) {
		if (response == null) {
			return true;
		}
		String text = response.trim();
		if (text.startsWith("[")) {
			return false;
		}
		try {
			return new JSONObject(text).optInt("err", 0) != 0;
		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * The "err" code of a reply, 0 when it has none, -1 when it is no JSON object.
	 */
	public static int getErrorCode(String response) {
		try {
			return new JSONObject(response).optInt("err", 0);
		} catch (Exception e) {
			return -1;
		}
	}
}
