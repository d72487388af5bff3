// Stand-in for the Weibo SDK's web page payload, under the short names the code calls
// (com.sina.weibo.sdk.api.WebpageObject).
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {
	/** Page URL. */
	public String a;
	/** Unique id of the object. */
	public String c_3;
	/** Title. */
	public String d;
	/** Description. */
	public String e;
	/** Default text. */
	public String g;
	private Bitmap thumb;

	/** Sets the thumbnail. */
	public void a(Bitmap thumb) {
		this.thumb = thumb;
	}
}
