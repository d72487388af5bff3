package com.dalrator.sdk.ui.module.base.refreshlist;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of one type for the pull lists and grids (ListViewModule, GridViewModule): the list is
 * kept by reference, so setProducts(showList) once and notifyDataSetChanged() show every change.
 * Subclasses build the rows in getView.
 */
public abstract class ListAdapter<T> extends BaseAdapter {

	protected List<T> data;
	/** Width of a grid cell's image, set by the grid before its first row. */
	protected int imgWidth;

	public ListAdapter(List<T> data) {
		setProducts(data);
	}

	/**
	 * null shows no rows.
	 */
	public void setProducts(List<T> data) {
		this.data = data == null ? new ArrayList<T>() : data;
	}

	public void setImgWidth(int imgWidth) {
		this.imgWidth = imgWidth;
	}

	/**
	 * Called before each refresh of a grid: a subclass works out here what its rows show.
	 */
	public void setShow() {
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
