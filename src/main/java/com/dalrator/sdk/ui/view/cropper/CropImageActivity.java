package com.dalrator.sdk.ui.view.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the image whose path comes in before_crop_image with a square frame that the user drags
 * (or resizes from its lower right corner). "确定" saves the framed part as a JPEG file in the
 * cache directory and returns its path with RESULT_OK under after_crop_image.
 */
public class CropImageActivity extends DalratorActivity {

	public static final String before_crop_image = "before_crop_image";
	public static final String after_crop_image = "after_crop_image";
	private static final int maxImageSide = 1280;
	CropView cropView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIndexer.getResourceId("R.layout.pick_crop_image"));
		Bitmap bitmap = readBitmap(getIntent().getStringExtra(before_crop_image));
		if (bitmap == null) {
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		cropView = new CropView(this, bitmap);
		FrameLayout content = (FrameLayout) findViewById(ResourceIndexer.getResourceId("R.id.pick_crop_content"));
		content.addView(cropView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		findViewById(ResourceIndexer.getResourceId("R.id.pick_crop_cancel")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(ResourceIndexer.getResourceId("R.id.pick_crop_ok")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String path = saveCropped(cropView.getCroppedBitmap());
				if (path == null) {
					Toast.makeText(CropImageActivity.this, "图片保存失败", Toast.LENGTH_SHORT).show();
					return;
				}
				mIntent.putExtra(after_crop_image, path);
				setResult(RESULT_OK, mIntent);
				finish();
			}
		});
	}

	/**
	 * Decodes the file scaled down by powers of two until its longer side is at most maxImageSide.
	 * Returns null when the path is null or no image can be read from it.
	 */
	private Bitmap readBitmap(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > maxImageSide) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	private String saveCropped(Bitmap bitmap) {
		File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
		File file = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Draws the bitmap fitted into the view and a square frame over it; outside the frame the
	 * image is dimmed. Until the view has a size the frame covers the whole bitmap.
	 */
	static class CropView extends View {
		private static final float minSide = 60;
		private final Bitmap bitmap;
		private final RectF imageRect = new RectF();
		private RectF frame;
		private final Paint dimPaint = new Paint();
		private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private float lastX, lastY;
		private boolean resizing;

		CropView(Context context, Bitmap bitmap) {
			super(context);
			this.bitmap = bitmap;
			dimPaint.setColor(Color.argb(140, 0, 0, 0));
			framePaint.setColor(Color.WHITE);
			framePaint.setStyle(Paint.Style.STROKE);
			framePaint.setStrokeWidth(3);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
			float bw = bitmap.getWidth() * scale, bh = bitmap.getHeight() * scale;
			imageRect.set((w - bw) / 2, (h - bh) / 2, (w + bw) / 2, (h + bh) / 2);
			float side = Math.min(bw, bh) * 0.8f;
			frame = new RectF(imageRect.centerX() - side / 2, imageRect.centerY() - side / 2,
					imageRect.centerX() + side / 2, imageRect.centerY() + side / 2);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			canvas.drawBitmap(bitmap, null, imageRect, null);
			if (frame == null) {
				return;
			}
			canvas.drawRect(0, 0, getWidth(), frame.top, dimPaint);
			canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), dimPaint);
			canvas.drawRect(0, frame.top, frame.left, frame.bottom, dimPaint);
			canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, dimPaint);
			canvas.drawRect(frame, framePaint);
			canvas.drawRect(frame.right - 24, frame.bottom - 24, frame.right, frame.bottom, framePaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (frame == null) {
				return false;
			}
			float x = event.getX(), y = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				resizing = Math.abs(x - frame.right) < 48 && Math.abs(y - frame.bottom) < 48;
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = x - lastX, dy = y - lastY;
				if (resizing) {
					float maxSide = Math.min(imageRect.right - frame.left, imageRect.bottom - frame.top);
					float side = Math.max(minSide, Math.min(maxSide, frame.width() + Math.max(dx, dy)));
					frame.right = frame.left + side;
					frame.bottom = frame.top + side;
				} else {
					dx = Math.max(imageRect.left - frame.left, Math.min(imageRect.right - frame.right, dx));
					dy = Math.max(imageRect.top - frame.top, Math.min(imageRect.bottom - frame.bottom, dy));
					frame.offset(dx, dy);
				}
				invalidate();
				break;
			}
			lastX = x;
			lastY = y;
			return true;
		}

		/**
		 * The part of the bitmap under the frame, in the bitmap's own pixels.
		 */
		Bitmap getCroppedBitmap() {
			if (frame == null) {
				return bitmap;
			}
			float scale = bitmap.getWidth() / imageRect.width();
			int left = Math.max(0, (int) ((frame.left - imageRect.left) * scale));
			int top = Math.max(0, (int) ((frame.top - imageRect.top) * scale));
			int width = Math.max(1, Math.min(bitmap.getWidth() - left, (int) (frame.width() * scale)));
			int height = Math.max(1, Math.min(bitmap.getHeight() - top, (int) (frame.height() * scale)));
			return Bitmap.createBitmap(bitmap, left, top, width, height);
		}
	}
}
