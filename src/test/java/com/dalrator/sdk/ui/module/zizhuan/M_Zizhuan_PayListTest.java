/*
 * Buys the first plan with the PayTask stub left unpaid. The backend must record an unpaid order
 * for sku ZZ-HY-30, and neither the user nor the local plan cache may gain a plan. The purchase
 * screen stays open after the cancel toast.
 */
package com.dalrator.sdk.ui.module.zizhuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class M_Zizhuan_PayListTest extends ZizhuanTestCase {

	@Test
	public void alipayAnswersUnpaidSoNoPlanIsGranted() throws Exception {
		Activity buy = openPlanPurchase(WITHOUT_PLAN, 1);
		// Row 1 of the plan list is the monthly plan at ¥30.00.
		assertTrue(screen(buy), screen(buy).startsWith("月度会员\n月度会员\n¥30.00\n"));
		press(buy, "立即支付");
		// The payment answer comes asynchronously, so the test waits for the cancel toast.
		waitUntil(() -> "取消支付".equals(ShadowToast.getTextOfLatestToast()));

		JSONObject order = held("orders").get(0);
		assertEquals("ZZ-HY-30", order.getString("sku"));
		assertEquals("unpaid", order.getString("status"));
		assertFalse(user(WITHOUT_PLAN).containsKey("myPlan"));
		assertNull(ZZT.getTaocanFromLocal(context).getMyPlan());
		assertFalse(buy.isFinishing());
	}
}
