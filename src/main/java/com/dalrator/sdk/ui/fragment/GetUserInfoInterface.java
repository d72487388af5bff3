package com.dalrator.sdk.ui.fragment;

/**
 * Called on the main thread with the user-info reply once it is saved.
 */
public interface GetUserInfoInterface {
	void afterGetUserInfo(String userInfoJson);
}
