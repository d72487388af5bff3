/*
 * Pays the property fee from the 社区服务 tab twice. While PayTask is unpaid, an order is created but
 * stays unpaid and the page stays open. After setPaid(true), the page finishes and a success
 * screen follows. unpaidAgain() resets the static paid flag for later tests.
 */
package com.dalrator.sdk.ui.module.shangchengguanjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.module.userinfo.UserTestCase;
import com.dalrator.testing.VariantTabs;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;

public class SCSHPayCostModuleTest extends UserTestCase {

	@After
	public void unpaidAgain() {
		PayTask.setPaid(false);
	}

	@Test
	public void thePropertyFeeIsOrderedAndStaysUnpaidUntilThePaymentGoesThrough() throws Exception {
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY_52";
		login("13800000001", "123456");
		Activity services = VariantTabs.openTab(context, "社区服务");
		tapRow(services, "物业缴费");
		final Activity fee = startNext(services);
		// The fee is loaded later, so the test waits until 360.0元 appears.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return screen(fee).contains("360.0元");
			}
		});
		assertTrue(screen(fee).contains("住户信息:\n阳光小区3栋201 2024年物业费\n物业费用:\n360.0元\n立即支付"));

		tapAfterPause(fee, "立即支付");
		// The pay request is sent off the UI thread, so the test waits for it and then settles.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return backend.requestsTo("payOrderUrl").size() == 1;
			}
		});
		settle();
		// A payment that did not go through leaves the page open.
		assertFalse(fee.isFinishing());
		// The order in the seed keeps paymentStatus 200 and a total of 360.
		assertEquals(200, lastOrder().getIntValue("paymentStatus"));
		assertEquals(360, lastOrder().getDoubleValue("totalDue"), 0.001);

		PayTask.setPaid(true);
		tapAfterPause(fee, "立即支付");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return fee.isFinishing();
			}
		});
		// The screen started as the page finishes shows 支付成功.
		assertTrue(screen(startNext(fee)).contains("支付成功"));
	}

	/**
	 * The newest order is the last element of the seed's orders.
	 */
	private JSONObject lastOrder() {
		List<Object> orders = backend.getStore().seed.getJSONArray("orders");
		return (JSONObject) orders.get(orders.size() - 1);
	}
}
