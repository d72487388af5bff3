/*
 * Checks the insurance policy list and payment for an unpaid policy. The list is a ViewPager whose
 * first page holds unpaid policies, including one still being quoted, and whose second page holds
 * active ones. tab reads a page's text from the adapter's fragment, so both pages can be checked
 * without swiping. The test then opens the unpaid policy's details, views its terms in a WebView,
 * and taps pay twice: first with PayTask reporting unpaid, which leaves the screen unchanged, then
 * with it reporting paid, which shows the policy number and removes the pay button.
 */
package com.dalrator.sdk.ui.module.quanminmianfei.order;

import static com.dalrator.testing.VariantTabs.openTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.testing.AppTestCase;
import com.dalrator.testing.Screens;

import org.junit.After;
import org.junit.Test;

public class M_QuanminBaodanListTest extends AppTestCase {

	private final String key = SpotLiveEngine.SecretKey;

	@After
	public void reset() {
		SpotLiveEngine.SecretKey = key;
		// The paid flag is static on PayTask; if it stayed true, later tests' payments would
		// succeed without meaning to.
		PayTask.setPaid(false);
	}

	/**
	 * Collects all text under the view of the fragment the adapter returns for the index; the cast
	 * requires the pager to use a FragmentPagerAdapter.
	 */
	private static String tab(ViewPager pager, int index) {
		return Screens.texts(((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView());
	}

	@Test
	public void thePoliciesAreSplitByTabAndAnUnpaidOneOpensAndIsPaidThroughAlipay() throws Exception {
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY_40";
		login("13800004001", "123456");
		Activity list = openTab(context, "我的保单");
		ViewPager pager = Screens.first(list.getWindow().getDecorView(), ViewPager.class);
		assertTrue(tab(pager, 0), tab(pager, 0).contains("车险 交强险+商业险\n2024-07-01~2025-06-30\n1860.00元\n未付款"));
		assertTrue(tab(pager, 0), tab(pager, 0).contains("报价中\n未付款"));
		// An active policy must not appear on the unpaid page.
		assertFalse(tab(pager, 0), tab(pager, 0).contains("保障中"));
		assertTrue(tab(pager, 1), tab(pager, 1).contains("车险 交强险+商业险\n2023-07-01~2024-06-30\n2100.00元\n保障中"));
		Screens.tapRow(list, "保障中");
		// Tapping a tab label moves the pager: "保障中" selects index 1 and "未付款" returns to 0.
		assertEquals(1, pager.getCurrentItem());
		Screens.tapRow(list, "未付款");
		assertEquals(0, pager.getCurrentItem());

		Screens.tapRow(list, "1860.00元");
		Activity details = startNext(list);
		assertTrue(screen(details), screen(details).startsWith("保单详情\n车险 交强险+商业险\n未付款\n保险公司\n平安财险\n"
				+ "起保日期\n2024-07-01\n终保日期\n2025-06-30\n最高保额\n100万"));
		Screens.tapRow(details, "查看");
		WebView policy = Screens.first(startNext(details).getWindow().getDecorView(), WebView.class);
		// The policy terms are loaded with loadDataWithBaseURL rather than a URL, so the wait
		// polls the shadow until that call has happened.
		waitUntil(() -> shadowOf(policy).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(policy).getLastLoadDataWithBaseURL().data.contains("交强险与商业险一年保障"));
		Screens.tapRow(details, "立即支付");
		// With PayTask not paid, the screen still ends with the amount due and both buttons, so
		// the details did not change.
		assertTrue(screen(details), screen(details).endsWith("应付金额\n1860.00元\n查看\n立即支付\n"));
		PayTask.setPaid(true);
		Screens.tapRow(details, "立即支付");
		// After a paid result, the details show the policy number where the status was and no
		// longer offer payment.
		assertTrue(screen(details), screen(details).startsWith("保单详情\n车险 交强险+商业险\nPDAA2024001\n"));
		assertFalse(screen(details).contains("立即支付"));
	}
}
