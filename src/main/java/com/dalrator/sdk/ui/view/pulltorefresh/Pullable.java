package com.dalrator.sdk.ui.view.pulltorefresh;

import android.view.View;
import android.widget.AbsListView;

/**
 * The child of a PullToRefreshLayout tells whether it is scrolled to its top (a pull down
 * refreshes) or to its bottom (a pull up loads more).
 */
public interface Pullable {
	boolean canPullDown();

	boolean canPullUp();

	/** A list or grid is at its top when empty or when its first row shows whole. */
	static boolean atTop(AbsListView list) {
		if (list.getCount() == 0 || list.getChildCount() == 0)
			return true;
		View first = list.getChildAt(0);
		return list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop();
	}

	/** A list or grid is at its bottom when empty or when its last row shows whole. */
	static boolean atBottom(AbsListView list) {
		if (list.getCount() == 0 || list.getChildCount() == 0)
			return true;
		View last = list.getChildAt(list.getChildCount() - 1);
		return list.getLastVisiblePosition() == list.getCount() - 1
				&& last.getBottom() <= list.getMeasuredHeight() - list.getPaddingBottom();
	}
}
