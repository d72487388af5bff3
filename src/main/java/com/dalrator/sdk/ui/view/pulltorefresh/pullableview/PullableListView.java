package com.dalrator.sdk.ui.view.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;

import com.dalrator.sdk.ui.view.pulltorefresh.Pullable;
import com.dalrator.sdk.ui.view.swipe.widget.SwipeListView;

/**
 * The list inside a PullToRefreshLayout; its rows can also slide left (see SwipeListView).
 */
public class PullableListView extends SwipeListView implements Pullable {

	public PullableListView(Context context) {
		super(context);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean canPullDown() {
		return Pullable.atTop(this);
	}

	@Override
	public boolean canPullUp() {
		return Pullable.atBottom(this);
	}
}
