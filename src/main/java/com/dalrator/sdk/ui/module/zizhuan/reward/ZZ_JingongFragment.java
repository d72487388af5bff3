/*
 * Hosts a nested FragmentTabHost whose tabs are labelled from M_ZZ_MyTudi.texts. initMySelfView
 * inflates the layout and sets up the tab host with the child fragment manager and the maincontent
 * container, then calls addTabs. addTabs pairs each label with a fragment class and builds its
 * indicator view with getView.
 */
package com.dalrator.sdk.ui.module.zizhuan.reward;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.ui.fragment.base.BaseFragment;
import com.dalrator.sdk.ui.module.zizhuan.jingong.Tribute1Fragment;
import com.dalrator.sdk.ui.module.zizhuan.jingong.Tribute2Fragment;
import com.dalrator.sdk.ui.module.zizhuan.jingong.Tribute3Fragment;
import com.dalrator.sdk.ui.module.zizhuan.jingong.TributeFragment;
import com.dalrator.sdk.ui.module.zizhuan.mytudi.M_ZZ_MyTudi;

public class ZZ_JingongFragment extends BaseFragment {
	private FragmentTabHost fragmentTabHost;
	private TributeFragment[] fragmentArray;
	private LinearLayout main;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		this.getUserVisibleHint();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	private void initFragmentArray() {
		// The tab host is given only each instance's class and creates its own fragments from it.
		// The array order sets which class goes with which label.
		fragmentArray = new TributeFragment[] { new Tribute1Fragment(),
				new Tribute2Fragment(), new Tribute3Fragment() };
	}

	@Override
	public View initCustomHeadView() {
		return null;
	}

	@Override
	public View initMySelfView() {
		main = (LinearLayout) View.inflate(getActivity(),
				ResourceIndexer.getResourceId("R.layout.zizhuan_tribute"), null);
		fragmentTabHost = (FragmentTabHost) main
				.findViewById(android.R.id.tabhost);
		// getChildFragmentManager is used, so the tab fragments are nested inside this fragment.
		fragmentTabHost.setup(getActivity(), getChildFragmentManager(),
				ResourceIndexer.getResourceId("R.id.maincontent"));
		addTabs();
		return main;
	}

	private void addTabs() {
		initFragmentArray();
		// The loop is bounded by texts.length but also indexes fragmentArray, which holds three
		// entries. texts must therefore have at most three labels.
		for (int i = 0; i < M_ZZ_MyTudi.texts.length; i++) {
			TabHost.TabSpec tabSpec = fragmentTabHost.newTabSpec(
					M_ZZ_MyTudi.texts[i]).setIndicator(getView(i));
			fragmentTabHost.addTab(tabSpec, fragmentArray[i].getClass(),
					null);
		}
	}

	private View getView(int index) {
		LinearLayout tabIndicator = (LinearLayout) View.inflate(getActivity(),
				ResourceIndexer.getResourceId("R.layout.tribute_btn_layout"),
				null);
		TextView tab_txt_tv = (TextView) tabIndicator
				.findViewById(ResourceIndexer.getResourceId("R.id.tribute_btn_txt"));
		tab_txt_tv.setText(M_ZZ_MyTudi.texts[index]);
		// Index 2, the third tab, hides its divider line, and every other tab shows it.
		if (index == 2) {
			View line = tabIndicator
					.findViewById(ResourceIndexer.getResourceId("R.id.tribute_btn_line"));
			line.setVisibility(View.GONE);
		} else {
			View line = tabIndicator
					.findViewById(ResourceIndexer.getResourceId("R.id.tribute_btn_line"));
			line.setVisibility(View.VISIBLE);
		}
		return tabIndicator;
	}

}
