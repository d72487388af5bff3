/*
 * Serves a fixed list of prebuilt views as pager pages. Each page's key object is the view itself,
 * so isViewFromObject compares identity, and destroyItem only detaches the view, which the list
 * keeps for reuse.
 */
package com.dalrator.sdk.ui.module.zizhuan;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of a pager given as ready views.
 */
public class LoginViewPagerAdapter extends PagerAdapter {
	private List<View> views;

	public LoginViewPagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position), 0);
		return views.get(position);
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
