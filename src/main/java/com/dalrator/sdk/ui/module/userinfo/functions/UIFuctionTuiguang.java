/*
 * Function row 我的推广 opens the user's promotions screen, with the row's name as that screen's
 * title.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

/**
 * 我的推广: the user's paid promotions by state (zizhuan.fragment.ZZLableOnTitle, 10061).
 */
public class UIFuctionTuiguang extends UserInfoFuctionMain {

	private static final int TYPE_MY_PROMOTIONS = 10061;

	public UIFuctionTuiguang(Context context) {
		super(context);
		functionName = "我的推广";
	}

	@Override
	public void displayNextUi() {
		openScreen(TYPE_MY_PROMOTIONS);
	}
}
