// Stand-in for the Weibo SDK's image payload (com.sina.weibo.sdk.api.ImageObject).
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
	private Bitmap image;

	/** Sets the image. */
	public void b(Bitmap image) {
		this.image = image;
	}
}
