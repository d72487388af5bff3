/*
 * Pages over a supplied list of BaseFragment objects and lets that list be swapped at runtime.
 * setFragments detaches the current fragments in a transaction executed immediately, installs the
 * new list and notifies the pager. Because getItemPosition reports every page as gone, the pager
 * then rebuilds all pages from the new list.
 */
package com.dalrator.sdk.ui.fragment.base;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class BaseFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
	private FragmentManager fm;
	private List<BaseFragment> fragments;

	/**
	 * Leaves the fragment list unset until setFragments supplies one.
	 */
	public BaseFragmentStatePagerAdapter(FragmentManager fm) {
		super(fm);
		this.fm = fm;
	}

	public BaseFragmentStatePagerAdapter(FragmentManager fm,
			List<BaseFragment> fragments) {
		super(fm);
		this.fm = fm;
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public BaseFragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getItemPosition(Object object) {
		// Makes each notifyDataSetChanged remove and re-instantiate every current page rather than
		// keeping any.
		return POSITION_NONE;
	}

	public void setFragments(ArrayList<BaseFragment> fragments) {
		if (this.fragments != null) {
			// The old fragments are detached in the manager and the transaction is run at once,
			// before the new list is installed.
			FragmentTransaction ft = fm.beginTransaction();
			for (BaseFragment f : this.fragments) {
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
	};
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}
}
