/*
 * Checks the freight app's wallet for one driver: the balance and income lines, withdrawals to
 * Alipay and to a bank card, refusals below the minimum and above the balance, the backend balance
 * after each step, and the history list. Static limits are set before login so the form works with
 * a 200 minimum.
 */
package com.dalrator.sdk.ui.module.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;

import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.dalrator.sdk.ui.module.wuliushijie.FreightTestCase;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class WuliushijieWalletModuleTest extends FreightTestCase {

	/**
	 * Clears Robolectric's record of alerts first, so the wait ends only on the alert raised by
	 * this submit, and returns that alert's message. Without the reset, an earlier alert would end
	 * the wait at once.
	 */
	private String submit(Activity form, String amountId, String amount) throws Exception {
		ShadowAlertDialog.reset();
		type(form, amountId, amount);
		tapLater(form, "提\t\t交");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Reads the balance under the store's lock, because the backend can update the same object
	 * while the test reads it.
	 */
	private double balance() {
		synchronized (backend.getStore()) {
			return backend.getStore().userByPhone("13800001301").getDoubleValue("mainCredit");
		}
	}

	@Test
	public void aDriverWithdrawsToAlipayAndToABankCardWithinTheLimitsAndSeesTheHistory() throws Exception {
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY_78";
		WuliushijieWalletModule.canTixinMoney = 0;
		WLSJCashToAlipayModule.moneyTixianMin = 200;
		login("13800001301", "123456");
		UIViewAcitivity wallet = openModule(10362, null);
		assertTrue(screen(wallet), screen(wallet).contains("可提现金额: ¥860.00"));
		assertTrue(screen(wallet).contains("运费收入 +860.0元"));

		tap(wallet, "提现");
		Activity alipay = startNext(wallet);
		type(alipay, "wlsj_2alipay_id", "13800001301");
		type(alipay, "wlsj_2alipay_name", "赵师傅");
		// 100 is below the 200 minimum set above and 900 is above the 860 balance, so neither
		// changes the backend, as the next check shows; 300 then leaves 860 − 300 = 560.
		assertEquals("最低提现200元", submit(alipay, "wlsj_2alipay_money", "100"));
		assertEquals("余额不足", submit(alipay, "wlsj_2alipay_money", "900"));
		assertEquals(860, balance(), 0);
		assertEquals("提现申请已提交，请等待审核", submit(alipay, "wlsj_2alipay_money", "300"));
		assertEquals(560, balance(), 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(alipay.isFinishing());

		tapLater(wallet, "提现");
		alipay = startNext(wallet);
		tapLater(alipay, "提现到储蓄卡");
		Activity card = startNext(alipay);
		type(card, "wlsj_2yinlian_user_name", "赵师傅");
		type(card, "wlsj_2yinlian_id", "6222020000000000");
		type(card, "wlsj_2yinlian_bank_name", "工商银行");
		assertEquals("提现申请已提交，请等待审核", submit(card, "wlsj_2yinlian_money", "200"));
		// 560 − 200 = 360: a withdrawal of exactly the 200 minimum is accepted.
		assertEquals(360, balance(), 0);

		tapLater(card, "提现记录");
		String history = screen(startNext(card));
		assertTrue(history, history.contains("提现 300.0元 到支付宝 13800001301 审核中"));
		assertTrue(history.contains("提现 200.0元 到工商银行 6222020000000000 审核中"));
	}
}
