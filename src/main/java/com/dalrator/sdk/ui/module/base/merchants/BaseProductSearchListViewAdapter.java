package com.dalrator.sdk.ui.module.base.merchants;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalrator.sdk.beans.merchants.MerchantsProduct;

import java.util.ArrayList;
import java.util.List;

/**
 * The products (posts) found by BaseProductSearchListViewModule; subclasses build the rows.
 */
public class BaseProductSearchListViewAdapter extends BaseAdapter {

	private List<MerchantsProduct> products = new ArrayList<MerchantsProduct>();

	/**
	 * The list is kept by reference.
	 */
	public void setProducts(List<MerchantsProduct> products) {
		this.products = products == null ? new ArrayList<MerchantsProduct>() : products;
	}

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Object getItem(int position) {
		return products.get(position);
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
