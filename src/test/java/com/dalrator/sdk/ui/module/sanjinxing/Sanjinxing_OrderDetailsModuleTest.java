/*
 * Covers the seeded ride order 20241301 from both sides. In the first test the passenger confirms
 * the ride as done, rates the driver five stars and is offered the driver's number to dial. Then
 * the test switches to app key 47, clears cookies and logs in as the driver. The driver must see
 * the bids, the completed and rated order, and must be able to delete one of his own trips. In the
 * second test the order's payment status is set to 210 and PayTask reports paid, so paying from
 * the details completes the order.
 */
package com.dalrator.sdk.ui.module.sanjinxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.RatingBar;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.module.wuliushijie.FreightTestCase;
import com.dalrator.sdk.ui.module.wuliushijie.lable.WLSJ_LableOnTitleModule;
import com.dalrator.testing.VariantTabs;

import java.util.concurrent.Callable;

import org.junit.Test;

public class Sanjinxing_OrderDetailsModuleTest extends FreightTestCase {

	/**
	 * Waits for any non-empty alert, for steps whose alert appears only after a backend reply.
	 */
	private static void waitForAlert() throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !VariantTabs.alert().equals("");
			}
		});
	}

	@Test
	public void thePassengerConfirmsRatesAndCallsTheDriverWhoSeesTheOrderAndDeletesHisTrip() throws Exception {
		WLSJ_LableOnTitleModule.hasNewOrder = false;
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY_46";
		login("13800000001", "123456");
		Activity tab = VariantTabs.openTab(context, "乘客");
		tapRowLater(tab, "我的行程");
		Activity mine = startNext(tab);
		tapLater(mine, "我的订单");
		assertTrue(screen(mine), screen(mine).contains("2024-06-20 08:30:00\n已支付\n上海上海市\n江苏苏州市\n¥120.0"));
		// Orders from another app variant must not appear in this passenger's list.
		assertFalse("the 话费 orders are another variant's", screen(mine).contains("¥98.0"));
		tapLater(mine, "2024-06-20 08:30:00");
		Activity details = startNext(mine);
		assertTrue(screen(details), screen(details).startsWith("李师傅\n厢式货车\n出发：2024-06-20 08:30:00\n已支付"));

		tapLater(details, "确认完成");
		// Accepts the confirmation prompt that "确认完成" raises.
		VariantTabs.pressAlertOk();
		assertEquals("您的订单已经完成！", VariantTabs.alert());
		JSONObject order = null;
		// Keeps the last order whose serial matches, or null if none does; later assertions read
		// this object for the changes made by completion and rating.
		for (Object o : backend.getStore().seed.getJSONArray("orders"))
			order = "20241301".equals(((JSONObject) o).getString("orderSerialNumber")) ? (JSONObject) o : order;
		assertEquals(30, order.getIntValue("serviceStatus"));
		tapLater(details, "评价");
		Activity rate = startNext(details);
		((RatingBar) rate.findViewById(rate.getResources().getIdentifier("merchants_rate_bar", "id", rate.getPackageName()))).setRating(5);
		type(rate, "merchants_rate_content", "准时 车很干净");
		tapLater(rate, "发送");
		waitForAlert();
		VariantTabs.pressAlertOk();
		assertFalse(screen(details).contains("评价"));
		// Rating stores an opinion that links the rating user to the rated driver.
		assertEquals("[{\"userId\":\"1001\",\"ratedUserId\":\"1002\"}]", order.getString("opinions"));
		click(details, "sjx_user_right_icon");
		assertEquals("拨打 13800000002 ?", VariantTabs.alert());
		VariantTabs.pressAlertOk();
		Intent dial = shadowOf(context).getNextStartedActivity();
		assertEquals("tel:13800000002", dial.getDataString());

		SpotLiveEngine.SecretKey = "YOUR_APP_KEY_47";
		// Clears cookies so the driver's login does not run on the passenger's session.
		DalratorLoginAdapter.clearCookies();
		login("13800000002", "abcdef");
		// The driver's screens are opened directly by module id instead of through tabs.
		String bids = screen(openModule(10261, null));
		// The bids screen must show the Nanjing trip for two people and must not show the
		// one-person entry.
		assertTrue(bids, bids.contains("上海上海市\n江苏南京市\n2人") && !bids.contains("1人\n张三"));
		Activity orders = openModule(10246, null);
		tapLater(orders, "2024-06-20 08:30:00");
		String driverSees = screen(startNext(orders));
		assertTrue(driverSees, driverSees.contains("2人\n¥120.0\n2024-06-20 08:30:00\n张三\n已完成\n评价"));

		Activity trips = openModule(10247, null);
		tapLater(trips, "浙江杭州市");
		assertEquals("您确定删除?", VariantTabs.alert());
		VariantTabs.pressAlertOk();
		waitForAlert();
		assertEquals("删除成功", VariantTabs.alert());
		VariantTabs.pressAlertOk();
		assertFalse(screen(trips).contains("浙江杭州市"));
		// The deleted trip's product id must be gone from the stored products.
		assertFalse(backend.getStore().seed.getJSONArray("products").toJSONString().contains("701302"));
	}

	@Test
	public void thePassengerPaysAnOrderWithPaymentStatus210() throws Exception {
		WLSJ_LableOnTitleModule.hasNewOrder = false;
		for (Object o : backend.getStore().seed.getJSONArray("orders"))
			if ("20241301".equals(((JSONObject) o).getString("orderSerialNumber")))
				((JSONObject) o).put("paymentStatus", 210);
		// PayTask is set to report a successful payment, so tapping pay goes straight to the
		// completion alert.
		PayTask.setPaid(true);
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY_46";
		login("13800000001", "123456");
		Activity tab = VariantTabs.openTab(context, "乘客");
		tapRowLater(tab, "我的行程");
		Activity mine = startNext(tab);
		tapLater(mine, "我的订单");
		tapLater(mine, "2024-06-20 08:30:00");
		Activity details = startNext(mine);
		tapLater(details, "支付");
		VariantTabs.pressAlertOk();
		waitForAlert();
		assertEquals("您的订单已经完成！", VariantTabs.alert());
	}
}
