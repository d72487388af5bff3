/*
 * Checks both kinds of product favourites in one variant. One kind is kept in the user's server
 * collection and shown on one tab; the other is stored on the device through MMDJFavoriteLocalTool
 * and shown on another tab. Opening a row from either list must set the product for the details
 * module, read back from its static fields.
 */
package com.dalrator.sdk.ui.module.mmdj;

import static com.dalrator.testing.VariantTabs.forgetBroadcastListeners;
import static com.dalrator.testing.VariantTabs.forgetHandOffs;
import static com.dalrator.testing.VariantTabs.forgetLastTap;
import static com.dalrator.testing.VariantTabs.openTab;
import static com.dalrator.testing.VariantTabs.pause;
import static com.dalrator.testing.VariantTabs.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.module.base.merchants.BaseProductDetailsModule;
import com.dalrator.testing.AppTestCase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

public class MMDJFavoritesTest extends AppTestCase {

	@Before
	@After
	public void forgetOpenScreens() throws Exception {
		forgetBroadcastListeners();
		forgetHandOffs();
	}

	@Test
	public void favouritesKeptOnTheServerAndOnThePhoneOpenTheirProducts() throws Exception {
		forgetLastTap();
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY_72";
		login("13800001503", "123456");
		Activity server = openTab(context, "收藏商品");
		assertTrue(screen(server).contains("香樟树 胸径8公分\n¥420.00\n全冠移植\n米其林轮胎 205/55R16\n¥560.00"));
		pause();
		tapRow(server, "米其林轮胎 205/55R16");
		assertEquals(15821, BaseProductDetailsModule.currentProduct.getId());

		// External storage is marked mounted and its directory created before the local favourite
		// tool is built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Environment.getExternalStorageDirectory().mkdirs();
		MMDJFavoriteLocalTool saved = new MMDJFavoriteLocalTool(context);
		// The product is parsed from a JSON string and the first parsed item is saved; the phone
		// tab must then show its name, its price as 680.00 and its description.
		saved.favoriteProduct(MerchantsProduct.getMerchantsProductsFromStr(
				"{\"id\":15720,\"name\":\"银杏树 胸径10公分\",\"sellPrice\":680,\"shortDescription\":\"冠形饱满，带土球\"}").get(0));
		Activity phone = openTab(context, "我的收藏");
		assertTrue(screen(phone).contains("银杏树 胸径10公分\n¥680.00\n冠形饱满，带土球"));
		pause();
		tapRow(phone, "银杏树 胸径10公分");
		// Server favourites are checked through the current product's id, local ones through the
		// id kept as a string.
		assertEquals("15720", BaseProductDetailsModule.currentProductId);
	}
}
