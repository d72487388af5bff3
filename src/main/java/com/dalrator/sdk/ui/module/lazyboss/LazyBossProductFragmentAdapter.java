/*
 * Pager adapter that serves a caller-supplied list of product fragments and lets the whole list be
 * swapped. Because every page reports POSITION_NONE, a data change makes the pager drop and
 * re-create all pages. setFragments then removes from the fragment manager each old fragment that
 * is absent from the new list.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class LazyBossProductFragmentAdapter extends FragmentStatePagerAdapter {
    private List<LazyBossProductFragment> fragments;
    private FragmentManager fm;

    public LazyBossProductFragmentAdapter(FragmentManager fm, List<LazyBossProductFragment> fragments) {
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
        // Returning POSITION_NONE for every object means no page is kept as unchanged, so after
        // notifyDataSetChanged each page is fetched again from the current list.
        return POSITION_NONE;
    }

    public void setFragments(ArrayList<LazyBossProductFragment> arrayList) {
        List<LazyBossProductFragment> oldFragments = this.fragments;
        this.fragments = arrayList;
        // The pager is notified before the old fragments are removed, so it already serves the new
        // list when the removal runs.
        notifyDataSetChanged();
        if (oldFragments != null) {
            FragmentTransaction transaction = fm.beginTransaction();
            for (Fragment f : oldFragments)
                if (!arrayList.contains(f))
                    transaction.remove(f);
            transaction.commit();
            // Runs the removal at once instead of on a later pass, so stale fragments are gone
            // before this method returns.
            fm.executePendingTransactions();
        }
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
