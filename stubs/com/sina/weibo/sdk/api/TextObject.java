// Stand-in for the Weibo SDK's text payload, under the short names the code calls
// (com.sina.weibo.sdk.api.TextObject).
package com.sina.weibo.sdk.api;

public class TextObject {
	/** Title. */
	public String d;
	/** Description. */
	public String e;
	/** Text. */
	public String g;
}
