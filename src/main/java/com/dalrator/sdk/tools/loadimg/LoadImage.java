/*
 * Wraps Universal Image Loader's singleton with fixed display settings for the app's image views,
 * and reads images back from the caches. Plain images share one static options object with a
 * default placeholder and both caches. Avatars use rounded corners with a fade-in. Circle and
 * local-file images build fresh options around Displayer. Cache lookups check SpotliveBitmap's web
 * cache before the loader's memory and disk caches. The loader must be initialised before these
 * calls.
 */
package com.dalrator.sdk.tools.loadimg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.dalrator.myapp.CrashApplication;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.PostImageState;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.ayshare.Items.DalratorShare;
import com.dalrator.sdk.tools.imagecache.SpotliveBitmap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

public class LoadImage {

	/**
	 * Shared by every plain display and load below. It uses the same placeholder for loading,
	 * empty URI and failure, and turns on both caches. RGB_565 takes 2 bytes per pixel, half of
	 * ARGB_8888.
	 */
	private static DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(AppConfig.defaultImageResId)
			.showImageForEmptyUri(AppConfig.defaultImageResId).showImageOnFail(AppConfig.defaultImageResId).cacheInMemory(true).cacheOnDisk(true)
			.considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
			.build();
	/**
	 * Avatar options: the profile drawable as every placeholder, 20-pixel rounded corners, and a
	 * 100 ms fade-in that runs after the parent displayer has set the drawable.
	 */
	private static DisplayImageOptions options_userinfo = new DisplayImageOptions.Builder()
			.showImageOnLoading(ResourceIndexer.getResourceId("R.drawable.profile"))
			.showImageForEmptyUri(ResourceIndexer.getResourceId("R.drawable.profile"))
			.showImageOnFail(ResourceIndexer.getResourceId("R.drawable.profile")).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
			.displayer(new RoundedBitmapDisplayer(20) {
				@Override
				public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
					super.display(bitmap, imageAware, loadedFrom);
					FadeInBitmapDisplayer.animate(imageAware.getWrappedView(), 100);
				}
			})
			.build();

	public static void displayLocalImage(String urlOrUri, ImageView imageView, int resId) {
		if (resId == 0)
			resId = ResourceIndexer.getResourceId("R.drawable.profile");
		// Options are rebuilt on each call because the placeholder depends on resId. Displayer(0)
		// draws the image as a circle or oval, and the bitmap is decoded as ARGB_8888.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(resId).showImageForEmptyUri(resId).showImageOnFail(resId).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888).displayer(new Displayer(0)).build();
		ImageLoader.getInstance().displayImage("file://" + urlOrUri, imageView, options);
	}

	public static void displayImage(String url, ImageView view) {
		ImageLoader.getInstance().displayImage(url, view, options);
	}

	public static void loadImage(String url, ImageLoadingListener imageLoadListener) {
		ImageLoader.getInstance().loadImage(url, options, imageLoadListener);
	}

	public static void displayImage_Pimg(MerchantsImage merchantsImage, ImageView view) {
		String userImg = merchantsImage.getImageUrl("pimg");
		ImageLoader.getInstance().displayImage(userImg, view, options);
	}

	public static void displayImage_pimgthumb(MerchantsImage merchantsImage, ImageView view) {
		String userImg = merchantsImage.getImageUrl("pimgthumb");
		ImageLoader.getInstance().displayImage(userImg, view, options);
	}

	/**
	 * Works like displayLocalImage but passes urlOrUri unchanged, so it must already carry its
	 * scheme.
	 */
	public static void displayCircleImage(String urlOrUri, ImageView imageView, int resId) {
		if (resId == 0)
			resId = ResourceIndexer.getResourceId("R.drawable.profile");
		DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(resId).showImageForEmptyUri(resId).showImageOnFail(resId).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888).displayer(new Displayer(0)).build();
		ImageLoader.getInstance().displayImage(urlOrUri, imageView, options);
	}

	/**
	 * Returns the memory-cache bitmap if there is one, otherwise decodes the disk-cache file for
	 * url, otherwise null. A disk hit is decoded at full size and is not put back into the memory
	 * cache.
	 */
	public static Bitmap getImageFromCache(String url) {
		Bitmap bitmap = ImageLoader.getInstance().getMemoryCache().get(url);
		if (bitmap == null) {
			File collection = ImageLoader.getInstance().getDiskCache().get(url);
			if (collection != null) {
				bitmap = BitmapFactory.decodeFile(collection.getPath());
			}
		}
		return bitmap;
	}

	/**
	 * Checks the app's own web cache before the loader's caches; the result is null only if all
	 * three miss.
	 */
	public static Bitmap getImageFromAllCache(String url) {
		Bitmap bitmap = SpotliveBitmap.webImageCache.get(url);
		if (bitmap == null) {
			bitmap = getImageFromCache(url);
		}
		return bitmap;
	}

	/**
	 * Returns a file path for url: the web cache's path when it holds the image, otherwise the
	 * loader's disk-cache path or its fallback.
	 */
	public static String getImageCacheUrl(String url) {
		String path = null;
		if (SpotliveBitmap.webImageCache.get(url) == null) {
			path = LoadImage.getImageFromCacheUrl(url);
		} else {
			path = SpotliveBitmap.webImageCache.getFilePath(url);
		}
		return path;
	}

	public static String getImageFromCacheUrl(String url) {
		File collection = ImageLoader.getInstance().getDiskCache().get(url);
		if (collection == null) {
			// On a disk-cache miss, the result is the path DalratorShare.saveLogo2LocalJpg
			// returns, not a file for url.
			return DalratorShare.saveLogo2LocalJpg(CrashApplication.getInstance().getApplicationContext());
		}
		return collection.getPath();
	}

	public static void displayImage(Item object, Item parentItem, String fromWhat, ImageView view) {
		String imageUrl = object.getImageUrl(fromWhat, parentItem);
		ImageLoader.getInstance().displayImage(imageUrl, view, options);
	}

	public static void displayUserInfoImg(UserInfo userInfo, ImageView view) {
		// fall back to the follower id, then the user id, when no id is set
		String userIdString = userInfo.getId();
		// The literal string "null" counts as missing, the same as null or empty.
		if (userIdString == null || userIdString.equals("null") || userIdString.equals("")) {
			userIdString = userInfo.followerUserId;
		}
		if (userIdString == null || userIdString.equals("null") || userIdString.equals("")) {
			userIdString = userInfo.userId;
		}
		// userId stays 0 when the id is null or not a number; for example "m12" fails to parse.
		// Only a positive numeric id takes the makeImageUrl branch, and every other id builds a
		// merchant image URL. getImagePis gets the raw string, not the parsed number.
		int userId = 0;
		try {
			userId = Integer.parseInt(userIdString);
		} catch (Exception e) {
		}
		PostImageState pis = MousekeTools.getImagePis(userIdString, "0", AppConfig.imageSize, "avatar");
		String userImg = null;
		if (userId > 0)
			userImg = MousekeTools.makeImageUrl(null, userInfo.getAvatar(), pis);
		else
			userImg = MousekeTools.makeMerchantsImageUrl(userInfo.getAvatar(), pis);
		ImageLoader.getInstance().displayImage(userImg, view, options_userinfo);
	}
}
