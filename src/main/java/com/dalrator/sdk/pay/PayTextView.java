/*
 * A TextView that is always centred and limited to a single line.
 */
package com.dalrator.sdk.pay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A centred one-line label of the checkout summary (pay_order_bottom_item).
 */
public class PayTextView extends TextView {

	public PayTextView(Context context) {
		super(context);
		init();
	}

	public PayTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Both constructors call this, so labels made in code and labels inflated from XML look alike.
	 */
	private void init() {
		setGravity(Gravity.CENTER);
		setSingleLine();
	}
}
