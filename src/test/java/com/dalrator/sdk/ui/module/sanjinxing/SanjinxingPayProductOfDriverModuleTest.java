/*
 * Has a passenger post a trip from Shanghai to Suzhou, then open an existing trip's bids and
 * accept a driver's offer twice. The first time the passenger pays now; the payment is cancelled
 * and the stored order keeps payment status 200 with a total of 140. The second time the passenger
 * chooses to pay on leaving the car, which places the order, shows a success page, and stores
 * payment status 211. chooseTheDriver confirms the driver and sets two passengers on the pay
 * screen, and lastOf reads the newest entry of a seed array.
 */
package com.dalrator.sdk.ui.module.sanjinxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.module.wuliushijie.FreightTestCase;
import com.dalrator.sdk.ui.module.wuliushijie.lable.WLSJ_LableOnTitleModule;
import com.dalrator.testing.VariantTabs;

import org.junit.Test;

public class SanjinxingPayProductOfDriverModuleTest extends FreightTestCase {

	/**
	 * Returns the last element of the named seed array, which the test treats as the entry just
	 * created.
	 */
	private JSONObject lastOf(String list) {
		JSONArray all = backend.getStore().seed.getJSONArray(list);
		return all.getJSONObject(all.size() - 1);
	}

	/**
	 * Confirms the choice in the alert before the pay screen opens, then picks "2" in the
	 * passenger-count dialog so both payments use the same count.
	 */
	private Activity chooseTheDriver(Activity bids) throws Exception {
		tapRowLater(bids, "选该司机");
		assertEquals("你确定选择该司机？", VariantTabs.alert());
		VariantTabs.pressAlertOk();
		Activity pay = startNext(bids);
		click(pay, "sjx_buy_driver_num");
		VariantTabs.tapInDialog("2");
		return pay;
	}

	@Test
	public void aPassengerPostsATripAcceptsADriversBidAndPaysNowOrOnLeavingTheCar() throws Exception {
		// The flag is static, so it is set to a known value before the flow starts.
		WLSJ_LableOnTitleModule.hasNewOrder = false;
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY_46";
		login("13800000001", "123456");
		Activity tab = VariantTabs.openTab(context, "乘客");
		SpotLiveEngine.instance.mountGpsAdapter(tab);
		tapRowLater(tab, "发布行程");
		Activity post = startNext(tab);
		click(post, "wlsj_post_start");
		// Each city is picked as province then city, and the posted keywords combine them as
		// "上海上海市" and "江苏苏州市".
		pickCity(post, "上海", "上海市");
		click(post, "wlsj_post_end");
		pickCity(post, "江苏", "苏州市");
		click(post, "wlsj_post_time");
		Activity time = startNext(post);
		click(time, "pick_time_ok");
		back(time, post);
		type(post, "wlsj_post_count", "2");
		type(post, "wlsj_post_price", "60");
		tapLater(post, "发  布");
		assertEquals("发布成功", VariantTabs.alert());
		JSONObject trip = lastOf("products");
		// The trip is stored as a product whose metaKeywords begin with the passenger tag followed
		// by a FROM-TO tag built from the chosen places.
		assertTrue(trip.getString("metaKeywords"), trip.getString("metaKeywords").startsWith("SJX_CHENGKE;SJX_CHENGKE_FROM_上海上海市-TO_江苏苏州市;"));

		tapRowLater(tab, "我的行程");
		Activity mine = startNext(tab);
		// The bids belong to a seeded trip to Nanjing, not to the trip just posted.
		tapLater(mine, "江苏南京市");
		Activity bids = startNext(mine);
		assertTrue(screen(bids), screen(bids).contains("李师傅-厢式货车\n报价:\n¥65.0\n选该司机"));

		Activity pay = chooseTheDriver(bids);
		assertTrue(screen(pay), screen(pay).contains("2人\n订单总额\n¥140.0"));
		tapLater(pay, "立即支付");
		assertEquals("支付已取消,您可以到订单列表继续支付", VariantTabs.alert());
		assertEquals(200, lastOf("orders").getIntValue("paymentStatus"));
		assertEquals(140, lastOf("orders").getDoubleValue("totalDue"), 0);
		// The chosen driver is stored as the order's first seller id.
		assertEquals("1002", lastOf("orders").getJSONArray("sellerIds").getString(0));

		// Choosing the driver again starts a fresh pay screen with a new order.
		pay = chooseTheDriver(bids);
		tapLater(pay, "下车再付");
		String placed = screen(startNext(pay));
		// The order number is taken from the newest stored order, so the success page must
		// describe that order.
		assertTrue(placed, placed.contains("下单成功\n订单号: " + lastOf("orders").getString("orderSerialNumber") + "\n订单金额: ¥140.00"));
		assertEquals(211, lastOf("orders").getIntValue("paymentStatus"));
	}
}
