/*
 * Opens a house-cleaning sale page and checks the merchant's details and each service row. Paying
 * for one service opens PayModule with just that service in ShoppingPeople's buy list. The
 * merchant intro row on the sale screen opens HtmlDescModule, whose WebView is loaded with inline
 * HTML.
 */
package com.dalrator.sdk.ui.module.business_sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.dalrator.sdk.pay.PayModule;
import com.dalrator.sdk.pay.PayTestCase;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.ui.module.html.HtmlDescModule;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.dalrator.testing.Screens;
import com.dalrator.testing.VariantTabs;

import org.junit.Test;

public class BusinessSaleModuleTest extends PayTestCase {

	@Test
	public void oneServicePaidGoesToTheCheckoutAndTheIntroShowsTheMerchantsPage() throws Exception {
		Activity sale = Screens.open(context, "商户", "家政服务");
		String shown = screen(sale);
		assertTrue(shown, shown.contains("洁净家政\n") && shown.contains("认证商家\n") && shown.contains("淮海中路8号\n")
				&& shown.contains("上午:8:00-12:00 下午:14:00-18:00\n"));
		// A service row shows its name, title, tags, then two prices and the "支付" button.
		assertTrue(shown, shown.contains("日常保洁\n日常保洁 2小时\n擦窗 拖地 整理\n¥80.0\n¥100.0\n支付\n"));
		// The test scrolls to the end before reading the "深度保洁" row.
		VariantTabs.scrollToEnd(sale);
		assertTrue(screen(sale), screen(sale).contains("深度保洁\n深度保洁 4小时\n厨房 卫生间 去油污\n¥200.0\n¥260.0\n支付\n"));

		// The pay button is found inside that service's row, so the second service is bought.
		Screens.click(inRow(sale, "深度保洁 4小时", "business_item_list_item_pay"));
		UIViewAcitivity checkout = (UIViewAcitivity) startNext(sale);
		assertTrue(checkout.getModuleLayout() instanceof PayModule);
		// The buy list holds only the paid service, tagged as a service good.
		assertEquals(1, ShoppingPeople.shoppingPeople.getBuyShops().size());
		assertEquals("深度保洁 4小时", ShoppingPeople.shoppingPeople.getBuyShops().get(0).getGoodsName());
		assertEquals("服务类型商品", ShoppingPeople.shoppingPeople.getBuyShops().get(0).getServiceTag());
		assertTrue(screen(checkout), screen(checkout).contains("深度保洁 4小时"));

		// The sale screen stays usable after the checkout opens, so its intro row is tapped next.
		Screens.tapRow(sale, "商家介绍");
		UIViewAcitivity intro = (UIViewAcitivity) startNext(sale);
		assertTrue(intro.getModuleLayout() instanceof HtmlDescModule);
		WebView page = Screens.first(intro.getWindow().getDecorView(), WebView.class);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("十年家政经验，持证上岗。"));
	}

	/**
	 * Walks up from the view showing the row text until one ancestor's subtree has a view with the
	 * id name. It returns that view without tapping it.
	 */
	static View inRow(Activity screen, String rowText, String idName) {
		View target = null;
		for (View view = find(screen.getWindow().getDecorView(), rowText); target == null; view = (View) view.getParent())
			target = Screens.byId(view, idName);
		return target;
	}
}
