/*
 * Drives the SAPE order-details screen against the test backend: it logs in as a buyer or a booth,
 * opens an order from the order list by its serial number, taps rows on the details screen, and
 * checks both the rendered text and the order records in the backend's seed. open() chooses the
 * route to the order list by app variant, and order() reads the live seed record so every backend
 * change shows up at once. The engine key and the PayTask paid flag are static, so each test sets
 * them and reset() puts back the key captured at construction and clears the paid flag.
 */
package com.dalrator.sdk.ui.module.sape;

import static com.dalrator.testing.VariantTabs.alert;
import static com.dalrator.testing.VariantTabs.openTab;
import static com.dalrator.testing.VariantTabs.pressAlertOk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.RatingBar;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.testing.AppTestCase;
import com.dalrator.testing.Screens;

import org.junit.After;
import org.junit.Test;

public class SapeOrderDetailsModuleTest extends AppTestCase {

	/**
	 * Captured when the test instance is built, before any test overwrites the static key, so
	 * reset() can restore it.
	 */
	private final String key = SpotLiveEngine.SecretKey;

	@After
	public void reset() {
		// Later tests in the same run read this static, so it must go back to its starting value.
		SpotLiveEngine.SecretKey = key;
		PayTask.setPaid(false);
	}

	/** Taps the order's row in 我的订单 (the booth app's tab, the buyer's under 我的): it opens its details. */
	private Activity open(String serial) throws Exception {
		// The variant check must run after the test has set the key and logged in, because both
		// calls here depend on it.
		Activity orders = openTab(context, CurrentApp.currentAppIsSAPE_booth() ? "我的订单" : "我的");
		if (!CurrentApp.currentAppIsSAPE_booth()) {
			Screens.tapRow(orders, "我的订单");
			orders = startNext(orders);
		}
		// The order list is the first ListView found in the screen's view tree.
		ListView list = Screens.first(orders.getWindow().getDecorView(), ListView.class);
		// Every adapter position is checked, and any matching row is clicked; the child index
		// turns an adapter position into a visible child, e.g. position 5 with first visible 3
		// gives child 2.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof OrderResponseItem
					&& serial.equals(((OrderResponseItem) list.getAdapter().getItem(i)).orderSerialNumber))
				list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
		// The row click has started the details activity, and this returns it.
		return startNext(orders);
	}

	/**
	 * Returns the seed's own object rather than a copy, so status changes made by the backend are
	 * visible; returns null once the order is deleted.
	 */
	private JSONObject order(String serial) {
		for (Object o : backend.getStore().seed.getJSONArray("orders"))
			if (serial.equals(((JSONObject) o).getString("orderSerialNumber")))
				return (JSONObject) o;
		return null;
	}

	private static void assertState(Activity details, String state) {
		// The whole screen text is also passed as the failure message, so a wrong state prints
		// what was actually shown.
		assertTrue(screen(details), screen(details).startsWith("订单详情\n订单状态\t:\t\n" + state + "\n"));
	}

	@Test
	public void theBuyerPaysConfirmsRatesAndDeletes() throws Exception {
		// Attaches the seed booth with id 5910 to the order's supportOptions before the details
		// screen loads the order.
		for (Object booth : backend.getStore().seed.getJSONArray("booths"))
			if ("5910".equals(((JSONObject) booth).getString("id")))
				order("20245301").put("supportOptions", new JSONObject().fluentPut("booth", booth));
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY_53";
		login("13800005301", "123456");
		Activity unpaid = open("20245301");
		assertState(unpaid, "待付款");
		Screens.tapRow(unpaid, "地图导航");
		assertEquals("geo:31.215,121.404?q=31.215,121.404", shadowOf(unpaid).getNextStartedActivity().getDataString());
		assertTrue(screen(unpaid).contains("量体数据\t:\t胸围96 腰围80"));
		// With PayTask still unpaid, the down-payment request goes out carrying the serial, but
		// the state stays 待付款.
		Screens.tapRow(unpaid, "去支付");
		assertEquals("20245301", backend.requestsTo("sapeAlipayDownPaymentUrl").get(0).param("orderSerialNumber", ""));
		assertState(unpaid, "待付款");
		// Confirming the delete shows a success alert; pressing OK closes the screen and removes
		// the order from the seed.
		Screens.tapRow(unpaid, "删除订单");
		Screens.tapInDialog("确定");
		assertEquals("订单删除成功!", alert());
		pressAlertOk();
		assertTrue(unpaid.isFinishing());
		assertNull(order("20245301"));

		Activity made = open("20245302");
		assertState(made, "制作完成");
		// Prepaid 1000.00 and remaining 1000.00 are shown together with the pay-balance row.
		assertTrue(screen(made).contains("已预付:\n¥1000.00\n剩余尾款:\n¥1000.00\n支付尾款"));
		// The first tap happens while PayTask is unpaid, so the state must not change.
		Screens.tapRow(made, "支付尾款");
		assertState(made, "制作完成");
		PayTask.setPaid(true);
		Screens.tapRow(made, "支付尾款");
		// The status change happens off the UI thread, so the test waits for serviceStatus 30 in
		// the seed and then settles before reading the screen.
		waitUntil(() -> order("20245302").getIntValue("serviceStatus") == 30);
		settle();
		assertState(made, "已完成");
		assertEquals(14, order("20245302").getIntValue("shippingStatus"));
		Screens.tapRow(made, "去评价");
		Activity rate = startNext(made);
		((RatingBar) Screens.byId(rate.getWindow().getDecorView(), "merchants_rate_bar")).setRating(5);
		type(rate, "merchants_rate_content", "做工精细");
		Screens.tapRow(rate, "发送");
		// Sending the rating ends with an alert whose text is not checked; the test only waits for
		// it to appear.
		waitUntil(() -> !alert().equals(""));
		pressAlertOk();
		com.alibaba.fastjson.JSONArray ratings = backend.getStore().seed.getJSONArray("ratings");
		// The newest rating is the last entry in the array; 5420 is the pid the test expects on
		// it.
		JSONObject rating = ratings.getJSONObject(ratings.size() - 1);
		assertEquals("5420|做工精细", rating.getString("pid") + "|" + rating.getString("message"));
		// Once the order is rated, its details screen no longer offers the 去评价 row.
		assertFalse(screen(made).contains("去评价"));

		Activity booked = open("20245303");
		assertState(booked, "已支付");
		assertTrue(screen(booked).contains("预约时间\t:\t2024-07-01 10:00"));
		Screens.tapRow(booked, "确认完成");
		waitUntil(() -> order("20245303").getIntValue("serviceStatus") == 30);
		settle();
		assertState(booked, "已完成");
	}

	@Test
	public void theBoothMakesTheServiceOfAnOrderItSold() throws Exception {
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY_54";
		login("13800005401", "123456");
		Activity sold = open("20245304");
		assertState(sold, "已预付");
		Screens.tapRow(sold, "开始制作");
		assertState(sold, "制作中");
		// Starting production sets shippingStatus to 10 in the seed, and finishing it sets 11.
		assertEquals(10, order("20245304").getIntValue("shippingStatus"));
		Screens.tapRow(sold, "制作完成");
		assertState(sold, "制作完成");
		assertEquals(11, order("20245304").getIntValue("shippingStatus"));
	}
}
