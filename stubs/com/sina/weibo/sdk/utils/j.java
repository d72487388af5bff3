// Stand-in for the Weibo SDK's utilities, under the short name the code calls
// (com.sina.weibo.sdk.utils.j).
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class j {
	/** A new unique id. */
	public static String a() {
		return UUID.randomUUID().toString();
	}
}
