/*
 * Gives buttons a drawn background instead of an image. shape builds a GradientDrawable in one
 * colour with optional rounded corners and an outline. setStates pairs a normal and a pressed
 * shape in a StateListDrawable and sets the text colour. The public setters only choose colours,
 * radius and outline for these two helpers, so each call replaces the whole background.
 */
package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;

import com.dalrator.apps.main.ThemeConfig;

/**
 * The app's button: a flat colour background (rounded or square, optionally outlined) that
 * darkens to the pressed colour while held.
 */
public class AyButton extends Button {

	public AyButton(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
	}

	public AyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	/**
	 * The outline width defaults to 2 px.
	 */
	private static GradientDrawable shape(Context context, int color, float radiusDp, int strokeColor) {
		return shape(context, color, radiusDp, strokeColor, 2);
	}

	private static GradientDrawable shape(Context context, int color, float radiusDp, int strokeColor,
			int strokeWidth) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		// The radius is given in dp and converted to pixels for the screen's density, so 5 dp is
		// 10 px at density 2.
		drawable.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radiusDp,
				context.getResources().getDisplayMetrics()));
		// A stroke colour of 0 means no outline; the width is in pixels, not dp.
		if (strokeColor != 0)
			drawable.setStroke(strokeWidth, strokeColor);
		return drawable;
	}

	private void setStates(Drawable normal, Drawable pressed, int textColor) {
		StateListDrawable states = new StateListDrawable();
		// The pressed state must come first. A StateListDrawable uses the first matching entry,
		// and the empty set matches every state, so added first it would hide the pressed look.
		states.addState(new int[] { android.R.attr.state_pressed }, pressed);
		states.addState(new int[] {}, normal);
		setBackgroundDrawable(states);
		setTextColor(textColor);
	}

	public void setSpecialBtn(Context context, int normalColor, int pressedColor, int textColor) {
		setStates(shape(context, normalColor, 5, 0), shape(context, pressedColor, 5, 0), textColor);
	}

	/**
	 * Outlined, with the corner radius (dp) and outline width (px) given.
	 */
	public void setSpecialBtn(Context context, int normalColor, int pressedColor, int textColor, int strokeColor,
			int radius, int strokeWidth) {
		setStates(shape(context, normalColor, radius, strokeColor, strokeWidth),
				shape(context, pressedColor, radius, strokeColor, strokeWidth), textColor);
	}

	public void setSpecialBtnNoYuanjiao(Context context, int normalColor, int pressedColor, int textColor) {
		setStates(shape(context, normalColor, 0, 0), shape(context, pressedColor, 0, 0), textColor);
	}

	public void setSpecialBtnWithStroke(Context context, int normalColor, int pressedColor, int textColor,
			int strokeColor) {
		setStates(shape(context, normalColor, 5, strokeColor), shape(context, pressedColor, 5, strokeColor),
				textColor);
	}

	/**
	 * For buttons on the title bar: the same look with the square corners of the bar.
	 */
	public void setSpecialBtnByTitleLayoutColor(Context context, int normalColor, int pressedColor,
			int textColor) {
		setSpecialBtnNoYuanjiao(context, normalColor, pressedColor, textColor);
	}

	/**
	 * Text only, on a transparent background (title bar buttons).
	 */
	public void setTranBgBtn(Context context) {
		setTranBgBtn(context, Color.WHITE, Color.LTGRAY);
	}

	public void setTranBgBtn(Context context, int textColor, int pressedColor) {
		// Transparent when idle, so only the text shows until the button is pressed.
		setStates(shape(context, Color.TRANSPARENT, 0, 0), shape(context, pressedColor, 0, 0), textColor);
	}

	/**
	 * The theme's main colour with white text.
	 */
	public void setDefaultView(Context context) {
		setSpecialBtn(context, ThemeConfig.mainColor, Color.DKGRAY, Color.WHITE);
	}

	public void setTextSize(float size, boolean bold) {
		// setTextSize(float) takes sp. Bold is faked on the paint, so it works with any font.
		setTextSize(size);
		getPaint().setFakeBoldText(bold);
	}

	public void setAyPadding(int left, int top, int right, int bottom) {
		// The values are in pixels.
		setPadding(left, top, right, bottom);
	}
}
