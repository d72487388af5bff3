package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

/**
 * 邀请好友: the invite page of its link, whose strip shares the user's recommendation code.
 */
public class UIFuctionYaoqing extends UserInfoFuctionMain {

	public UIFuctionYaoqing(Context context) {
		super(context);
		functionName = "邀请好友";
		clickYaoqing = true;
	}
}
