/*
 * Opens the lamp showcase grid and checks its first backend request and its product list. Tapping
 * a product opens its details, and the details page opens an HTML page loaded from inline data.
 * The test waits for that page because its WebView and data arrive later.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.testing.AppTestCase;
import com.dalrator.testing.Screens;

import org.junit.Test;

public class BaseProductSyncByFilterGridViewModuleTest extends AppTestCase {

	@Test
	public void theGridShowsTheProductsOfItsKeywordAndATapOpensOne() throws Exception {
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY";
		Activity grid = Screens.open(context, "商户", "灯具橱窗");
		// The grid's first request to the merchants API carries its keyword as the "filter"
		// parameter.
		assertEquals("灯具", backend.requestsTo("merchantsApiUrl").get(0).param("filter", null));
		String shown = screen(grid);
		assertTrue(shown, shown.contains("LED吸顶灯 24W\n¥89.00\nLED筒灯 5W\n¥15.00\n护眼台灯\n¥159.00\n"));

		Screens.tapRow(grid, "护眼台灯");
		Activity details = startNext(grid);
		// Opening a product stores 10292 under "type" in SpotLiveEngine.userInfo. The read returns
		// 0 if nothing was stored.
		assertEquals(10292, SpotLiveEngine.userInfo.getInt("type", 0));
		assertTrue(screen(details), screen(details).contains("159.0\n") && screen(details).contains("明亮灯具城\n"));

		Screens.tapRow(details, "查看图文详情");
		Activity page = startNext(details);
		// The test waits until the page has a WebView and that WebView has loaded data with a base
		// URL, because both appear after the screen starts.
		waitUntil(() -> Screens.first(page.getWindow().getDecorView(), WebView.class) != null
				&& shadowOf(Screens.first(page.getWindow().getDecorView(), WebView.class)).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(Screens.first(page.getWindow().getDecorView(), WebView.class)).getLastLoadDataWithBaseURL()
				.data.contains("直流供电无频闪"));
	}
}
