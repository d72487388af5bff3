/*
 * Function row 奖励明细 opens the user's rewards screen, with the row's name as that screen's title.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

/**
 * 奖励明细: the user's rewards (zizhuan.reward.M_ZZ_RewardDetails).
 */
public class UIFuctionRewardDetails extends UserInfoFuctionMain {

	private static final int TYPE_REWARD_DETAILS = 10350;

	public UIFuctionRewardDetails(Context context) {
		super(context);
		functionName = "奖励明细";
	}

	@Override
	public void displayNextUi() {
		openScreen(TYPE_REWARD_DETAILS);
	}
}
