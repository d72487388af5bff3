package com.dalrator.sdk.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class BitmapTools {

	/**
	 * A copy of the picture with the second bitmap drawn in its bottom right corner.
	 */
	public static Bitmap mergeBitmap(Bitmap background, Bitmap corner) {
		Bitmap result = background.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(corner, result.getWidth() - corner.getWidth(),
				result.getHeight() - corner.getHeight(), null);
		return result;
	}
}
