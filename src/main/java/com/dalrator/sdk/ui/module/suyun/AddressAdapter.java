/*
 * Lists the addresses of an order or a goods post, one row each, with the street numbered by its
 * place in the list. Rows are inflated once, tinted with the theme's text colours and kept in a
 * ViewHolder tag; each getView then sets visibility and text from the address at that position.
 * hideName and hidePhone switch those fields off for every row from the next bind onward.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The addresses of an order or a goods post, one row each: name, phone and street; name and phone
 * can be left out.
 */
public class AddressAdapter extends BaseAdapter {

	private Context context;
	private List<SuyunSingleAddressInfo> list = new ArrayList<SuyunSingleAddressInfo>();
	/**
	 * Both flags start on, and the shown calls can only turn them off.
	 */
	private boolean showName = true;
	private boolean showPhone = true;

	public AddressAdapter(Context context) {
		this.context = context;
	}

	/**
	 * null shows no rows.
	 */
	public void setList(List<SuyunSingleAddressInfo> list) {
		this.list = list == null ? new ArrayList<SuyunSingleAddressInfo>() : list;
		// Redraws at once, unlike hideName and hidePhone, which wait for the next getView.
		notifyDataSetChanged();
	}

	public void hideName() {
		showName = false;
	}

	public void hidePhone() {
		showPhone = false;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, ResourceIndexer.getResourceId("R.layout.suyun_address_item"), null);
			holder.name = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.suyun_address_item_name"));
			holder.phone = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.suyun_address_item_phone"));
			holder.street = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.suyun_address_item_street"));
			// Colours are set only at inflate time, since recycled rows keep them.
			holder.name.setTextColor(ThemeColors.textColor);
			holder.phone.setTextColor(ThemeColors.subTextColor);
			holder.street.setTextColor(ThemeColors.textColor);
			convertView.setTag(holder);
		} else {
			// A recycled view is taken to carry the ViewHolder set above.
			holder = (ViewHolder) convertView.getTag();
		}
		SuyunSingleAddressInfo address = list.get(position);
		// Visibility is set on every bind so a recycled row follows the current flags.
		holder.name.setVisibility(showName ? View.VISIBLE : View.GONE);
		holder.phone.setVisibility(showPhone ? View.VISIBLE : View.GONE);
		holder.name.setText(address.getShowName());
		// A null phone shows as empty text rather than "null".
		holder.phone.setText(address.phone == null ? "" : address.phone);
		// Numbering starts at one: position 0 with street "Main Road" shows "1. Main Road", and a
		// null street shows "1. ".
		holder.street.setText((position + 1) + ". " + (address.street == null ? "" : address.street));
		return convertView;
	}

	static class ViewHolder {
		TextView name, phone, street;
	}
}
