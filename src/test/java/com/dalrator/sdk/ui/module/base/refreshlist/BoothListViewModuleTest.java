/*
 * Checks the booth lists under the merchants tab with location started. The recommended list asks
 * the merchants API for booths by filter and shows only the matching booths. One booth opens in
 * BoothDetailsWithGridProductModule with its products. A second test checks that nearby booths
 * show their province and city line.
 */
package com.dalrator.sdk.ui.module.base.refreshlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.module.base.merchants.BoothDetailsWithGridProductModule;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.dalrator.testing.AppTestCase;
import com.dalrator.testing.Screens;
import com.dalrator.testing.VariantTabs;

import org.junit.Test;

public class BoothListViewModuleTest extends AppTestCase {

	@Test
	public void theBoothsOfTheFilterShowAndOneOpensWithItsProducts() throws Exception {
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY";
		VariantTabs.startLocation(context);
		Activity booths = Screens.open(context, "商户", "推荐商家");
		// The first merchants request uses operation "boothsByFilter" with filter "推荐".
		assertEquals("boothsByFilter", backend.requestsTo("merchantsApiUrl").get(0).param("operation", null));
		assertEquals("推荐", backend.requestsTo("merchantsApiUrl").get(0).param("filter", null));
		String shown = screen(booths);
		assertTrue(shown, shown.contains("明亮灯具城\n") && shown.contains("华东电缆厂\n电力电缆、控制电缆生产厂家。\n上海上海市\n"));
		// "洁净家政" is not in this filter's result, so it must not appear.
		assertFalse(shown, shown.contains("洁净家政"));

		Screens.tapRow(booths, "明亮灯具城");
		// The booth screen is a UIViewAcitivity, and its module layout decides which booth page is
		// shown.
		final UIViewAcitivity booth = (UIViewAcitivity) startNext(booths);
		assertTrue(booth.getModuleLayout() instanceof BoothDetailsWithGridProductModule);
		// The booth's products load after it opens, so the test waits for one before reading the
		// text.
		waitUntil(() -> screen(booth).contains("单开开关"));
		shown = screen(booth);
		assertTrue(shown, shown.contains("LED吸顶灯 24W") && shown.contains("单开开关"));
	}

	@Test
	public void theNearbyBoothsShowTheirProvinceAndCity() throws Exception {
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY";
		VariantTabs.startLocation(context);
		// In each nearby row the name is followed by a description line and then a line joining
		// province and city, here "上海上海市".
		String shown = screen(Screens.open(context, "商户", "附近商家"));
		assertTrue(shown, shown.contains("周记粮油\n东北大米、山茶油、手工皂。\n上海上海市\n")
				&& shown.contains("全民洗车中心\n十年老店\n上海上海市\n"));
	}
}
