/*
 * Fills in the SAPE booth release form as a merchant, submits it, and reopens the same tab to edit
 * the booth. The checks cover the stored booth and the one service product created with it. The
 * helpers share one pattern: open a child activity, tap rows in it, hand its result back to the
 * form with Robolectric's receiveResult, then settle() so the form handles it. Form views are
 * looked up by the id prefix sape_release_booth_, and the static engine key is restored after each
 * test.
 */
package com.dalrator.sdk.ui.module.sape;

import static com.dalrator.testing.VariantTabs.alert;
import static com.dalrator.testing.VariantTabs.openTab;
import static com.dalrator.testing.VariantTabs.pickFromGallery;
import static com.dalrator.testing.VariantTabs.pressAlertOk;
import static com.dalrator.testing.VariantTabs.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.MapView;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.testing.ShellTestCase;
import com.dalrator.testing.Screens;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class SapeReleaseBoothModuleTest extends ShellTestCase {

	/**
	 * Read at construction, before startApp() changes the static key.
	 */
	private final String key = SpotLiveEngine.SecretKey;

	@After
	public void reset() {
		SpotLiveEngine.SecretKey = key;
	}

	private static View field(Activity form, String id) {
		// Field ids share the sape_release_booth_ prefix, so callers pass only the suffix, e.g.
		// "city" or "submit".
		return Screens.byId(form.getWindow().getDecorView(), "sape_release_booth_" + id);
	}

	/** Opens the picker behind the field, lets the moves choose in it, hands its answer back. */
	private static void pick(Activity form, String id, String... rows) throws Exception {
		// Clicking the field starts the picker activity, which startNext() returns.
		Screens.click(field(form, id));
		Activity picker = startNext(form);
		// Rows are tapped in the order given, so a final 确定 confirms the earlier choices.
		for (String row : rows)
			Screens.tapRow(picker, row);
		// Delivers the picker's result code and intent to the form's onActivityResult, as if the
		// picker had finished and returned.
		shadowOf(form).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
		settle();
	}

	private void choosePhoto(Activity form) throws Exception {
		// The image field opens a dialog whose 从相册选择 entry starts the gallery flow.
		Screens.click(field(form, "img"));
		Screens.tapInDialog("从相册选择");
		String photo = picture(context, "booth.jpg");
		pickFromGallery(form, photo);
		// Answers the next activity the form started with RESULT_OK and the photo path under the
		// after_crop_image extra, which the form reads as the cropped image.
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("after_crop_image", photo));
		settle();
	}

	private void submit(Activity form) throws Exception {
		Screens.click(field(form, "submit"));
		// Submitting always ends in an alert, both on a validation error and on success, so the
		// test waits for one.
		waitUntil(() -> !alert().equals(""));
	}

	private static void assertAlert(String message) throws Exception {
		// Pressing OK dismisses the alert so the form is back in front for the next step.
		assertEquals(message, alert());
		pressAlertOk();
	}

	/**
	 * Matches on ownerId as a string and returns the seed's own objects, so later edits show up
	 * through them.
	 */
	private List<JSONObject> boothsOf(String ownerId) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object o : backend.getStore().seed.getJSONArray("booths"))
			if (ownerId.equals(((JSONObject) o).getString("ownerId")))
				list.add((JSONObject) o);
		return list;
	}

	@Test
	public void theMerchantSubmitsHisBoothWithTheTemplateServiceAndEditsIt() throws Exception {
		startApp("YOUR_APP_KEY_54");
		login("13800005402", "123456");
		Activity form = openTab(context, "商家信息");
		type(form, "sape_release_booth_name", "陈记旗袍");
		type(form, "sape_release_booth_phone", "13800005402");
		type(form, "sape_release_booth_contact", "陈师傅");
		// The city is picked from a dialog rather than a picker activity, so it needs no
		// receiveResult.
		Screens.click(field(form, "city"));
		Screens.tapInDialog("上海市");
		pick(form, "dangci", "高档", "确定");
		pick(form, "service_area", "上海", "上海市", "确定");
		pick(form, "type", "衬衫定制-5412", "确定");
		type(form, "sape_release_booth_address", "静安区常德路5号");
		// The map picker is a separate activity; a long press at the map's centre selects a point,
		// and the result returns the same way as in pick().
		Screens.click(field(form, "map"));
		Activity map = startNext(form);
		MapView mapView = Screens.first(map.getWindow().getDecorView(), MapView.class);
		mapView.performLongClick(mapView.getWidth() / 2f, mapView.getHeight() / 2f);
		Screens.tapRow(map, "确定");
		shadowOf(form).receiveResult(map.getIntent(), shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		settle();
		choosePhoto(form);

		// A missing description is caught before any request is sent, which the next assertion
		// checks.
		submit(form);
		assertAlert("请输入商家描述");
		assertTrue(backend.requestsTo("releaseBoothUrl").isEmpty());

		type(form, "sape_release_booth_desc", "三代手艺");
		submit(form);
		assertAlert("提交完成");
		// Exactly one booth belongs to owner 5402 at this point.
		JSONObject booth = boothsOf("5402").get(0);
		assertEquals("陈记旗袍", booth.getString("name"));
		assertEquals("上海市", booth.getString("city"));
		assertEquals("31.2304,121.4737", booth.getString("latitude") + "," + booth.getString("longitude"));
		JSONObject properties = booth.getJSONObject("registry").getJSONObject("properties");
		// The three picker choices are stored as registry properties, each under its own key with
		// a value field.
		assertEquals("高档|上海市|衬衫定制-5412", properties.getJSONObject("BOOTH_CONSUMPTION_LEVEL").getString("value") + "|"
				+ properties.getJSONObject("BOOTH_SERVICE_SCOPE").getString("value") + "|"
				+ properties.getJSONObject("BOOTH_SERVICE_TYPE").getString("value"));
		assertEquals(1, booth.getJSONArray("images").size());
		// The service product is released only after the booth is saved, so the test waits for its
		// single request.
		waitUntil(() -> backend.requestsTo("releaseProductUrl").size() == 1);
		// The newly released service is the last product in the seed.
		JSONObject service = backend.getStore().seed.getJSONArray("products").getJSONObject(
				backend.getStore().seed.getJSONArray("products").size() - 1);
		assertEquals("预约量体|74|" + booth.getString("id"), service.getString("name") + "|"
				+ service.getString("spotLayout") + "|" + service.getString("cloudBoothId"));
		// The same form sent again saves the booth it made: no second booth, no second service.
		submit(form);
		assertAlert("提交完成");
		assertEquals(1, boothsOf("5402").size());
		assertEquals(1, backend.requestsTo("releaseProductUrl").size());

		// Reopening the tab loads the saved booth, and its fields appear in form order.
		Activity edit = openTab(context, "商家信息");
		assertTrue(screen(edit), screen(edit).contains("陈记旗袍\n13800005402\n陈师傅\n上海市\n高档\n上海市\n衬衫定制-5412\n静安区常德路5号"));
		type(edit, "sape_release_booth_name", "陈记旗袍定制");
		choosePhoto(edit);
		submit(edit);
		assertAlert("提交完成");
		assertEquals(1, boothsOf("5402").size());
		// The edit updates the seed record fetched earlier, so that same reference now holds the
		// new name.
		assertEquals("陈记旗袍定制", booth.getString("name"));
		// The uploaded photo is stored under the key booth/ followed by the first image's id.
		assertTrue(backend.getStore().images.containsKey("booth/" + booth.getJSONArray("images").getJSONObject(0).getString("id")));
		// Editing the booth releases no further service, so the request count stays at one.
		assertEquals(1, backend.requestsTo("releaseProductUrl").size());
	}
}
