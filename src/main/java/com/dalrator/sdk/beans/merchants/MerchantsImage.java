/*
 * Describes one image record (id, size, type, ts, index) parsed from JSON, either as an array
 * through getMerchantsImages or as a single object through getMerchantsImage. The static display
 * helpers pass an image to LoadImage for a thumbnail or a full image and fall back to
 * AppConfig.defaultImageResId when the image is null. getImageUrl builds an image address through
 * MousekeTools from id, ts and a requested size string.
 */
package com.dalrator.sdk.beans.merchants;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.PostImageState;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.loadimg.LoadImage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantsImage implements Serializable{
	private static final long serialVersionUID = 1L;
	public String id;	//图片id
	public int height;	//图片高
	public int width;	//图片宽
	public String mime;	//图片类型
	public String ts;	//图片时间戳
	public int index;
	
	@Override
	public String toString() {
		return "MerchantsImage [id=" + id + ", height=" + height + ", width="
				+ width + ", mime=" + mime + ", ts=" + ts + "]";
	}
	
	/**
	 * A null image shows AppConfig.defaultImageResId instead of loading anything. imageView must not be
	 * null.
	 */
	public static void showPimgthumb(MerchantsImage merchantsImage, SpotliveImageView imageView) {
		if (merchantsImage == null) {
			imageView.setImageResource(AppConfig.defaultImageResId);
			return;
		}
		LoadImage.displayImage_pimgthumb(merchantsImage, imageView);
	}

	/**
	 * Uses the same null fallback as showPimgthumb, but loads through LoadImage.displayImage_Pimg
	 * instead of the thumbnail loader.
	 */
	public static void showPimg(MerchantsImage merchantsImage, SpotliveImageView imageView) {
		if (merchantsImage == null) {
			imageView.setImageResource(AppConfig.defaultImageResId);
			return;
		}
		LoadImage.displayImage_Pimg(merchantsImage, imageView);
	}
	
	/**
	 * The id is concatenated into a string, so a null id is passed on as "null".
	 * MousekeTools.getImagePis receives the id with the size settings, and makeMerchantsImageUrl
	 * receives ts together with the resulting PostImageState.
	 */
	public String getImageUrl(String sizeStr){
		PostImageState postImageState = MousekeTools.getImagePis(""+id, "0", AppConfig.imageSize, sizeStr);
		return MousekeTools.makeMerchantsImageUrl(ts, postImageState);
	}
	
	/**
	 * Null or empty input returns an empty list. Height and width each have their own try block,
	 * so a non-numeric value becomes 0 and parsing goes on. Index does not, so a bad index raises
	 * a JSONException that ends the loop: images already added are kept, and the current and later
	 * ones are dropped.
	 */
	public static List<MerchantsImage> getMerchantsImages(String imgsResult){
		List<MerchantsImage> merchantsImages = new ArrayList<MerchantsImage>();
		if(imgsResult==null||(imgsResult!=null&&imgsResult.equals(""))){
			return merchantsImages;
		}
		try {
			JSONArray jsonArray = new JSONArray(imgsResult);
			for (int i = 0, count = jsonArray.length(); i < count; i++) {
				MerchantsImage categoryImg = new MerchantsImage();
				JSONObject object = (JSONObject) jsonArray.opt(i);
				if (object.has("id")) {
					categoryImg.id = object.getString("id");
				}
				if (object.has("height")) {
					int height = 0;
					try {
						height = object.getInt("height");
					} catch (Exception e) {
					}
					categoryImg.height = height;
				}
				if (object.has("width")) {
					int width = 0;
					try {
						width = object.getInt("width");
					} catch (Exception e) {
					}
					categoryImg.width = width;
				}
				if (object.has("mime")) {
					categoryImg.mime = object.getString("mime");
				}
				if (object.has("ts")) {
					categoryImg.ts = object.getString("ts");
				}
				
				if (object.has("index")) {
					categoryImg.index = object.getInt("index");
				}
				
				merchantsImages.add(categoryImg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return merchantsImages;
	}
	
	/**
	 * Parses only when MousekeTools.isJsonString accepts the text. Otherwise it returns a new
	 * image with a null id and zero sizes, never null. Unlike getMerchantsImages, a bad height or
	 * width here stops reading the remaining keys.
	 */
	public static MerchantsImage getMerchantsImage(String imgsResult){
		MerchantsImage merchantsImage = new MerchantsImage();
		if(MousekeTools.isJsonString(imgsResult)){
			try {
				JSONObject object = new JSONObject(imgsResult);
				if (object.has("id")) {
					merchantsImage.id = object.getString("id");
				}
				if (object.has("height")) {
					merchantsImage.height = object.getInt("height");
				}
				if (object.has("width")) {
					merchantsImage.width = object.getInt("width");
				}
				if (object.has("mime")) {
					merchantsImage.mime = object.getString("mime");
				}
				if (object.has("ts")) {
					merchantsImage.ts = object.getString("ts");
				}
				
				if (object.has("index")) {
					merchantsImage.index = object.getInt("index");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return merchantsImage;
	}
}
