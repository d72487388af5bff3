package com.dalrator.myapp.system;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

/**
 * A toast that shows an image kept in res/raw (for example a success mark).
 */
public class ToastHelper {

	public static void show(Context context, int rawResId) {
		if (rawResId == 0)
			return;
		ImageView image = new ImageView(context);
		try (InputStream in = context.getResources().openRawResource(rawResId)) {
			image.setImageBitmap(BitmapFactory.decodeStream(in));
		} catch (IOException e) {
			// the image is already decoded; a failed close is ignored
		}
		Toast toast = new Toast(context);
		toast.setView(image);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}
}
