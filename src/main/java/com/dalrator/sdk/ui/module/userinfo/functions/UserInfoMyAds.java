package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

/**
 * 我的广告: the ads the user placed (zizhuan.M_ZizhuanShares, type_Show 2).
 */
public class UserInfoMyAds extends UserInfoFuctionMain {

	public UserInfoMyAds(Context context) {
		super(context);
		functionName = "我的广告";
	}

	@Override
	public void displayNextUi() {
		UserInfoMyShares.showShares(context, 2, functionName);
	}
}
