/*
 * Follows one bid through three logins. An uncertified account is sent to certification, a
 * certified driver bids 900 on the seeded goods, and the shipper opens the bids, picks that driver
 * and finds an awarded, unpaid order. Each switch of user clears cookies and sets the app key
 * before logging in.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.module.wuliushijie.lable.WLSJ_LableOnTitleModule;
import com.dalrator.testing.Screens;
import com.dalrator.testing.VariantTabs;

import org.junit.Test;

public class WuliushijieGoodsNearByTest extends FreightTestCase {

	/**
	 * The goods row's second line; the list check and both taps find the row by this text.
	 */
	private static final String GOODS = "2024-06-22 , 2.5吨 , 12方 , 家具 20箱";

	private void loginAs(String key, String phone) throws Exception {
		SpotLiveEngine.SecretKey = key;
		DalratorLoginAdapter.clearCookies();
		login(phone, "123456");
	}

	@Test
	public void onlyACertifiedDriverBidsOnGoodsAndTheShipperAcceptsTheBidIntoAnAwardedOrder() throws Exception {
		// A static, so it is reset here to keep a value from an earlier test out of this one.
		WLSJ_LableOnTitleModule.hasNewOrder = false;
		loginAs("YOUR_APP_KEY_78", "13800000001");
		Activity tab = VariantTabs.openTab(context, "司机");
		tapRowLater(tab, "附近货源");
		Activity goods = startNext(tab);
		assertTrue(screen(goods), screen(goods).contains("4.2米厢式货车 , 上海上海市宝山区物流园1号 - 北京北京市朝阳区建国路88号\n" + GOODS));
		tapLater(goods, GOODS);
		// The first account is not a certified driver, so tapping the goods shows this alert;
		// after OK, the certification screen opens with its three required photos.
		assertEquals("请在通过车主认证后参与竞价", VariantTabs.alert());
		VariantTabs.pressAlertOk();
		assertTrue(screen(startNext(goods)).contains("*驾驶证\n*行驶证\n*车身照"));

		loginAs("YOUR_APP_KEY_78", "13800001301");
		goods = openModule(10259, null);
		tapLater(goods, GOODS);
		Activity bidding = startNext(goods);
		assertTrue(screen(bidding), screen(bidding).contains("车型: 4.2米厢式货车\n用车时间: 2024-06-22 09:00:00\n货物: 2.5吨 12方 家具 20箱"));
		type(bidding, "wlsj_bidding_price", "900");
		tapLater(bidding, "提交报价");
		assertEquals("报价成功,请等待货主选择", VariantTabs.alert());

		loginAs("YOUR_APP_KEY_77", "13800000001");
		Activity tabs = openModule(10261, null);
		tapLater(tabs, "查看竞价");
		ListView posts = Screens.first(tabs.getWindow().getDecorView(), ListView.class);
		// Counts only data rows, with headers and footers subtracted, so exactly one post must be
		// listed for this variant.
		assertEquals("only the variant's own posts", 1, posts.getCount() - posts.getHeaderViewsCount() - posts.getFooterViewsCount());
		Activity bids = startNext(tabs);
		assertTrue(screen(bids), screen(bids).contains("李师傅-厢式货车\n报价:\n¥950.0") && screen(bids).contains("赵师傅-4.2米厢式货车\n报价:\n¥900.0"));
		tapRowLater(bids, "赵师傅-4.2米厢式货车");
		// The first OK confirms the choice of driver; the second closes the success alert, after
		// which the bids screen finishes.
		VariantTabs.pressAlertOk();
		assertEquals("已选择该司机,请在已中标中查看订单", VariantTabs.alert());
		VariantTabs.pressAlertOk();
		assertTrue(bids.isFinishing());

		// The awarded order is expected to be the last one in the seed's orders, holding the
		// chosen driver's id and the 900 bid as its total due.
		JSONArray orders = backend.getStore().seed.getJSONArray("orders");
		JSONObject awarded = orders.getJSONObject(orders.size() - 1);
		assertEquals("[\"1301\"]", awarded.getJSONArray("sellerIds").toJSONString());
		assertEquals(900, awarded.getDoubleValue("totalDue"), 0);
		tapLater(tabs, "已中标");
		assertTrue(screen(tabs), screen(tabs).contains("未支付\n¥900.00"));
	}
}
