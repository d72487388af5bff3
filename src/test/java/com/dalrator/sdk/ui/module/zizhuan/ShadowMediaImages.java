package com.dalrator.sdk.ui.module.zizhuan;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric shadow standing in for the device's media store: a picture saved to the gallery
 * (MediaStore.Images.Media.insertImage) is taken, which Robolectric's own image decoding cannot do.
 */
@Implements(MediaStore.Images.Media.class)
public class ShadowMediaImages {

	@Implementation
	protected static String insertImage(ContentResolver resolver, String imagePath, String name, String description) {
		return Uri.fromFile(new File(imagePath)).toString();
	}
}
