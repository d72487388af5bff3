// Stand-in for the RongIM SDK's kit (io.rong.imkit.RongIM). It connects to nothing: connect
// reports an error to the callback on the main looper, and no kit instance ever exists.
package io.rong.imkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

public class RongIM {
	public interface UserInfoProvider {
		UserInfo getUserInfo(String userId);
	}

	private static UserInfoProvider userInfoProvider;
	private UserInfo currentUserInfo;
	private boolean messageAttachedUserInfo;

	public static void connect(String token, final RongIMClient.ConnectCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onError(RongIMClient.ErrorCode.NO_SERVER);
			}
		});
	}

	/** Null: without a connection there is no kit. */
	public static RongIM getInstance() {
		return null;
	}

	public static void setUserInfoProvider(UserInfoProvider provider, boolean cache) {
		userInfoProvider = provider;
	}

	public void setCurrentUserInfo(UserInfo info) {
		currentUserInfo = info;
	}

	public void setMessageAttachedUserInfo(boolean attached) {
		messageAttachedUserInfo = attached;
	}

	// No kit instance exists, so nothing reaches these two.
	public void startPrivateChat(Context context, String targetId, String title) {
	}

	public void disconnect() {
	}
}
