package com.dalrator.sdk.tools.imagecache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalrator.myapp.CrashApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Images shown by SpotliveImageView, kept by URL in memory and as files in the app's cache
 * directory, and found again by the id of the item they belong to.
 */
public class WebImageCache {

	private final Map<String, SoftReference<Bitmap>> memory = new HashMap<String, SoftReference<Bitmap>>();
	private final Map<Long, String> urlByItemId = new HashMap<Long, String>();

	private File fileOf(String url) {
		File dir = new File(CrashApplication.getAppContext().getCacheDir(), "web_image_cache");
		dir.mkdirs();
		return new File(dir, Integer.toHexString(url.hashCode()) + ".png");
	}

	public void put(String url, Bitmap bitmap, Long itemId) {
		memory.put(url, new SoftReference<Bitmap>(bitmap));
		if (itemId != null)
			urlByItemId.put(itemId, url);
		try {
			FileOutputStream out = new FileOutputStream(fileOf(url));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public Bitmap get(String url) {
		if (url == null)
			return null;
		SoftReference<Bitmap> ref = memory.get(url);
		Bitmap bitmap = ref == null ? null : ref.get();
		if (bitmap == null && fileOf(url).exists())
			bitmap = readBitMap(fileOf(url).getPath());
		return bitmap;
	}

	/**
	 * The cached file of the URL, or null when it was never stored.
	 */
	public String getFilePath(String url) {
		File file = fileOf(url);
		return file.exists() ? file.getPath() : null;
	}

	public String getUrlWithItemId(Long itemId) {
		return urlByItemId.get(itemId);
	}

	public Bitmap getBitmapWithItemId(Long itemId) {
		return get(getUrlWithItemId(itemId));
	}

	/**
	 * Decodes an image file at 2 bytes per pixel; null when it cannot be read.
	 */
	public static Bitmap readBitMap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeFile(path, options);
	}
}
