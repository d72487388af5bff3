package com.dalrator.sdk.tools.imagecache;

/**
 * Holds the app's one web image cache.
 */
public class SpotliveBitmap {

	public static WebImageCache webImageCache = new WebImageCache();
}
