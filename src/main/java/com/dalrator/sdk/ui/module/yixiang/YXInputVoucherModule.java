/*
 * Runs an on-screen number pad that builds a digit code in the StringBuilder sb and shows it in
 * input_all. Digit keys and the check key go through onClick, which edits sb through append or
 * deleteLast and then copies sb into the text view. Holding the delete icon repeats deleteLast
 * every 100 ms until the finger lifts. A text watcher shows the icon only while the text is
 * non-empty. The check key shows the entered code in a toast, with its tabs removed.
 */
package com.dalrator.sdk.ui.module.yixiang;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;

public class YXInputVoucherModule extends SpotliveModule implements View.OnClickListener {

	public YXInputVoucherModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction trn) {
		// item comes from the transaction and may be null; when it is null the title is left as it
		// is.
		item = MousekeTools.getItemWithTransaction(trn);
		if (item != null) {
			setTitle(item.getTitle());
		}
		initMainLayout();
	}

	private void initMainLayout() {

		ScrollView main = (ScrollView) View.inflate(context, ResourceIndexer.getResourceId("R.layout.yx_input_voucher"), null);

		currentLayout.addView(main, params);

		findView(main);
	}

	RelativeLayout input_all_layout;
	TextView input_all;
	ImageView input_delete;
	RelativeLayout input_1;
	RelativeLayout input_2;
	RelativeLayout input_3;
	RelativeLayout input_4;
	RelativeLayout input_5;
	RelativeLayout input_6;
	RelativeLayout input_7;
	RelativeLayout input_8;
	RelativeLayout input_9;
	RelativeLayout input_0;
	RelativeLayout input_check;

	private void findView(ScrollView view) {
		input_all_layout = (RelativeLayout) findViewById(view, ResourceIndexer.getResourceId("R.id.input_all_layout"));
		input_all = (TextView) findViewById(view, ResourceIndexer.getResourceId("R.id.input_all"));
		input_delete = (ImageView) findViewById(view, ResourceIndexer.getResourceId("R.id.input_delete"));

		// Hides the delete icon while the shown text is empty and shows it otherwise, so the icon
		// follows every setText made from sb.
		input_all.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s != null) {
					if (s.toString().length() == 0) {
						input_delete.setVisibility(View.GONE);
					} else {
						input_delete.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		input_all_layout.setBackgroundColor(ThemeColors.themeColor);

		input_1 = (RelativeLayout) findViewById(view, ResourceIndexer.getResourceId("R.id.input_1"));
		input_2 = (RelativeLayout) findViewById(view, ResourceIndexer.getResourceId("R.id.input_2"));
		input_3 = (RelativeLayout) findViewById(view, ResourceIndexer.getResourceId("R.id.input_3"));
		input_4 = (RelativeLayout) findViewById(view, ResourceIndexer.getResourceId("R.id.input_4"));
		input_5 = (RelativeLayout) findViewById(view, ResourceIndexer.getResourceId("R.id.input_5"));
		input_6 = (RelativeLayout) findViewById(view, ResourceIndexer.getResourceId("R.id.input_6"));
		input_7 = (RelativeLayout) findViewById(view, ResourceIndexer.getResourceId("R.id.input_7"));
		input_8 = (RelativeLayout) findViewById(view, ResourceIndexer.getResourceId("R.id.input_8"));
		input_9 = (RelativeLayout) findViewById(view, ResourceIndexer.getResourceId("R.id.input_9"));
		input_0 = (RelativeLayout) findViewById(view, ResourceIndexer.getResourceId("R.id.input_0"));
		input_check = (RelativeLayout) findViewById(view, ResourceIndexer.getResourceId("R.id.input_check"));

		input_1.setOnClickListener(this);
		input_2.setOnClickListener(this);
		input_3.setOnClickListener(this);
		input_4.setOnClickListener(this);
		input_5.setOnClickListener(this);
		input_6.setOnClickListener(this);
		input_7.setOnClickListener(this);
		input_8.setOnClickListener(this);
		input_9.setOnClickListener(this);
		input_0.setOnClickListener(this);
		input_check.setOnClickListener(this);

		// Pressing starts the repeated delete, and lifting or cancelling stops it; returning true
		// keeps every touch event on this listener.
		input_delete.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					canDelete = true;
					deleteOnebyone();
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					canDelete = false;
					break;
				}
				return true;
			}
		});
	}

	/**
	 * Set on press and cleared on release or cancel; deleteOnebyone reads it to decide whether to
	 * schedule the next step.
	 */
	private boolean canDelete = true;

	// 按住删除键时每100毫秒删除一个字符
	private void deleteOnebyone() {
		// Each scheduled run deletes before the flag is checked again. So a tap shorter than 100
		// ms still removes one character, and a hold of 350 ms removes four, at 100, 200, 300 and
		// 400 ms.
		if (canDelete) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					deleteLast();
					String result = sb.toString();
					input_all.setText(result);
					deleteOnebyone();
				}
			}, 100L);
		}
	}

	@Override
	public void onClick(View v) {
		// Ids are resolved by name on every click and compared in turn; after any branch the text
		// view is rewritten from sb, so the display mirrors the builder.
		int id = v.getId();
		if (id == ResourceIndexer.getResourceId("R.id.input_1")) {
			append("1");
		} else if (id == ResourceIndexer.getResourceId("R.id.input_2")) {
			append("2");
		} else if (id == ResourceIndexer.getResourceId("R.id.input_3")) {
			append("3");
		} else if (id == ResourceIndexer.getResourceId("R.id.input_4")) {
			append("4");
		} else if (id == ResourceIndexer.getResourceId("R.id.input_5")) {
			append("5");
		} else if (id == ResourceIndexer.getResourceId("R.id.input_6")) {
			append("6");
		} else if (id == ResourceIndexer.getResourceId("R.id.input_7")) {
			append("7");
		} else if (id == ResourceIndexer.getResourceId("R.id.input_8")) {
			append("8");
		} else if (id == ResourceIndexer.getResourceId("R.id.input_9")) {
			append("9");
		} else if (id == ResourceIndexer.getResourceId("R.id.input_0")) {
			append("0");
		} else if (id == ResourceIndexer.getResourceId("R.id.input_check")) {
			// Trimming and removing tabs turns the shown 1234\t5678\t9012 into 123456789012.
			MousekeTools.showToast(input_all.getText().toString().trim().replaceAll("\t", ""), context);
		} else if (id == ResourceIndexer.getResourceId("R.id.input_delete")) {
			deleteLast();
		}

		String result = sb.toString();
		input_all.setText(result);
	}

	StringBuilder sb = new StringBuilder();

	// 删除最后一个数字, 同时去掉位于分组处的制表符
	private void deleteLast() {
		// A length of 6 or 11 means one digit follows a group tab, as in 1234\t5. Both the digit
		// and the tab go, the higher index first so that the lower one still points at the tab,
		// which leaves 1234 (length 4).
		int length = sb.toString().length();
		if (length != 0) {
			if (length == 6) {
				sb.deleteCharAt(5);
				sb.deleteCharAt(4);
			} else if (length == 11) {

				sb.deleteCharAt(10);
				sb.deleteCharAt(9);
			} else {
				sb.deleteCharAt(length - 1);
			}
		}
	}

	// 每4位数字插入一个制表符分组, 最多12位数字
	private void append(String s) {
		// Length 14 is the full 1234\t5678\t9012, so further digits are ignored. At length 4 or 9
		// a group is complete and a tab goes in before the digit, so 1234 plus 5 becomes 1234\t5.
		int length = sb.toString().length();
		if (length != 14) {
			if (length == 4 || length == 9) {
				sb.append("\t");
				sb.append(s);
			} else {
				sb.append(s);
			}
		}
	}
}
