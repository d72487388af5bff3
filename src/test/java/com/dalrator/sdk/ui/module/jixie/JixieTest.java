/*
 * Runs the machinery board end to end for one user: posting a rent ad with two gallery photos and
 * chosen fields, finding it and a sale ad in the nearby tab, then editing and deleting it from the
 * user's own posts. Chooser screens are answered by feeding results straight back to the form.
 * Each outcome is checked both on screen and in the seeded backend store that the screens write
 * to.
 */
package com.dalrator.sdk.ui.module.jixie;

import static com.dalrator.testing.VariantTabs.forgetBroadcastListeners;
import static com.dalrator.testing.VariantTabs.forgetHandOffs;
import static com.dalrator.testing.VariantTabs.alert;
import static com.dalrator.testing.VariantTabs.backTo;
import static com.dalrator.testing.VariantTabs.forgetLastTap;
import static com.dalrator.testing.VariantTabs.openTab;
import static com.dalrator.testing.VariantTabs.pause;
import static com.dalrator.testing.VariantTabs.pickFromGallery;
import static com.dalrator.testing.VariantTabs.picture;
import static com.dalrator.testing.VariantTabs.pressAlertOk;
import static com.dalrator.testing.VariantTabs.scrollToEnd;
import static com.dalrator.testing.VariantTabs.startLocation;
import static com.dalrator.testing.VariantTabs.tapInDialog;
import static com.dalrator.testing.VariantTabs.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.testing.AppTestCase;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class JixieTest extends AppTestCase {

	/**
	 * Runs before and after each test, so listeners and hand-offs left by another test's screens
	 * cannot react to this one.
	 */
	@Before
	@After
	public void forgetOpenScreens() throws Exception {
		forgetBroadcastListeners();
		forgetHandOffs();
	}

	@Before
	public void machineryBoard() throws Exception {
		// Also clears the remembered tap and sets the static SecretKey before each test.
		forgetLastTap();
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY_28";
	}

	/**
	 * Clicks the field found by its resource name, takes whatever activity that click started, and
	 * returns RESULT_OK with the value under the given extra key; settle() lets the form apply it.
	 * The started intent is not checked.
	 */
	private static void choose(Activity form, String field, String extra, String value) throws Exception {
		form.findViewById(form.getResources().getIdentifier(field, "id", form.getPackageName())).performClick();
		Intent chooser = shadowOf(form).getNextStartedActivity();
		shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra(extra, value));
		settle();
	}

	/**
	 * Returns the first seeded product with the name, or null when none has it; the final check
	 * after deletion relies on that null.
	 */
	private JSONObject product(String name) {
		for (Object o : backend.getStore().seed.getJSONArray("products"))
			if (name.equals(((JSONObject) o).getString("name")))
				return (JSONObject) o;
		return null;
	}

	@Test
	public void rentAdPostedFoundNearbyEditedAndDeletedFromMyPosts() throws Exception {
		login("13800001504", "123456");
		startLocation(context);
		Activity release = openTab(context, "发布");
		pause();
		tapRow(release, "发布出租");
		Activity form = startNext(release);
		GridView photos = (GridView) form.findViewById(form.getResources().getIdentifier("upload_img_part_imgs", "id", form.getPackageName()));
		// The first grid cell opens the picture source dialog; once a photo is picked, the cell at
		// index 1 is used for the next one.
		photos.performItemClick(photos.getChildAt(0), 0, 0);
		tapInDialog("从相册选择");
		pickFromGallery(form, picture(context, "digger.jpg"));
		photos.performItemClick(photos.getChildAt(1), 1, 1);
		tapInDialog("从相册选择");
		pickFromGallery(form, picture(context, "bucket.jpg"));
		type(form, "jx_release_title", "出租卡特320挖掘机");
		type(form, "jx_release_price", "900");
		type(form, "jx_release_contact", "孙老板");
		choose(form, "jx_release_jixing", "single_choosed", "挖掘机");
		choose(form, "jx_release_pinpai", "single_choosed", "卡特彼勒");
		choose(form, "jx_release_danwei", "single_choosed", "元/天");
		choose(form, "jx_release_date", "date_choosed", "2030-07-01");
		pause();
		tap(form, "发布");
		waitUntil(() -> alert().equals("发布成功"));
		pressAlertOk();
		assertTrue(form.isFinishing());
		JSONObject ad = product("出租卡特320挖掘机");
		assertEquals(177, ad.getIntValue("spotLayout"));
		assertEquals(2, ad.getJSONArray("images").size());
		// The ad's booth is the last one in the store; it is owned by the logged-in user, and its
		// id links the ad to it.
		JSONObject booth = backend.getStore().seed.getJSONArray("booths").getJSONObject(
				backend.getStore().seed.getJSONArray("booths").size() - 1);
		assertEquals("1504", booth.getString("ownerId"));
		assertEquals(booth.getString("id"), ad.getString("cloudBoothId"));

		Activity nearby = openTab(context, "附近");
		assertTrue(screen(nearby).contains("[出租] 出租卡特320挖掘机\n900元/天"));
		pause();
		tap(nearby, "[出租] 出租卡特320挖掘机");
		Activity rentDetails = startNext(nearby);
		// Each details page leaves its type in the static userInfo: 10146 for the rent ad and
		// 10148 for the sale ad.
		assertEquals(10146, SpotLiveEngine.userInfo.getInt("type", 0));
		assertTrue(screen(rentDetails).contains("类别 : 出租\n机型 : 挖掘机\n品牌 : 卡特彼勒\n日期 : 2030-07-01"));
		// The sale ad sits further down the list and comes into view only after scrolling.
		scrollToEnd(nearby);
		assertTrue(screen(nearby).contains("[出售] 转让三一装载机\n35万元"));
		pause();
		tap(nearby, "[出售] 转让三一装载机");
		Activity saleDetails = startNext(nearby);
		assertEquals(10148, SpotLiveEngine.userInfo.getInt("type", 0));
		assertTrue(screen(saleDetails).contains("电话 : 13800001505"));

		Activity mine = openTab(context, "我的发布");
		pause();
		tapRow(mine, "租赁");
		Activity tabs = startNext(mine);
		tap(tabs, "出租");
		pause();
		tap(tabs, "编辑");
		Activity edit = startNext(tabs);
		assertTrue(screen(edit).contains("编辑出租"));
		type(edit, "jx_release_price", "950");
		pause();
		tap(edit, "发布");
		waitUntil(() -> alert().equals("发布成功"));
		pressAlertOk();
		// An unchanged id shows that the edit updated the stored ad instead of adding a new one.
		assertEquals(ad.getString("id"), product("出租卡特320挖掘机").getString("id"));
		backTo(tabs);
		assertTrue(screen(tabs).contains("出租卡特320挖掘机\n950元/天"));
		pause();
		tap(tabs, "删除");
		assertEquals("确定删除吗?", alert());
		pressAlertOk();
		// Deletion is confirmed by a toast, so the test waits for it before checking the list and
		// the store.
		waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen(tabs).contains("出租卡特320挖掘机"));
		assertEquals(null, product("出租卡特320挖掘机"));
	}
}
