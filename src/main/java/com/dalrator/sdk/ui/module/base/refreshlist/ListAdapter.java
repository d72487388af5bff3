package com.dalrator.sdk.ui.module.base.refreshlist;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;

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

	/**
	 * A row for a swipe list: the content, contentWidth wide, followed by a "删除" part
	 * rightViewWidth wide that a left swipe shows. Returns that part; the row is its parent.
	 */
	protected static TextView addSwipeDelete(View content, int contentWidth, int rightViewWidth) {
		LinearLayout row = new LinearLayout(content.getContext());
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.addView(content, new LinearLayout.LayoutParams(contentWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		TextView delete = new TextView(content.getContext());
		delete.setText("删除");
		delete.setGravity(Gravity.CENTER);
		delete.setTextColor(Color.WHITE);
		delete.setBackgroundColor(ThemeColors.deleteBtnColor);
		row.addView(delete, new LinearLayout.LayoutParams(rightViewWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		return delete;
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
