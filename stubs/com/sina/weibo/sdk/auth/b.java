// Stand-in for the Weibo SDK's access token, under the short names the code calls
// (com.sina.weibo.sdk.auth.b).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class b {
	private final String token;

	private b(String token) {
		this.token = token;
	}

	/** Reads the token from a sign-in answer (key "access_token"). */
	public static b a(Bundle values) {
		return new b(values.getString("access_token"));
	}

	/** The token. */
	public String c() {
		return token;
	}
}
