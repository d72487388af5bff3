/*
 * Rates a booth with stars, text and a cropped gallery photo, then reopens the booth's ratings to
 * see the new entry. The photo goes through the app's picker dialog, the gallery pick and
 * CropImageActivity. The crop result is handed back to the host by hand before the stars and text
 * are set and the rating is sent. The rating request must carry exactly one file, and the ratings
 * list must show the 4.0 score and the text.
 */
package com.dalrator.sdk.ui.module.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.RatingBar;

import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;
import com.dalrator.testing.AppTestCase;
import com.dalrator.testing.Screens;
import com.dalrator.testing.VariantTabs;

import java.io.File;

import org.junit.Test;

public class RateWithImageModuleTest extends AppTestCase {

	@Test
	public void ratesBoothWithStarsTextAndCroppedPhotoAndListsIt() throws Exception {
		login("13800000001", "123456");
		// Builds the booth from a JSON object with an id and a name; the later list call passes
		// only the id.
		RateTools.evaluation(context, Merchants.getMerchants(new org.json.JSONObject("{\"id\":\"5910\",\"name\":\"赵记生鲜\"}")));
		UIViewAcitivity host = (UIViewAcitivity) startNext(context);
		Screens.assertShows(host, "暂无评价");

		Screens.click(Screens.byId(host.getWindow().getDecorView(), "merchants_rate_photo"));
		VariantTabs.tapInDialog("从相册选择");
		VariantTabs.pickFromGallery(host, VariantTabs.picture(context, "booth.jpg"));
		Activity crop = startNext(host);
		assertEquals(CropImageActivity.class, crop.getClass());
		Screens.click(Screens.byId(crop.getWindow().getDecorView(), "pick_crop_ok"));
		// The crop screen returns the cropped file's path as a result extra, and the file must
		// exist with content.
		String cropped = shadowOf(crop).getResultIntent().getStringExtra(CropImageActivity.after_crop_image);
		assertTrue(new File(cropped).length() > 0);
		// Robolectric does not deliver activity results by itself, so the crop's intent, code and
		// data are replayed to the host, and settle lets the host handle them before the form is
		// filled.
		shadowOf(host).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		settle();

		((RatingBar) Screens.byId(host.getWindow().getDecorView(), "merchants_rate_bar")).setRating(4);
		type(host, "merchants_rate_content", "水果新鲜");
		tap(host, "发送");
		waitUntil(() -> VariantTabs.alert().contains("评价成功"));

		assertTrue(backend.requestsTo("rateUrl").get(0).files.size() == 1);
		// The four-argument call with false and null opens the ratings list rather than the rating
		// form, as the assertions that follow expect.
		RateTools.evaluation(context, Merchants.getMerchants(new org.json.JSONObject("{\"id\":\"5910\"}")), false, null);
		Activity list = startNext(context);
		Screens.assertShows(list, "全部评价");
		Screens.assertShows(list, "4.0分");
		Screens.assertShows(list, "水果新鲜");
	}
}
