// Stand-in for the Weibo SDK's multi-part message, under the short name the code calls
// (com.sina.weibo.sdk.api.a_2): text, image and web page parts.
package com.sina.weibo.sdk.api;

public class a_2 {
	public TextObject a;
	public ImageObject b;
	public WebpageObject c_3;
}
