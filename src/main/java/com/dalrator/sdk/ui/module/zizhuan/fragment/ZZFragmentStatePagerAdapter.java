/*
 * A pager adapter that serves a list of list fragments supplied by the caller. setFragments swaps
 * the whole set and forces the pager to rebuild its pages.
 */
package com.dalrator.sdk.ui.module.zizhuan.fragment;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ZZFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
	private FragmentManager fm;
	private List<ZZListFragment> fragments;

	public ZZFragmentStatePagerAdapter(FragmentManager fm, List<ZZListFragment> fragments) {
		super(fm);
		this.fm = fm;
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public ZZListFragment getItem(int position) {
		return fragments.get(position);
	}

	/**
	 * POSITION_NONE marks every page as stale on notifyDataSetChanged, so the pager asks getItem
	 * again after setFragments.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	/**
	 * The old fragments are removed in one transaction. executePendingTransactions runs it at
	 * once, so the removal is finished before the new list is installed and the pager refreshes.
	 */
	public void setFragments(ArrayList<ZZListFragment> fragments) {
		if (this.fragments != null) {
			FragmentTransaction ft = fm.beginTransaction();
			for (ZZListFragment f : this.fragments) {
				ft.remove(f);
			}
			ft.commit();
			fm.executePendingTransactions();
		}
		this.fragments = fragments;
		notifyDataSetChanged();
	}

	// Pages are kept; nothing is destroyed here
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}
}
