/*
 * Opens the recharge product under app key 14, follows it to the pay-ways screen and taps pay. It
 * expects a "payment cancelled" toast while the screen stays open. Before logging in, the test
 * copies that app's specialDataDict from the fake backend into ZZT's static field, and
 * forgetTheAppSettings clears it afterwards. The test ends by checking the stored order's total,
 * payment status and trader code.
 */
package com.dalrator.sdk.ui.module.ruide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.module.userinfo.UserTestCase;
import com.dalrator.sdk.ui.module.zizhuan.ZZT;
import com.dalrator.sdk.ui.module.zizhuan.entity.SpecialDataDict;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.dalrator.testing.Screens;
import com.dalrator.testing.VariantTabs;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class M_RuiDe_ChongzhiTest extends UserTestCase {

	@After
	public void forgetTheAppSettings() {
		// ZZT holds the dictionary statically; left set, tests for other app variants would run
		// with this app's settings.
		ZZT.specialDataDict = null;
	}

	@Test
	public void theProductPageLeadsToThePayWaysAndAnUnpaidPaymentSaysSo() throws Exception {
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY_14";
		// Maps the stored app's specialDataDict JSON onto SpecialDataDict so the screens see the
		// same settings the backend serves for this key.
		ZZT.specialDataDict = backend.getStore().apps.get("YOUR_APP_KEY_14").getObject("specialDataDict",
				SpecialDataDict.class);
		login("13800000001", "123456");
		final Activity product = VariantTabs.openTab(context, "话费充值");
		// The product title arrives asynchronously, so the screen text is polled until it starts
		// with the product name.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return screen(product).startsWith("话费充值100元\n");
			}
		});
		WebView page = Screens.first(product.getWindow().getDecorView(), WebView.class);
		// The page body comes from a CMS h5 URL selected by its uid query parameter.
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/zapp/cms/h5?uid=rd-recharge"));

		tapAfterPause(product, "立即支付");
		UIViewAcitivity payWays = (UIViewAcitivity) startNext(product);
		assertTrue(screen(payWays).contains("支付订单\n话费充值100元\n¥98.00\n支付宝支付\n银联支付\n立即支付"));
		tapAfterPause(payWays, "立即支付");
		// The cancelled payment is reported as a toast, so the wait ends when any toast exists.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
		// A cancelled payment keeps the pay-ways screen open so the user can pay again.
		assertFalse(payWays.isFinishing());
		List<Object> orders = backend.getStore().seed.getJSONArray("orders");
		JSONObject order = (JSONObject) orders.get(orders.size() - 1);
		// Compared as a double with a 0.001 tolerance, since the total is stored as a
		// floating-point number.
		assertEquals(98, order.getDoubleValue("totalDue"), 0.001);
		assertEquals(200, order.getIntValue("paymentStatus"));
		assertEquals("8601", order.getString("traderCode"));
	}
}
