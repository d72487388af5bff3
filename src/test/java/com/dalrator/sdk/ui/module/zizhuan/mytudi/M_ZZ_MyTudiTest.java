/*
 * Opens the apprentices screen for the member with a plan. The first level states 12 apprentices
 * but shows only a first page of ten. After scrolling to the end and pulling up, page 2 is
 * requested for level 1 and the list reaches all twelve. The second level tab then shows its two
 * apprentices. The shown helper finds visible views, and pullUp makes the upward drag.
 */
package com.dalrator.sdk.ui.module.zizhuan.mytudi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalrator.sdk.ui.module.zizhuan.ZizhuanTestCase;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import org.junit.Test;

public class M_ZZ_MyTudiTest extends ZizhuanTestCase {

	@Test
	public void eachLevelListsTheApprenticesAPageAtATime() throws Exception {
		Activity tudi = openFromTab(WITH_PLAN, "我的徒弟");
		assertTrue(screen(tudi), screen(tudi).contains("一级徒弟(12人)\n下拉刷新\n上拉加载更多\n头像\n昵称\n绑定时间\n王小明\n"));
		PullToRefreshLayout pull = (PullToRefreshLayout) shown(tudi.getWindow().getDecorView(), PullToRefreshLayout.class);
		ListView list = (ListView) shown(pull, ListView.class);
		// The list counts one item besides the rows of the page: ten rows at first, all twelve
		// after page 2.
		assertEquals(10 + 1, list.getCount());

		// Puts the list at its last item before the upward pull is made.
		list.setSelection(list.getCount() - 1);
		settle();
		pullUp(pull);
		waitUntil(() -> list.getCount() == 12 + 1);
		// get(1) is the second tributeOfTudiUrl request, the one for page 2.
		assertEquals("{\"operation\":\"tributeOfTudi\",\"page\":2,\"level\":1,\"userStatOnly\":1}",
				backend.requestsTo("tributeOfTudiUrl").get(1).body);

		press(tudi, "二级徒弟");
		String screen = screen(tudi);
		assertTrue(screen, screen.contains("二级徒弟(2人)\n") && screen.contains("马超\n") && screen.contains("高原\n"));
	}

	/**
	 * Synthesizes a drag from 10 pixels above the layout's bottom, moving up 20 pixels per step
	 * for 40 steps. It lifts 800 pixels higher, all events sharing one timestamp. For a height of
	 * 1000 that gives a down at 990, moves at 970 … 190, and an up at 190.
	 */
	private static void pullUp(View layout) {
		long t = SystemClock.uptimeMillis();
		float x = layout.getWidth() / 2f, y = layout.getHeight() - 10;
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 40; i++)
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y - 20 * i, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y - 800, 0));
	}

	/**
	 * Depth-first search returning the first shown instance of the type, or null. The visibility
	 * check passes over views on pages that are not on screen.
	 */
	private static View shown(View view, Class<?> type) {
		if (type.isInstance(view) && view.isShown())
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = shown(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}
}
