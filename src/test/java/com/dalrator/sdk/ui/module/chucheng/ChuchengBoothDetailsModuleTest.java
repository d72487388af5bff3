/*
 * Runs the nearby-booth flow under the "_49" key variant. The nearby list is requested by
 * distance, and a booth opens in ChuchengBoothDetailsModule. Its phone row asks for confirmation
 * and then starts a dial intent. Its address row starts a geo intent, and its add button puts a
 * product in the cart. The variant key is reset after the test.
 */
package com.dalrator.sdk.ui.module.chucheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.pay.PayTestCase;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.dalrator.testing.Screens;
import com.dalrator.testing.VariantTabs;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ChuchengBoothDetailsModuleTest extends PayTestCase {

	/**
	 * The test switches to another key, so the default key is put back for the tests that follow.
	 */
	@After
	public void defaultVariant() {
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY";
	}

	@Test
	public void aNearbyBoothOpensWithItsProductsAndIsCalledNavigatedToAndBoughtFrom() throws Exception {
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY_49";
		VariantTabs.startLocation(context);
		Activity nearby = Screens.open(context, "商户", "附近商家");
		// In this variant the nearby list asks the merchants API with operation
		// "boothsByDistance".
		assertEquals("boothsByDistance", backend.requestsTo("merchantsApiUrl").get(0).param("operation", null));
		String names = "";
		ListView list = Screens.first(nearby.getWindow().getDecorView(), ListView.class);
		// Names are read from the adapter's Merchants items, not from the screen text, so rows
		// that are not laid out still count.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names += ((Merchants) list.getAdapter().getItem(i)).getName() + "\n";
		assertTrue(names, names.contains("明亮灯具城\n") && names.contains("洁净家政\n"));
		// "华东电缆厂" is not in the distance result, so it must be absent.
		assertFalse(names, names.contains("华东电缆厂"));

		Screens.tapRow(nearby, "明亮灯具城");
		final UIViewAcitivity booth = (UIViewAcitivity) startNext(nearby);
		assertTrue(booth.getModuleLayout() instanceof ChuchengBoothDetailsModule);
		waitUntil(() -> screen(booth).contains("LED筒灯 5W"));
		String shown = screen(booth);
		assertTrue(shown, shown.contains("明亮灯具城\n") && shown.contains("各类灯具、开关插座，厂家直供。\n")
				&& shown.contains("南京东路100号\n") && shown.contains("021-66668888\n"));
		assertTrue(shown, shown.contains("LED吸顶灯 24W") && shown.contains("LED筒灯 5W"));

		Screens.tapRow(booth, "021-66668888");
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("拨打 021-66668888 ?", shadowOf(call).getMessage().toString());
		// Only the positive button of the confirm dialog starts the dial. settle() runs before the
		// started intent is read.
		call.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		Intent dial = shadowOf(booth).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:021-66668888", dial.getDataString());

		Screens.tapRow(booth, "南京东路100号");
		Intent navi = shadowOf(booth).getNextStartedActivity();
		// The geo URI repeats the coordinates as its query, as "lat,lng".
		assertEquals("geo:31.231,121.474?q=31.231,121.474", navi.getDataString());

		View add = null;
		// Walks up from the product's name to the nearest ancestor holding
		// "lazyboss_product_item_add", which is that product's add button.
		for (View view = find(booth.getWindow().getDecorView(), "LED筒灯 5W"); add == null; view = (View) view.getParent())
			add = Screens.byId(view, "lazyboss_product_item_add");
		Screens.click(add);
		// One tap adds a single good to the cart.
		assertEquals(1, ShoppingPeople.shoppingPeople.getShops().size());
		assertEquals("LED筒灯 5W", ShoppingPeople.shoppingPeople.getShops().get(0).getGoodsName());
	}
}
