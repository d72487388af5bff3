/*
 * Sizes a zero-height TextView header from the touch stream. Tracking starts when a press or drag
 * finds the top row visible, each move sets the header to half the distance pulled, and release or
 * cancel collapses it. Every event still goes on to ListView, so the list scrolls normally.
 */
package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list with one header row: pulled down at its top, the header opens and tells the state
 * ("下拉刷新"); let go, it closes again. Row positions count this header (position 1 is the first
 * row).
 */
public class RefreshListView extends ListView {

	private TextView headView;
	private float startY = -1;

	public RefreshListView(Context context) {
		super(context);
		init(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = new TextView(context);
		headView.setGravity(Gravity.CENTER);
		headView.setTextColor(Color.GRAY);
		headView.setText("下拉刷新");
		headView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		headView.setHeight(0);
		addHeaderView(headView, null, false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A press below the top is marked -1 and ignored until a later move reaches the top
			// row.
			startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY < 0 && getFirstVisiblePosition() == 0) {
				startY = ev.getY();
			}
			if (startY >= 0) {
				// Half the pull and never negative: pulling 200 px down opens the header 100 px,
				// and moving above the start gives 0.
				setHeadHeight((int) Math.max(0, (ev.getY() - startY) / 2));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			setHeadHeight(0);
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void setHeadHeight(int height) {
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) headView.getLayoutParams();
		// Skips the relayout when the height has not changed.
		if (lp.height != height) {
			lp.height = height;
			headView.setHeight(height);
			headView.setLayoutParams(lp);
		}
	}
}
