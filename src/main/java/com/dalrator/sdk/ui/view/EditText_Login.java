package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Input field of the log-in and form screens.
 */
public class EditText_Login extends EditText {

	public EditText_Login(Context context) {
		super(context);
	}

	public EditText_Login(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A disabled field shows its text but takes no input.
	 */
	public void setEnable(boolean enable) {
		setEnabled(enable);
		setFocusable(enable);
		setFocusableInTouchMode(enable);
	}
}
