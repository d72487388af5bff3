package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

/**
 * 设置: the user's own settings, name and avatar (userinfo.edit.EditUserInfoModule, 10029).
 */
public class UserInfoSetting extends UserInfoFuctionMain {

	private static final int TYPE_EDIT_USER_INFO = 10029;

	public UserInfoSetting(Context context) {
		super(context);
		functionName = "设置";
	}

	@Override
	public void displayNextUi() {
		openScreen(TYPE_EDIT_USER_INFO);
	}
}
