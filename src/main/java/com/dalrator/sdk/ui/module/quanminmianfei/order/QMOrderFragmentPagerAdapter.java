/*
 * Supplies the list screen's fragments to its ViewPager, one page per fragment, from a list it
 * keeps by reference without copying. Because getItemPosition always reports POSITION_NONE, each
 * notifyDataSetChanged makes the pager rebuild its pages, which setFragments relies on after
 * swapping the list.
 */
package com.dalrator.sdk.ui.module.quanminmianfei.order;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class QMOrderFragmentPagerAdapter extends FragmentPagerAdapter {

	private List<QuanminOrderListFragment> fragments; // 每个Fragment对应一个Page
	private FragmentManager fm;

	public QMOrderFragmentPagerAdapter(FragmentManager fm,
			List<QuanminOrderListFragment> fragments) {
		super(fm);
		this.fm = fm;
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public QuanminOrderListFragment getItem(int position) {
		return fragments.get(position);
	}

	/*
	 * 把已创建的所有Fragment清除，重新添加的内容自动更新--- 非常耗费资源，慎用
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	/**
	 * 清空已经添加的子视图
	 */
	public void setFragments(ArrayList<QuanminOrderListFragment> fragments) {
		// The old fragments are removed and the transaction is executed at once.
		// FragmentPagerAdapter looks up existing fragments by tag, so this stops it from
		// reattaching the old ones in place of the new list.
		if (this.fragments != null) {
			FragmentTransaction ft = fm.beginTransaction();
			for (QuanminOrderListFragment f : this.fragments) {
				ft.remove(f);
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
