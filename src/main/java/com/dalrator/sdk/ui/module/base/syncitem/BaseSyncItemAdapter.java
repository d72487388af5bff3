/*
 * Holds the Items to show and the Context for building rows. setItems replaces the list that
 * getCount and getItem read, and positions double as item ids.
 */
package com.dalrator.sdk.ui.module.base.syncitem;

import android.content.Context;
import android.widget.BaseAdapter;

import com.dalrator.sdk.ormdb.entities.CoreData.Item;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of synced Items (BaseSyncItemListModule); subclasses build them in getView.
 */
public abstract class BaseSyncItemAdapter extends BaseAdapter {

	/**
	 * Kept for subclasses to inflate their row views.
	 */
	protected Context context;
	protected List<Item> items = new ArrayList<Item>();

	public BaseSyncItemAdapter(Context context) {
		this.context = context;
	}

	/**
	 * null becomes an empty list. The given list is kept by reference, so later changes to it show
	 * after notifyDataSetChanged.
	 */
	public void setItems(List<Item> items) {
		this.items = items == null ? new ArrayList<Item>() : items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * The Item of the row.
	 */
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it changes when Items are inserted or removed.
		return position;
	}
}
