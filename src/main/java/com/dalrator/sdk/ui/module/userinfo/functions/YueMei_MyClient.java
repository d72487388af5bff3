package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

/**
 * 我的客户: the users the user recommended, by level (zizhuan.mytudi.M_ZZ_MyTudi).
 */
public class YueMei_MyClient extends UserInfoFuctionMain {

	private static final int TYPE_MY_CLIENTS = 10351;

	public YueMei_MyClient(Context context) {
		super(context);
		functionName = "我的客户";
	}

	@Override
	public void displayNextUi() {
		openScreen(TYPE_MY_CLIENTS);
	}
}
