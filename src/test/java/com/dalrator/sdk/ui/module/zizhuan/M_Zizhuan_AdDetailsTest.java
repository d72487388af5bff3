/*
 * Opens an ad from the 我的广告 module and checks the details screen. The screen must be
 * M_Zizhuan_AdDetails and load the story's URL into its WebView. Its title QR button must open
 * ShareActivity with the ad's sid, and its paid-promotion button must open M_Tuiguang_Pay. The
 * webView helper finds the page view for the URL check.
 */
package com.dalrator.sdk.ui.module.zizhuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.dalrator.sdk.ui.module.zizhuan.tuiguang.M_Tuiguang_Pay;
import com.dalrator.sdk.ui.stage.base.ShareActivity;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;

import org.json.JSONObject;
import org.junit.Test;

public class M_Zizhuan_AdDetailsTest extends ZizhuanTestCase {

	@Test
	public void myAdShowsItsPageSharesAndOffersPaidPromotion() throws Exception {
		login(WITH_PLAN, "123456");
		Activity ads = openModule(10353, new JSONObject().put("type_Show", 2).put("zzShareTitle_key", "我的广告"));
		press(ads, "春季新品上市");
		UIViewAcitivity details = (UIViewAcitivity) startNext(ads);
		assertTrue(details.getModuleLayout() instanceof M_Zizhuan_AdDetails);
		WebView page = (WebView) webView(details.getWindow().getDecorView());
		// The loaded URL ends in the ad's sid 7002.
		assertEquals("http://my.share.example/story/7002", shadowOf(page).getLastLoadedUrl());

		click(details, "title_qrcode");
		Activity share = startNext(details);
		assertTrue(share instanceof ShareActivity);
		assertEquals("7002", JSON.parseObject(share.getIntent().getStringExtra(ShareActivity.tag_shareBody)).getString("sid"));

		// Both launches come from the same details screen, and each startNext takes the next
		// activity it started.
		click(details, "zz_fufei_tuiguang");
		UIViewAcitivity promotion = (UIViewAcitivity) startNext(details);
		assertTrue(promotion.getModuleLayout() instanceof M_Tuiguang_Pay);
		assertTrue(screen(promotion), screen(promotion).startsWith("付费推广\n"));
	}

	/**
	 * Depth-first search in child order, returning the first WebView found, visible or not, or
	 * null when the tree has none.
	 */
	private static View webView(View view) {
		if (view instanceof WebView)
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = webView(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}
}
