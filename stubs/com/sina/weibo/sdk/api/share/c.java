// Stand-in for the Weibo SDK's share response, under the short name the code calls
// (com.sina.weibo.sdk.api.share.c): b is the code (0 success, 1 cancelled, 2 failed), c the message.
package com.sina.weibo.sdk.api.share;

public class c {
	public int b;
	public String c;

	public c(int code, String message) {
		this.b = code;
		this.c = message;
	}
}
