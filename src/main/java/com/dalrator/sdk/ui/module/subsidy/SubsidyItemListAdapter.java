/*
 * Lists the child items of one group as rows of image, title and optional subtitle. Rows are built
 * and bound by the nested ViewHolder through the static getHolder, which SubsidyMainListAdapter
 * also uses for its sectioned list; here the row's header text is always hidden. setItems and
 * setImgWidth only store values, so the caller must refresh the list itself, and the image width
 * must be set before rows are first created.
 */
package com.dalrator.sdk.ui.module.subsidy;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The child items of one group: image, title and subtitle per row.
 */
public class SubsidyItemListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Starts empty so getCount is 0 before setItems is called.
	 */
	private List<Item> items = new ArrayList<Item>();
	private Item parentItem;
	/**
	 * Applied only when getHolder inflates a row; recycled rows keep the size they were built
	 * with.
	 */
	private int imgWidth = LinearLayout.LayoutParams.WRAP_CONTENT;

	public SubsidyItemListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * A null list becomes an empty one, so getCount never fails; no change notice is sent here.
	 */
	public void setItems(List<Item> items, Item parentItem) {
		this.items = items == null ? new ArrayList<Item>() : items;
		this.parentItem = parentItem;
	}

	public void setImgWidth(int imgWidth) {
		this.imgWidth = imgWidth;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = getHolder(context, convertView, imgWidth);
		// Rows are shared with the sectioned list, which may have shown a group title on this
		// recycled view.
		holder.header.setVisibility(View.GONE);
		holder.bind(items.get(position), parentItem);
		return holder.row;
	}

	/**
	 * The holder of a recycled row, or a new row with its holder.
	 */
	static ViewHolder getHolder(Context context, View convertView, int imgWidth) {
		// Only a view carrying a ViewHolder tag is reused; any other view is replaced by a fresh
		// inflate.
		if (convertView != null && convertView.getTag() instanceof ViewHolder)
			return (ViewHolder) convertView.getTag();
		ViewHolder holder = new ViewHolder();
		holder.row = View.inflate(context, ResourceIndexer.getResourceId("R.layout.subsidy_item_list_item"), null);
		holder.header = (TextView) holder.row.findViewById(ResourceIndexer.getResourceId("R.id.subsidy_item_header"));
		holder.img = (SpotliveImageView) holder.row.findViewById(ResourceIndexer.getResourceId("R.id.subsidy_item_img"));
		holder.title = (TextView) holder.row.findViewById(ResourceIndexer.getResourceId("R.id.subsidy_item_title"));
		holder.subtitle = (TextView) holder.row.findViewById(ResourceIndexer.getResourceId("R.id.subsidy_item_subtitle"));
		// Width and height are the same, so with imgWidth 120 the image is 120 by 120 pixels; the
		// default WRAP_CONTENT leaves both to the image.
		holder.img.setLayoutParams(new LinearLayout.LayoutParams(imgWidth, imgWidth));
		holder.row.setTag(holder);
		return holder;
	}

	static class ViewHolder {
		View row;
		TextView header;
		SpotliveImageView img;
		TextView title;
		TextView subtitle;

		void bind(Item item, Item parentItem) {
			title.setText(item.getTitle());
			String sub = item.getSubtitle();
			subtitle.setText(sub == null ? "" : sub);
			// An empty subtitle is hidden just like a null one, so the row shrinks to the title.
			subtitle.setVisibility(sub == null || sub.equals("") ? View.GONE : View.VISIBLE);
			item.showImg(img, "explorer", parentItem);
		}
	}
}
