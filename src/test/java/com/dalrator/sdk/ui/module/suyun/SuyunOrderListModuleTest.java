/*
 * Places a delivery order from the 速运 tab, cancels it, and finds it marked 已取消 in 我的订单. It then
 * switches to another app key and user and opens module 10253 to see an order that is still open.
 * The order's seed record is read once and checked again after the cancel, because the backend
 * changes that same object.
 */
package com.dalrator.sdk.ui.module.suyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.module.wuliushijie.FreightTestCase;
import com.dalrator.testing.VariantTabs;

import org.junit.Test;

public class SuyunOrderListModuleTest extends FreightTestCase {

	@Test
	public void aDeliveryOrderIsSubmittedCancelledAndListedAndTheCarCareListShowsTheOpenOrders() throws Exception {
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY_89";
		login("13800000001", "123456");
		Activity tab = VariantTabs.openTab(context, "速运");
		tapRowLater(tab, "速运下单");
		Activity step = startNext(tab);
		type(step, "suyun_step1_start", "浦东新区世纪大道100号");
		type(step, "suyun_step1_end", "徐汇区漕溪北路200号");
		type(step, "suyun_step1_name", "张三");
		type(step, "suyun_step1_phone", "13800000001");
		// The time picker is a separate activity; back() returns from it to the step screen.
		click(step, "suyun_step1_time");
		Activity time = startNext(step);
		click(time, "pick_time_ok");
		back(time, step);
		tapLater(step, "提交订单");
		Activity placed = startNext(step);
		assertTrue(screen(placed), screen(placed).contains("正在派单\n取消订单\n订单提交成功"));
		JSONArray orders = backend.getStore().seed.getJSONArray("orders");
		// The order just placed is the last one in the seed.
		JSONObject order = orders.getJSONObject(orders.size() - 1);
		// The number the allocation module last stored must match the new order's serial.
		assertEquals(OrderAllocationModule.lastOrderNumber, order.getString("orderSerialNumber"));
		assertEquals(50, order.getDoubleValue("totalDue"), 0);

		tapLater(placed, "取消订单");
		assertEquals("确定取消订单?", VariantTabs.alert());
		VariantTabs.pressAlertOk();
		// Confirming the cancel sets orderStatus to 4 on the record read above.
		assertEquals(4, order.getIntValue("orderStatus"));
		tapRowLater(tab, "我的订单");
		String list = screen(startNext(tab));
		// The list row shows serial, status, start, end and price, one per line.
		assertTrue(list, list.contains(order.getString("orderSerialNumber") + "\n已取消\n浦东新区世纪大道100号\n徐汇区漕溪北路200号\n¥50.00"));

		SpotLiveEngine.SecretKey = "YOUR_APP_KEY_91";
		// Stored cookies are cleared before logging in as the second user.
		DalratorLoginAdapter.clearCookies();
		login("13800001301", "123456");
		// Opens module 10253 by number, with no argument.
		String open = screen(openModule(10253, null));
		assertTrue(open, open.contains("20241391\n分配中\n浦东新区张杨路500号 汽车服务中心"));
	}
}
