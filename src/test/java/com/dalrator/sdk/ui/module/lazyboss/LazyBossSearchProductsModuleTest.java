/*
 * Checks the shop-browsing tab of one variant: a keyword product search, a keyword shop search and
 * a category list, each opened as a new screen from the same tab. Each listing must match exact
 * screen text and leave out one entry that does not fit. Adding a product from the category list
 * must then show up in the shared shopping state from the pay test base.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.pay.PayTestCase;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.testing.Screens;
import com.dalrator.testing.VariantTabs;

import org.junit.After;
import org.junit.Test;

public class LazyBossSearchProductsModuleTest extends PayTestCase {

	/**
	 * Restores the default key so the variant set inside the test does not carry over.
	 */
	@After
	public void backToTheDefaultVariant() {
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY";
	}

	@Test
	public void productsAndShopsAreFoundByKeywordAndACategoryListsItsProducts() throws Exception {
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY_59";
		VariantTabs.startLocation(context);
		Activity tab = VariantTabs.openTab(context, "逛店");
		Screens.tapRow(tab, "搜商品");
		Activity products = startNext(tab);
		type(products, "list_search_edit", "水果");
		Screens.tapRow(products, "搜索");
		Screens.assertShows(products, "红富士苹果\n¥9.90\n山东烟台 5斤装\n海南香蕉\n¥6.50\n");
		// The full screen text is the failure message, so a failing run shows what was listed.
		assertFalse(screen(products), screen(products).contains("有机菠菜"));

		Screens.tapRow(tab, "搜小店");
		Activity shops = startNext(tab);
		type(shops, "list_search_edit", "便利店");
		Screens.tapRow(shops, "搜索");
		Screens.assertShows(shops, "钱记便利店\n日用百货，24小时营业。\n");
		assertFalse(screen(shops), screen(shops).contains("赵记生鲜"));

		Screens.tapRow(tab, "新鲜水果");
		Activity fruit = startNext(tab);
		Screens.assertShows(fruit, "红富士苹果\n¥9.90\n山东烟台 5斤装\n海南香蕉\n¥6.50\n3斤装\n");
		assertFalse(screen(fruit), screen(fruit).contains("有机菠菜"));
		// The add button is found inside the row that holds the product's name, not by position.
		tapInRow(fruit, "海南香蕉", "lazyboss_product_item_add");
		assertEquals(591102, ShoppingPeople.shoppingPeople.getShops().get(0).getPid());
	}
}
