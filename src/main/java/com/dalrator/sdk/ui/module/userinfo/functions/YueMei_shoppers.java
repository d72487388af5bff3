/*
 * Function row 我的推荐人 opens the screen showing the user's recommendation code and recommender.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

/**
 * 我的推荐人: the user's recommendation code and recommender (yuemei.YuemeiShoppersModule).
 */
public class YueMei_shoppers extends UserInfoFuctionMain {

	private static final int TYPE_SHOPPERS = 10352;

	public YueMei_shoppers(Context context) {
		super(context);
		functionName = "我的推荐人";
	}

	@Override
	public void displayNextUi() {
		openScreen(TYPE_SHOPPERS);
	}
}
