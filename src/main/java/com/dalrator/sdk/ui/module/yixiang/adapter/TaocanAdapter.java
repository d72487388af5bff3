/*
 * Lists package options as name, quantity and price rows inflated from
 * product_yx_taocan_list_item. Each row keeps its TextViews in a ViewHolder stored in the row tag,
 * so recycled rows skip the lookups. Every row is disabled, so the list only shows information and
 * does not respond to clicks.
 */
package com.dalrator.sdk.ui.module.yixiang.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrator.sdk.beans.merchants.Options;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.pay.ShoppingPeople;

import java.util.ArrayList;
import java.util.List;

public class TaocanAdapter extends BaseAdapter {
	
	List<Options> optionsList;
	
	/**
	 * A null list becomes an empty one, so getCount returns 0 and getView is never asked for a
	 * row.
	 */
	public TaocanAdapter(List<Options> options) {
		optionsList = options;
		if(optionsList==null){
			optionsList = new ArrayList<Options>();
		}
	}
	
	@Override
	public int getCount() {
		return optionsList.size();
	}

	@Override
	public Object getItem(int position) {
		return optionsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just its position.
		return position;
	}

	class ViewHolder {
		TextView name ;
		TextView count ;
		TextView price ;
		
	}
	@Override
	public boolean isEnabled(int position) {
		// Returning false for every position makes all rows unclickable.
		return false;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated and its views found only when no recycled view is given; otherwise the
		// holder is read back from the tag.
		if(convertView==null){
			convertView=View.inflate(parent.getContext(), ResourceIndexer.getResourceId("R.layout.product_yx_taocan_list_item"), null);
			holder=new ViewHolder();
			holder.name=(TextView)convertView.findViewById(ResourceIndexer.getResourceId("R.id.taocan_list_item_name"));
			holder.count=(TextView)convertView.findViewById(ResourceIndexer.getResourceId("R.id.taocan_list_item_count"));
			holder.price=(TextView)convertView.findViewById(ResourceIndexer.getResourceId("R.id.taocan_list_item_price"));
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		Options options=optionsList.get(position);
		holder.name.setText(options.name);
		// Quantity 2 shows as "2份"; the price is shown after the ShoppingPeople.RMB prefix.
		String count=options.quantity+"份";
		holder.count.setText(count);
		String price=ShoppingPeople.RMB+options.price;
		holder.price.setText(price);
		
		return convertView;
	}

}
