/*
 * Builds and shows a dialog of buttons at the bottom of the screen: one per title given to the
 * Builder, then a cancel button. The Builder collects the options, and show() constructs a new
 * sheet and displays it, so each call gives a fresh dialog. The cancelled flag is shared between
 * the button handlers and the dismiss listener. It lets onDismiss report whether a choice button
 * closed the sheet.
 */
package com.dalrator.sdk.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A list of choices sliding up from the bottom of the screen, with a cancel button under it.
 * The listener hears which choice was tapped and when the sheet closes.
 */
public class ActionSheet {

	public interface ActionSheetListener {
		void onDismiss(ActionSheet actionSheet, boolean isCancel);

		void onOtherButtonClick(ActionSheet actionSheet, int index);
	}

	private final Dialog dialog;
	/**
	 * Starts true, so every way of closing other than a choice button reports isCancel true: the
	 * cancel button, back, an outside touch or dismiss().
	 */
	private boolean cancelled = true;

	private ActionSheet(final Builder builder) {
		dialog = new Dialog(builder.context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(builder.context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		// With no titles the sheet holds only the cancel button.
		String[] titles = builder.otherButtonTitles == null ? new String[0] : builder.otherButtonTitles;
		for (int i = 0; i < titles.length; i++) {
			// Copied into a final local so each listener keeps its own position. For example,
			// titles {"拍照","相册"} give index 1 for the second button.
			final int index = i;
			Button button = new Button(builder.context);
			button.setText(titles[i]);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Cleared before dismiss so the dismiss callback reports false.
					cancelled = false;
					dialog.dismiss();
					if (builder.listener != null)
						builder.listener.onOtherButtonClick(ActionSheet.this, index);
				}
			});
			layout.addView(button);
		}
		Button cancel = new Button(builder.context);
		cancel.setText(builder.cancelButtonTitle == null ? "取消" : builder.cancelButtonTitle);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		layout.addView(cancel);
		dialog.setContentView(layout);
		// The Builder leaves this false unless it is set, so by default an outside touch does not
		// close the sheet.
		dialog.setCanceledOnTouchOutside(builder.cancelableOnTouchOutside);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		// Full screen width, and as tall as the buttons.
		dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				if (builder.listener != null)
					builder.listener.onDismiss(ActionSheet.this, cancelled);
			}
		});
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(context);
	}

	public static class Builder {
		private final Context context;
		private String cancelButtonTitle;
		private String[] otherButtonTitles;
		private boolean cancelableOnTouchOutside;
		private ActionSheetListener listener;

		private Builder(Context context) {
			this.context = context;
		}

		public Builder setCancelButtonTitle(String title) {
			cancelButtonTitle = title;
			return this;
		}

		public Builder setOtherButtonTitles(String... titles) {
			otherButtonTitles = titles;
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			cancelableOnTouchOutside = cancelable;
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			this.listener = listener;
			return this;
		}

		/**
		 * Each call builds a new sheet from the builder's current settings.
		 */
		public ActionSheet show() {
			ActionSheet actionSheet = new ActionSheet(this);
			actionSheet.dialog.show();
			return actionSheet;
		}
	}
}
