/*
 * Follows binding a recommender from the 我的 tab. A scanned code belonging to the user's own client
 * is refused and leaves sponsorId unset. A typed code binds user 1002, after which the bind button
 * disappears and a reopened module shows the recommender's masked phone number. Then, logged in as
 * that recommender, the clients screen lists the first user as a first-level client. Pauses come
 * before taps so that none is dropped as a double tap.
 */
package com.dalrator.sdk.ui.module.yuemei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.tools.qrcode.Zxing.QrCodeScannerActivity;
import com.dalrator.sdk.ui.module.userinfo.UserTestCase;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.dalrator.testing.VariantTabs;

import java.util.concurrent.Callable;

import org.junit.Test;

public class YuemeiShoppersModuleTest extends UserTestCase {

	@Test
	public void aScannedClientsCodeIsRefusedATypedCodeBindsTheRecommenderWhoThenShows() throws Exception {
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY_56";
		login("13800000001", "123456");
		UIViewAcitivity centre = (UIViewAcitivity) VariantTabs.openTab(context, "我的");
		tapRow(centre, "我的推荐人");
		final UIViewAcitivity shoppers = (UIViewAcitivity) startNext(centre);
		assertTrue(screen(shoppers).contains("YQ1001"));
		// Exactly one clients request is made when the screen opens.
		assertEquals(1, backend.requestsTo("yuemeiGetMyClientsUrl").size());

		pause();
		shoppers.findViewById(id(shoppers, "yuemei_shoppers_choose")).performClick();
		tapInDialog("直接扫描");
		Intent scan = shadowOf(shoppers).getNextStartedActivityForResult().intent;
		assertEquals(QrCodeScannerActivity.class.getName(), scan.getComponent().getClassName());
		// The scanner's result comes back on a copy of its own intent with qrcode_result set, as
		// the scanner activity would return it.
		shadowOf(shoppers).receiveResult(scan, Activity.RESULT_OK, new Intent(scan).putExtra("qrcode_result", "YQ1601"));
		tapAfterPause(shoppers, "绑\t\t定");
		assertEquals("不能绑定自己的被推荐人!", alert());
		confirm();
		JSONObject me = backend.getStore().userByPhone("13800000001");
		assertNull(me.getString("sponsorId"));

		// Typed in lower case as yq1002, the code still binds user 1002.
		type(shoppers, "yuemei_shoppers_tuijian_code", "yq1002");
		tapAfterPause(shoppers, "绑\t\t定");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "绑定推荐人成功".equals(alert());
			}
		});
		confirm();
		assertEquals("1002", me.getString("sponsorId"));
		// Once the binding succeeds, the bind button is no longer on the screen.
		assertFalse(screen(shoppers).contains("绑\t\t定"));

		final UIViewAcitivity again = openModule(10352, null);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return screen(again).contains("138****0002");
			}
		});

		// Cookies are cleared so that the second login does not carry over the first user's
		// session.
		DalratorLoginAdapter.clearCookies();
		login("13800000002", "abcdef");
		UIViewAcitivity his = (UIViewAcitivity) VariantTabs.openTab(context, "我的");
		tapRow(his, "我的客户");
		final Activity clients = startNext(his);
		waitUntil(() -> screen(clients).contains("一级徒弟(1人)") && screen(clients).contains("张三"));
	}

	/**
	 * Resolves a view id from its resource name; getIdentifier returns 0 when no id has that name.
	 */
	private static int id(Activity activity, String name) {
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}
}
