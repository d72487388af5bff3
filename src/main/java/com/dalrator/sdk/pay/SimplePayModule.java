package com.dalrator.sdk.pay;

import android.content.Context;

import com.dalrator.sdk.engine.levelhandler.AyTransaction;

/**
 * Buying one product now: the product page sets currentGoods (one unit) and opens this screen,
 * which makes it the only goods of the order and then checks out as PayModule does.
 */
public class SimplePayModule extends PayModule {

	public static Goods currentGoods;

	public SimplePayModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		if (currentGoods != null) {
			ShoppingPeople.shoppingPeople.addSingleShopToBuyShops(currentGoods);
		}
		setTitle("确认订单");
		super.setAndStart(ayTransaction);
	}
}
