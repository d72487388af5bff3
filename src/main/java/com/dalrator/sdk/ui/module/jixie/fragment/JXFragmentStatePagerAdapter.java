/*
 * Supplies ViewPager pages straight from a caller-owned list of JXListFragment, so the page count
 * and each item come from that list. getItemPosition always answers POSITION_NONE, so
 * notifyDataSetChanged makes the pager drop and rebuild every page; setFragments relies on this
 * after detaching the old fragments.
 */
package com.dalrator.sdk.ui.module.jixie.fragment;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class JXFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

	private FragmentManager fm;
	private List<JXListFragment> fragments;
	public JXFragmentStatePagerAdapter(FragmentManager fm, List<JXListFragment> fragments) {
		super(fm);
		this.fm = fm;
		this.fragments = fragments;
	}

	@Override
	public int getCount() {

		return fragments.size();
	}

	@Override
	public JXListFragment getItem(int position) {

		return fragments.get(position);

	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	/**
	 * Runs the detach transaction at once, so the old fragments leave the FragmentManager before
	 * the new list is swapped in; a null old list skips this.
	 */
	public void setFragments(ArrayList<JXListFragment> fragments) {
		if (this.fragments != null) {
			FragmentTransaction ft = fm.beginTransaction();
			for (JXListFragment f : this.fragments) {
				ft.detach(f);
			}
			ft.commit();
			fm.executePendingTransactions();
		}
		this.fragments = fragments;
		notifyDataSetChanged();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}
}
