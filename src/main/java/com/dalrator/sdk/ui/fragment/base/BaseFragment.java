/*
 * Base for fragments that share one inflated layout. onCreate inflates it, hides the search bar
 * and places the subclass's content view into the list area. It shows the custom header area only
 * when the subclass supplies a header view, and onCreateView hands back this prebuilt view instead
 * of inflating one.
 */
package com.dalrator.sdk.ui.fragment.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalrator.sdk.engine.ResourceIndexer;

public abstract class BaseFragment extends Fragment {
	View main;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The subclass hooks run inside super.onCreate, before any subclass onCreate code that
		// follows that call, so the hooks must not depend on fields that code sets.
		initMainLayout();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returns the same view object built in onCreate on every call.
		return main;
	}

	/**
	 * 初始化多个界面共有的view
	 * */
	private void initMainLayout() {
		main = View.inflate(getActivity(), ResourceIndexer
				.getResourceId("R.layout.merchants_search_by_key"), null);

		LinearLayout searchLayout = (LinearLayout) main
				.findViewById(ResourceIndexer
						.getResourceId("R.id.merchants_search_by_keys_layout"));
		searchLayout.setVisibility(View.GONE);

		LinearLayout listViewParentLayout = (LinearLayout) main
				.findViewById(ResourceIndexer
						.getResourceId("R.id.merchants_list_layout"));

		View mySelfView = initMySelfView();
		if (mySelfView != null) {
			listViewParentLayout.addView(mySelfView);
		}

		LinearLayout customHeadLayout = (LinearLayout) main
				.findViewById(ResourceIndexer
						.getResourceId("R.id.custom_head_layout"));
		View customHeadView = initCustomHeadView();
		if (customHeadView != null) {
			customHeadLayout.addView(customHeadView);
			customHeadLayout.setVisibility(View.VISIBLE);
		} else {
			customHeadLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * 定义扩展布局
	 */
	public abstract View initCustomHeadView();

	/**
	 * 定义自己的内容View
	 */
	public abstract View initMySelfView();
}
