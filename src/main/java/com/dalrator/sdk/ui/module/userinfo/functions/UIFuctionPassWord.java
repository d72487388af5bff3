package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

/**
 * 支付密码: sets the wallet pay PIN with an SMS code (ruide.M_RuiDe_Psd, 10185).
 */
public class UIFuctionPassWord extends UserInfoFuctionMain {

	private static final int TYPE_PAY_PIN = 10185;

	public UIFuctionPassWord(Context context) {
		super(context);
		functionName = "支付密码";
	}

	@Override
	public void displayNextUi() {
		openScreen(TYPE_PAY_PIN);
	}
}
