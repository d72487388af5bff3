/*
 * Holds a list of Merchants for a ListView. getCount and getItem read that list, getItemId always
 * returns 0, and getView returns null unless a subclass overrides it.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.merchants.Merchants;

import java.util.ArrayList;
import java.util.List;

public class BaseBoothListViewAdapter extends BaseAdapter {

	/**
	 * Fixed when the adapter is created, three units below the app's base text size.
	 */
	protected int txtSize = AppConfig.baseTextSize - 3;
	public Context mContext;
	private List<Merchants> booths;

	public BaseBoothListViewAdapter(Context context) {
		super();
		mContext = context;
		booths = new ArrayList<Merchants>();
	}

	/**
	 * Keeps the given list itself; a null list makes getCount throw.
	 */
	public void setItems(List<Merchants> gridProducts) {
		booths = gridProducts;
	}

	@Override
	public int getCount() {
		return booths.size();
	}

	@Override
	public Object getItem(int pos) {
		return booths.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

}
