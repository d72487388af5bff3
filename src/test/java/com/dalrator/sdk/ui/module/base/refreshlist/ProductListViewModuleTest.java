/*
 * Checks paging, sorting and keyword search in the power-cable product list. After each action,
 * assertLast reads the latest request to the merchants API. It checks that request's filter, sort
 * key and page, and the adapter's row count shows what was loaded.
 */
package com.dalrator.sdk.ui.module.base.refreshlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.testing.AppTestCase;
import com.dalrator.testing.Screens;

import java.util.List;

import org.junit.Test;

import server.Request;

public class ProductListViewModuleTest extends AppTestCase {

	@Test
	public void pullsPageTheCategoryAndANewSortOrKeywordLoadsFromPageOne() throws Exception {
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY";
		Activity cables = Screens.open(context, "商户", "电力电缆");
		ListView list = Screens.first(cables.getWindow().getDecorView(), ListView.class);
		// The first page holds 20 rows.
		assertEquals(20, list.getAdapter().getCount());
		assertTrue(screen(cables), screen(cables).contains("规格\nYJV\n"));
		assertTrue(screen(cables), screen(cables).contains("3×1000\n602.00\n3×800\n482.00\n"));
		// The list opens with filter "categoryIds=[7111]", sort "newFrom" and page 1.
		assertLast("categoryIds=[7111]", "newFrom", 1);

		PullToRefreshLayout pull = Screens.first(cables.getWindow().getDecorView(), PullToRefreshLayout.class);
		Screens.pull(pull, false);
		// Pulling up asks for page 2 and adds one row, going from 20 to 21.
		assertLast("categoryIds=[7111]", "newFrom", 2);
		assertEquals(21, list.getAdapter().getCount());
		Screens.pull(pull, true);
		// Pulling down refreshes from page 1 and replaces the rows, so the count falls back to 20.
		assertLast("categoryIds=[7111]", "newFrom", 1);
		assertEquals(20, list.getAdapter().getCount());

		Screens.tapRow(cables, "价格最低");
		// A new sort starts again from page 1, with "price" as the sort key.
		assertLast("categoryIds=[7111]", "price", 1);
		assertTrue(screen(cables), screen(cables).contains("3×1.5\n2.90\n3×2.5\n3.50\n"));

		type(cables, "list_search_edit", "阻燃");
		Screens.tapRow(cables, "搜索");
		// The keyword is appended to the category filter after "|", and the search starts from
		// page 1 again. Only three matching rows come back.
		assertLast("categoryIds=[7111]|阻燃", "price", 1);
		assertEquals(3, list.getAdapter().getCount());
		assertTrue(screen(cables), screen(cables).contains("3×4\n4.40\n3×6\n5.60\n3×10\n8.00\n"));
	}

	/**
	 * Page is compared as a string because the request stores its parameters as strings.
	 */
	private void assertLast(String filter, String sortWith, int page) {
		List<Request> requests = backend.requestsTo("merchantsApiUrl");
		Request last = requests.get(requests.size() - 1);
		assertEquals(filter, last.param("filter", null));
		assertEquals(sortWith, last.param("sortWith", null));
		assertEquals(String.valueOf(page), last.param("page", null));
	}
}
