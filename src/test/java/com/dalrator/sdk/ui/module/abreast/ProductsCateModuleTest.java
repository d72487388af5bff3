/*
 * Opens the category browser and switches between its three themes. Each theme row on the browse
 * screen starts its own activity. The shown helper checks which fragment class fills that
 * activity's container, and the test waits for the products to load. Plus buttons on two of the
 * themes add goods to the cart, and the cart is then read from ShoppingPeople.
 */
package com.dalrator.sdk.ui.module.abreast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.PayTestCase;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.testing.Screens;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class ProductsCateModuleTest extends PayTestCase {

	@Test
	public void eachThemeShowsTheChosenCategoryAndPlusAddsToTheCart() throws Exception {
		Activity browse = Screens.open(context, "商户", "分类浏览");

		Screens.tapRow(browse, "单列");
		// The browse screen stays open, so each theme row is tapped on it and the newly started
		// activity is taken.
		final Activity one = startNext(browse);
		assertEquals(AbreastOneFragment.class, shown(one));
		// Products arrive after the screen opens, so the test waits for one before reading the
		// text.
		waitUntil(() -> screen(one).contains("LED吸顶灯 24W"));
		// The category names are listed in order, and the first category's products show without
		// any tap.
		assertTrue(screen(one), screen(one).contains("照明\n开关\n") && screen(one).contains("LED吸顶灯 24W"));
		// Tapping a category replaces the product list, so the test waits again for that
		// category's items.
		Screens.tapRow(one, "开关");
		waitUntil(() -> screen(one).contains("五孔插座"));
		assertTrue(screen(one), screen(one).contains("五孔插座") && screen(one).contains("单开开关"));

		Screens.tapRow(browse, "双列");
		final Activity two = startNext(browse);
		assertEquals(AbreastTwoFragment.class, shown(two));
		waitUntil(() -> screen(two).contains("LED筒灯 5W"));
		assertTrue(screen(two), screen(two).contains("LED筒灯 5W\n¥15.00\n"));
		plus(two, "LED筒灯 5W");

		Screens.tapRow(browse, "窄栏");
		final Activity four = startNext(browse);
		assertEquals(AbreastFourFragment.class, shown(four));
		waitUntil(() -> screen(four).contains("护眼台灯"));
		assertTrue(screen(four), screen(four).contains("护眼台灯"));
		plus(four, "护眼台灯");

		// The cart is compared as a set of "name ×count" strings, so the order of goods is
		// ignored. Each good's count is cast to int before being joined into its string.
		Set<String> cart = new HashSet<String>();
		for (Goods goods : ShoppingPeople.shoppingPeople.getShops())
			cart.add(goods.getGoodsName() + " ×" + (int) goods.getGoodsNum());
		assertEquals(new HashSet<String>(Arrays.asList("LED筒灯 5W ×1", "护眼台灯 ×1")), cart);
	}

	/**
	 * Resolves the container id by name at runtime, then returns the class of the fragment the
	 * support FragmentManager holds there.
	 */
	private static Class<?> shown(Activity screen) {
		int container = screen.getResources().getIdentifier("jdshop_fl_container", "id", screen.getPackageName());
		return ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(container).getClass();
	}

	/**
	 * Starts at the view showing the name and walks up through its parents until one subtree holds
	 * a jdshop_image_add view. That finds the plus button of the row for that name, then taps it.
	 */
	private static void plus(Activity screen, String name) throws Exception {
		View add = null;
		for (View view = find(screen.getWindow().getDecorView(), name); add == null; view = (View) view.getParent())
			add = Screens.byId(view, "jdshop_image_add");
		Screens.click(add);
	}
}
