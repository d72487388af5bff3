/*
 * Shows every child item in one flat list, split into sections under their group titles, and keeps
 * the current section title pinned at the top. Position i of the list is allList entry i; its
 * group is found in menuList by matching the item's parent id with a group's item id. A row shows
 * its group title only when its parent id differs from the row before, so children of one group
 * must lie next to each other in allList. As scroll listener it hands the first visible position
 * to PinnedHeaderListView.configureHeaderView; the pinned header's state and title come from
 * getPinnedHeaderState and configurePinnedHeader.
 */
package com.dalrator.sdk.ui.module.subsidy;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ui.module.fastorder.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A sectioned list: one row per child item (allList, group by group in menuList order), the first
 * row of a group carrying the group's title; the title of the group at the top stays pinned
 * while its rows scroll under it.
 */
public class SubsidyMainListAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderAdapter,
		AbsListView.OnScrollListener {

	private Context context;
	private List<Item> menuList = new ArrayList<Item>();
	private List<Item> allList = new ArrayList<Item>();
	private int imgWidth = LinearLayout.LayoutParams.WRAP_CONTENT;

	public SubsidyMainListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * The groups and their children; the lists are kept by reference.
	 */
	public void setList(List<Item> menuList, List<Item> allList) {
		// Neither list may be null, since getCount and getGroup read them directly.
		this.menuList = menuList;
		this.allList = allList;
	}

	public void setImgWidth(int imgWidth) {
		this.imgWidth = imgWidth;
	}

	@Override
	public int getCount() {
		return allList.size();
	}

	@Override
	public Object getItem(int position) {
		return allList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the child list's row holder, so images get the same imgWidth square.
		SubsidyItemListAdapter.ViewHolder holder = SubsidyItemListAdapter.getHolder(context, convertView, imgWidth);
		Item item = allList.get(position);
		// The group is passed to bind as the parent item for the row image.
		holder.bind(item, getGroup(position));
		if (isFirstOfGroup(position)) {
			Item group = getGroup(position);
			holder.header.setVisibility(View.VISIBLE);
			holder.header.setText(group == null ? "" : group.getTitle());
		} else {
			holder.header.setVisibility(View.GONE);
		}
		return holder.row;
	}

	/**
	 * Linear scan of menuList on each call; an item whose parent id matches no group gets null,
	 * which is shown as an empty title.
	 */
	private Item getGroup(int position) {
		long parentId = allList.get(position).getParentId();
		for (Item group : menuList) {
			if (group.getItemId() == parentId)
				return group;
		}
		return null;
	}

	/**
	 * With parent ids 5, 5, 7, positions 0 and 2 start a group and position 1 does not.
	 */
	private boolean isFirstOfGroup(int position) {
		return position == 0 || allList.get(position - 1).getParentId().longValue() != allList.get(position)
				.getParentId().longValue();
	}

	@Override
	public int getPinnedHeaderState(int position) {
		if (position < 0 || position >= allList.size())
			return PINNED_HEADER_GONE;
		// The next row opens a new section, so the pinned title is pushed up by the incoming one:
		// with parent ids 5, 5, 7, position 1 gives PUSHED_UP while positions 0 and 2 give
		// VISIBLE.
		if (position + 1 < allList.size() && isFirstOfGroup(position + 1))
			return PINNED_HEADER_PUSHED_UP;
		return PINNED_HEADER_VISIBLE;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		Item group = getGroup(position);
		TextView title = (TextView) header.findViewById(ResourceIndexer.getResourceId("R.id.fast_order_sort_title_txt"));
		// A header layout without this text view keeps whatever title it had.
		if (title != null)
			title.setText(group == null ? "" : group.getTitle());
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Other list types get no pinned-header update.
		if (view instanceof PinnedHeaderListView)
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
	}
}
