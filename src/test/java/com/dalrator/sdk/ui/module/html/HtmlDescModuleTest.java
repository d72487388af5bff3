/*
 * Checks that tapping a service in the list opens HtmlDescModule, which fetches the page for the
 * service's uid and loads its HTML into a WebView.
 */
package com.dalrator.sdk.ui.module.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.dalrator.testing.AppTestCase;
import com.dalrator.testing.Screens;

import org.junit.Test;

public class HtmlDescModuleTest extends AppTestCase {

	@Test
	public void aServiceTappedShowsThePageOfItsUid() throws Exception {
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY";
		Activity sale = Screens.open(context, "商户", "家政服务");
		Screens.tapRow(sale, "日常保洁 2小时");
		UIViewAcitivity page = (UIViewAcitivity) startNext(sale);
		assertTrue(page.getModuleLayout() instanceof HtmlDescModule);
		// The uid sent to the zapp endpoint identifies the service that was tapped.
		assertEquals("jj-daily", backend.requestsTo("zapp").get(0).param("uid", null));
		WebView web = Screens.first(page.getWindow().getDecorView(), WebView.class);
		// The content arrives through loadDataWithBaseURL rather than as a URL, so the shadow's
		// last loaded data is checked.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("两小时上门，擦窗拖地整理收纳。"));
		assertTrue(screen(page).contains("详情"));
	}
}
