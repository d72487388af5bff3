package com.dalrator.sdk.ui.module.lable;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * One NewsFragment a page of LableModule's pager.
 */
public class NewsFragmentPagerAdapter extends FragmentStatePagerAdapter {

	private List<NewsFragment> fragments;

	public NewsFragmentPagerAdapter(FragmentManager fm, List<NewsFragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	/**
	 * The page shown keeps its progress dialog and is brought up to date; the others hide theirs.
	 */
	public void controlFragmentDialog(int position) {
		for (int i = 0; i < fragments.size(); i++) {
			fragments.get(i).hideDialog(i != position);
			if (i == position)
				fragments.get(i).updateUi();
		}
	}
}
