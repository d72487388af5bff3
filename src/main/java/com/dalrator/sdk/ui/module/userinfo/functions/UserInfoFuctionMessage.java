package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.ui.module.userinfo.UserInfo_weidao;

/**
 * 意见反馈: the message form (SpotliveMessageModuleNew, 10019) as the feedback form of the user
 * centre, which it knows by UserInfo_weidao.msgFromUserInfo.
 */
public class UserInfoFuctionMessage extends UserInfoFuctionMain {

	private static final int TYPE_MESSAGE_FORM = 10019;

	public UserInfoFuctionMessage(Context context) {
		super(context);
		functionName = "意见反馈";
	}

	@Override
	public void displayNextUi() {
		UserInfo_weidao.msgFromUserInfo = true;
		openScreen(TYPE_MESSAGE_FORM);
	}
}
