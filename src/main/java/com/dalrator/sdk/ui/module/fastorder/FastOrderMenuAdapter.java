/*
 * Backs a menu of Item titles and highlights one selected row. setMenuList must be called before
 * the list asks for its count, because getCount reads menuList directly. setSelectPosition stores
 * the new selection and redraws, and getView gives each row either the selected or the unselected
 * background and text colour.
 */
package com.dalrator.sdk.ui.module.fastorder;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;

import java.util.List;

public class FastOrderMenuAdapter extends BaseAdapter {
	Context context;
	List<Item> menuList;
	LinearLayout layout;

	/**
	 * Starts at 0, so the first row is highlighted until another position is chosen.
	 */
	int currentPosition = 0;

	public FastOrderMenuAdapter(Context context) {
		this.context = context;
	}

	public void setMenuList(List<Item> menuList) {
		this.menuList = menuList;
	}

	/**
	 * The position is not range-checked; a value outside the list highlights no row.
	 */
	public void setSelectPosition(int pos) {
		currentPosition = pos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return menuList.size();
	}

	@Override
	public Object getItem(int position) {
		return menuList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are not used; every row reports 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			layout = (LinearLayout) View.inflate(context, ResourceIndexer.getResourceId("R.layout.fast_order_menu_item"), null);
			holder.title = (TextView) layout.findViewById(ResourceIndexer.getResourceId("R.id.fast_order_menu_item_title"));
			holder.title.setGravity(Gravity.CENTER);
			holder.title.setSingleLine();
			holder.title.setEllipsize(TextUtils.TruncateAt.END);
			holder.title.setTextSize(AppConfig.baseTextSize - 4);
			convertView = layout;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title.setText(menuList.get(position).getTitle());

		// Both branches set background and colour, so a recycled row never keeps the highlight of
		// the row it showed before.
		if (currentPosition == position) {
			holder.title.setBackgroundResource(ResourceIndexer.getResourceId("R.drawable.quick_left_select"));
			holder.title.setTextColor(ThemeColors.selectedTextColor);
		} else {
			holder.title.setBackgroundResource(ResourceIndexer.getResourceId("R.drawable.quick_left_unselect"));
			holder.title.setTextColor(ThemeColors.textColor);
		}

		return convertView;
	}

	/**
	 * Holds the title view in the row's tag, so recycled rows skip findViewById.
	 */
	static final class ViewHolder {
		TextView title;
	}
}
