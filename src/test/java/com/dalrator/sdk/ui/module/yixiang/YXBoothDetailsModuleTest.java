/*
 * Checks the group-buy screens of a booth under the 团购 variant. These are the booth page with its
 * own and nearby deals, a deal's prices, items, validity and rules, its checkout, and its
 * picture-and-text page in a WebView. It also checks the booth's own list, which leaves out nearby
 * deals. Location is started before the tab opens. The @After puts the static app key back.
 */
package com.dalrator.sdk.ui.module.yixiang;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.pay.PayTestCase;
import com.dalrator.testing.Screens;
import com.dalrator.testing.VariantTabs;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;

public class YXBoothDetailsModuleTest extends PayTestCase {

	@After
	public void backToTheDefaultVariant() {
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY";
	}

	@Test
	public void theBoothShowsItsGroupBuysAndThoseNearbyAGroupBuyIsBoughtOrReadAndTheListShowsThem() throws Exception {
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY_31";
		VariantTabs.startLocation(context);
		Activity tab = VariantTabs.openTab(context, "团购");
		Screens.tapRow(tab, "江南小馆");
		Activity booth = startNext(tab);
		Screens.assertShows(booth, "江南小馆\n人均\t:\t¥88\n优惠买单\n黄浦区南京东路100号\n团购\n"
				+ "双人套餐\n¥128.00\n门市价¥198.00\n已售56\n四人套餐\n¥288.00\n");
		Screens.assertShows(booth, "附近团购\n");
		Screens.assertShows(booth, "鸳鸯锅四人餐\n¥199.00\n蜀香火锅\n");

		Screens.tapRow(tab, "双人套餐");
		final Activity groupBuy = startNext(tab);
		Screens.assertShows(groupBuy, "¥\n\t128.0\n门市价\t:\t¥198.0\n美团价\t:\t¥138.0\n立即购买\n");
		Screens.assertShows(groupBuy, "江南小馆\n黄浦区南京东路100号\n");
		Screens.assertShows(groupBuy, "双人套餐\n清蒸鲈鱼\n1份\n¥68.0\n油焖笋\n1份\n¥38.0\n");
		Screens.assertShows(groupBuy, "有效期\n2024-06-10\t至\t2030-01-01\n除外日期\n星期六、星期日\n"
				+ "使用时间\n11:00\t至\t14:00、17:00\t至\t21:00，节假日通用\n使用规则\n用餐人数：2人\n是否预约：无需预约\n");

		Screens.tapRow(groupBuy, "立即购买");
		Activity checkout = startNext(groupBuy);
		Screens.assertShows(checkout, "确认订单\n");
		Screens.assertShows(checkout, "双人套餐\n¥128.00\nx1\n");
		Screens.assertShows(checkout, "合计\n¥128.00\n");

		Screens.tapRow(groupBuy, "查看图文详情");
		final Activity page = startNext(groupBuy);
		// The WebView's HTML arrives after the page starts, so the test polls until
		// loadDataWithBaseURL has been called before it reads the data.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				WebView web = Screens.first(page.getWindow().getDecorView(), WebView.class);
				return web != null && shadowOf(web).getLastLoadDataWithBaseURL() != null;
			}
		});
		assertTrue(shadowOf(Screens.first(page.getWindow().getDecorView(), WebView.class)).getLastLoadDataWithBaseURL()
				.data.contains("清蒸鲈鱼、油焖笋，两人用餐。"));

		Screens.tapRow(tab, "团购套餐");
		Activity list = startNext(tab);
		Screens.assertShows(list, "双人套餐\n¥128.00\n门市价¥198.00\n已售56\n四人套餐\n¥288.00\n");
		// The nearby deal shows on the booth page but must not appear in the booth's own group-buy
		// list.
		assertFalse(screen(list), screen(list).contains("鸳鸯锅四人餐"));
	}
}
