/*
 * Binds synced Item objects from the base adapter to rows inflated from layout and id names looked
 * up through ResourceIndexer. Each new row keeps its views in a SingleItemModuleViewHolder tag, so
 * recycled rows skip the lookups.
 */
package com.dalrator.sdk.ui.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.syncitem.BaseSyncItemAdapter;

/**
 * Item rows of a synced level: the item's "explorer" image, its title and subtitle. Row taps are
 * handled by the list's module.
 */
public class ExplorerAdapter extends BaseSyncItemAdapter {

	public ExplorerAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SingleItemModuleViewHolder holder;
		if (convertView == null) {
			holder = new SingleItemModuleViewHolder();
			// Inflated with no parent; the list supplies the layout params when it adds the row.
			convertView = View.inflate(context, ResourceIndexer.getResourceId("R.layout.view_explorer_item"), null);
			holder.spotliveImageView = (SpotliveImageView) convertView
					.findViewById(ResourceIndexer.getResourceId("R.id.view_explorer_item_img"));
			holder.txt_title = (TextView) convertView
					.findViewById(ResourceIndexer.getResourceId("R.id.view_explorer_item_title"));
			holder.txt_subTitle = (TextView) convertView
					.findViewById(ResourceIndexer.getResourceId("R.id.view_explorer_item_subtitle"));
			convertView.setTag(holder);
		} else {
			holder = (SingleItemModuleViewHolder) convertView.getTag();
		}
		Item item = (Item) getItem(position);
		holder.txt_title.setText(item.getTitle());
		String subtitle = item.getSubtitle();
		// A null or empty subtitle hides its line. The else branch shows it again, since a
		// recycled row may have been hidden.
		if (subtitle == null || subtitle.equals("")) {
			holder.txt_subTitle.setVisibility(View.GONE);
		} else {
			holder.txt_subTitle.setVisibility(View.VISIBLE);
			holder.txt_subTitle.setText(subtitle);
		}
		// Called on every bind, recycled rows included, with the key "explorer" and the row's
		// image view.
		item.showImg(holder.spotliveImageView, "explorer", null);
		return convertView;
	}
}
