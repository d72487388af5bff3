/*
 * Wraps whatever adapter is set in a HeaderViewGridAdapter. That wrapper puts one row of cells per
 * header before the wrapped items and shifts later positions past them. The header list is shared
 * by reference with the wrapper, so a header added after setAdapter appears once the wrapper is
 * notified. onMeasure keeps the wrapper's column count equal to the grid's, because the number of
 * header cells depends on it.
 */
package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView with header views above its cells, each header as wide as the grid. A header takes
 * one whole row: its first cell holds the header, the other cells of the row stay empty.
 * Positions given to item listeners count these header cells (numColumns per header). Inside a
 * ScrollView the grid is as tall as all its rows.
 */
public class HeaderGridView extends GridView {

	/**
	 * One header: the view as given, the container the grid shows, the object getItem returns for
	 * it, and whether its cell can be tapped.
	 */
	private static class FixedViewInfo {
		View view;
		ViewGroup viewContainer;
		Object data;
		boolean isSelectable;
	}

	private final List<FixedViewInfo> headerViewInfos = new ArrayList<FixedViewInfo>();
	private HeaderViewGridAdapter wrapper;

	public HeaderGridView(Context context) {
		super(context);
	}

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void addHeaderView(View v) {
		addHeaderView(v, null, true);
	}

	public void addHeaderView(View v, Object data, boolean isSelectable) {
		FixedViewInfo info = new FixedViewInfo();
		FrameLayout container = new FullWidthFixedViewLayout(getContext());
		container.addView(v);
		info.view = v;
		info.viewContainer = container;
		info.data = data;
		info.isSelectable = isSelectable;
		headerViewInfos.add(info);
		if (wrapper != null) {
			wrapper.notifyDataSetChanged();
		}
	}

	public int getHeaderViewsCount() {
		return headerViewInfos.size();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (adapter == null) {
			wrapper = null;
			super.setAdapter(null);
			return;
		}
		wrapper = new HeaderViewGridAdapter(headerViewInfos, adapter);
		wrapper.setNumColumns(getNumColumnsCompat());
		super.setAdapter(wrapper);
	}

	private int getNumColumnsCompat() {
		int n = getNumColumns();
		// A count below 1, such as the auto-fit value before the first measure, is taken as one
		// column, so the wrapper's / and % never divide by zero.
		return n > 0 ? n : 1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			// Inside a ScrollView the height is unspecified; AT_MOST with the largest size a
			// MeasureSpec holds makes GridView measure every row instead of one.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The first pass settles the real column count. If it differs from the wrapper's count,
		// the header cell count changed (2 headers take 2 cells at one column but 6 at three), so
		// the grid is measured again.
		if (wrapper != null && wrapper.setNumColumns(getNumColumnsCompat())) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/** Holds a header and measures it to the grid's inner width. */
	private class FullWidthFixedViewLayout extends FrameLayout {
		FullWidthFixedViewLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The grid's last measured width less its padding. This is 0 before the grid is
			// measured, and then the spec from the cell is kept.
			int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
					- HeaderGridView.this.getPaddingRight();
			if (width > 0) {
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	private static class HeaderViewGridAdapter extends android.widget.BaseAdapter implements WrapperListAdapter {

		private final List<FixedViewInfo> headers;
		private final ListAdapter adapter;
		private int numColumns = 1;

		HeaderViewGridAdapter(List<FixedViewInfo> headers, ListAdapter adapter) {
			this.headers = headers;
			this.adapter = adapter;
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		/** Returns true when the count changed. */
		boolean setNumColumns(int numColumns) {
			if (this.numColumns == numColumns) {
				return false;
			}
			this.numColumns = numColumns;
			notifyDataSetChanged();
			return true;
		}

		private int headerCells() {
			return headers.size() * numColumns;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return adapter;
		}

		@Override
		public int getCount() {
			return headerCells() + adapter.getCount();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			if (position < headerCells()) {
				// Only the first cell of a header row can be enabled, and only when that header is
				// selectable; filler cells never are. With 3 columns, position 3 is header 1's own
				// cell, and 4 and 5 are its fillers.
				return position % numColumns == 0 && headers.get(position / numColumns).isSelectable;
			}
			return adapter.isEnabled(position - headerCells());
		}

		@Override
		public Object getItem(int position) {
			if (position < headerCells()) {
				return position % numColumns == 0 ? headers.get(position / numColumns).data : null;
			}
			return adapter.getItem(position - headerCells());
		}

		@Override
		public long getItemId(int position) {
			if (position < headerCells()) {
				return -1;
			}
			return adapter.getItemId(position - headerCells());
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			// Header and filler cells get the negative header type, which the list's recycler does
			// not keep, so they never reach the wrapped adapter as convertView.
			if (position < headerCells()) {
				return ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
			}
			return adapter.getItemViewType(position - headerCells());
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position < headerCells()) {
				FixedViewInfo info = headers.get(position / numColumns);
				if (position % numColumns == 0) {
					return info.viewContainer;
				}
				// The empty cells beside a header take its height so the row stays whole.
				View empty = new View(parent.getContext());
				empty.setVisibility(View.INVISIBLE);
				empty.setMinimumHeight(info.viewContainer.getHeight());
				return empty;
			}
			// Items follow the header cells: with 2 headers and 3 columns, position 7 is item 1 of
			// the wrapped adapter.
			return adapter.getView(position - headerCells(), convertView, parent);
		}
	}
}
