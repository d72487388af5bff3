/*
 * Drives one merchant flow through the app shell, from an empty shop to a released product. The
 * merchant logs in, fills the booth form, picks a map point and a cropped gallery photo, submits,
 * and then releases a product into the new booth. Each picker screen is reached with startNext,
 * and its answer reaches the form through back, so the picker must have set its result before back
 * runs. After each submission the test reads the last element of a backend seed array, so it
 * expects the submission to append there.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.MapView;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.testing.ShellTestCase;
import com.dalrator.testing.Screens;
import com.dalrator.testing.VariantTabs;

import org.junit.After;
import org.junit.Test;

public class LazyBossReleaseBoothModuleTest extends ShellTestCase {

	/**
	 * Runs after each test so the variant chosen at start does not stay in the static key for
	 * later tests.
	 */
	@After
	public void reset() {
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY";
	}

	@Test
	public void aMerchantWithoutAShopPublishesItWithPhotoAndMapPointThenAProductInIt() throws Exception {
		startApp("YOUR_APP_KEY_61");
		login("13800006101", "123456");
		VariantTabs.startLocation(context);
		Activity form = VariantTabs.openTab(context, "我的店铺");
		type(form, "lazyboss_release_booth_name", "孙记水果");
		type(form, "lazyboss_release_booth_phone", "13800006101");
		type(form, "lazyboss_release_booth_address", "长宁区天山路18号");
		type(form, "lazyboss_release_booth_desc", "进口水果");
		// Tapping the map field starts the location picker, which startNext hands back as the
		// newest started activity.
		Screens.click(Screens.byId(form.getWindow().getDecorView(), "lazyboss_release_booth_map"));
		Activity map = startNext(form);
		MapView mapView = Screens.first(map.getWindow().getDecorView(), MapView.class);
		// The long click at the view's centre chooses the point whose latitude and longitude are
		// asserted below.
		mapView.performLongClick(mapView.getWidth() / 2f, mapView.getHeight() / 2f);
		Screens.click(Screens.byId(map.getWindow().getDecorView(), "pick_location_ok"));
		back(map, form);
		Screens.click(Screens.byId(form.getWindow().getDecorView(), "lazyboss_release_booth_img"));
		// Choosing the gallery leads to a pick and then a crop screen; the crop's answer is faked
		// with the picked path under after_crop_image, and the one-image assertion below depends
		// on it.
		Screens.tapInDialog("从相册选择");
		String photo = VariantTabs.picture(context, "booth.jpg");
		VariantTabs.pickFromGallery(form, photo);
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("after_crop_image", photo));
		settle();
		VariantTabs.pause();
		// The label is matched with its tab characters, as the row text carries them.
		Screens.tapRow(form, "提\t\t交");
		assertEquals("提交成功", VariantTabs.alert());
		VariantTabs.pressAlertOk();
		JSONArray booths = backend.getStore().seed.getJSONArray("booths");
		// The new booth is taken as the last element of the seed array, so an earlier booth is
		// never checked by mistake as long as submissions append.
		JSONObject booth = booths.getJSONObject(booths.size() - 1);
		assertEquals("6101", booth.getString("ownerId"));
		assertEquals("孙记水果", booth.getString("name"));
		JSONObject address = booth.getJSONArray("addresses").getJSONObject(0);
		assertEquals("长宁区天山路18号", address.getString("streetAddress"));
		// A tolerance of 0.0001 degrees allows for rounding in the stored coordinates.
		assertEquals(31.2304, address.getDoubleValue("latitude"), 0.0001);
		assertEquals(121.4737, address.getDoubleValue("longitude"), 0.0001);
		assertEquals(1, booth.getJSONArray("images").size());

		Activity product = VariantTabs.openTab(context, "发布商品");
		type(product, "chucheng_release_product_name", "智利车厘子");
		type(product, "chucheng_release_product_price", "88");
		type(product, "chucheng_release_product_desc", "JJ级 2斤装");
		Screens.click(Screens.byId(product.getWindow().getDecorView(), "chucheng_release_product_type"));
		// The category picker is opened from the product form and answered back to it like the map
		// picker.
		Activity kinds = startNext(product);
		Screens.tapRow(kinds, "进口水果");
		back(kinds, product);
		Screens.tapRow(product, "发\t\t布");
		assertEquals("发布成功", VariantTabs.alert());
		JSONArray products = backend.getStore().seed.getJSONArray("products");
		JSONObject released = products.getJSONObject(products.size() - 1);
		assertEquals("智利车厘子", released.getString("name"));
		assertEquals(88, released.getDoubleValue("sellPrice"), 0.001);
		// The product must point at the booth created above through cloudBoothId, which ties both
		// halves of the test together.
		assertEquals(booth.getString("id"), released.getString("cloudBoothId"));
		// The category picked in the list ends up nested under registry, properties,
		// PRODUCT_CLASSIFY, value.
		assertEquals("进口水果", released.getJSONObject("registry").getJSONObject("properties")
				.getJSONObject("PRODUCT_CLASSIFY").getString("value"));
		VariantTabs.pressAlertOk();
		// Confirming the success alert must close the product screen.
		assertTrue(product.isFinishing());
	}

	/** The picker's answer goes back to the form that asked for it. */
	private static void back(Activity picker, Activity form) throws Exception {
		// The picker's own intent is passed as the request intent, which lets Robolectric match it
		// to the form's pending request; the result code and data are whatever the picker set
		// before finishing.
		shadowOf(form).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// Lets the form handle the result before the test goes on.
		settle();
	}
}
