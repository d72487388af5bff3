/*
 * Shows the cart icon with a count badge laid over its top right corner, taken from
 * ShoppingPeople's list of lines. The view does not follow the cart on its own: it counts once at
 * creation, and callers must run updateShoppingCatNum after the cart changes.
 */
package com.dalrator.sdk.pay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;

import java.util.List;

/**
 * The cart icon with the number of cart lines in a badge at its top right corner; the badge is
 * hidden while the cart is empty.
 */
public class ShoppingCatButton extends FrameLayout {

	private ImageView catImage;
	private TextView catNum;

	public ShoppingCatButton(Context context) {
		super(context);
		init(context);
	}

	public ShoppingCatButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		catImage = new ImageView(context);
		catImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The image is added first, so the badge added later is drawn on top of it.
		addView(catImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		catNum = new TextView(context);
		catNum.setTextColor(Color.WHITE);
		catNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		catNum.setGravity(Gravity.CENTER);
		// This padding is in pixels, not dp.
		catNum.setPadding(6, 0, 6, 0);
		GradientDrawable badge = new GradientDrawable();
		badge.setColor(ThemeColors.highlightColor);
		// The large radius rounds the badge into a circle for one digit and into a pill for more.
		badge.setCornerRadius(100);
		catNum.setBackgroundDrawable(badge);
		addView(catNum, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.RIGHT));
		// The count is set at creation so the badge is right before any update.
		updateShoppingCatNum();
	}

	public void setShoppingCatImage(int resId) {
		catImage.setImageResource(resId);
	}

	public void updateShoppingCatNum() {
		int num = 0;
		// A missing singleton or list counts as 0, which hides the badge.
		if (ShoppingPeople.shoppingPeople != null) {
			List<Goods> shops = ShoppingPeople.shoppingPeople.getShops();
			num = shops == null ? 0 : shops.size();
		}
		catNum.setText(String.valueOf(num));
		catNum.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
	}
}
