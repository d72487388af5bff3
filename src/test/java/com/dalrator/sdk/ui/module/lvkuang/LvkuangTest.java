/*
 * Exercises a freight variant pair from both sides. On the shipper side it covers the
 * nearby-drivers map, the order list and the invite share; on the driver side, the order-taking
 * switch, the certification upload and the task list. It also checks the refusals for an
 * uncertified user and an incomplete form. Screens are reached by tab label or module number,
 * views by resource-name lookup, and effects are read from the test backend's per-user store and
 * request log.
 */
package com.dalrator.sdk.ui.module.lvkuang;

import static com.dalrator.testing.VariantTabs.forgetBroadcastListeners;
import static com.dalrator.testing.VariantTabs.forgetHandOffs;
import static com.dalrator.testing.VariantTabs.alert;
import static com.dalrator.testing.VariantTabs.forgetLastTap;
import static com.dalrator.testing.VariantTabs.openTab;
import static com.dalrator.testing.VariantTabs.pause;
import static com.dalrator.testing.VariantTabs.pickFromGallery;
import static com.dalrator.testing.VariantTabs.picture;
import static com.dalrator.testing.VariantTabs.pressAlertOk;
import static com.dalrator.testing.VariantTabs.tapInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.dalrator.testing.AppTestCase;

import java.util.List;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

public class LvkuangTest extends AppTestCase {

	/**
	 * Running both before and after keeps listeners and hand-offs left by one test, even a failing
	 * one, out of the next.
	 */
	@Before
	@After
	public void forgetOpenScreens() throws Exception {
		forgetBroadcastListeners();
		forgetHandOffs();
	}

	@Before
	public void freshTaps() throws Exception {
		forgetLastTap();
	}

	/**
	 * getIdentifier returns 0 for an unknown name, so a misspelt resource name shows up as a
	 * missing view.
	 */
	private static View byId(Activity activity, String name) {
		return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
	}

	/**
	 * Depth-first search of the view tree that returns the first MapView in child order, or null
	 * when the tree holds none.
	 */
	private static MapView map(View view) {
		if (view instanceof MapView)
			return (MapView) view;
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				MapView found = map(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * Returns the first of the user's collection entries whose label matches, or null when none
	 * does.
	 */
	private JSONObject collection(String phone, String label) {
		for (Object o : backend.getStore().userByPhone(phone).getJSONArray("collections"))
			if (label.equals(((JSONObject) o).getString("label")))
				return (JSONObject) o;
		return null;
	}

	/** Fills the six photo slots of the certification form from the gallery. */
	private void addPhotos(Activity audit, int count) throws Exception {
		GridView grid = (GridView) byId(audit, "lvkuang_audit_grid");
		String picture = picture(context, "licence.jpg");
		// The first count cells are filled in order, so a count of 5 leaves the sixth slot empty,
		// which the refusal test relies on.
		for (int i = 0; i < count; i++) {
			grid.performItemClick(grid.getChildAt(i), i, i);
			tapInDialog("从相册选择");
			pickFromGallery(audit, picture);
			// The crop screen started after the gallery pick is answered directly with the same
			// picture path.
			Intent crop = shadowOf(audit).getNextStartedActivity();
			shadowOf(audit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("after_crop_image", picture));
			settle();
		}
	}

	@Test
	public void shipperSeesDriversNearbyHisOrdersAndSharesHisInviteCode() throws Exception {
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY_23";
		login("13800001502", "123456");
		Activity nearby = openTab(context, "附近司机");
		// A GPS adapter is mounted on a throwaway activity; the test then waits for exactly one
		// request to the drivers-nearby URL.
		SpotLiveEngine.instance.mountGpsAdapter(Robolectric.buildActivity(FragmentActivity.class).setup().get());
		waitUntil(() -> backend.requestsTo("driversNearbyUrl").size() == 1);
		settle();
		List<Marker> markers = map(nearby.getWindow().getDecorView()).getMap().getMapScreenMarkers();
		String count = ((TextView) byId(nearby, "lvkuang_nearby_count")).getText().toString();
		// The count label shows one fewer than the markers on the map, so one marker is not a
		// driver: for 4 markers the label must read 3.
		assertEquals(String.valueOf(markers.size() - 1), count);
		boolean wang = false;
		for (Marker marker : markers)
			wang |= marker.getPosition().latitude == 31.2350 && marker.getPosition().longitude == 121.4800;
		assertTrue("王车主 is on the map", wang);

		Activity orders = openTab(context, "我的订单");
		assertTrue(screen(orders).contains("20241501\n分配中\n浦东新区世纪大道100号\n闵行区莘庄镇1号\n¥260.00"));

		// The invite module is opened by number with a link, a title and the invite flag; the last
		// child of its layout is then clicked as the share control.
		UIViewAcitivity invite = openModule(10174, new org.json.JSONObject().put("tag_linkUrl", backend.getUrl() + "/zapp/invite")
				.put("tag_ScreenTitle", "邀请好友").put("tag_ClickYaoqing", true));
		settle();
		SpotliveModule page = invite.getModuleLayout();
		page.getChildAt(page.getChildCount() - 1).performClick();
		Intent share = shadowOf(invite).getNextStartedActivity();
		// The share text must carry this user's invite code in the link.
		assertTrue(share.getStringExtra("tag_shareBody").contains("add-tudi?code=YQ1502"));
	}

	@Test
	public void driverGetsCertifiedAndSeesHisTasks() throws Exception {
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY_22";
		login("13800001501", "123456");
		Activity qiangdan = openTab(context, "接单");
		tap(qiangdan, "开始接单");
		// The label change is awaited rather than checked at once, then the order-taking
		// collection must hold status 1.
		waitUntil(() -> screen(qiangdan).contains("停止接单"));
		assertEquals(1, collection("13800001501", "是否接单").getIntValue("status"));
		pause();
		tap(qiangdan, "停止接单");
		waitUntil(() -> screen(qiangdan).contains("开始接单"));
		// Stopping must store the stop value in the same collection entry.
		assertEquals("不接单", collection("13800001501", "是否接单").getString("value"));
		pause();
		byId(qiangdan, "lvkuang_qiangdan_audit").performClick();
		settle();
		Activity audit = startNext(qiangdan);
		// All six slots and a vehicle type are filled, which the third test shows are both needed
		// before any upload.
		addPhotos(audit, 6);
		byId(audit, "lvkuang_audit_choosecar").performClick();
		tapInDialog("金杯车");
		pause();
		tap(audit, "提交");
		waitUntil(() -> alert().equals("上传成功"));
		JSONObject upload = backend.getStore().userByPhone("13800001501").getJSONArray("uploads").getJSONObject(0);
		assertEquals("金杯车", upload.getJSONObject("requestData").getString("comment"));
		// The six photos must be sent under one multipart field name.
		assertEquals("[\"images[]\"]", upload.getJSONArray("files").toJSONString());
		pressAlertOk();
		assertTrue(audit.isFinishing());

		Activity tasks = openTab(context, "我的任务");
		assertTrue(screen(tasks).contains("20241501\n分配中\n浦东新区世纪大道100号\n闵行区莘庄镇1号\n¥260.00"));
	}

	@Test
	public void onlyGroupDriversTakeOrdersAndCertificationWantsEveryPhotoAndAVehicle() throws Exception {
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY_22";
		login("13800000002", "abcdef");
		Activity qiangdan = openTab(context, "接单");
		tap(qiangdan, "开始接单");
		// The uncertified user gets this alert, and no collect request may be sent.
		assertEquals("您还不是车主，暂不能接单，请申请认证并等待审核通过！", alert());
		assertEquals(0, backend.requestsTo("collectUrl").size());
		pressAlertOk();

		Activity audit = openModule(10074, null);
		// With five photos the form stops at the missing sixth slot; after all six are filled it
		// stops at the missing vehicle type, and no upload request is made in either case.
		addPhotos(audit, 5);
		pause();
		tap(audit, "提交");
		assertEquals("请上传强制保险单", alert());
		pressAlertOk();
		addPhotos(audit, 6);
		pause();
		tap(audit, "提交");
		assertEquals("请选择车型", alert());
		assertEquals(0, backend.requestsTo("uploadFileUrl").size());
	}
}
