/*
 * Logs in as the merchant and opens the merchant pages from the 团购 tab in turn: reviews with a
 * reply screen, consumption records with a consumer code, voucher entry by keypad, order
 * management and the flyer's WebView. Each check compares the text a screen builds with the
 * backend's seeded data. The @After clears the static key and consumed-product field so the next
 * test does not see this one's values.
 */
package com.dalrator.sdk.ui.module.yixiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.testing.AppTestCase;
import com.dalrator.testing.Screens;
import com.dalrator.testing.VariantTabs;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class YXKoubeiModuleTest extends AppTestCase {

	@After
	public void forgetTheConsumedProduct() {
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY";
		YXCheckConsumerCode.responseProduct = null;
	}

	@Test
	public void theMerchantPagesShowWhatTheyMakeOfTheBackendsData() throws Exception {
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY_31";
		login("13800003151", "123456");
		VariantTabs.startLocation(context);
		Activity tab = VariantTabs.openTab(context, "团购");

		Screens.tapRow(tab, "口碑");
		Activity reviews = startNext(tab);
		Screens.assertShows(reviews, "江南小馆\n林小满\n回复\n环境不错，上菜稍慢。\n郑小姐\n回复\n菜量足，味道正宗。\n");
		// The reviews are fetched for booth 3110, the logged-in merchant's booth.
		assertEquals("3110", backend.requestsTo("ratingsUrl").get(0).param("pid", null));
		Screens.tapRow(reviews, "回复");
		Activity reply = startNext(reviews);
		Screens.assertShows(reply, "回复评价\n");
		Screens.assertShows(reply, "评价时间\t:\t");

		Screens.tapRow(tab, "消费记录");
		Activity consumed = startNext(tab);
		Screens.assertShows(consumed, "双人套餐\n¥128.0\n2024-06-10\n四人套餐\n¥288.0\n");
		Screens.tapRow(consumed, "双人套餐");
		Activity code = startNext(consumed);
		assertEquals("双人套餐", text(code, "consumer_code_name"));
		// The code shows as three groups of four digits separated by tabs, for example
		// 1234\t5678\t9012.
		assertTrue(text(code, "consumer_code"), text(code, "consumer_code").matches("\\d{4}\t\\d{4}\t\\d{4}"));

		Screens.tapRow(tab, "验券");
		Activity voucher = startNext(tab);
		for (String digit : new String[] { "1", "2", "3", "4", "5" })
			Screens.tapRow(voucher, digit);
		// Five keypad taps give 12345; the input shows it as 1234\t5, with a tab after the fourth
		// digit, while the toast after 验证 shows the plain digits.
		assertEquals("1234\t5", text(voucher, "input_all"));
		Screens.tapRow(voucher, "验证");
		assertEquals("12345", ShadowToast.getTextOfLatestToast());

		Screens.tapRow(tab, "订单管理");
		Activity orders = startNext(tab);
		assertEquals("请输入订单号", Screens.first(orders.getWindow().getDecorView(), EditText.class).getHint().toString());

		Screens.tapRow(tab, "分公司");
		Activity flyer = startNext(tab);
		Screens.assertShows(flyer, "我要加盟\n我要升级\n");
		String url = shadowOf(Screens.first(flyer.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
		// Only the part up to width= is checked, because the width value that follows depends on
		// the screen.
		assertTrue(url, url.contains("/desc_url?itemId=31007&width="));
	}

	/**
	 * Reads a TextView's text by resource name; the cast fails the test if the view found is not a
	 * TextView.
	 */
	private static String text(Activity screen, String idName) {
		return ((TextView) Screens.byId(screen.getWindow().getDecorView(), idName)).getText().toString();
	}
}
