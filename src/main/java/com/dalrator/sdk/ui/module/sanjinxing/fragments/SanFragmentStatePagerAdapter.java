/*
 * Serves a swappable list of SanjinxingBaseFragment pages to a ViewPager through
 * FragmentStatePagerAdapter. setFragments detaches the old pages in one transaction, runs it at
 * once, then installs the new list and notifies the pager. getItemPosition reports every page as
 * gone, so the pager rebuilds each page from the new list.
 */
package com.dalrator.sdk.ui.module.sanjinxing.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SanFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    private List<SanjinxingBaseFragment> fragments;

    private FragmentManager fm;

    public SanFragmentStatePagerAdapter(FragmentManager fm) {
	super(fm);
	this.fm = fm;
    }

    public SanFragmentStatePagerAdapter(FragmentManager fm,
	    List<SanjinxingBaseFragment> fragments) {
	super(fm);
	this.fm = fm;
	this.fragments = fragments;
    }

    @Override
    public int getCount() {
	return fragments.size();
    }

    @Override
    public SanjinxingBaseFragment getItem(int position) {
	return fragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
	// Returning POSITION_NONE for every page makes notifyDataSetChanged destroy and re-instantiate
	// all pages instead of keeping stale ones.
	return POSITION_NONE;
    }

    public void setFragments(ArrayList<SanjinxingBaseFragment> fragments) {
	if (this.fragments != null) {
	    FragmentTransaction ft = fm.beginTransaction();
	    for (Fragment f : this.fragments) {
		ft.detach(f);
	    }
	    ft.commit();
	    // Executing pending transactions right away detaches the old fragments before
	    // notifyDataSetChanged asks getItem for the new ones.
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
