/*
 * setFunctions calls notifyDataSetChanged, and a null list becomes an empty one, so getCount never
 * sees null. getView inflates the row layout only when no recycled view is passed. It looks up
 * both views on every call and fills them from the function's icon resource and name. Item ids are
 * simply the positions.
 */
package com.dalrator.sdk.ui.module.userinfo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMain;

import java.util.ArrayList;
import java.util.List;

/**
 * The function rows of the user centre: icon and name; the list is kept by reference.
 */
public class UserInfoFunctionListViewAdapter extends BaseAdapter {

	private Context context;
	private List<UserInfoFuctionMain> functions = new ArrayList<UserInfoFuctionMain>();

	public UserInfoFunctionListViewAdapter(Context context) {
		this.context = context;
	}

	public void setFunctions(List<UserInfoFuctionMain> functions) {
		this.functions = functions == null ? new ArrayList<UserInfoFuctionMain>() : functions;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return functions.size();
	}

	@Override
	public Object getItem(int position) {
		return functions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled: a passed convertView is reused, so both the icon and the name must be
		// set below for every position, or a row would show an earlier function's icon or name.
		if (convertView == null)
			convertView = View.inflate(context, ResourceIndexer.getResourceId("R.layout.user_function_item"), null);
		UserInfoFuctionMain function = functions.get(position);
		ImageView icon = (ImageView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.user_function_icon"));
		TextView name = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.user_function_name"));
		icon.setImageResource(function.getIconRes());
		name.setText(function.getFunctionName());
		return convertView;
	}
}
