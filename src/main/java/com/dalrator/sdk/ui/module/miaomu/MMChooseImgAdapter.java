package com.dalrator.sdk.ui.module.miaomu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo grid of the release forms: the picked photos (paths, the form's own list), or, while
 * none is picked, the photos the edited product already has; then an "add" cell as long as fewer
 * than maxCount are shown.
 */
public class MMChooseImgAdapter extends BaseAdapter {

	private Context context;
	private int space;
	private int cellSize;
	private int maxCount = Integer.MAX_VALUE;
	private List<String> imageUrls = new ArrayList<String>();
	private List<MerchantsImage> imageList = new ArrayList<MerchantsImage>();

	public MMChooseImgAdapter(Context context, int space, int totalWidth) {
		this.context = context;
		this.space = space;
		setColumn(4, totalWidth);
	}

	/**
	 * Cells are square: the width less the gaps, shared by the columns.
	 */
	public void setColumn(int column, int totalWidth) {
		cellSize = (totalWidth - space * (column - 1)) / column;
	}

	/** The picked photo paths; the list is kept by reference. */
	public void setImageUrls(List<String> imageUrls) {
		this.imageUrls = imageUrls;
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	/** The photos the product has on the server (shown until a photo is picked). */
	public void setImageList(List<MerchantsImage> imageList) {
		this.imageList = imageList == null ? new ArrayList<MerchantsImage>() : imageList;
	}

	private int shownCount() {
		return Math.min(imageUrls.size() > 0 ? imageUrls.size() : imageList.size(), maxCount);
	}

	/** True for the "add" cell. */
	public boolean isAddCell(int position) {
		return position >= shownCount();
	}

	@Override
	public int getCount() {
		return shownCount() < maxCount ? shownCount() + 1 : shownCount();
	}

	@Override
	public Object getItem(int position) {
		if (isAddCell(position))
			return null;
		return imageUrls.size() > 0 ? imageUrls.get(position) : imageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SpotliveImageView view = convertView instanceof SpotliveImageView ? (SpotliveImageView) convertView
				: new SpotliveImageView(context);
		view.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		if (isAddCell(position)) {
			view.setImageResource(ResourceIndexer.getResourceId("R.drawable.pick_photo_add"));
		} else if (imageUrls.size() > 0) {
			Bitmap bitmap = decode(imageUrls.get(position));
			if (bitmap != null)
				view.setImageBitmap(bitmap);
			else
				view.setImageResource(ResourceIndexer.getResourceId("R.drawable.pick_photo_add"));
		} else {
			MerchantsImage.showPimgthumb(imageList.get(position), view);
		}
		return view;
	}

	/**
	 * The photo scaled down by powers of two to about the cell size.
	 */
	private Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (cellSize > 0 && options.outWidth / (sample * 2) >= cellSize) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
