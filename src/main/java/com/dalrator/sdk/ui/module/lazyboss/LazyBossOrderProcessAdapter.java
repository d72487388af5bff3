/*
 * Holds the notice list given through setNoticeList and draws each notice as a recycled row of
 * date and content. setNoticeList does not redraw, so the caller has to call notifyDataSetChanged
 * after it.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.ui.module.suyun.order.OrderNotice;

import java.util.ArrayList;
import java.util.List;

/**
 * The steps of an order on the order details page, one row each (its date over its text), in the
 * order they happened. Rows are not clickable.
 */
public class LazyBossOrderProcessAdapter extends BaseAdapter {

	private Context context;
	private List<OrderNotice> notices = new ArrayList<OrderNotice>();

	public LazyBossOrderProcessAdapter(Context context) {
		this.context = context;
	}

	public void setNoticeList(List<OrderNotice> notices) {
		// Null becomes an empty list, so getCount returns 0 instead of throwing; a given list is
		// kept by reference, not copied.
		this.notices = notices == null ? new ArrayList<OrderNotice>() : notices;
	}

	@Override
	public int getCount() {
		return notices.size();
	}

	@Override
	public Object getItem(int position) {
		return notices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// Every row reports disabled, so the list view neither highlights nor clicks it.
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row looks up its two views once and stores them as the tag; a recycled row takes
		// them from it.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, ResourceIndexer.getResourceId("R.layout.lazy_boss_order_process_item"), null);
			holder.date = (TextView) convertView.findViewById(ResourceIndexer
					.getResourceId("R.id.lazy_boss_order_process_item_date"));
			holder.content = (TextView) convertView.findViewById(ResourceIndexer
					.getResourceId("R.id.lazy_boss_order_process_item_content"));
			holder.date.setTextColor(ThemeColors.hintTextColor);
			holder.content.setTextColor(ThemeColors.textColor);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both texts are set on every bind since the row may be recycled.
		OrderNotice notice = notices.get(position);
		holder.date.setText(notice.date);
		holder.content.setText(notice.content);
		return convertView;
	}

	class ViewHolder {
		TextView date;
		TextView content;
	}
}
