package com.dalrator.sdk.juhe;

/**
 * URLs of the news lists: the host and the keys come from the item's option7.
 */
public class JuheT {

	/** Headlines of one type. */
	public static String getToutiaoUrl(String hostUrl, String type, String key) {
		return hostUrl + "?type=" + type + "&key=" + key;
	}

	/** One page of articles: ps entries on page page, the page number under pageKey. */
	public static String getWeixinUrl(String hostUrl, String key, int ps, String pageKey, int page) {
		return hostUrl + "?key=" + key + "&ps=" + ps + "&" + pageKey + "=" + page;
	}
}
