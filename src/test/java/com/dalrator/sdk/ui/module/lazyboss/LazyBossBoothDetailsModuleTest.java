/*
 * Walks one shop's page for a customer: its header and first product, adding a product to the
 * cart, the call confirmation and dial intent, and the map intent for its address. It then covers
 * the search inside the shop and the list of all its products filtered by category.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.pay.PayTestCase;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.testing.Screens;
import com.dalrator.testing.VariantTabs;

import org.junit.After;
import org.junit.Test;

public class LazyBossBoothDetailsModuleTest extends PayTestCase {

	@After
	public void backToTheDefaultVariant() {
		// Puts the static SecretKey back, so later tests start from the default value.
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY";
	}

	@Test
	public void theShopShowsItsProductsTakesThemToTheCartCallsNavigatesSearchesAndListsThemByCategory() throws Exception {
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY_59";
		Activity tab = VariantTabs.openTab(context, "逛店");
		Screens.tapRow(tab, "赵记生鲜");
		Activity shop = startNext(tab);
		Screens.assertShows(shop, "赵记生鲜\n评分:\n0.0分\n每日清晨到货的新鲜果蔬。\n长宁区天山路8号\n"
				+ "021-62225910\n查看全部商品\n红富士苹果\n¥9.90\n山东烟台 5斤装\n");

		tapInRow(shop, "红富士苹果", "lazyboss_product_item_add");
		assertEquals(1, ShoppingPeople.shoppingPeople.getShops().size());
		// The ShoppingPeople cart holds one shop entry, carrying product id 591101.
		assertEquals(591101, ShoppingPeople.shoppingPeople.getShops().get(0).getPid());

		Screens.tapRow(shop, "021-62225910");
		// Dialling needs a confirmation; only after OK is the ACTION_DIAL intent with the tel:
		// number started.
		assertEquals("拨打 021-62225910 ?", VariantTabs.alert());
		VariantTabs.pressAlertOk();
		Intent dial = shadowOf(shop).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:021-62225910", dial.getDataString());
		Screens.tapRow(shop, "长宁区天山路8号");
		// Tapping the address starts a geo: intent whose coordinates begin with 31.215,121.404.
		assertTrue(shadowOf(shop).getNextStartedActivity().getDataString().startsWith("geo:31.215,121.404"));

		// The shop page's search box is an EditText inside that layout; clicking it opens a
		// separate search screen.
		Screens.click(Screens.first(Screens.byId(shop.getWindow().getDecorView(), "lb_booth_details_search"),
				EditText.class));
		Activity search = startNext(shop);
		type(search, "list_search_edit", "香蕉");
		Screens.tapRow(search, "搜索");
		Screens.assertShows(search, "海南香蕉\n¥6.50\n");
		assertFalse(screen(search), screen(search).contains("红富士苹果"));

		Screens.tapRow(shop, "查看全部商品");
		Activity all = startNext(shop);
		Screens.assertShows(all, "赵记生鲜\n1\n生鲜\n干货\n水果\n蔬菜\n");
		Screens.assertShows(all, "红富士苹果\n¥9.90\n山东烟台 5斤装\n1\n海南香蕉\n");
		// Choosing a category replaces the products shown, so items of other categories disappear.
		Screens.tapRow(all, "蔬菜");
		Screens.assertShows(all, "有机菠菜\n¥4.50\n");
		assertFalse(screen(all), screen(all).contains("海南香蕉"));
	}
}
