/*
 * Drives the points-and-cash exchange flow against the fake backend. After selecting an app key
 * and logging in, it checks how the product card splits the price between points and cash. It then
 * goes through the check-order screen and submits. Finally it reads the Alipay order request's
 * cart to confirm the product, quantity and points sent. The test changes the engine's static
 * secret key and four static fields of ShoppingPeople, and reset puts all of them back so later
 * tests start from the same state.
 */
package com.dalrator.sdk.ui.module.quanminmianfei;

import static com.dalrator.testing.VariantTabs.alert;
import static com.dalrator.testing.VariantTabs.openTab;
import static com.dalrator.testing.VariantTabs.pressAlertOk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.testing.AppTestCase;
import com.dalrator.testing.Screens;

import org.junit.After;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class M_Quanmin_PointAndMoney_PDTest extends AppTestCase {

	/**
	 * Captured when the test instance is built, before the test overwrites the static key, so
	 * reset can restore the value that was there before.
	 */
	private final String key = SpotLiveEngine.SecretKey;

	@After
	public void reset() {
		SpotLiveEngine.SecretKey = key;
		// ShoppingPeople keeps these as static fields set by reflection here, so whatever this
		// test's order puts in them would otherwise survive into the next test in the same JVM.
		for (String field : new String[] { "shoppingPeople", "shops", "buyShops", "shops_has_buy" })
			ReflectionHelpers.setStaticField(ShoppingPeople.class, field, null);
	}

	@Test
	public void thePointsAndMoneyProductIsOrderedThroughTheCheckOrderAndTheGrowingUpPageShowsTheUser() throws Exception {
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY_40";
		login("13800004001", "123456");
		Activity product = openTab(context, "积分兑换");
		assertTrue(screen(product), screen(product).contains("精致洗车卡\n¥100.0\n积分: \n+30积分\n  现金: \n¥70.0\n账户剩余积分: 50"));
		Screens.tapRow(product, "立即兑换");
		Activity check = startNext(product);
		assertTrue(screen(check), screen(check).startsWith("核对订单\n"));
		assertTrue(screen(check), screen(check).contains("精致洗车卡\n"));
		assertTrue(screen(check), screen(check).contains("所需积分: \n30\n  现金: \n70.0\n提交"));
		Screens.tapRow(check, "提交");
		// The payment ends in the cancel alert in this environment; waiting for it ensures the
		// payOrderAlipayUrl request has already been recorded before the test reads it.
		waitUntil(() -> "取消支付".equals(alert()));
		JSONObject cart = JSON.parseObject(backend.requestsTo("payOrderAlipayUrl").get(0).body).getJSONObject("cart");
		// Joins product id, quantity and points with "|" so one assertion shows all three on
		// failure: product 4030, quantity 1, and the 30 points the check-order screen showed.
		assertEquals("4030|1|30", cart.getJSONArray("products").getJSONObject(0).getString("productId") + "|"
				+ cart.getJSONArray("products").getJSONObject(0).getString("quantity") + "|" + cart.getString("points"));
		// Dismisses the cancel alert so the next tab can be opened.
		pressAlertOk();

		Activity growing = openTab(context, "成长记录");
		assertTrue(screen(growing), screen(growing).startsWith("成长记录\n刘车主\n会员\n积分: "));
		assertTrue(screen(growing), screen(growing).endsWith("刘车主的爱车档案\n已行驶3万公里，按时保养\n"));
	}
}
