/*
 * Checks the community search. The notice is opened first to show its text, and then three
 * keywords are searched. The first two keywords return no rows and the third returns one. Tapping
 * that row records it in SearchModule.selectItem and opens an HTML module whose WebView URL
 * carries the item's id.
 */
package com.dalrator.sdk.ui.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.dalrator.testing.AppTestCase;
import com.dalrator.testing.Screens;

import org.junit.Test;

public class SearchModuleTest extends AppTestCase {

	@Test
	public void searchFindsItemsByTitleThatOpenAScreenAndOpensTheHtmlPageOfOne() throws Exception {
		Activity community = Screens.open(context, "社区");
		Screens.tapRow(community, "社区公告");
		// The notice page shows "停水通知", which the next search for "通知" is compared against.
		Screens.assertShows(startNext(community), "停水通知");
		Screens.tapRow(community, "栏目搜索");
		Activity search = startNext(community);
		EditText keyword = Screens.first(search.getWindow().getDecorView(), EditText.class);
		keyword.setText("没有这个");
		Screens.tapRow(search, "搜索");
		ListView results = Screens.first(search.getWindow().getDecorView(), ListView.class);
		assertEquals(0, results.getAdapter().getCount());

		keyword.setText("通知");
		Screens.tapRow(search, "搜索");
		// Searching "通知" returns no rows even though the notice page above shows that word.
		assertEquals(0, results.getAdapter().getCount());

		keyword.setText("说明");
		Screens.tapRow(search, "搜索");
		assertEquals(1, results.getAdapter().getCount());
		Screens.tapRow(search, "服务说明");
		// The tapped result is kept in the static SearchModule.selectItem before the next screen
		// opens.
		assertEquals("服务说明", SearchModule.selectItem.getTitle());
		UIViewAcitivity page = (UIViewAcitivity) startNext(search);
		assertTrue(page.getModuleLayout() instanceof ShowHtmlModule);
		assertTrue(screen(page).contains("服务说明"));
		WebView web = Screens.first(page.getWindow().getDecorView(), WebView.class);
		// The page loads a URL rather than inline data, so the check reads the shadow's last
		// loaded URL.
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("itemId=9005"));
	}
}
