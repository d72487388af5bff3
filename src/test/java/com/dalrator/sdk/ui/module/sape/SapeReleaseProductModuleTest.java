/*
 * Publishes a SAPE service from a chosen template and edits an existing service, checking the
 * price rules and the stored products. submitWithPrice types a price, submits, waits for the
 * alert, checks its text and dismisses it, so each call tests one validation outcome. reset()
 * restores the static engine key and clears the static editProduct field so that no edited product
 * is left over for the next test.
 */
package com.dalrator.sdk.ui.module.sape;

import static com.dalrator.testing.VariantTabs.alert;
import static com.dalrator.testing.VariantTabs.openTab;
import static com.dalrator.testing.VariantTabs.pressAlertOk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.testing.ShellTestCase;
import com.dalrator.testing.Screens;

import org.junit.After;
import org.junit.Test;

public class SapeReleaseProductModuleTest extends ShellTestCase {

	private final String key = SpotLiveEngine.SecretKey;

	@After
	public void reset() {
		SpotLiveEngine.SecretKey = key;
		// Static state on the module class would otherwise outlive this test.
		SapeReleaseProductModule.editProduct = null;
	}

	private static void submitWithPrice(Activity form, String price, String message) throws Exception {
		type(form, "sape_release_product_price", price);
		Screens.click(Screens.byId(form.getWindow().getDecorView(), "sape_release_product_submit"));
		waitUntil(() -> !alert().equals(""));
		assertEquals(message, alert());
		pressAlertOk();
	}

	/**
	 * Looks a product up by name in the seed; returns null if none matches.
	 */
	private JSONObject product(String name) {
		for (Object o : backend.getStore().seed.getJSONArray("products"))
			if (name.equals(((JSONObject) o).getString("name")))
				return (JSONObject) o;
		return null;
	}

	@Test
	public void theBoothPublishesAServiceOfATemplateAndEditsOneAboveTheTemplatesFloor() throws Exception {
		startApp("YOUR_APP_KEY_54");
		login("13800005401", "123456");
		Activity form = openTab(context, "发布服务");
		// The template picker returns its choice through receiveResult, like the other picker
		// flows.
		Screens.click(Screens.byId(form.getWindow().getDecorView(), "sape_release_product_type"));
		Activity templates = startNext(form);
		Screens.tapRow(templates, "西装定制-5411");
		shadowOf(form).receiveResult(templates.getIntent(), shadowOf(templates).getResultCode(),
				shadowOf(templates).getResultIntent());
		settle();
		type(form, "sape_release_product_name", "羊绒西装");
		type(form, "sape_release_product_desc", "冬季款");
		// A lone "." is not a price, so the form asks for a sale price.
		submitWithPrice(form, ".", "请输入销售价");
		// A price of exactly 800 is refused, because the template requires a price above 800.
		submitWithPrice(form, "800", "定制价格必须大于800元");
		// Neither refused price reached the backend.
		assertTrue(backend.requestsTo("releaseProductUrl").isEmpty());
		// Once publishing succeeds, the form closes itself.
		submitWithPrice(form, "1800", "发布成功");
		assertTrue(form.isFinishing());
		JSONObject published = product("羊绒西装");
		// The expected specialPrice is 800 below the price: 1800 gives 1000, and the edit below
		// gives 2200 and 1400.
		assertEquals("5420|72|1800.0|1000|冬季款", published.getString("cloudBoothId") + "|" + published.getString("spotLayout")
				+ "|" + published.getString("price") + "|" + published.getString("specialPrice") + "|"
				+ published.getString("shortDescription"));
		assertEquals("西装定制", published.getJSONObject("registry").getJSONObject("properties")
				.getJSONObject("PRODUCT_CLASSIFY").getString("value"));

		Activity services = openTab(context, "服务管理");
		Screens.tapRow(services, "商务西装");
		Activity edit = startNext(services);
		// The edit screen opens with the product's template, name, price and description already
		// filled in.
		assertTrue(screen(edit), screen(edit).contains("西装定制\n商务西装\n2000.0\n两件套 意大利面料"));
		submitWithPrice(edit, "800", "定制价格必须大于800元");
		submitWithPrice(edit, "2200", "发布成功");
		JSONObject edited = product("商务西装");
		// The id stays 5430, so the edit updated the existing product rather than creating a new
		// one.
		assertEquals("5430|2200.0|1400", edited.getString("id") + "|" + edited.getString("price") + "|"
				+ edited.getString("specialPrice"));
	}
}
