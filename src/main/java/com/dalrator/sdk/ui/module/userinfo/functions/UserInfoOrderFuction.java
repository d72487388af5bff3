/*
 * Function row 我的订单 opens the user's order list screen, with the row's name as its title.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

/**
 * 我的订单: the user's orders (suyun.SuyunOrderListModule).
 */
public class UserInfoOrderFuction extends UserInfoFuctionMain {

	private static final int TYPE_MY_ORDERS = 10354;

	public UserInfoOrderFuction(Context context) {
		super(context);
		functionName = "我的订单";
	}

	@Override
	public void displayNextUi() {
		openScreen(TYPE_MY_ORDERS);
	}
}
