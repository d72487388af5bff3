package com.dalrator.sdk.ott.rongyun;

import com.alibaba.fastjson.JSON;

/**
 * Reply of the IM token request: {"hanlder": {"token": "..."}}.
 */
public class RongyunToken {

	public Hanlder hanlder;

	public static class Hanlder {
		public String token;
	}

	/**
	 * The parsed reply, or null when it is not such JSON.
	 */
	public static RongyunToken parseJsonStr(String jsonStr) {
		try {
			return JSON.parseObject(jsonStr, RongyunToken.class);
		} catch (Exception e) {
			return null;
		}
	}
}
