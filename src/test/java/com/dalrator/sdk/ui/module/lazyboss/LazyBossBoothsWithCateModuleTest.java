/*
 * Checks that the category list and the all-shops list show only shops of the city the user is
 * located in. It also checks that tapping a category switches the shops shown and that tapping a
 * shop opens its page.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.stage.PoiSearchActivity;
import com.dalrator.testing.AppTestCase;
import com.dalrator.testing.Screens;
import com.dalrator.testing.VariantTabs;

import org.junit.After;
import org.junit.Test;

public class LazyBossBoothsWithCateModuleTest extends AppTestCase {

	@After
	public void forgetTheCity() {
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY";
		// Location leaves the province and city names in static fields of PoiSearchActivity;
		// clearing them keeps later tests from seeing this city.
		PoiSearchActivity.currentProvinceName = "";
		PoiSearchActivity.currentCityName = "";
	}

	/** The location stand-in reports the city of dalrator.location (default 上海/上海市). */
	@Test
	public void theShopsOfACategoryAndAllShopsAreThoseOfTheCityTheUserIsIn() throws Exception {
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY_59";
		VariantTabs.startLocation(context);
		Activity tab = VariantTabs.openTab(context, "逛店");
		Screens.tapRow(tab, "分类找店");
		Activity byCategory = startNext(tab);
		Screens.assertShows(byCategory, "生鲜\n便利店\n下拉刷新\n上拉加载更多\n赵记生鲜\n");
		// A shop of another city must not appear.
		assertFalse(screen(byCategory), screen(byCategory).contains("西湖鲜果行"));
		Screens.tapRow(byCategory, "便利店");
		Screens.assertShows(byCategory, "钱记便利店\n日用百货，24小时营业。\n");
		assertFalse(screen(byCategory), screen(byCategory).contains("赵记生鲜"));
		Screens.tapRow(byCategory, "钱记便利店");
		Activity shop = startNext(byCategory);
		Screens.assertShows(shop, "钱记便利店\n评分:\n");
		Screens.assertShows(shop, "抽纸 3包\n¥12.00\n");

		// The all-shops list is opened from the same tab and is filtered by city as well.
		Screens.tapRow(tab, "同城小店");
		Activity all = startNext(tab);
		Screens.assertShows(all, "赵记生鲜\n");
		Screens.assertShows(all, "钱记便利店\n");
		assertFalse(screen(all), screen(all).contains("西湖鲜果行"));
	}
}
