/*
 * Opens the community notice as a logged-in user and checks its page. The same menu row is used
 * twice from the popup. The first time it adds a favourite, seen through a toast and
 * FavoriteTools. The second time it starts the share activity, whose body travels as a JSON string
 * extra.
 */
package com.dalrator.sdk.ui.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.dalrator.sdk.tools.FavoriteTools;
import com.dalrator.sdk.tools.ayshare.ShareBody;
import com.dalrator.testing.AppTestCase;
import com.dalrator.testing.Screens;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SpotliveFlyerModuleTest extends AppTestCase {

	@Test
	public void flyerShowsItsPageAndItsMenuFavouritesAndShares() throws Exception {
		login("13800000001", "123456");
		Activity flyer = Screens.open(context, "社区", "社区公告");
		assertTrue(screen(flyer).contains("停水通知"));
		WebView page = Screens.first(flyer.getWindow().getDecorView(), WebView.class);
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("itemId=90031"));

		// The menu button's text is three dots separated by tab characters, and it must be matched
		// exactly as written.
		Screens.tapRow(flyer, "·	·	·");
		Screens.tapInPopup("收藏");
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// The favourite is looked up locally by item id 9003 through FavoriteTools, not through
		// the backend.
		assertNotNull(FavoriteTools.getFavoriteItemFromItemId(9003L));

		Screens.tapRow(flyer, "·	·	·");
		Screens.tapInPopup("分享");
		// Sharing starts ShareActivity instead of sharing in place. The test takes that intent
		// from the shadow rather than launching it.
		Intent share = shadowOf(flyer).getNextStartedActivity();
		assertEquals("com.dalrator.sdk.ui.stage.base.ShareActivity", share.getComponent().getClassName());
		// The share body is stored as a fastjson string under "tag_shareBody" and parsed back into
		// a ShareBody.
		ShareBody body = JSON.parseObject(share.getStringExtra("tag_shareBody"), ShareBody.class);
		assertEquals("停水通知", body.badgeTitle);
	}
}
