/*
 * Function row 我的优惠券 opens the coupon list screen, with the row's name as its title.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.ui.module.userinfo.UserInfoCouponListModule;

/**
 * 我的优惠券: all the user's coupons (UserInfoCouponListModule, 10070), none to choose.
 */
public class UserInfoFuctionCoupon extends UserInfoFuctionMain {

	private static final int TYPE_COUPONS = 10070;

	public UserInfoFuctionCoupon(Context context) {
		super(context);
		functionName = "我的优惠券";
	}

	@Override
	public void displayNextUi() {
		// The flag is set before the screen opens, so the list shows every coupon as read-only
		// rather than offering one to pick.
		UserInfoCouponListModule.showAllCouponItem = true;
		openScreen(TYPE_COUPONS);
	}
}
