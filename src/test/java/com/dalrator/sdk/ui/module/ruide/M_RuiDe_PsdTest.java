/*
 * Sets the wallet pay PIN with an SMS code, then pays with it. First it sends a code known to be
 * wrong and expects an error with no PIN stored. Then the real code read from the fake backend
 * sets the PIN and closes the screen. The second half walks from home through the mall to a soap
 * product and picks wallet payment at checkout. It enters the PIN on the password pad, hands the
 * pad's result back to checkout by hand, and expects a success page and a balance reduced by the
 * price.
 */
package com.dalrator.sdk.ui.module.ruide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.module.userinfo.UserTestCase;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.dalrator.testing.Screens;
import com.dalrator.testing.VariantTabs;

import java.util.concurrent.Callable;

import org.junit.Test;

public class M_RuiDe_PsdTest extends UserTestCase {

	@Test
	public void thePayPinIsSetWithTheSmsCodeAndPaysFromTheWalletAndAWrongCodeGetsTheServersError103Message() throws Exception {
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY_14";
		login("13800000001", "123456");
		UIViewAcitivity centre = (UIViewAcitivity) VariantTabs.openTab(context, "我的");
		tapRow(centre, "支付密码");
		final UIViewAcitivity psd = (UIViewAcitivity) startNext(centre);
		assertTrue(screen(psd).startsWith("支付密码\n"));
		tap(psd, "获取验证码");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The backend records the code only after the request arrives, so the test polls
				// until it is there.
				return backend.getStore().smsCodes.get("13800000001") != null;
			}
		});
		String code = backend.getStore().smsCodes.get("13800000001");
		type(psd, "ruide_psd_first", "246810");
		type(psd, "ruide_psd_queren", "246810");
		// Chooses a code that cannot equal the real one: "111111" when the real code is "000000",
		// otherwise "000000".
		type(psd, "ruide_psd_code", code.equals("000000") ? "111111" : "000000");
		tapAfterPause(psd, "确定");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return alert() != null;
			}
		});
		assertEquals("验证码错误", alert());
		confirm();
		// Later assertions read this same object, so they expect the backend to change the stored
		// user in place after the PIN is set and after the payment.
		JSONObject user = backend.getStore().userByPhone("13800000001");
		assertNull(user.getString("walletPin"));

		type(psd, "ruide_psd_code", code);
		tapAfterPause(psd, "确定");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "设置成功".equals(alert());
			}
		});
		confirm();
		assertEquals("246810", user.getString("walletPin"));
		assertTrue(psd.isFinishing());

		Activity product = VariantTabs.openTab(context, "首页");
		// Each tap opens the next screen and product is reassigned to it, so the loop ends on the
		// soap product's page.
		for (String row : new String[] { "商城", "精选商品", "手工香皂" }) {
			Screens.tapRow(product, row);
			product = startNext(product);
		}
		tapAfterPause(product, "立即购买");
		Activity checkout = startNext(product);
		// The value view is searched for inside the parent of the "支付方式" label, so the click hits
		// the payment-method row and not another row using the same id.
		Screens.click(Screens.byId((View) find(checkout.getWindow().getDecorView(), "支付方式").getParent(),
				"pay_module_value"));
		Screens.tapInDialog("钱包支付");
		Screens.tapRow(checkout, "立即购买");
		Activity pad = startNext(checkout);
		type(pad, "input_psd_mima", "246810");
		Screens.tapRow(pad, "确定");
		// Answers the activity that checkout started for result with the pad's code and data,
		// which Robolectric would not pass back on its own.
		shadowOf(checkout).receiveResult(shadowOf(checkout).getNextStartedActivityForResult().intent,
				shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
		settle();
		assertTrue(screen(startNext(checkout)).contains("支付成功\n"));
		// The wallet started at 56.5 and the soap costs 21, so the balance must drop by exactly
		// that amount.
		assertEquals(56.5 - 21, user.getDoubleValue("mainCredit"), 0.001);
	}
}
