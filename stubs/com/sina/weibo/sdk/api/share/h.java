// Stand-in for the Weibo SDK's multi-message share request, under the short names the code calls
// (com.sina.weibo.sdk.api.share.h): a is the transaction, b the message.
package com.sina.weibo.sdk.api.share;

public class h {
	public String a;
	public com.sina.weibo.sdk.api.a_2 b;
}
