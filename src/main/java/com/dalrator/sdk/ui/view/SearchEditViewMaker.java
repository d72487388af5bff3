/*
 * Builds a padded LinearLayout holding one single-line EditText and hands the layout to the caller
 * to place on a screen. setFocusable decides which path reaches the listener: a tap calls it only
 * while the field cannot take focus, and the keyboard's search action calls it in any case.
 */
package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds a search bar: a rounded input line on a coloured strip (getSearchLayout). Not focusable,
 * it works as a button: a tap calls the listener (to open a search screen). Focusable, the user
 * types and the keyboard's search key calls the listener.
 */
public class SearchEditViewMaker {

	public interface onClickSearchEditListener {
		void onClick();
	}

	private LinearLayout searchLayout;
	private EditText searchEdit;
	private onClickSearchEditListener listener;

	public SearchEditViewMaker(Context context) {
		// Sizes are dp converted to pixels. At density 2, pad is 16 px, the field's top and bottom
		// padding is 8 px and the corner radius is 8 px.
		float density = context.getResources().getDisplayMetrics().density;
		int pad = (int) (8 * density);
		searchLayout = new LinearLayout(context);
		searchLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		searchLayout.setPadding(pad, pad, pad, pad);

		searchEdit = new EditText(context);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(4 * density);
		searchEdit.setBackgroundDrawable(bg);
		searchEdit.setPadding(pad, pad / 2, pad, pad / 2);
		searchEdit.setSingleLine();
		searchEdit.setTextSize(14);
		searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A focusable field takes the tap as the start of typing, so the listener is not
				// called then.
				if (!searchEdit.isFocusable() && listener != null) {
					listener.onClick();
				}
			}
		});
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH && listener != null) {
					listener.onClick();
					// Returning true consumes the search action; any other action, or a missing
					// listener, falls back to the default handling.
					return true;
				}
				return false;
			}
		});
		searchLayout.addView(searchEdit, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	public View getSearchLayout() {
		return searchLayout;
	}

	public void setFocusable(boolean focusable) {
		// Both flags are set so the change holds for touch as well as key focus.
		searchEdit.setFocusable(focusable);
		searchEdit.setFocusableInTouchMode(focusable);
	}

	public void setBackgroundColor(int color) {
		searchLayout.setBackgroundColor(color);
	}

	public void setHintText(String hint) {
		searchEdit.setHint(hint);
	}

	public void setOnnClickSearchEditListener(onClickSearchEditListener listener) {
		this.listener = listener;
	}
}
