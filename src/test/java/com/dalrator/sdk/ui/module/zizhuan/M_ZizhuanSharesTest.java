/*
 * Covers the user's shares and ads. The plain shares list leaves out the ad story, which shows
 * only in module 10353 opened with type_Show 2. There, a left swipe opens the row's delete button,
 * and confirming sends the sid to deleteAdUrl and drops the story from the store. The second test
 * shares a page to Moments, expects one callback with its sid, and sees the count rise only after
 * a pull to refresh. It also checks that the shared picture sits in the image loader's disk cache.
 * The WeChat property is cleared after each test.
 */
package com.dalrator.sdk.ui.module.zizhuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.dalrator.sdk.ui.stage.base.ShareActivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.testing.Screens;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

public class M_ZizhuanSharesTest extends ZizhuanTestCase {

	@Test
	public void mySharesListAndAnAdSwipedAwayIsDeleted() throws Exception {
		Activity shares = openFromTab(WITH_PLAN, "我的分享");
		assertTrue(screen(shares), screen(shares).contains("老街面馆开业\n"));
		assertFalse(screen(shares), screen(shares).contains("春季新品上市\n"));

		JSONObject myAds = new JSONObject().put("type_Show", 2).put("zzShareTitle_key", "我的广告");
		Activity ads = openModule(10353, myAds);
		assertTrue(screen(ads), screen(ads).startsWith("我的广告\n") && screen(ads).contains("春季新品上市\n"));
		// The list is reached from the row text's root view and then found by its id name.
		ListView list = (ListView) find(ads.getWindow().getDecorView(), "春季新品上市").getRootView().findViewById(
				ads.getResources().getIdentifier("personal_space_listview", "id", ads.getPackageName()));
		View row = list.getChildAt(0);
		swipeLeft(list, row);
		// A scroll offset above zero means the row slid left to uncover its delete button.
		assertTrue(row.getScrollX() > 0);
		press(ads, "删除");
		assertEquals("删除后该广告链接将永久无法访问,确认删除吗?", lastMessage());
		confirm();
		waitUntil(() -> !screen(ads).contains("春季新品上市\n"));
		// The ad's id travels in the rest part of the request rather than in its body.
		assertEquals("7002", backend.requestsTo("deleteAdUrl").get(0).rest);
		for (com.alibaba.fastjson.JSONObject story : held("stories"))
			assertFalse(story.getString("sid").equals("7002"));
	}

	@After
	public void noWechat() {
		System.clearProperty("dalrator.wechat.installed");
	}

	@Test
	public void aSharedPageGoesToMomentsWithItsPictureAndIsReported() throws Exception {
		System.setProperty("dalrator.wechat.installed", "true");
		Activity shares = openFromTab(WITH_PLAN, "我的分享");
		press(shares, "老街面馆开业");
		Activity details = startNext(shares);
		click(details, "title_qrcode");
		Activity share = startNext(details);
		tapRow(share, "微信朋友圈");
		waitUntil(() -> backend.requestsTo("urlShareCallback").size() == 1);
		assertEquals("7001", backend.requestsTo("urlShareCallback").get(0).rest);
		// The list still shows the old count after sharing; it reads the new count only once
		// refreshed.
		assertTrue(screen(shares), screen(shares).contains("分享4次"));
		Screens.pull(Screens.first(shares.getWindow().getDecorView(), PullToRefreshLayout.class), true);
		waitUntil(() -> screen(shares).contains("分享5次"));
		String picture = JSON.parseObject(share.getIntent().getStringExtra(ShareActivity.tag_shareBody)).getString("imageUrl");
		// The picture named in the share body must have been downloaded into the image loader's
		// disk cache.
		assertTrue(picture, ImageLoader.getInstance().getDiskCache().get(picture).exists());
	}

	/**
	 * Synthesizes a left swipe across the row's vertical middle, with every event sharing one
	 * timestamp. It goes down 10 pixels from the right edge, moves left in 20-pixel steps while x
	 * stays above 10, and lifts at x 10. For a width of 480 that gives a down at 470, moves at
	 * 450, 430 … 30, and an up at 10.
	 */
	private static void swipeLeft(ListView list, View row) {
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y, 0));
		for (int x = list.getWidth() - 30; x > 10; x -= 20)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y, 0));
	}
}
