/*
 * Opens the mission hall and checks that two missions are listed under their publisher. It opens
 * one that pays ¥0.80 per share and shares it to Moments with the WeChat-installed property set.
 * The reward alert, the recorded share's sid and platform, and the user's balance are then
 * checked; the property is cleared after each test.
 */
package com.dalrator.sdk.ui.module.zizhuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Test;

public class M_Mission_HallTest extends ZizhuanTestCase {

	@After
	public void noWechat() {
		System.clearProperty("dalrator.wechat.installed");
	}

	@Test
	public void aMissionOpensAndItsShareToMomentsIsRewarded() throws Exception {
		Activity hall = openFromTab(WITH_PLAN, "任务大厅");
		String list = screen(hall);
		assertTrue(list, list.contains("水果店 满50减10\n吴大海\n") && list.contains("驾校暑期班报名\n吴大海\n"));

		press(hall, "驾校暑期班报名");
		Activity details = startNext(hall);
		assertTrue(screen(details), screen(details).contains("¥0.80/次\n"));
		// Set before the share button is pressed, so the share screen sees WeChat as installed
		// when it builds its rows.
		System.setProperty("dalrator.wechat.installed", "true");
		press(details, "分享赚钱");
		Activity share = startNext(details);
		tapRow(share, "微信朋友圈");
		waitUntil(() -> "成功奖励¥0.80".equals(lastMessage()));
		// The newest share is the last entry of the backend's list.
		JSONObject shared = held("shares").get(held("shares").size() - 1);
		assertEquals("7102", shared.getString("sid"));
		assertEquals("weixintm", shared.getString("platform"));
		assertEquals(18.3, user(WITH_PLAN).getDoubleValue("affiliateBalance"), 0.001);
	}
}
