package com.dalrator.myapp.system;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * A toast that shows an image kept in res/raw (for example a success mark).
 */
public class ToastHelper {

	public static void show(Context context, int rawResId) {
		if (rawResId == 0)
			return;
		ImageView image = new ImageView(context);
		image.setImageBitmap(BitmapFactory.decodeStream(context.getResources().openRawResource(rawResId)));
		Toast toast = new Toast(context);
		toast.setView(image);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}
}
