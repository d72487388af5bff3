/*
 * Opens the 社区 → 专题 page and checks its three parts: a countdown, the first page of forum 7, and
 * the four newest rental and sale products. It then checks that each part opens the right module.
 * newestRentals() works out the expected list from the seed: products whose metaKeywords contain
 * 租售, sorted by newFrom from newest to oldest. stopTheCountdown() clears every TouchSetTimer held
 * in ThemeTouchSetModule's static list so that no timer keeps running into the next test.
 */
package com.dalrator.sdk.ui.module.touchset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.dalrator.sdk.forum.ForumRatingModule;
import com.dalrator.sdk.ui.module.ShowHtmlModule;
import com.dalrator.sdk.ui.module.jixie.JXProductDetailsModule;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.dalrator.testing.AppTestCase;
import com.dalrator.testing.Screens;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;

public class ThemeTouchSetModuleTest extends AppTestCase {

	@After
	public void stopTheCountdown() {
		if (ThemeTouchSetModule.touchSetTimers != null)
			for (TouchSetTimer timer : ThemeTouchSetModule.touchSetTimers)
				timer.clear();
	}

	/** The names of the seed's rent and sale products, newest first. */
	private List<String> newestRentals() {
		List<JSONObject> products = new ArrayList<JSONObject>();
		for (Object product : backend.getStore().seed.getJSONArray("products"))
			if (String.valueOf(((JSONObject) product).get("metaKeywords")).contains("租售"))
				products.add((JSONObject) product);
		Collections.sort(products, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				// Comparing b to a gives descending order, e.g. newFrom 300 sorts before 100;
				// getLongValue treats a missing value as 0.
				return Long.compare(b.getLongValue("newFrom"), a.getLongValue("newFrom"));
			}
		});
		List<String> names = new ArrayList<String>();
		for (JSONObject product : products)
			names.add(product.getString("name"));
		return names;
	}

	@Test
	public void hoodsShowACountdownAForumsFirstPageAndTheNewestRentalsAndOpenTheirTargets() throws Exception {
		final Activity page = Screens.open(context, "社区", "专题");
		final TextView countdown = (TextView) Screens.byId(page.getWindow().getDecorView(), "countdown_time");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The countdown must read 还剩, then any number of days, 天, and two-digit hours,
				// minutes and seconds.
				return countdown.getText().toString().matches("还剩\\d+天\\d\\d:\\d\\d:\\d\\d");
			}
		});
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The forum and the product list load separately, so the wait needs both.
				return screen(page).contains("本周集市") && screen(page).contains(newestRentals().get(0) + "\n");
			}
		});
		String screen = screen(page);
		assertTrue(screen, screen.contains("邻里热帖\n本周集市\n李师傅\n"));
		// The first forum list request asks for forum 7.
		assertEquals("7", backend.requestsTo("forumListUrl").get(0).param("forumId"));
		List<String> rentals = newestRentals();
		assertTrue(screen, screen.contains("最新租售\n" + rentals.get(0) + "\n"));
		// The products at indexes 0 to 3 are shown and the fifth is not, so the seed must hold at
		// least five of them.
		for (int i = 1; i < 4; i++)
			assertTrue(screen, screen.contains(rentals.get(i) + "\n"));
		assertFalse(screen.contains(rentals.get(4) + "\n"));

		Screens.click(Screens.byId(page.getWindow().getDecorView(), "countdown_img"));
		// The countdown image opens an HTML module, the forum row opens a forum module, and a
		// rental row opens product details.
		assertTrue(((UIViewAcitivity) startNext(page)).getModuleLayout() instanceof ShowHtmlModule);
		Screens.tapRow(page, "本周集市");
		assertTrue(((UIViewAcitivity) startNext(page)).getModuleLayout() instanceof ForumRatingModule);
		Screens.tapRow(page, rentals.get(1));
		assertTrue(((UIViewAcitivity) startNext(page)).getModuleLayout() instanceof JXProductDetailsModule);
	}
}
