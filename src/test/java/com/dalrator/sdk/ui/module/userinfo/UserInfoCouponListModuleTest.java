/*
 * Lists the user's coupons, puts product 16101 straight into the cart, and checks out with the one
 * coupon that can be used. It checks the total of 93.00, the coupon code sent with the payment,
 * and that the coupon is marked used in the backend. The cart is filled through the static
 * ShoppingPeople instance rather than through the product screens, and the cart is opened by
 * module number.
 */
package com.dalrator.sdk.ui.module.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.testing.VariantTabs;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;

public class UserInfoCouponListModuleTest extends UserTestCase {

	@Test
	public void theUsersCouponsAreListedAndOneChosenAtCheckoutIsTakenOffTheOrder() throws Exception {
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY_56";
		login("13800000001", "123456");
		Activity centre = VariantTabs.openTab(context, "我的");
		tapRow(centre, "我的优惠券");
		String all = screen(startNext(centre));
		assertTrue(all.contains("¥5.00  满减券"));
		// The 新人券 coupon is listed as 已使用.
		assertTrue(all.contains("¥10.00  新人券") && all.contains("已使用"));
		assertTrue(all.contains("¥8.00  春节券"));

		// The seed product is converted from fastjson to org.json so MerchantsProduct can read it.
		ShoppingPeople.shoppingPeople.addGoodsToShoppingCart(MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(
				MerchantsProduct.getMerchantsProduct(new org.json.JSONObject(product(16101).toJSONString())), null));
		// Module 10032 is the cart, started from the centre screen.
		MousekeTools.displayNextUi(10032, centre);
		Activity cart = startNext(centre);
		tapAfterPause(cart, "结算");
		final Activity checkout = startNext(cart);
		pause();
		((View) find(checkout.getWindow().getDecorView(), "优惠券").getParent())
				.findViewById(checkout.getResources().getIdentifier("pay_module_value", "id", checkout.getPackageName()))
				.performClick();
		Activity choose = startNext(checkout);
		assertTrue(screen(choose).startsWith("优惠券\n¥5.00  满减券"));
		// Only 满减券 is offered at checkout; the used 新人券 and 春节券 are left out.
		assertFalse(screen(choose).contains("新人券") || screen(choose).contains("春节券"));
		// The first line is the title, so the second line is the first coupon offered.
		tapRow(choose, screen(choose).split("\n")[1]);
		assertTrue(choose.isFinishing());
		// Resumes checkout by hand so it shows the chosen coupon.
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(checkout);
		assertTrue(screen(checkout).contains("合计\n¥93.00\n"));

		tapAfterPause(checkout, "立即购买");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return backend.requestsTo("payOrderUrl").size() == 1;
			}
		});
		JSONObject sent = backend.requestsTo("payOrderUrl").get(0).json.getJSONObject("cart");
		// The payment request carries the coupon code MJ5 and the discounted total 93.
		assertEquals("MJ5", sent.getJSONArray("coupons").getJSONObject(0).getString("code"));
		assertEquals(93, sent.getDoubleValue("total"), 0.001);
		// After payment, the user's first coupon is marked used in the backend.
		assertTrue(backend.getStore().userByPhone("13800000001").getJSONArray("coupons").getJSONObject(0)
				.getBooleanValue("used"));
	}

	/**
	 * Returns the seed product with the given id, or null if none matches.
	 */
	private JSONObject product(int id) {
		for (Object o : backend.getStore().seed.getJSONArray("products"))
			if (((JSONObject) o).getIntValue("id") == id)
				return (JSONObject) o;
		return null;
	}
}
