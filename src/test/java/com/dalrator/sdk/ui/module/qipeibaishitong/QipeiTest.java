/*
 * Tests the auto-parts variant's merchant and parts tabs. It covers the call counter and dial
 * flow, the share payload from the title button, toggling a booth favourite from another variant's
 * booth module, and opening a part's page from a letter-grouped list. Booth favourites are read
 * from the fixed user's collection in the backend store.
 */
package com.dalrator.sdk.ui.module.qipeibaishitong;

import static com.dalrator.testing.VariantTabs.forgetBroadcastListeners;
import static com.dalrator.testing.VariantTabs.forgetHandOffs;
import static com.dalrator.testing.VariantTabs.alert;
import static com.dalrator.testing.VariantTabs.forgetLastTap;
import static com.dalrator.testing.VariantTabs.openTab;
import static com.dalrator.testing.VariantTabs.pause;
import static com.dalrator.testing.VariantTabs.pressAlertOk;
import static com.dalrator.testing.VariantTabs.startLocation;
import static com.dalrator.testing.VariantTabs.tapInDialog;
import static com.dalrator.testing.VariantTabs.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.module.SpotliveFlyerModule;
import com.dalrator.sdk.ui.module.base.merchants.BoothDetailsWithGridProductModule;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.dalrator.testing.AppTestCase;
import com.dalrator.testing.Screens;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;

public class QipeiTest extends AppTestCase {

	@Before
	@After
	public void forgetOpenScreens() throws Exception {
		forgetBroadcastListeners();
		forgetHandOffs();
	}

	@Before
	public void partsApp() throws Exception {
		forgetLastTap();
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY_71";
	}

	/**
	 * The same resource name is looked up on every screen; on the merchant tab the button shares,
	 * and on the booth module it toggles the favourite.
	 */
	private static View titleButton(Activity activity) {
		return activity.findViewById(activity.getResources().getIdentifier("title_qrcode", "id", activity.getPackageName()));
	}

	/**
	 * Returns the value of the fixed user's favourite-booth collection, or null when the entry is
	 * absent; after removal the value is an empty string, which is not null.
	 */
	private String favouriteBooths() {
		for (Object o : backend.getStore().userByPhone("13800000001").getJSONArray("collections"))
			if ("收藏商家".equals(((JSONObject) o).getString("label")))
				return ((JSONObject) o).getString("value");
		return null;
	}

	@Test
	public void merchantPageCountsCallsSharesAndIsFavouritedElsewhere() throws Exception {
		login("13800000001", "123456");
		startLocation(context);
		Activity merchant = openTab(context, "商家");
		waitUntil(() -> screen(merchant).contains("诚信汽配城\n汽车配件批发零售\n刹车片、轮胎、机油等汽车配件。\n电话 : 021-58880001\n累计拨打0次\n经营业务展示\n博世刹车片"));
		pause();
		// The phone row opens a number chooser and then a confirm alert; confirming must start a
		// dial intent and raise the counter from 0 to 1 at once.
		tap(merchant, "电话 : 021-58880001");
		tapInDialog("021-58880001");
		assertEquals("确认拨打021-58880001?", alert());
		pressAlertOk();
		assertEquals(Intent.ACTION_DIAL, shadowOf(merchant).getNextStartedActivity().getAction());
		assertTrue(screen(merchant).contains("累计拨打1次"));
		// The call must also be reported as a merchants-API request with action phonecall and no
		// countOnly parameter, which tells it apart from requests that carry countOnly.
		waitUntil(() -> backend.requestsTo("merchantsApiUrl").stream().anyMatch(r -> r.param("countOnly") == null
				&& "phonecall".equals(r.param("action"))));
		// A freshly opened tab must read the count of 1 back.
		Activity again = openTab(context, "商家");
		waitUntil(() -> screen(again).contains("累计拨打1次"));

		pause();
		titleButton(merchant).performClick();
		JSONObject share = JSON.parseObject(shadowOf(merchant).getNextStartedActivity().getStringExtra("tag_shareBody"));
		assertEquals(true, share.getBooleanValue("isQipeiShareBooth"));
		assertEquals("诚信汽配城", share.getString("badgeTitle"));

		// The booth module is opened under another key with its booth id set statically first; two
		// title-button taps add the booth and then remove it, leaving an empty value.
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY_72";
		BoothDetailsWithGridProductModule.boothId = "15810";
		Activity elsewhere = openModule(10238, null);
		pause();
		titleButton(elsewhere).performClick();
		waitUntil(() -> "15810".equals(favouriteBooths()));
		pause();
		titleButton(elsewhere).performClick();
		waitUntil(() -> "".equals(favouriteBooths()));
	}

	@Test
	public void partsListedUnderTheirLetterOpenTheirPage() throws Exception {
		Activity parts = openTab(context, "配件");
		assertTrue(screen(parts).contains("F\n发动机总成\n原厂配件\n发电机\n原厂配件\nL\n轮胎\n原厂配件\n"));
		tapRow(parts, "轮胎");
		UIViewAcitivity part = (UIViewAcitivity) startNext(parts);
		assertTrue(part.getModuleLayout() instanceof SpotliveFlyerModule);
		assertEquals(155121L, SpotLiveEngine.userInfo.getLong("itemId", 0));
		// The WebView is awaited before its last loaded URL is checked.
		waitUntil(() -> Screens.first(part.getWindow().getDecorView(), WebView.class) != null);
		assertTrue(shadowOf(Screens.first(part.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl()
				.contains("itemId=1551211"));
	}
}
