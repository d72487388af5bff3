package com.dalrator.sdk.neworder;

import android.content.Context;

import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;

/**
 * Base of the order details screens. The list that opens one sets orderClass first. The
 * UnionPay plugin answers the screen's activity with "success", "fail" or "cancel"; a paid
 * answer reaches onYinlianSuccess.
 */
public abstract class BaseOrderDetails extends SpotliveModule {

	public static OrderResponseItem orderClass;

	public BaseOrderDetails(Context context) {
		super(context);
	}

	@Override
	public void sendInitImageMessage(String message) {
		super.sendInitImageMessage(message);
		if ("success".equalsIgnoreCase(message)) {
			onYinlianSuccess();
		}
	}

	/** The UnionPay payment of this order went through. */
	public void onYinlianSuccess() {
	}
}
