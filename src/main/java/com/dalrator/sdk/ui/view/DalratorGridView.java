package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The photo grid of the release and sign-up forms: inside a ScrollView it is as tall as all its
 * cells, so every photo shows without the grid scrolling on its own.
 */
public class DalratorGridView extends GridView {

	public DalratorGridView(Context context) {
		super(context);
	}

	public DalratorGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DalratorGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
