package com.dalrator.sdk.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * The scrolling tab strip of the label screens. setParam hands it the tab row and the two shade
 * images; the left shade shows while tabs are hidden on the left, the right one while tabs are
 * hidden on the right. Either shade may be null.
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

	private View ll_content;
	private View rl_column;
	private ImageView leftImage;
	private ImageView rightImage;
	private int mScreenWitdh = 0;
	private Activity activity;

	public ColumnHorizontalScrollView(Context context) {
		super(context);
	}

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setParam(Activity activity, int mScreenWitdh, View paramView1, ImageView paramView2,
			ImageView paramView3, View paramView4) {
		this.activity = activity;
		this.mScreenWitdh = mScreenWitdh;
		ll_content = paramView1;
		leftImage = paramView2;
		rightImage = paramView3;
		rl_column = paramView4;
		updateShades(getScrollX());
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateShades(l);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		updateShades(getScrollX());
	}

	private void updateShades(int scrollX) {
		if (activity == null || ll_content == null) {
			return;
		}
		int visibleWidth = rl_column != null && rl_column.getWidth() > 0 ? rl_column.getWidth() : mScreenWitdh;
		boolean fits = ll_content.getWidth() <= visibleWidth;
		setShade(leftImage, !fits && scrollX > 0);
		setShade(rightImage, !fits && scrollX + visibleWidth < ll_content.getWidth());
	}

	private void setShade(ImageView shade, boolean show) {
		if (shade != null) {
			shade.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}
}
