package com.dalrator.sdk.ui.module.zizhuan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The cover picker: one page per image url of the shared page.
 */
public class WebViewImageAdapter extends FragmentStatePagerAdapter {
	private List<String> items = new ArrayList<String>();

	public WebViewImageAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * The list is kept by reference; notifyDataSetChanged shows its changes.
	 */
	public void setItems(List<String> items) {
		this.items = items;
	}

	@Override
	public Fragment getItem(int position) {
		return ZizhuanImageFragment.newInstance(items.get(position));
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// Images are also put in front, so every page is built again on a change.
		return POSITION_NONE;
	}
}
