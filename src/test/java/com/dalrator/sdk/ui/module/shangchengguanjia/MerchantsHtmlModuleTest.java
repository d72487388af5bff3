/*
 * Opens the 物业查询 page for one app key and checks that its WebView is loaded, through
 * loadDataWithBaseURL, with HTML containing the property-fee text.
 */
package com.dalrator.sdk.ui.module.shangchengguanjia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.module.userinfo.UserTestCase;
import com.dalrator.testing.Screens;

import java.util.concurrent.Callable;

import org.junit.Test;

public class MerchantsHtmlModuleTest extends UserTestCase {

	@Test
	public void thePropertyInfoPageShowsTheManagersCmsPage() throws Exception {
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY_52";
		final Activity page = Screens.open(context, "物业查询");
		// Both the WebView and its content arrive later, so the wait needs a WebView to exist and
		// to have received data.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				WebView web = Screens.first(page.getWindow().getDecorView(), WebView.class);
				return web != null && shadowOf(web).getLastLoadDataWithBaseURL() != null;
			}
		});
		WebView web = Screens.first(page.getWindow().getDecorView(), WebView.class);
		assertTrue(screen(page).startsWith("物业查询\n"));
		// The shadow keeps the last loadDataWithBaseURL call, and its data field holds the HTML
		// that was passed in.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("物业费标准：1.5元/平方米/月"));
	}
}
