/*
 * Opens the 我的推广 screen, whose three tabs head the page. The first tab must list an in-review
 * promotion with its remaining budget and an active one with its actions. The first myAdsUrl
 * request body must ask for unreleased ads. Pressing 已完成 must move the pager to its third page,
 * list its promotion, and send a request for released and paused ads.
 */
package com.dalrator.sdk.ui.module.zizhuan.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.dalrator.sdk.ui.module.zizhuan.ZizhuanTestCase;

import org.junit.Test;

public class ZZLableOnTitleTest extends ZizhuanTestCase {

	@Test
	public void eachTabListsItsPromotionsFromTheBackend() throws Exception {
		Activity promotions = openFromTab(WITH_PLAN, "我的推广");
		String screen = screen(promotions);
		assertTrue(screen, screen.startsWith("审核中\n推广中\n已完成\n"));
		assertTrue(screen, screen.contains("社区超市开业\n周小满\n") && screen.contains("剩余预算¥47.00\n分享0次  阅读0次\n审核中\n"));
		assertTrue(screen, screen.contains("健身房夏季优惠\n周小满\n") && screen.contains("推广中\n修改奖金\n我要续费\n"));
		// Bodies are compared as exact strings, so key order matters as well as values.
		assertEquals("{\"page\":1,\"hasSocialAd\":1,\"isReleased\":0}", backend.requestsTo("myAdsUrl").get(0).body);

		press(promotions, "已完成");
		ViewPager pages = (ViewPager) promotions.findViewById(promotions.getResources().getIdentifier(
				"lable_ontitle_nopreload", "id", promotions.getPackageName()));
		assertEquals(2, pages.getCurrentItem());
		assertTrue(screen(promotions), screen(promotions).contains("鲜花预订\n"));
		// Index 2 is the third myAdsUrl request since the screen opened.
		assertEquals("{\"isPaused\":1,\"page\":1,\"hasSocialAd\":1,\"isReleased\":1}",
				backend.requestsTo("myAdsUrl").get(2).body);
	}
}
