/*
 * Adapts a list of WuliushijieSijiGoods to an Android list view. setGoods swaps in the backing
 * list, and getCount and getItem read straight from it.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieSijiGoods;

import java.util.ArrayList;
import java.util.List;

/**
 * A driver's goods of the driver lists; subclasses build the rows.
 */
public class BaseProductsOfDriverListViewAdapter extends BaseAdapter {

	/**
	 * Starts empty, so getCount returns 0 before any setGoods call.
	 */
	private List<WuliushijieSijiGoods> goods = new ArrayList<WuliushijieSijiGoods>();

	/**
	 * The list is kept by reference.
	 */
	public void setGoods(List<WuliushijieSijiGoods> goods) {
		// null becomes a new empty list, so getCount and getItem never read a null list. Nothing
		// is redrawn here, so callers call notifyDataSetChanged after a change.
		this.goods = goods == null ? new ArrayList<WuliushijieSijiGoods>() : goods;
	}

	@Override
	public int getCount() {
		return goods.size();
	}

	@Override
	public Object getItem(int position) {
		// A position outside 0 to getCount()-1 throws IndexOutOfBoundsException, as List.get does.
		return goods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
}
