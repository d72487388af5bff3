/*
 * Shows a loaded image through Universal Image Loader as an oval drawable instead of the parent's
 * rounded-corner one. display wraps each bitmap in a CircleDrawable. That drawable stretches the
 * bitmap over its bounds through a shader matrix rebuilt on each bounds change, then paints a
 * round rect whose radii are half its width and height.
 */
package com.dalrator.sdk.tools.loadimg;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class Displayer extends RoundedBitmapDisplayer {
	public Displayer(int roundPixels) {
		super(roundPixels);
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		// margin is inherited from RoundedBitmapDisplayer; here it only insets the part of the
		// bitmap that is sampled, not the drawn area.
		imageAware.setImageDrawable(new CircleDrawable(bitmap, margin));
	}

	public static class CircleDrawable extends Drawable {

		private final int margin;
		private final RectF mRect = new RectF(), mBitmapRect;

		private final BitmapShader bitmapShader;
		private final Paint paint;

		public CircleDrawable(Bitmap bitmap, int margin) {
			// the drawn area never has a margin; only the bitmap source rect is inset
			this.margin = 0;

			bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			// Source rect sampled from the bitmap: a margin of 5 on a 100x80 bitmap samples
			// (5,5)-(95,75).
			mBitmapRect = new RectF(margin, margin, bitmap.getWidth() - margin, bitmap.getHeight() - margin);

			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setShader(bitmapShader);
		}

		@Override
		protected void onBoundsChange(Rect bounds) {
			super.onBoundsChange(bounds);
			mRect.set(margin, margin, bounds.width() - margin, bounds.height() - margin);

			Matrix shaderMatrix = new Matrix();
			// FILL scales each axis on its own, so the aspect ratio is not kept. Until bounds are
			// set, mRect stays empty and draw paints nothing.
			shaderMatrix.setRectToRect(mBitmapRect, mRect, Matrix.ScaleToFit.FILL);
			bitmapShader.setLocalMatrix(shaderMatrix);
		}

		@Override
		public void draw(Canvas canvas) {
			// Half of each side as radius gives a circle for square bounds and an ellipse
			// otherwise: 100x60 gives radii 50 and 30.
			canvas.drawRoundRect(mRect, mRect.width() / 2, mRect.height() / 2, paint);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}

		@Override
		public void setAlpha(int alpha) {
			paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			paint.setColorFilter(cf);
		}
	}
}
