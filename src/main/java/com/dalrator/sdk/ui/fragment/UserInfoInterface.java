package com.dalrator.sdk.ui.fragment;

/**
 * Receives a user-info list reply (GetUserInfoTask) to show it.
 */
public interface UserInfoInterface {
	void updateAdapter(String response);
}
