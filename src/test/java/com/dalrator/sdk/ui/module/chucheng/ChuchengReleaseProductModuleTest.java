/*
 * Drives the merchant flow that publishes a product through the release form and then changes its
 * price, checking the stored product in the backend store after each save. The test logs in, opens
 * the merchant screen, fills the form and picks a kind through a chooser that returns a result. It
 * then reopens the product from the merchant's own product list to edit it. product() reads the
 * seeded store, so the checks see what the form actually sent.
 */
package com.dalrator.sdk.ui.module.chucheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.dalrator.sdk.ui.stage.miaomu.MMChooseKindActivity;
import com.dalrator.testing.AppTestCase;
import com.dalrator.testing.Screens;
import com.dalrator.testing.VariantTabs;

import org.junit.After;
import org.junit.Test;

public class ChuchengReleaseProductModuleTest extends AppTestCase {

	/**
	 * SecretKey is a static field, so it is put back after each test; otherwise the value set
	 * inside the test would carry over into later tests.
	 */
	@After
	public void defaultVariant() {
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY";
	}

	@Test
	public void theBoothOwnerPublishesAProductAndChangesItsPrice() throws Exception {
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY_48";
		login("13800001701", "123456");
		Activity shop = Screens.open(context, "商户");

		Screens.tapRow(shop, "发布商品");
		UIViewAcitivity form = (UIViewAcitivity) startNext(shop);
		assertTrue(screen(form).contains("发布商品"));
		type(form, "chucheng_release_product_name", "LED灯带 5米");
		type(form, "chucheng_release_product_price", "39");
		type(form, "chucheng_release_product_desc", "可剪裁 暖白光");
		pickKind(form, "灯带");
		// The button label holds two tab characters, so the row is matched with them included.
		Screens.tapRow(form, "发\t\t布");
		JSONObject product = product("LED灯带 5米");
		assertEquals(39, product.getDoubleValue("sellPrice"), 0);
		assertEquals("7110", product.getString("cloudBoothId"));
		assertEquals("灯带", product.getJSONObject("registry").getJSONObject("properties")
				.getJSONObject("PRODUCT_CLASSIFY").getString("value"));
		assertEquals("发布成功", VariantTabs.alert());

		Screens.tapRow(shop, "我的商品");
		final Activity mine = startNext(shop);
		waitUntil(() -> screen(mine).contains("LED灯带 5米"));
		Screens.tapRow(mine, "LED灯带 5米");
		UIViewAcitivity edit = (UIViewAcitivity) startNext(mine);
		// The edit form comes back filled with the saved values, with the price formatted to two
		// decimals: 39 becomes "39.00".
		assertTrue(screen(edit), screen(edit).contains("编辑商品") && screen(edit).contains("LED灯带 5米\n39.00\n灯带\n可剪裁 暖白光\n"));
		type(edit, "chucheng_release_product_price", "35");
		Screens.tapRow(edit, "保\t\t存");
		assertEquals(35, product("LED灯带 5米").getDoubleValue("sellPrice"), 0);
		// An unchanged id shows that saving updated the existing product; product() would also
		// fail its uniqueness check if a second product with this name had been added.
		assertEquals(product.getLongValue("id"), product("LED灯带 5米").getLongValue("id"));
	}

	/**
	 * Opens the kind chooser and answers it directly: the click must start MMChooseKindActivity,
	 * whose result is fed back with RESULT_OK and the chosen kind under MM_chooseKind, and
	 * settle() lets the form apply it.
	 */
	private void pickKind(UIViewAcitivity form, String kind) throws Exception {
		Screens.click(Screens.byId(form.getWindow().getDecorView(), "chucheng_release_product_type"));
		Intent pick = shadowOf(form).getNextStartedActivity();
		assertEquals(MMChooseKindActivity.class.getName(), pick.getComponent().getClassName());
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(MMChooseKindActivity.MM_chooseKind, kind));
		settle();
	}

	/**
	 * Scans the seeded products for the given name; returns null when none matches, and fails the
	 * test if two match.
	 */
	private JSONObject product(String name) {
		JSONObject found = null;
		for (Object o : backend.getStore().seed.getJSONArray("products")) {
			if (name.equals(((JSONObject) o).getString("name"))) {
				assertTrue("one product of the name", found == null);
				found = (JSONObject) o;
			}
		}
		return found;
	}
}
