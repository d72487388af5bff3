/*
 * Checks that item counts in the goods list and in the cart list stay in step, and that the cart
 * badge and the total follow them. It also checks that checkout hands the remaining items to the
 * pay module through ShoppingPeople.
 */
package com.dalrator.sdk.ui.module.fastorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.dalrator.sdk.pay.ControlNumberButton;
import com.dalrator.sdk.pay.PayModule;
import com.dalrator.sdk.pay.PayTestCase;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.dalrator.testing.Screens;

import org.junit.Test;

public class FastOrderModuleTest extends PayTestCase {

	@Test
	public void countsChangedInTheGoodsOrInTheCartListFollowEachOtherAndCheckOut() throws Exception {
		Activity quick = Screens.open(context, "商城", "进口专区");
		View goods = Screens.byId(quick.getWindow().getDecorView(), "fast_order_goods");
		count(goods, "进口红酒", true);
		count(goods, "进口红酒", true);
		count(goods, "进口奶粉", true);
		// Two of one item plus one of another give 800.00; removing one of the first drops the
		// total to 500.00, so their prices are 300 and 200.
		assertTrue(screen(quick), screen(quick).contains("购物车(3)\n合计:¥800.00\n"));

		Screens.tapRow(quick, "购物车(3)");
		View cart = Screens.byId(quick.getWindow().getDecorView(), "fast_order_cat_list");
		assertEquals(View.VISIBLE, Screens.byId(quick.getWindow().getDecorView(), "fast_order_cat_layout").getVisibility());
		count(cart, "进口红酒", false);
		// A decrease made in the cart list must show in the goods list counter of the same item.
		assertEquals(1, button(goods, "进口红酒").getCount());
		assertTrue(screen(quick), screen(quick).contains("购物车(2)\n合计:¥500.00\n"));
		count(cart, "进口奶粉", false);
		assertEquals("进口红酒\n¥300.0\n1\n", Screens.texts(cart));
		assertTrue(screen(quick), screen(quick).contains("购物车(1)\n合计:¥300.00\n"));

		Screens.tapRow(quick, "去结算");
		UIViewAcitivity checkout = (UIViewAcitivity) startNext(quick);
		assertTrue(checkout.getModuleLayout() instanceof PayModule);
		assertEquals("进口红酒", ShoppingPeople.shoppingPeople.getBuyShops().get(0).getGoodsName());
		assertEquals(1, ShoppingPeople.shoppingPeople.getBuyShops().get(0).getGoodsNum(), 0);
	}

	/**
	 * Starts at the view showing the row text and climbs its parents until one contains a
	 * ControlNumberButton, so the counter found belongs to that row rather than being the first in
	 * the list.
	 */
	private static ControlNumberButton button(View root, String rowText) {
		ControlNumberButton button = null;
		for (View view = find(root, rowText); button == null; view = (View) view.getParent())
			button = Screens.first(view, ControlNumberButton.class);
		return button;
	}

	private static void count(View root, String rowText, boolean plus) throws Exception {
		// Child 2 of the counter is clicked for plus and child 0 otherwise; the test relies on
		// these being the increase and decrease controls.
		Screens.click(((ViewGroup) button(root, rowText)).getChildAt(plus ? 2 : 0));
	}
}
