package com.dalrator.sdk.ui.view.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Wraps a Pullable child (a list or grid). Pulled down past the head's height while the child is
 * at its top, it calls onRefresh; pulled up past the foot's height while the child is at its
 * bottom, it calls onLoadMore. The head or foot stays open until refreshFinish or loadmoreFinish.
 * With isTheEnd set, a pull up shows that there is no more and loads nothing.
 */
public class PullToRefreshLayout extends RelativeLayout {

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	public static final int SUCCEED = 0;
	public static final int FAIL = 1;

	private static final int INIT = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int RELEASE_TO_LOAD = 3;
	private static final int LOADING = 4;

	/** Finger travel per pixel the content moves. */
	private static final float RADIO = 2f;

	/** No page after the last one loaded: a pull up loads nothing. */
	public boolean isTheEnd = false;

	private OnRefreshListener mListener;
	private int state = INIT;
	private float pullDownY = 0;
	private float pullUpY = 0;
	private float downX, downY, lastY;
	private boolean decided, vertical, pulled;
	private final int touchSlop;
	private final int headHeight;

	private TextView refreshView;
	private TextView loadmoreView;

	public PullToRefreshLayout(Context context) {
		this(context, null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		refreshView = makeStateView(context);
		loadmoreView = makeStateView(context);
		addView(refreshView, new LayoutParams(LayoutParams.MATCH_PARENT, headHeight));
		addView(loadmoreView, new LayoutParams(LayoutParams.MATCH_PARENT, headHeight));
		showState(INIT);
	}

	private TextView makeStateView(Context context) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.GRAY);
		view.setTextSize(14);
		return view;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/** Ends a refresh; 0 = succeeded, anything else = failed. */
	public void refreshFinish(int refreshResult) {
		refreshView.setText(refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
		pullDownY = 0;
		state = INIT;
		requestLayout();
	}

	/** Ends a load-more; 0 = succeeded, anything else = failed. */
	public void loadmoreFinish(int loadResult) {
		loadmoreView.setText(loadResult == SUCCEED ? "加载成功" : "加载失败");
		pullUpY = 0;
		state = INIT;
		requestLayout();
	}

	private void showState(int to) {
		state = to;
		switch (state) {
		case INIT:
			refreshView.setText("下拉刷新");
			loadmoreView.setText(isTheEnd ? "没有更多数据了" : "上拉加载更多");
			break;
		case RELEASE_TO_REFRESH:
			refreshView.setText("释放立即刷新");
			break;
		case REFRESHING:
			refreshView.setText("正在刷新...");
			break;
		case RELEASE_TO_LOAD:
			loadmoreView.setText("释放立即加载");
			break;
		case LOADING:
			loadmoreView.setText("正在加载...");
			break;
		}
	}

	private View getPullableView() {
		View first = null;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof Pullable) {
				return child;
			}
			if (first == null && child != refreshView && child != loadmoreView) {
				first = child;
			}
		}
		return first;
	}

	private boolean canPullDown(View content) {
		return content == null || !(content instanceof Pullable) || ((Pullable) content).canPullDown();
	}

	private boolean canPullUp(View content) {
		return content == null || !(content instanceof Pullable) || ((Pullable) content).canPullUp();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = lastY = ev.getY();
			decided = false;
			pulled = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!decided && Math.max(Math.abs(ev.getX() - downX), Math.abs(ev.getY() - downY)) > touchSlop) {
				decided = true;
				vertical = Math.abs(ev.getY() - downY) > Math.abs(ev.getX() - downX);
			}
			if (decided && vertical && state != REFRESHING && state != LOADING && pull(ev.getY() - lastY)) {
				lastY = ev.getY();
				if (!pulled) {
					pulled = true;
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				}
				return true;
			}
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pulled) {
				release();
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** Moves the content by a finger step; false when this step is the child's own scrolling. */
	private boolean pull(float dy) {
		View content = getPullableView();
		float step = dy / RADIO;
		if (pullDownY > 0 || (pullUpY == 0 && step > 0 && canPullDown(content))) {
			pullDownY = Math.max(0, pullDownY + step);
			showState(pullDownY > headHeight ? RELEASE_TO_REFRESH : INIT);
		} else if (pullUpY < 0 || (step < 0 && canPullUp(content))) {
			pullUpY = Math.min(0, pullUpY + step);
			showState(-pullUpY > headHeight && !isTheEnd ? RELEASE_TO_LOAD : INIT);
		} else {
			return false;
		}
		requestLayout();
		return true;
	}

	private void release() {
		if (state == RELEASE_TO_REFRESH) {
			pullDownY = headHeight;
			showState(REFRESHING);
			requestLayout();
			if (mListener != null) {
				mListener.onRefresh(this);
			}
		} else if (state == RELEASE_TO_LOAD) {
			pullUpY = -headHeight;
			showState(LOADING);
			requestLayout();
			if (mListener != null) {
				mListener.onLoadMore(this);
			}
		} else {
			pullDownY = 0;
			pullUpY = 0;
			showState(INIT);
			requestLayout();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		View content = getPullableView();
		int offset = (int) (pullDownY + pullUpY);
		int width = r - l;
		int top = content == null ? 0 : content.getTop();
		int bottom = content == null ? b - t : content.getBottom();
		if (content != null) {
			content.layout(content.getLeft(), top + offset, content.getRight(), bottom + offset);
		}
		refreshView.layout(0, top + offset - headHeight, width, top + offset);
		loadmoreView.layout(0, bottom + offset, width, bottom + offset + headHeight);
	}
}
