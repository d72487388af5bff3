package com.dalrator.sdk.tools;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

/**
 * Rounded rectangle backgrounds for buttons and fields.
 */
public class ShapeTool {

	/** Filled, with a 1 dp border and 4 dp corners. */
	public static GradientDrawable getNormalBtnShape(Context context, int fillColor, int strokeColor) {
		return getNormalBtnShape(context, fillColor, strokeColor, DensityUtil.dip2px(context, 1),
				DensityUtil.dip2px(context, 4));
	}

	/** Border width and corner radius in pixels. */
	public static GradientDrawable getNormalBtnShape(Context context, int fillColor, int strokeColor,
			int strokeWidth, int radius) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(fillColor);
		drawable.setStroke(strokeWidth, strokeColor);
		drawable.setCornerRadius(radius);
		return drawable;
	}
}
