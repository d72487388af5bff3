/*
 * Holds a list of MerchantsImage and gives each one a SpotliveImageView filled through
 * MerchantsImage.showPimgthumb; positions double as item ids.
 */
package com.dalrator.sdk.ui.view.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The thumbnails of a HorizontalListView: one square image per MerchantsImage.
 */
public class HAdapter extends BaseAdapter {

	private List<MerchantsImage> imgList = new ArrayList<MerchantsImage>();

	public void setImgList(List<MerchantsImage> imgList) {
		// A null list becomes an empty one so getCount never fails; a given list is kept itself,
		// not copied.
		this.imgList = imgList == null ? new ArrayList<MerchantsImage>() : imgList;
	}

	@Override
	public int getCount() {
		return imgList.size();
	}

	@Override
	public Object getItem(int position) {
		return imgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SpotliveImageView imageView = (SpotliveImageView) convertView;
		if (imageView == null) {
			// The size is a fifth of the screen width, with a tenth of that as the margin on every
			// side: on a 1080 px screen, 216 px squares with 21 px margins.
			int size = parent.getResources().getDisplayMetrics().widthPixels / 5;
			int margin = size / 10;
			imageView = new SpotliveImageView(parent.getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(margin, margin, margin, margin);
			imageView.setLayoutParams(lp);
		}
		// Recycled views keep their size and layout params and only get the new image.
		MerchantsImage.showPimgthumb(imgList.get(position), imageView);
		return imageView;
	}
}
