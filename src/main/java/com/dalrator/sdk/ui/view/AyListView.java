package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The list used inside detail pages (goods, process steps, addresses): it shows every row at
 * once when placed in a ScrollView.
 */
public class AyListView extends BaseListView {

	public AyListView(Context context) {
		super(context);
	}

	public AyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
