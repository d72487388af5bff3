// Stand-in for the Weibo SDK's share API factory, under the short names the code calls
// (com.sina.weibo.sdk.api.share.l).
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public class l {
	/** Creates the share API for an app key. */
	public static f a(Context context, String appKey) {
		return new f();
	}
}
