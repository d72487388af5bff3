/*
 * Opens a booth page as a logged-in user with location started, and waits for its products to
 * load. The page's header lines are checked first. The title_qrcode view is then tapped twice, and
 * after each tap the backend's favourite record for the user is read through favourites.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.testing.AppTestCase;
import com.dalrator.testing.Screens;
import com.dalrator.testing.VariantTabs;

import org.junit.Test;

public class BaseBoothGridProductFavoriteModuleTest extends AppTestCase {

	@Test
	public void theBoothPageShowsItsProductsAndItsStarTogglesTheFavourite() throws Exception {
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY";
		VariantTabs.startLocation(context);
		login("13800000001", "123456");
		final Activity booth = Screens.open(context, "商户", "电缆厂家");
		waitUntil(() -> screen(booth).contains("KVV控制电缆 4×2.5"));
		String shown = screen(booth);
		assertTrue(shown, shown.contains("华东电缆厂\n") && shown.contains("电话 : 021-77779999\n")
				&& shown.contains("经营业务展示\n") && shown.contains("KVV控制电缆 4×2.5"));

		// The first tap stores "7120" as the favourite value. The second tap empties that value
		// but keeps the entry.
		Screens.click(Screens.byId(booth.getWindow().getDecorView(), "title_qrcode"));
		assertEquals("7120", favourites());
		Screens.click(Screens.byId(booth.getWindow().getDecorView(), "title_qrcode"));
		assertEquals("", favourites());
	}

	/**
	 * Returns the value of the user's collection entry labelled "收藏商家" in the backend. It returns
	 * null when no such entry exists, which tells a missing entry apart from an empty value.
	 */
	private String favourites() {
		for (Object o : backend.getStore().userByPhone("13800000001").getJSONArray("collections")) {
			if ("收藏商家".equals(((JSONObject) o).getString("label")))
				return ((JSONObject) o).getString("value");
		}
		return null;
	}
}
