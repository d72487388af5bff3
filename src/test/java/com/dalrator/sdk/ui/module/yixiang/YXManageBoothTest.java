/*
 * Checks the merchant's booth screens under the 团购 variant against the backend's seeded booths.
 * The first test edits booth 3110 with a new photo and phone number. It then adds a booth with a
 * location picked on the map and Wi-Fi and parking set in dialogs, and puts a licence photo into
 * the onboarding grid. The second test checks that a booth with no images gets the edited photo.
 * photo() runs each gallery pick and crop, and booth() finds a seeded booth by id.
 */
package com.dalrator.sdk.ui.module.yixiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.MapView;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.module.suyun.AuditPhotoItem;
import com.dalrator.testing.AppTestCase;
import com.dalrator.testing.Screens;
import com.dalrator.testing.VariantTabs;

import org.junit.After;
import org.junit.Test;

public class YXManageBoothTest extends AppTestCase {

	@After
	public void backToTheDefaultVariant() {
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY";
	}

	@Test
	public void theMerchantEditsItsBoothWithANewPhotoSubmitsAnotherOnTheMapAndAddsOnboardingPhotos() throws Exception {
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY_31";
		login("13800003151", "123456");
		VariantTabs.startLocation(context);
		Activity tab = VariantTabs.openTab(context, "团购");
		Screens.tapRow(tab, "我的商家");
		Activity mine = startNext(tab);
		Screens.assertShows(mine, "江南小馆\n地道江浙家常菜。\n");
		Screens.tapRow(mine, "江南小馆");
		Activity edit = startNext(mine);
		Screens.assertShows(edit, 
				"江南小馆\n南京东路店\n黄浦区南京东路100号\n31.235,121.48\n021-63003110\n有\n无\n");
		photo(edit, "yx_release_booth_img", VariantTabs.picture(context, "edited.jpg"));
		type(edit, "yx_release_booth_phone", "021-63009999");
		VariantTabs.pause();
		Screens.tapRow(edit, "提\t\t交");
		// Saving keeps the shown coordinates 31.235,121.48 and changes the phone; a ts on the
		// first image that differs from the seeded one shows that a new upload was stored.
		assertEquals("提交完成", VariantTabs.alert());
		JSONObject booth = booth("3110");
		JSONObject address = booth.getJSONArray("addresses").getJSONObject(0);
		assertEquals("021-63009999", address.getString("contactTelephone"));
		assertEquals(31.235, address.getDoubleValue("latitude"), 0.0001);
		assertEquals(121.48, address.getDoubleValue("longitude"), 0.0001);
		assertNotEquals("1718000000", booth.getJSONArray("images").getJSONObject(0).getString("ts"));
		assertTrue(backend.getStore().images.containsKey("booth/31101"));
		VariantTabs.pressAlertOk();

		Screens.tapRow(tab, "提交商家");
		Activity add = startNext(tab);
		type(add, "yx_release_booth_name", "江南小馆");
		type(add, "yx_release_booth_branch_name", "徐家汇店");
		type(add, "yx_release_booth_address", "徐汇区漕溪北路1号");
		type(add, "yx_release_booth_phone", "021-64001111");
		Screens.click(Screens.byId(add.getWindow().getDecorView(), "yx_release_booth_map"));
		Activity map = startNext(add);
		MapView mapView = Screens.first(map.getWindow().getDecorView(), MapView.class);
		// The long press lands 40 pixels below the middle of the map, so the latitude picked is
		// lower; the checks below expect it under 31.2304, with the longitude within 0.0001 of
		// 121.4737.
		mapView.performLongClick(mapView.getWidth() / 2f, mapView.getHeight() / 2f + 40);
		Screens.click(Screens.byId(map.getWindow().getDecorView(), "pick_location_ok"));
		// The map screen's result is handed back to the add form by hand, the same step
		// FreightTestCase.back performs.
		shadowOf(add).receiveResult(map.getIntent(), shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		settle();
		Screens.click(Screens.byId(add.getWindow().getDecorView(), "yx_release_booth_wifi"));
		Screens.tapInDialog("有");
		Screens.click(Screens.byId(add.getWindow().getDecorView(), "yx_release_booth_parking"));
		Screens.tapInDialog("无");
		photo(add, "yx_release_booth_img", VariantTabs.picture(context, "added.jpg"));
		VariantTabs.pause();
		Screens.tapRow(add, "提\t\t交");
		assertEquals("提交完成", VariantTabs.alert());
		JSONArray booths = backend.getStore().seed.getJSONArray("booths");
		JSONObject added = booths.getJSONObject(booths.size() - 1);
		assertEquals("3151", added.getString("ownerId"));
		assertEquals("徐汇区漕溪北路1号", added.getString("streetAddress"));
		assertTrue(added.getDoubleValue("latitude") < 31.2304);
		assertEquals(121.4737, added.getDoubleValue("longitude"), 0.0001);
		// The branch name and the Wi-Fi and parking answers are stored as registry properties,
		// each under its value key, not as top-level booth fields.
		JSONObject properties = added.getJSONObject("registry").getJSONObject("properties");
		assertEquals("徐家汇店", properties.getJSONObject("B_BRANCH_NAME").getString("value"));
		assertEquals("有", properties.getJSONObject("B_WIFI_SERVICE").getString("value"));
		assertEquals("无", properties.getJSONObject("B_PARKING_SERVICE").getString("value"));
		assertEquals(1, added.getJSONArray("images").size());

		Screens.tapRow(tab, "免费入驻");
		Activity free = startNext(tab);
		String photo = VariantTabs.picture(context, "licence.jpg");
		Screens.tapRow(free, "*营业执照");
		Screens.tapInDialog("从相册选择");
		VariantTabs.pickFromGallery(free, photo);
		// The crop step is answered by hand: the next started activity's intent comes back with
		// after_crop_image set to the picked path.
		shadowOf(free).receiveResult(shadowOf(free).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("after_crop_image", photo));
		settle();
		GridView slots = Screens.first(free.getWindow().getDecorView(), GridView.class);
		// The licence photo fills item 1 of the grid while item 0 stays empty, so the 营业执照 row
		// maps to the grid's second slot.
		assertEquals(photo, ((AuditPhotoItem) slots.getAdapter().getItem(1)).iconPath);
		assertEquals(null, ((AuditPhotoItem) slots.getAdapter().getItem(0)).iconPath);
	}

	@Test
	public void aBoothWithoutAPictureGetsTheOnePickedWhenEdited() throws Exception {
		// The seeded booth's images are emptied before login, so the edit starts without a
		// picture; after saving, exactly one image must be stored.
		booth("3110").put("images", new JSONArray());
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY_31";
		login("13800003151", "123456");
		VariantTabs.startLocation(context);
		Activity tab = VariantTabs.openTab(context, "团购");
		Screens.tapRow(tab, "我的商家");
		Activity mine = startNext(tab);
		Screens.tapRow(mine, "江南小馆");
		Activity edit = startNext(mine);
		photo(edit, "yx_release_booth_img", VariantTabs.picture(context, "edited.jpg"));
		VariantTabs.pause();
		Screens.tapRow(edit, "提\t\t交");
		assertEquals("提交完成", VariantTabs.alert());
		assertEquals(1, booth("3110").getJSONArray("images").size());
	}

	/** A photo picked from the gallery for the image view of the id, cropped as it is. */
	private static void photo(Activity form, String imageId, String path) throws Exception {
		Screens.click(Screens.byId(form.getWindow().getDecorView(), imageId));
		Screens.tapInDialog("从相册选择");
		VariantTabs.pickFromGallery(form, path);
		// The crop screen's result carries the same path under after_crop_image, so the form takes
		// the picture uncropped.
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("after_crop_image", path));
		settle();
	}

	/**
	 * Linear search of the seed's booths by id; it returns null when no booth has the id, so
	 * callers then fail with a NullPointerException.
	 */
	private JSONObject booth(String id) {
		for (Object o : backend.getStore().seed.getJSONArray("booths"))
			if (id.equals(((JSONObject) o).getString("id")))
				return (JSONObject) o;
		return null;
	}
}
