/*
 * Buys the second plan row with the Alipay PayTask stub set to paid. The purchase screen must
 * finish and start the M_Zizhuan_PayCallBack module, which shows the price 298 and the plan's
 * text. Pressing confirm must close it. The stub goes back to unpaid after each test.
 */
package com.dalrator.sdk.ui.module.zizhuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;

import org.junit.After;
import org.junit.Test;

public class M_Zizhuan_PayCallBackTest extends ZizhuanTestCase {

	@After
	public void unpaid() {
		PayTask.setPaid(false);
	}

	@Test
	public void aPaidPlanFromHomeShowsThePaymentResultAndOkGoesBack() throws Exception {
		Activity buy = openPlanPurchase(WITHOUT_PLAN, 2);
		PayTask.setPaid(true);
		press(buy, "立即支付");
		waitUntil(() -> buy.isFinishing());

		UIViewAcitivity result = (UIViewAcitivity) startNext(buy);
		assertTrue(result.getModuleLayout() instanceof M_Zizhuan_PayCallBack);
		String screen = screen(result);
		assertTrue(screen, screen.contains("¥\t298\n"));
		assertTrue(screen, screen.contains("365天会员，分享时可插入自己的广告\n"));
		// The count covers every plan request since launch, not only one made after payment.
		assertEquals(2, backend.requestsTo("urlGetMyPlan").size());
		// The button's text includes tab characters between its two letters, so the label is
		// matched as shown.
		press(result, "确\t\t认");
		assertTrue(result.isFinishing());
	}
}
