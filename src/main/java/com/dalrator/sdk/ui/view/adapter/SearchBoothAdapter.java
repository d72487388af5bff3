/*
 * Reuses BoothItemAdapter's row and only adds the tap that opens the booth through
 * Merchants.showBoothDetails.
 */
package com.dalrator.sdk.ui.view.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.refreshlist.BoothItemAdapter;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.List;

/**
 * Booth search results: the usual booth row (icon, name, label, address, distance); a tap opens
 * the booth.
 */
public class SearchBoothAdapter extends BoothItemAdapter {

	public SearchBoothAdapter(List<Merchants> list) {
		// Passes a quarter and an eightieth of the screen width to the base adapter: 270 and 13 px
		// on a 1080 px screen.
		super(list, SpotliveTabBarRootActivity.getScreenWidth() / 4, SpotliveTabBarRootActivity.getScreenWidth() / 80);
	}

	@Override
	public View getView(int position, View v, final ViewGroup parent) {
		v = super.getView(position, v, parent);
		final Merchants booth = (Merchants) getItem(position);
		// Set on every bind so a recycled row opens the booth now at its position.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (AvoidDoubleClick.clickAble()) {
					Merchants.showBoothDetails(parent.getContext(), booth);
				}
			}
		});
		return v;
	}
}
