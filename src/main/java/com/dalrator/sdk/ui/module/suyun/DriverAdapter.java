/*
 * Shows the photo slots of a sign-up form in a grid, each cell a square image over the slot's
 * name. For each cell the slot's photo file is decoded at a reduced scale from its path; a slot
 * without a path, or whose file cannot be decoded, shows the add-photo drawable instead. The cell
 * size comes from setIconSize and is applied only when a cell is first inflated.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.sdk.engine.ResourceIndexer;

import java.util.ArrayList;
import java.util.List;

/**
 * Photo grid of the sign-up forms: each cell shows its slot's photo (or the add placeholder while
 * empty) at iconSize square, with the slot's name below; a required slot's name starts with "*".
 */
public class DriverAdapter extends BaseAdapter {
	Context context;
	List<AuditPhotoItem> photoItems = new ArrayList<AuditPhotoItem>();
	/**
	 * WRAP_CONTENT is negative, which also turns off downscaling in decode.
	 */
	int iconSize = LinearLayout.LayoutParams.WRAP_CONTENT;

	public DriverAdapter(Context context) {
		this.context = context;
	}

	public void setIconSize(int iconSize) {
		this.iconSize = iconSize;
	}

	public void setPhotoItems(List<AuditPhotoItem> photoItems) {
		// Stored by reference and no redraw is requested; the list must not be null, since
		// getCount reads its size.
		this.photoItems = photoItems;
	}

	@Override
	public int getCount() {
		return photoItems.size();
	}

	@Override
	public Object getItem(int position) {
		return photoItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, ResourceIndexer.getResourceId("R.layout.pick_driver_photo_item"), null);
			holder.icon = (ImageView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.pick_driver_photo_icon"));
			holder.name = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.pick_driver_photo_name"));
			// Square cell: both sides take iconSize.
			holder.icon.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AuditPhotoItem item = photoItems.get(position);
		holder.name.setText(item.nameMustEnter ? "*" + item.name : item.name);
		// The file is decoded again on every bind, recycled cells included.
		Bitmap bitmap = item.iconPath == null ? null : decode(item.iconPath);
		if (bitmap != null) {
			holder.icon.setImageBitmap(bitmap);
		} else {
			holder.icon.setImageResource(ResourceIndexer.getResourceId("R.drawable.pick_photo_add"));
		}
		return convertView;
	}

	/**
	 * Reads the photo scaled down by powers of two until it is no larger than twice the cell.
	 */
	private Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the image size, without pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Only the width is checked. With outWidth 1600 and iconSize 200: 1600/2 = 800 ≥ 400 gives
		// 2, 1600/4 = 400 ≥ 400 gives 4, 1600/8 = 200 < 400 stops, so the photo loads 400 wide. A
		// non-positive iconSize keeps sample 1, full size.
		while (iconSize > 0 && options.outWidth / (sample * 2) >= iconSize * 2) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		// Returns null when the file cannot be decoded, which getView turns into the placeholder.
		return BitmapFactory.decodeFile(path, options);
	}

	class ViewHolder {
		ImageView icon;
		TextView name;
	}
}
