/*
 * Checks the news screen: the headline tab lists headlines fetched with the configured key and
 * type, and the article tab pages its list through pull-up loading until the backend has no more.
 * shows() and rows() build the conditions that waitUntil polls, since each list fills only after
 * its request returns.
 */
package com.dalrator.sdk.ui.module.lable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrator.sdk.juhe.model.ToutiaoListModule;
import com.dalrator.sdk.juhe.model.WeixinListModule;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.testing.AppTestCase;
import com.dalrator.testing.Screens;

import java.util.concurrent.Callable;

import org.junit.Test;

public class LableModuleTest extends AppTestCase {

	@Test
	public void newsTabsShowTheHeadlinesAndPageTheArticles() throws Exception {
		final Activity news = Screens.open(context, "社区", "资讯");
		assertTrue(screen(news).contains("头条"));
		assertTrue(Screens.first(news.getWindow().getDecorView(), ToutiaoListModule.class) != null);
		waitUntil(shows(news, "本市地铁新线开通"));
		assertEquals("NEWS_KEY", backend.requestsTo("juheToutiao").get(0).param("key"));
		assertEquals("top", backend.requestsTo("juheToutiao").get(0).param("type"));

		Screens.tapRow(news, "精选文章");
		final WeixinListModule articles = Screens.first(news.getWindow().getDecorView(), WeixinListModule.class);
		final ListView list = Screens.first(articles, ListView.class);
		// The first page of articles gives three rows.
		waitUntil(rows(list, 3));
		TextView title = (TextView) Screens.byId(news.getWindow().getDecorView(), "title_aylist");
		assertEquals("精选好文", title.getText());
		PullToRefreshLayout pull = Screens.first(articles, PullToRefreshLayout.class);
		Screens.pull(pull, false);
		waitUntil(rows(list, 5));
		// The second request asks for page 2 and brings the list to five rows.
		assertEquals("2", backend.requestsTo("juheWeixin").get(1).param("pno"));
		Screens.pull(pull, false);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return backend.requestsTo("juheWeixin").size() == 3;
			}
		});
		// The third request adds no rows, so the list stays at five.
		assertEquals(5, list.getAdapter().getCount());
		Screens.pull(pull, false);
		// Once a page has come back empty, a further pull only shows the no-more-data label and
		// sends no fourth request.
		assertTrue(screen(news).contains("没有更多数据了"));
		assertEquals(3, backend.requestsTo("juheWeixin").size());
	}

	private static Callable<Boolean> shows(final Activity activity, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return screen(activity).contains(text);
			}
		};
	}

	/**
	 * The adapter is checked for null first, because the list has none until data arrives.
	 */
	private static Callable<Boolean> rows(final ListView list, final int count) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == count;
			}
		};
	}
}
