package com.dalrator.sdk.ui.module.lazyboss.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.os.Bundle;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over a replaceable list of TwoLevelFragment. With the one-argument constructor the
 * list is null until setFragments, so getCount fails before then.
 */
public class LazyBossFragmentPagerAdapter extends FragmentStatePagerAdapter {
	private List<TwoLevelFragment> fragments;
	private FragmentManager fm;

	public LazyBossFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
		this.fm = fm;
	}

	public LazyBossFragmentPagerAdapter(FragmentManager fm,
			List<TwoLevelFragment> fragments) {
		super(fm);
		this.fm = fm;
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop and re-create every page on notifyDataSetChanged, so
		// a list passed to setFragments is shown.
		return POSITION_NONE;
	}

	/**
	 * Any previous fragments are passed through a transaction on fm and the base adapter's cached
	 * pages are dropped before the list is swapped and the pager notified.
	 */
	public void setFragments(ArrayList<TwoLevelFragment> list) {
		if (this.fragments != null) {
			FragmentTransaction ft = fm.beginTransaction();
			for (Fragment f : this.fragments) {
				ft.remove(f);
			}
			ft.commit();
			fm.executePendingTransactions();
			// An empty state clears the base adapter's cached fragments, so the new list is shown.
			restoreState(new Bundle(), null);
		}
		this.fragments = list;
		notifyDataSetChanged();
	}

	/**
	 * Does nothing, so the adapter never removes pages that leave the pager.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}
}
