/*
 * Checks a pay-at-booth flow from the merchant list to a booth page and on to the discount payment
 * screen. There the typed total is reduced by points up to a cap, and a payment order is sent. The
 * key is captured when the test instance is built and restored after the test, together with
 * stopping GPS updates.
 */
package com.dalrator.sdk.ui.module.quanminmianfei;

import static com.dalrator.testing.VariantTabs.alert;
import static com.dalrator.testing.VariantTabs.openTab;
import static com.dalrator.testing.VariantTabs.startLocation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.testing.AppTestCase;
import com.dalrator.testing.Screens;

import org.junit.After;
import org.junit.Test;

public class M_Quanmin_MaidanTest extends AppTestCase {

	/**
	 * Captured per instance before the test changes it, so reset restores whatever key was set at
	 * construction.
	 */
	private final String key = SpotLiveEngine.SecretKey;

	@After
	public void reset() {
		SpotLiveEngine.SecretKey = key;
		SpotLiveEngine.instance.stopUpdateGps();
	}

	@Test
	public void fromTheBoothListTheUserPaysTheTypedAmountWithAtMostThirtyPercentInPoints() throws Exception {
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY_40";
		login("13800004001", "123456");
		startLocation(context);
		Activity list = openTab(context, "商家");
		assertTrue(screen(list), screen(list).contains("全民洗车中心\n精洗 打蜡 内饰清洁\n静安区南京西路100号\n"));
		Screens.tapRow(list, "全民洗车中心");
		Activity booth = startNext(list);
		assertTrue(screen(booth), screen(booth).startsWith("商家详情\n全民洗车中心\n精洗 打蜡 内饰清洁\n静安区南京西路100号"));
		assertTrue(screen(booth).contains("安心汽修"));
		Screens.tapRow(booth, "优惠买单");
		Activity pay = startNext(booth);
		assertTrue(screen(pay), screen(pay).contains("剩余积分\n50"));

		type(pay, "quanmin_maidan_total", "500");
		// With 50 points, a total of 500 may use 150 (30%), so all 50 go and 450 is paid; a total
		// of 100 is capped at 30 points, leaving 70 to pay and 20 points.
		assertTrue(screen(pay), screen(pay).contains("¥500\n积分抵扣\n50\n实付金额\n¥450\n剩余积分\n0"));
		type(pay, "quanmin_maidan_total", "100");
		assertTrue(screen(pay), screen(pay).contains("¥100\n积分抵扣\n30\n实付金额\n¥70\n剩余积分\n20"));
		Screens.tapRow(pay, "确认买单");
		// The order request is read from the backend log only once the cancel alert appears.
		waitUntil(() -> "取消支付".equals(alert()));
		JSONObject cart = JSON.parseObject(backend.requestsTo("payOrderAlipayUrl").get(0).body).getJSONObject("cart");
		JSONObject line = cart.getJSONArray("products").getJSONObject(0);
		// The single cart line carries the typed total as its quantity at a unit price of 1.0, and
		// the cart carries the 30 points used.
		assertEquals("4013|100|1.0|30", line.getString("productId") + "|" + line.getString("quantity") + "|"
				+ line.getDoubleValue("price") + "|" + cart.getString("points"));
		// The server balance must match the screen: 50 minus 30.
		assertEquals(20, backend.getStore().userByPhone("13800004001").getIntValue("mainBonusPoint"));
	}
}
