/*
 * Walks the freight line screens from the 司机 tab. The list shows three seeded lines and hides the
 * stopped one, and a tapped line opens its detail page. A search takes its start and end cities
 * from the city picker; its result is handed back to the list, which then shows only the
 * Shanghai–Beijing line.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.testing.VariantTabs;

import org.junit.Test;

public class WLSJLinesModuleTest extends FreightTestCase {

	@Test
	public void theFreightLinesOpenALinesPageAndASearchByStartAndEndCityFindsItsLines() throws Exception {
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY_78";
		Activity tab = VariantTabs.openTab(context, "司机");
		tapRowLater(tab, "物流专线");
		Activity lines = startNext(tab);
		String all = screen(lines);
		assertTrue(all, all.contains("上海-北京\n沪京专线 每日发车 次日达") && all.contains("上海-成都") && all.contains("苏州-杭州"));
		assertFalse(all.contains("已停运"));

		tapRowLater(lines, "沪京专线 每日发车 次日达");
		String line = screen(startNext(lines));
		assertTrue(line, line.contains("专线: 上海-北京\n沪京专线 每日发车 次日达\n上海至北京整车零担，门到门服务。\n电话 : 02160001111\n陈经理"));

		tapLater(lines, "搜索线路");
		Activity search = startNext(lines);
		click(search, "wlsj_enter_city_start");
		pickCity(search, "上海", "上海市");
		click(search, "wlsj_enter_city_end");
		pickCity(search, "北京", "北京市");
		tapLater(search, "搜索");
		// back() delivers the search screen's result to the list; only after that does the list
		// show just the matching lines.
		back(search, lines);
		String found = screen(lines);
		assertTrue(found, found.contains("上海-北京\n沪京专线 每日发车 次日达"));
		assertFalse(found.contains("上海-成都") || found.contains("苏州-杭州"));
	}
}
