/*
 * Takes three seeded orders through the buyer's order details. The paid order is given a booth as
 * its support option so its map navigation can be checked, and then it is cancelled. The shipped
 * order is completed, and its rating link must open the product rating screen with its product and
 * order number set. The unpaid order is deleted and must disappear from the store. details finds
 * an order's row in the list by serial number and clicks it, and order looks an order up in the
 * fake backend's seed data.
 */
package com.dalrator.sdk.ui.module.ruide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.module.rate.products.RateProductsModule;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.userinfo.UserTestCase;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.dalrator.testing.Screens;
import com.dalrator.testing.VariantTabs;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;

public class M_Ruide_OrderDetailsTest extends UserTestCase {

	@After
	public void forgetTheOrder() {
		// The rating screen opened from the shipped order leaves its product list in this static
		// field, which would otherwise carry into later tests.
		RateProductsModule.products = null;
	}

	@Test
	public void theBuyerCancelsAPaidOrderCompletesAShippedOneRatesItAndDeletesAnUnpaidOne() throws Exception {
		// Puts the booth with id 5910 under supportOptions.booth of the paid order before login,
		// so the order list loads the order with that booth attached.
		for (Object booth : backend.getStore().seed.getJSONArray("booths"))
			if ("5910".equals(((JSONObject) booth).getString("id")))
				order("20241601").put("supportOptions", new JSONObject().fluentPut("booth", booth));
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY_14";
		login("13800000001", "123456");
		Activity centre = VariantTabs.openTab(context, "我的");
		tapRow(centre, "我的订单");
		Activity orders = startNext(centre);

		final UIViewAcitivity paid = details(orders, "20241601");
		assertTrue(screen(paid).contains("已付款"));
		tapAfterPause(paid, "地图导航");
		// The navigation intent must be a geo URI carrying the same coordinates both as the
		// location and as the q query.
		assertEquals("geo:31.215,121.404?q=31.215,121.404",
				shadowOf(paid).getNextStartedActivity().getDataString());
		tapAfterPause(paid, "申请取消");
		confirm();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return screen(paid).contains("已取消");
			}
		});
		// After cancelling, the stored order must hold order status 4.
		assertEquals(4, order("20241601").getIntValue("orderStatus"));

		final UIViewAcitivity shipped = details(orders, "20241602");
		assertTrue(screen(shipped).contains("已发货"));
		tapAfterPause(shipped, "确认完成");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "订单已完成".equals(alert());
			}
		});
		confirm();
		assertTrue(screen(shipped).contains("已完成"));
		// Completing the order must set both the shipping status and the service status in the
		// store.
		assertEquals(14, order("20241602").getIntValue("shippingStatus"));
		assertEquals(30, order("20241602").getIntValue("serviceStatus"));
		tapAfterPause(shipped, "去评价");
		UIViewAcitivity rate = (UIViewAcitivity) startNext(shipped);
		// The rating screen is a UIViewAcitivity host, so its module layout's class name shows
		// which module it shows.
		assertEquals("RateProductsModule", rate.getModuleLayout().getClass().getSimpleName());
		assertEquals("话费充值100元", RateProductsModule.products.get(0).getName());
		assertEquals("20241602", RateProductsModule.orderNumber);

		final UIViewAcitivity unpaid = details(orders, "20241603");
		assertTrue(screen(unpaid).contains("待付款"));
		tapAfterPause(unpaid, "删除订单");
		confirm();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return unpaid.isFinishing();
			}
		});
		// Deleting removes the order from the seed data, so the lookup returns null.
		assertNull(order("20241603"));
	}

	/** Taps the order list's row of the order: it opens the order's details. */
	private UIViewAcitivity details(Activity orders, String serial) throws Exception {
		ListView list = Screens.first(orders.getWindow().getDecorView(), ListView.class);
		// Goes through the adapter's positions, so rows not yet laid out are still found; rows
		// that are not OrderResponseItem are skipped.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			if (row instanceof OrderResponseItem && serial.equals(((OrderResponseItem) row).orderSerialNumber)) {
				// getChildAt counts only visible children, so the adapter position is shifted by
				// the first visible position to reach the matching row view.
				list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
				return (UIViewAcitivity) startNext(orders);
			}
		}
		// Lists the screen text in the failure so a missing order can be seen at once.
		throw new AssertionError("no order " + serial + " in the list:\n" + screen(orders));
	}

	/**
	 * Linear search over the seeded orders by serial number; returns null when no order matches,
	 * which the delete check relies on.
	 */
	private JSONObject order(String serial) {
		for (Object o : backend.getStore().seed.getJSONArray("orders"))
			if (serial.equals(((JSONObject) o).getString("orderSerialNumber")))
				return (JSONObject) o;
		return null;
	}
}
