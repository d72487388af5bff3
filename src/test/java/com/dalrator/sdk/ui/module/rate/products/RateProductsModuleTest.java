/*
 * Rates an order's product with a photo, three stars and text, then checks the product's ratings
 * list. RateTools.rateProducts is given the product list and order number before the rating screen
 * opens. Both end up in RateProductsModule's static fields, which forgetTheOrder clears after each
 * test. The photo goes through the gallery and crop screens with the result passed back by hand.
 * The rate request must carry exactly one file.
 */
package com.dalrator.sdk.ui.module.rate.products;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.RatingBar;

import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.rate.RateTools;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.dalrator.testing.AppTestCase;
import com.dalrator.testing.Screens;
import com.dalrator.testing.VariantTabs;

import java.util.List;

import org.junit.After;
import org.junit.Test;

public class RateProductsModuleTest extends AppTestCase {

	@After
	public void forgetTheOrder() {
		// Both fields are static, so without clearing them the next test would open a rating
		// screen for this order.
		RateProductsModule.products = null;
		RateProductsModule.orderNumber = null;
	}

	@Test
	public void anOrdersProductRatedWithStarsTextAndPhotoIsListedWithTheProduct() throws Exception {
		login("13800000001", "123456");
		// Builds the product list from a one-element JSON array; it is rated under the order
		// number passed next.
		List<MerchantsProduct> items = MerchantsProduct.getMerchantsProductsFromJsonArray("[{\"id\":16101,\"name\":\"话费充值100元\"}]");
		RateTools.rateProducts(context, items, "20241602");
		UIViewAcitivity host = (UIViewAcitivity) startNext(context);

		Screens.click(Screens.byId(host.getWindow().getDecorView(), "rate_product_item_upload_1"));
		VariantTabs.tapInDialog("从相册选择");
		VariantTabs.pickFromGallery(host, VariantTabs.picture(context, "card.jpg"));
		Activity crop = startNext(host);
		Screens.click(Screens.byId(crop.getWindow().getDecorView(), "pick_crop_ok"));
		// Robolectric does not return activity results by itself, so the crop's result is
		// delivered to the host explicitly and then settled.
		shadowOf(host).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		settle();
		((RatingBar) Screens.byId(host.getWindow().getDecorView(), "rate_product_item_bar")).setRating(3);
		type(host, "rate_product_item_content", "到账很快");
		tap(host, "发送");
		waitUntil(() -> VariantTabs.alert().contains("评价成功"));
		assertEquals(1, backend.requestsTo("rateProductUrl").get(0).files.size());

		// The same product object opens its ratings list, which must show the new 3.0 score and
		// text.
		RateTools.evaluation(context, items.get(0));
		Activity ratings = startNext(context);
		Screens.assertShows(ratings, "3.0分");
		Screens.assertShows(ratings, "到账很快");
	}
}
