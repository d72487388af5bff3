/*
 * Walks one purchase from start to finish. A logged-in buyer opens a product from the store tab
 * and taps the buy-now row. The test checks the checkout's item and price lines, picks the wallet
 * in the payment dialog and enters the PIN through payWithPin. It then reads the order the test
 * backend stored and checks the result screen against it.
 */
package com.dalrator.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalrator.testing.Screens;
import com.dalrator.testing.VariantTabs;

import org.junit.Test;

public class SimplePayModuleTest extends PayTestCase {

	@Test
	public void oneProductBoughtNowIsPaidFromTheWalletWithThePin() throws Exception {
		login("13800001802", "123456");
		Activity product = Screens.open(context, "商城", "有机大米");
		Screens.tapRow(product, "立即购买");
		Activity checkout = startNext(product);
		VariantTabs.pause();
		assertTrue(screen(checkout), screen(checkout).contains("确认订单\n"));
		assertTrue(screen(checkout), screen(checkout).contains("有机大米 5kg\n"));
		// The total is the product amount plus freight with no coupon taken off: 59.00 + 10.00 =
		// 69.00.
		assertTrue(screen(checkout), screen(checkout).contains("商品金额\n¥59.00\n运费\n¥10.00\n优惠券\n¥0\n合计\n¥69.00\n"));

		Screens.click(value(checkout, "支付方式"));
		Screens.tapInDialog("钱包支付");
		payWithPin(checkout, "135790");
		Activity result = startNext(checkout);

		JSONArray orders = backend.getStore().seed.getJSONArray("orders");
		// The new order is read as the last entry of the backend's seeded orders array, so this
		// step relies on the purchase being appended there.
		JSONObject order = orders.getJSONObject(orders.size() - 1);
		assertEquals("1802", order.getString("buyerId"));
		assertEquals(220, order.getIntValue("paymentStatus"));
		assertEquals(31, backend.getStore().userByPhone("13800001802").getDoubleValue("mainCredit"), 0.001);
		// The result screen has to show the same serial number the backend stored for that order.
		assertTrue(screen(result), screen(result).contains(
				"支付成功\n订单号: " + order.getString("orderSerialNumber") + "\n订单金额: ¥69.00\n"));
	}
}
