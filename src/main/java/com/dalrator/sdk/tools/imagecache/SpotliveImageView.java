package com.dalrator.sdk.tools.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dalrator.sdk.beans.BitmapDisplaySize;
import com.dalrator.sdk.beans.PostImageState;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * An ImageView that loads a web image: the default picture shows until the image arrives (or
 * stays when there is none), and the loaded image goes into the web image cache under its item
 * id.
 */
public class SpotliveImageView extends ImageView {

	private String currentUrl;

	public SpotliveImageView(Context context) {
		super(context);
	}

	public SpotliveImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(String hasImage, String url, PostImageState pis, BitmapDisplaySize size,
			Integer defaultResId) {
		setImageUrl(hasImage, url, pis, size, defaultResId, false);
	}

	/**
	 * @param hasImage "true" when the owner has an image to load
	 * @param centerCrop fill the view with the image, cropping what overflows
	 */
	public void setImageUrl(String hasImage, final String url, final PostImageState pis,
			BitmapDisplaySize size, Integer defaultResId, boolean centerCrop) {
		if (centerCrop)
			setScaleType(ScaleType.CENTER_CROP);
		if (defaultResId != null && defaultResId != 0)
			setImageResource(defaultResId);
		currentUrl = "true".equals(hasImage) ? url : null;
		if (!"true".equals(hasImage) || url == null)
			return;
		Bitmap cached = SpotliveBitmap.webImageCache.get(url);
		if (cached != null) {
			setImageBitmap(cached);
			return;
		}
		ImageSize target = size == null ? null : new ImageSize(size.getWidth(), size.getHeight());
		ImageLoader.getInstance().loadImage(url, target, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage == null)
					return;
				if (url.equals(currentUrl))
					setImageBitmap(loadedImage);
				SpotliveBitmap.webImageCache.put(url, loadedImage, itemIdOf(pis));
			}
		});
	}

	private static Long itemIdOf(PostImageState pis) {
		try {
			return pis == null ? null : Long.valueOf(pis.getId());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
