// Stand-in for the Weibo SDK's sign-in listener, under the short name the code calls
// (com.sina.weibo.sdk.auth.c).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface c {
	void onComplete(Bundle values);

	void onCancel();

	void onWeiboException(WeiboException e);
}
