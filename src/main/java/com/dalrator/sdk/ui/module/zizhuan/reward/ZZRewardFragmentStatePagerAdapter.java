/*
 * Serves a fixed list of fragment instances to a ViewPager through FragmentStatePagerAdapter.
 * getItem returns stored instances, and getItemPosition reports every page as changed, so
 * notifyDataSetChanged rebuilds all pages. setFragments removes the old fragments from the manager
 * before swapping the list.
 */
package com.dalrator.sdk.ui.module.zizhuan.reward;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.os.Bundle;
import android.view.ViewGroup;

import com.dalrator.sdk.ui.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class ZZRewardFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
	private FragmentManager fm;
	private List<BaseFragment> fragments;

	public ZZRewardFragmentStatePagerAdapter(FragmentManager fm,
			List<BaseFragment> fragments) {
		super(fm);
		this.fm = fm;
		this.fragments = fragments;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}

	@Override
	public BaseFragment getItem(int position) {
		// Returns the caller's existing instance rather than creating one, so each position maps
		// to a single fragment object.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager discard and re-instantiate every page whenever
		// notifyDataSetChanged is called.
		return POSITION_NONE;
	}

	public void setFragments(ArrayList<BaseFragment> fragments) {
		if (this.fragments != null) {
			FragmentTransaction ft = fm.beginTransaction();
			for (BaseFragment f : this.fragments) {
				ft.remove(f);
			}
			ft.commit();
			// Runs the removal at once, so the fragments are detached before the adapter's cached
			// state is reset below.
			fm.executePendingTransactions();
			// An empty state clears the base adapter's cached fragments, so the new list is shown.
			restoreState(new Bundle(), null);
		}
		this.fragments = fragments;
		notifyDataSetChanged();
	}

}
