/*
 * Drives the share-a-page screen for a member. On opening, it posts one check-in, whose stored
 * title is checked. An ad picture is picked from the gallery through the crop step, and title,
 * description and link are typed. Moving to settings, choosing the third picture and confirming
 * must store a story and open ShareActivity with the story's URL and picture. The history popup
 * must then list the new title. Without a plan or credit, the ad picture button opens the plan
 * list instead.
 */
package com.dalrator.sdk.ui.module.zizhuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalrator.sdk.ui.stage.base.ShareActivity;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ZizhuanShareModuleTest extends ZizhuanTestCase {

	@Test
	public void aPageWithAnInsertedAdIsPostedAndOpensTheShareScreen() throws Exception {
		final Activity share = openFromTab(WITH_PLAN, "分享网页");
		// The check-in is posted after the screen opens, so the test waits for exactly one request
		// before reading the store.
		waitUntil(() -> backend.requestsTo("checkInUrl").size() == 1);
		settle();
		assertEquals("春日骑行路线推荐", held("checkIns").get(0).getString("title"));

		click(share, "zizhuan_share_img");
		click(share, "zizhuan_share_part2_imglayout");
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择").performClick();
		// A real 80×60 PNG is written to the cache so the crop result below points at an existing
		// file.
		File photo = new File(context.getCacheDir(), "ad.png");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The first pending request is the gallery, answered with the file's Uri. The second, on
		// the next line, is the crop screen, answered with the file path.
		shadowOf(share).receiveResult(shadowOf(share).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));
		shadowOf(share).receiveResult(shadowOf(share).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra(CropImageActivity.after_crop_image, photo.getPath()));
		// Empties the queue of started activities so the share screen found later is the only
		// newly started one.
		while (shadowOf(share).getNextStartedActivity() != null)
			;
		type(share, "zizhuan_share_part2_title", "周末骑行俱乐部招新");
		type(share, "zizhuan_share_part2_desc", "每周六早上八点江边集合");
		type(share, "zizhuan_share_part2_url", "https://club.region-one.example/join");
		// The button's text includes a tab between its two letters.
		press(share, "分\t享");
		assertTrue(screen(share), screen(share).startsWith("分享设置\n"));

		((ViewPager) share.findViewById(share.getResources().getIdentifier("zizhuan_share_part3_imgs", "id",
				share.getPackageName()))).setCurrentItem(2);
		// The picture chosen by the pager above is checked below through the share body's
		// imageUrl.
		press(share, "确\t\t定");
		// Waits until the screen starts its next activity, which follows the story being posted.
		waitUntil(() -> shadowOf(share).peekNextStartedActivity() != null);
		List<JSONObject> stories = held("stories");
		JSONObject story = stories.get(stories.size() - 1);
		assertEquals("2401", story.getString("owner"));
		assertEquals("周末骑行俱乐部招新", story.getString("title"));
		assertEquals("https://club.region-one.example/join", story.getString("readMoreUrl"));
		// The stored description is the fetched page's summary, not the typed description.
		assertEquals("沿江骑行二十公里，途经三座公园和一片油菜花田，适合周末全家出游。", story.getString("badgeDescription"));
		assertEquals(1, story.getIntValue("hasSlideshow"));
		Activity shareScreen = startNext(share);
		assertTrue(shareScreen instanceof ShareActivity);
		JSONObject body = JSON.parseObject(shareScreen.getIntent().getStringExtra(ShareActivity.tag_shareBody));
		assertEquals("http://my.share.example/story/" + story.getString("sid"), body.getString("shareUrl"));
		assertTrue(body.getString("imageUrl"), body.getString("imageUrl").endsWith("/zzImage/river2.png"));

		// Backing out of the settings page returns to the form, where the history button is.
		share.onBackPressed();
		press(share, "记录");
		// The history list is a PopupWindow, found through the application context's shadow.
		PopupWindow history = shadowOf(context).getLatestPopupWindow();
		assertTrue(history.isShowing());
		assertTrue(find(history.getContentView(), "周末骑行俱乐部招新") != null);
	}

	@Test
	public void withoutAPlanOrCreditTheAdOpensThePlanList() throws Exception {
		Activity share = openFromTab(WITHOUT_PLAN, "分享网页");
		waitUntil(() -> backend.requestsTo("checkInUrl").size() == 1);
		// Lets the screen finish loading after the check-in before the ad button is tried.
		settle();
		click(share, "zizhuan_share_img");
		UIViewAcitivity plans = (UIViewAcitivity) startNext(share);
		assertTrue(plans.getModuleLayout() instanceof M_Zizhuan_PayList);
	}
}
