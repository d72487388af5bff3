/*
 * A horizontal quantity counter laid out as minus icon, number box and plus icon. The views are
 * built in onFinishInflate, which Android calls after inflating from XML, so the setters that
 * touch add, delete or editNum need an inflated instance. Each button press rereads the box into
 * number and steps it. editNumber then clamps it between limitNumber and maxNumber, writes it
 * back, updates button states through controlBtn and tells priceInterface to recompute totals.
 */
package com.dalrator.sdk.pay;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyDialog;

// 效果：  [-] [ 5 ] [+]
public class ControlNumberButton extends LinearLayout {

	/**
	 * Kept as a float but always shown truncated to an int.
	 */
	private float number = 1;// 计数器
	private int btnWidth = 0;// 按钮大小
	private int pad;
	private int maxNumber = 9999;// 最大件数
	/**
	 * Lower bound; with the default 0 the count can reach 0, which hides the minus icon and the
	 * box.
	 */
	private int limitNumber = 0;// 起批量
	private int addIconRes = ResourceIndexer.getResourceId("R.drawable.shop_add_red");// 加号
	private int deleteIconRes = ResourceIndexer.getResourceId("R.drawable.shop_delete_red");// 减号
	private ImageView add, delete;// 按钮：加号,减号
	private EditText editNum;// 编辑数
	private LayoutParams params, params_edit;// 布局参数
	private Context context;
	private boolean editAble = false;// 编辑框是否可编辑
	public static final int unLimitedNumber = 999999;// 无限制数目

	/**
	 * 设置价格刷新接口
	 */
	ShopNumPriceInterface priceInterface;
	/**
	 * Holds the box value read just before the latest button press, that is, the count before that
	 * change.
	 */
	private float lastCount = 0;
	/**
	 * Kept so that addEditNumListener attaches at most one watcher.
	 */
	private TextWatcher editNumWatcher;

	public ControlNumberButton(Context context) {
		super(context);
		this.context = context;
	}

	public ControlNumberButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setOrientation(LinearLayout.HORIZONTAL);
		requestFocus();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initLayout();
	}

	public void setLimitNumber(int limitNum) {
		limitNumber = limitNum;
	}

	/**
	 * A maximum of 0 disables both buttons. When editing is on, the text listener is added if not yet present.
	 */
	public void setMaxNumber(int maxNum) {
		maxNumber = maxNum;
		if (maxNum == 0) {
			add.setEnabled(false);
			delete.setEnabled(false);
		} else {
			add.setEnabled(true);
			delete.setEnabled(true);
		}
		if (editAble)
			addEditNumListener();
	}

	public int getCount() {
		int count;
		try {
			// Parses as a float and then truncates, so "3.7" gives 3; empty or unparsable text
			// gives 0.
			count = (int) Float.parseFloat(editNum.getText().toString().trim());
		} catch (Exception e) {
			count = 0;
		}
		return count;
	}

	public float getLastCount() {

		return lastCount;
	}

	public void setCount(float c) {
		// Only the text and visibility change here: number, clamping, button states and price
		// callbacks are left alone, and the next press rereads the text.
		editNum.setText((int) c + "");
		editNum.setSelection(editNum.getText().length());
		if (c == 0) {
			delete.setVisibility(View.INVISIBLE);
			editNum.setVisibility(View.INVISIBLE);
		} else {
			delete.setVisibility(View.VISIBLE);
			editNum.setVisibility(View.VISIBLE);
		}
	}

	public String getEditText() {
		return editNum.getText().toString().trim();
	}

	public void setPriceListener(ShopNumPriceInterface priceInterface) {
		this.priceInterface = priceInterface;
	}

	/** 设置编辑框能否编辑 */
	public void setEditNumEnable(boolean isEnable) {
		editAble = isEnable;
		editNum.setEnabled(isEnable);

		if (isEnable) {
			// Editing widens the box to two button widths, with room for four characters.
			params_edit = new LayoutParams(btnWidth * 2, btnWidth);
			editNum.setEms(4);
			editNum.setSingleLine();
			editNum.setBackgroundResource(ResourceIndexer.getResourceId("R.drawable.shop_count_bg"));
			editNum.setLayoutParams(params_edit);
			editNum.setGravity(Gravity.CENTER);
			addEditNumListener();
		}
	}

	private void addEditNumListener() {
		if (editNumWatcher != null) {
			return;
		}
		editNumWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s == null) {
					return;
				}
				String num = s.toString();
				// A cap of 0 or less skips this check. With maxNumber 50, typing 120 resets the
				// text to 50. That setText fires this method again, which then finds 50 within the
				// cap and stops.
				if (maxNumber > 0 && !num.equals("")
						&& Integer.parseInt(MousekeTools.getNumFromString(num)) > maxNumber) {
					editNum.setText(String.valueOf(maxNumber));
					return;
				}
			}
		};
		editNum.addTextChangedListener(editNumWatcher);
	}

	/** 初始化加减按钮布局 */
	private void initLayout() {
		// One fifteenth of the screen width: a 1080-pixel screen gives 72-pixel buttons.
		btnWidth = SpotliveTabBarRootActivity.getScreenWidth() / 15;

		pad = (int) MousekeTools.getRightSize(8, 0, 0);

		params = new LayoutParams(btnWidth, btnWidth);
		params.leftMargin = pad;
		params.rightMargin = pad;
		params.gravity = Gravity.CENTER_VERTICAL;

		add = new ImageView(context);
		add.setLayoutParams(params);
		add.setImageResource(addIconRes);

		delete = new ImageView(context);
		delete.setLayoutParams(params);
		delete.setImageResource(deleteIconRes);

		editNum = new EditText(context);
		editNum.setInputType(InputType.TYPE_CLASS_NUMBER);
		editNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		editNum.setTextColor(ThemeColors.textColor);
		// The box is 1.5 button widths (108 pixels for 72-pixel buttons), or 2 widths with 4 ems
		// when CurrentApp.currentAppIsZhihedianlan is true.
		int tempWidth = btnWidth * 3 / 2;
		int ems = 2;
		if (CurrentApp.currentAppIsZhihedianlan()) {
			ems = 4;
			tempWidth = btnWidth * 2;
		}
		params_edit = new LayoutParams(tempWidth, btnWidth);
		editNum.setEms(ems);
		editNum.setEnabled(false);
		editNum.setSingleLine();
		editNum.setBackgroundResource(ResourceIndexer.getResourceId("R.drawable.shop_count_bg"));
		editNum.setLayoutParams(params_edit);
		editNum.setGravity(Gravity.CENTER);
		// Shows the starting value 1, clamped to the bounds set so far, and sets the initial
		// button states.
		editNumber();

		addView(delete, params);
		addView(editNum, params_edit);
		addView(add, params);
		setGravity(Gravity.CENTER_VERTICAL);

		add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rereading first makes a typed value the base for the step.
				setCurrentNumber();
				number++;
				editNumber();
			}
		});

		delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurrentNumber();
				// At the lower bound the decrement is refused. The message shows only for a bound
				// above 1, so at 0 or 1 the press does nothing.
				if (number == limitNumber) {
					if (limitNumber > 1) {
						AyDialog.showSimpleMsgOnlyOk(context, "起批量为" + String.valueOf(limitNumber));
					}
				} else {
					number--;
					editNumber();
				}

			}
		});
	}

	/** 控制加减按钮显示 */
	private void controlBtn() {
		// The equality case is tested first, so when limitNumber equals maxNumber both buttons
		// stay enabled. With limit 0 and max 5, a number of 5 disables only the plus button.
		if ((number == limitNumber)) {
			delete.setEnabled(true);
			add.setEnabled(true);
		} else if (number > limitNumber && number < maxNumber) {
			delete.setEnabled(true);
			add.setEnabled(true);
		} else if (number >= maxNumber) {
			delete.setEnabled(true);
			add.setEnabled(false);
		} else if ((number < limitNumber)) {
			delete.setEnabled(false);
			add.setEnabled(true);
		}

		if (this.number == 0) {
			delete.setVisibility(View.INVISIBLE);
			editNum.setVisibility(View.INVISIBLE);
		} else {
			delete.setVisibility(View.VISIBLE);
			editNum.setVisibility(View.VISIBLE);
		}
	}

	/***
	 * 输入编辑框
	 * 
	 */
	private void editNumber() {
		// The minimum is applied before the maximum, so if limitNumber exceeds maxNumber the
		// maximum wins: limit 10 and max 5 give 5.
		if (number < limitNumber) {
			number = limitNumber;
		}
		if (number > maxNumber) {
			number = maxNumber;
		}

		editNum.setText((int) number + "");
		editNum.setSelection(editNum.getText().length());
		controlBtn();
		if (priceInterface != null) {
			priceInterface.setItemTotalPrice();
			priceInterface.setAllTotalPrice();
		}
	}

	/** 读取当前编辑框的数字 */
	private void setCurrentNumber() {
		String editStr = editNum.getEditableText().toString();
		if (editStr.equals("")) {
			number = 0;
		} else {
			number = Float.parseFloat(editStr);
		}
		lastCount = number;
	}
}
