/*
 * Covers a nursery-stock variant: editing a managed product and the booth description, following a
 * favourite to its details and shop page, and releasing a new product. It also checks which edit
 * screen the product manager opens under four other variant keys. Opened modules are identified by
 * the type number left in SpotLiveEngine.userInfo, and saved changes by the backend seed arrays.
 * Listeners and hand-offs are cleared on both sides of each test, and the last tap and the variant
 * key are set before each.
 */
package com.dalrator.sdk.ui.module.miaomu;

import static com.dalrator.testing.VariantTabs.forgetBroadcastListeners;
import static com.dalrator.testing.VariantTabs.forgetHandOffs;
import static com.dalrator.testing.VariantTabs.alert;
import static com.dalrator.testing.VariantTabs.forgetLastTap;
import static com.dalrator.testing.VariantTabs.openTab;
import static com.dalrator.testing.VariantTabs.pause;
import static com.dalrator.testing.VariantTabs.pressAlertOk;
import static com.dalrator.testing.VariantTabs.startLocation;
import static com.dalrator.testing.VariantTabs.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.module.chucheng.ChuchengReleaseProductModule;
import com.dalrator.sdk.ui.module.sape.SapeReleaseProductModule;
import com.dalrator.sdk.ui.module.zhaohuoer.M_Zhaohuoer_Release_product;
import com.dalrator.testing.AppTestCase;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;

public class MiaomuTest extends AppTestCase {

	@Before
	@After
	public void forgetOpenScreens() throws Exception {
		forgetBroadcastListeners();
		forgetHandOffs();
	}

	@Before
	public void nursery() throws Exception {
		forgetLastTap();
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY_72";
	}

	/**
	 * Linear search of the seed products by numeric id; it returns null when none matches, and the
	 * calling assertions then fail.
	 */
	private JSONObject seedProduct(long id) {
		for (Object o : backend.getStore().seed.getJSONArray("products"))
			if (((JSONObject) o).getLongValue("id") == id)
				return (JSONObject) o;
		return null;
	}

	@Test
	public void merchantEditsGoodsAndBoothAndAProductLeadsToItsPage() throws Exception {
		login("13800001503", "123456");
		startLocation(context);
		Activity manager = openTab(context, "商品管理");
		assertTrue(screen(manager).contains("香樟树 胸径8公分\n¥420.00\n全冠移植"));
		pause();
		tapRow(manager, "香樟树 胸径8公分");
		Activity edit = startNext(manager);
		// The edit screen is recognised by the module type recorded in userInfo, not by its class.
		assertEquals(10093, SpotLiveEngine.userInfo.getInt("type", 0));
		type(edit, "zhaohuoer_release_product_price", "450");
		pause();
		tap(edit, "发\t\t布");
		waitUntil(() -> alert().equals("发布成功"));
		pressAlertOk();
		// The edit must change the existing product in place and keep its booth link.
		assertEquals(450, seedProduct(15721).getDoubleValue("sellPrice"), 0);
		assertEquals("15710", seedProduct(15721).getString("cloudBoothId"));

		Activity booth = openTab(context, "发布商家");
		assertTrue(screen(booth).contains("商家名称\n绿源苗木基地"));
		type(booth, "mm_release_merchants_desc", "乔木、灌木，基地直供，可送货。");
		pause();
		tap(booth, "提交");
		waitUntil(() -> alert().equals("提交成功"));
		// Only the booth whose id matches is checked; every other booth is skipped.
		for (Object o : backend.getStore().seed.getJSONArray("booths"))
			if ("15710".equals(((JSONObject) o).getString("id")))
				assertEquals("乔木、灌木，基地直供，可送货。", ((JSONObject) o).getString("description"));

		Activity favourites = openTab(context, "收藏商品");
		pause();
		tapRow(favourites, "香樟树 胸径8公分");
		Activity details = startNext(favourites);
		// The type changes from the favourites module to the details module, and then to the shop
		// module below, at each step.
		assertEquals(10234, SpotLiveEngine.userInfo.getInt("type", 0));
		assertTrue(screen(details).contains("商家: \n绿源苗木基地\n联系人: \n经理周\n电话: \n13800001503"));
		pause();
		tap(details, "进入店铺");
		Activity shop = startNext(details);
		assertEquals(10090, SpotLiveEngine.userInfo.getInt("type", 0));
		assertTrue(screen(shop).contains("银杏树 胸径10公分\n香樟树 胸径8公分"));
	}

	@Test
	public void merchantReleasesANewProductFromItsTabAndItListsInTheManager() throws Exception {
		login("13800001503", "123456");
		startLocation(context);
		Activity release = openTab(context, "发布商品");
		type(release, "zhaohuoer_release_product_name", "桂花树 胸径6公分");
		type(release, "zhaohuoer_release_product_price", "360");
		type(release, "zhaohuoer_release_product_num", "20");
		type(release, "zhaohuoer_release_product_desc", "金桂 带土球");
		pause();
		tap(release, "发\t\t布");
		waitUntil(() -> alert().equals("发布成功"));
		Activity manager = openTab(context, "商品管理");
		assertTrue(screen(manager), screen(manager).contains("桂花树 胸径6公分\n¥360.00\n金桂 带土球"));
	}

	@Test
	public void productManagerOpensEachVariantsEditScreen() throws Exception {
		// Each row pairs a variant key with the module type its edit screen should record; the
		// first two keys share one type.
		String[][] variants = { { "YOUR_APP_KEY_48", "10127" }, { "YOUR_APP_KEY_51", "10127" },
				{ "YOUR_APP_KEY_54", "10130" }, { "YOUR_APP_KEY_29", "10139" } };
		login("13800001503", "123456");
		for (String[] variant : variants) {
			SpotLiveEngine.SecretKey = variant[0];
			// The manager module is opened fresh for each key and finished after the check, so
			// screens do not stack up.
			Activity manager = openModule(10235, null);
			pause();
			tapRow(manager, "银杏树 胸径10公分");
			assertEquals(variant[1], String.valueOf(SpotLiveEngine.userInfo.getInt("type", 0)));
			manager.finish();
		}
		// Each release-product module keeps the product being edited in a static field, and each
		// must hold the tapped product.
		assertEquals(15720, ChuchengReleaseProductModule.editProduct.getId());
		assertEquals(15720, SapeReleaseProductModule.editProduct.getId());
		assertEquals(15720, M_Zhaohuoer_Release_product.editProduct.getId());
		// Two of the static edit products are cleared here so later tests start without one.
		ChuchengReleaseProductModule.editProduct = null;
		SapeReleaseProductModule.editProduct = null;
	}
}
