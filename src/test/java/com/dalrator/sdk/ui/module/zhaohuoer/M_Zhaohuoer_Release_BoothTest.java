/*
 * Drives the marketplace variant's merchant screens through the UI under Robolectric, then checks
 * what the fake backend store holds. The helpers fill the booth form by typing fields, walking the
 * city picker, long-pressing the map and choosing a category. They attach a gallery photo by
 * answering the crop step, submit and dismiss the result alert, and look records up in the backend
 * seed. Each test starts the app under the variant key before it runs. After it, the engine's
 * secret key and the product screen's static edit target are reset so nothing carries into the
 * next test. The tests cover a merchant's booth and goods lifecycle, the goods tab asking for the
 * booth first, and a refused user.
 */
package com.dalrator.sdk.ui.module.zhaohuoer;

import static com.dalrator.testing.VariantTabs.alert;
import static com.dalrator.testing.VariantTabs.backTo;
import static com.dalrator.testing.VariantTabs.openTab;
import static com.dalrator.testing.VariantTabs.pickFromGallery;
import static com.dalrator.testing.VariantTabs.picture;
import static com.dalrator.testing.VariantTabs.pressAlertOk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.MapView;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.testing.ShellTestCase;
import com.dalrator.testing.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class M_Zhaohuoer_Release_BoothTest extends ShellTestCase {

	private final String key = SpotLiveEngine.SecretKey;

	@Before
	public void variant() throws Exception {
		startApp("YOUR_APP_KEY_29");
	}

	@After
	public void reset() {
		SpotLiveEngine.SecretKey = key;
		// The product screen keeps its edit target statically, so it is cleared here or the next
		// test would find it set.
		M_Zhaohuoer_Release_product.editProduct = null;
	}

	/**
	 * Looks a view up by its id name anywhere in the screen's decor view.
	 */
	private static View byId(Activity screen, String id) {
		return Screens.byId(screen.getWindow().getDecorView(), id);
	}

	/**
	 * Hands the picker's result code and data back to the form as if the picker had finished. The
	 * picker's own intent serves as the request intent, so Robolectric matches it to the form's
	 * pending request.
	 */
	private static void back(Activity picker, Activity form) throws Exception {
		shadowOf(form).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// Lets the form run its result handling before the next step reads its fields.
		settle();
	}

	private static void fillBooth(Activity form) throws Exception {
		type(form, "zhaohuoer_release_booth_name", "赵记日杂批发");
		type(form, "zhaohuoer_release_booth_phone", "13800002901");
		type(form, "zhaohuoer_release_booth_contact", "赵老板");
		Screens.click(byId(form, "zhaohuoer_release_booth_area"));
		// The area row starts a city picker, and the province and city rows are tapped in order.
		// Their names end up joined as "上海上海市" in the stored booth.
		Activity cities = startNext(form);
		Screens.tapRow(cities, "上海");
		Screens.tapRow(cities, "上海市");
		back(cities, form);
		type(form, "zhaohuoer_release_booth_address", "普陀区真北路9号");
		Screens.click(byId(form, "zhaohuoer_release_booth_map"));
		Activity map = startNext(form);
		MapView mapView = Screens.first(map.getWindow().getDecorView(), MapView.class);
		// A long press at the map's center sets the booth's point, whose latitude is checked after
		// submit.
		mapView.performLongClick(mapView.getWidth() / 2f, mapView.getHeight() / 2f);
		Screens.tapRow(map, "确定");
		back(map, form);
		Screens.click(byId(form, "zhaohuoer_release_booth_type"));
		Activity kinds = startNext(form);
		Screens.tapRow(kinds, "日用百货");
		Screens.tapRow(kinds, "确定");
		back(kinds, form);
		type(form, "zhaohuoer_release_booth_desc", "厂家直供");
	}

	private void choosePhoto(Activity form, String imageId) throws Exception {
		Screens.click(byId(form, imageId));
		Screens.tapInDialog("从相册选择");
		String photo = picture(context, "photo.jpg");
		// The gallery answer makes the form start the crop screen, whose result is faked on the
		// next line with the same file path under "after_crop_image".
		pickFromGallery(form, photo);
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("after_crop_image", photo));
		settle();
	}

	private static void submit(Activity form, String buttonId, String message) throws Exception {
		Screens.click(byId(form, buttonId));
		// Submission answers asynchronously, so the alert is polled until it has text before its
		// message is compared.
		waitUntil(() -> !alert().equals(""));
		assertEquals(message, alert());
		pressAlertOk();
	}

	private JSONObject find(String list, String field, String value) {
		// Linear scan of the seed list, returning the store's own object for the first match.
		// Later assertions on it see edits made after the lookup.
		for (Object o : backend.getStore().seed.getJSONArray(list))
			if (value.equals(((JSONObject) o).getString(field)))
				return (JSONObject) o;
		// No match gives null, which the deletion and refusal checks rely on.
		return null;
	}

	@Test
	public void theCertifiedMerchantPublishesAndEditsHisBoothAndPublishesEditsAndDeletesGoods() throws Exception {
		login("13800002901", "123456");
		Activity form = openTab(context, "商家信息");
		fillBooth(form);
		choosePhoto(form, "zhaohuoer_release_booth_img");
		submit(form, "zhaohuoer_release_booth_submit", "提交完成");
		JSONObject booth = find("booths", "ownerId", "2901");
		// The fields are joined with "|" so one assertion shows every mismatch at once. The
		// service scope sits three objects deep under registry.properties.
		assertEquals("赵记日杂批发|上海上海市|31.2304|日用百货", booth.getString("name") + "|" + booth.getString("city") + "|"
				+ booth.getString("latitude") + "|" + booth.getJSONObject("registry").getJSONObject("properties")
						.getJSONObject("BOOTH_SERVICE_SCOPE").getString("value"));
		assertEquals(1, booth.getJSONArray("images").size());

		Activity edit = openTab(context, "商家信息");
		// Reopening the tab must prefill the form with the saved booth, in field order.
		assertTrue(screen(edit), screen(edit).contains("赵记日杂批发\n13800002901\n赵老板\n上海上海市\n普陀区真北路9号"));
		type(edit, "zhaohuoer_release_booth_name", "赵记日杂");
		submit(edit, "zhaohuoer_release_booth_submit", "提交完成");
		// The booth fetched before the edit is the live stored object, so the new name shows up in
		// it.
		assertEquals("赵记日杂", booth.getString("name"));
		// The first stored booth for this owner is still the edited one.
		assertEquals(booth, find("booths", "ownerId", "2901"));

		Activity goods = openTab(context, "发布商品");
		type(goods, "zhaohuoer_release_product_name", "不锈钢保温杯");
		type(goods, "zhaohuoer_release_product_price", "35");
		type(goods, "zhaohuoer_release_product_num", "200");
		type(goods, "zhaohuoer_release_product_desc", "500毫升");
		choosePhoto(goods, "zhaohuoer_release_product_img");
		submit(goods, "zhaohuoer_release_product_submit", "发布成功");
		JSONObject cup = find("products", "name", "不锈钢保温杯");
		// The typed price "35" comes back as "35.0", and the quantity sits under
		// inventory.default. cloudBoothId must equal the booth's id.
		assertEquals(booth.getString("id") + "|35.0|200|1", cup.getString("cloudBoothId") + "|" + cup.getString("price") + "|"
				+ cup.getJSONObject("inventory").getJSONObject("default").getString("quantity") + "|"
				+ cup.getJSONArray("images").size());

		Activity manager = openTab(context, "商品管理");
		Screens.tapRow(manager, "不锈钢保温杯");
		Activity change = startNext(manager);
		type(change, "zhaohuoer_release_product_price", "32");
		submit(change, "zhaohuoer_release_product_submit", "发布成功");
		assertEquals("32.0", cup.getString("price"));
		// Leaves the edit screen and returns to the manager list before the row is tapped again.
		backTo(manager);
		Screens.tapRow(manager, "不锈钢保温杯");
		Activity remove = startNext(manager);
		Screens.click(byId(remove, "zhaohuoer_release_product_delete"));
		Screens.tapInDialog("确定");
		// Deletion is confirmed in a dialog and answered asynchronously, so the test waits for the
		// exact success message.
		waitUntil(() -> "删除成功".equals(alert()));
		pressAlertOk();
		assertNull(find("products", "name", "不锈钢保温杯"));
		backTo(manager);
		assertFalse(screen(manager).contains("不锈钢保温杯"));
		// The goods tab, opened afresh, must not show the deleted product either.
		assertFalse(screen(openTab(context, "发布商品")).contains("不锈钢保温杯"));
	}

	@Test
	public void loggingInFromTheGoodsTabLoadsTheBoothAndAsksForItFirst() throws Exception {
		Activity goods = openTab(context, "发布商品");
		login("13800002901", "123456");
		// The goods tab was opened before login, so its resume is forced to make it reload with
		// the logged-in user. Exactly one booth list request must follow.
		org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().callActivityOnResume(goods);
		waitUntil(() -> "请您先提交商家信息".equals(alert()));
		assertEquals(1, backend.requestsTo("getAllBoothsUrl").size());
	}

	@Test
	public void aUserBelowTheCertifiedMerchantLevelCannotCreateTheBooth() throws Exception {
		login("13800002902", "123456");
		Activity form = openTab(context, "商家信息");
		fillBooth(form);
		Screens.click(byId(form, "zhaohuoer_release_booth_submit"));
		// Checked right after the click with no wait: the refusal comes up before any request, as
		// the empty release request list confirms.
		assertEquals("未认证或审核中，暂不能发布商家!", alert());
		assertTrue(backend.requestsTo("releaseBoothUrl").isEmpty());
		assertNull(find("booths", "ownerId", "2902"));
	}
}
