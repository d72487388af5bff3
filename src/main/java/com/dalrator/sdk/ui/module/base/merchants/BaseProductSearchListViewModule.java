/*
 * Puts the results of BaseProductSearchModule on screen in a pull-to-refresh list. During
 * setAndStart, it inflates the list layout, stacks a hidden topLayout over it, and wires the
 * pull-down and pull-up gestures to set currentState and then call getProducts. notifyAdapter
 * hands showProducts to the adapter given through setProductSearchListAdapter. That adapter must
 * be set before any result arrives, because notifyAdapter uses it without a check.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

public class BaseProductSearchListViewModule extends BaseProductSearchModule{

	protected PullableListView pullableListView;
	public PullToRefreshLayout refreshLayout;
	private RelativeLayout mainLayout;
	public LinearLayout topLayout;
	private BaseProductSearchListViewAdapter searchListViewAdapter;

	public BaseProductSearchListViewModule(Context context) {
		super(context);
	}
	
	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		// Runs after super so that the item and title are already set; each call builds and adds a
		// fresh view tree.
		initRefreshListView();
	}
	
	public void setListViewDividerHeight(int height) {
		// Works only after setAndStart has created pullableListView.
		pullableListView.setDividerHeight(height);
	}
	
	private void initRefreshListView() {
		refreshLayout = (PullToRefreshLayout) View.inflate(context,
				ResourceIndexer.getResourceId("R.layout.personal_space"), null);
		mainLayout = new RelativeLayout(context);
		mainLayout.addView(refreshLayout, params);
		topLayout = new LinearLayout(context);
		topLayout.setOrientation(LinearLayout.VERTICAL);
		topLayout.setVisibility(View.GONE);
		topLayout.setLayoutParams(params);
		// Both children share params inside the RelativeLayout. topLayout is added second, so it
		// draws over the list once it is made visible.
		mainLayout.addView(topLayout, params);
		
		currentLayout.addView(mainLayout, params);
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Set before the request so that getCurrentPage asks for the first page and the
				// result replaces the lists rather than appending to them.
				currentState = REFRESH;
				getProducts(true, pullToRefreshLayout);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				currentState = LoadMore;
				// LoadMore makes the request use the stored next page and makes the result append
				// to allProducts.
				getProducts(true, pullToRefreshLayout);
			}
		});
		pullableListView = (PullableListView) findViewById(
				refreshLayout, 
				ResourceIndexer.getResourceId("R.id.personal_space_listview"));
		ColorDrawable cd = new ColorDrawable(Color.GRAY);
		// The divider is gray with alpha 50 of 255. Its height starts at 0, so it stays hidden
		// until setListViewDividerHeight gives it a size.
		cd.setAlpha(50);
		pullableListView.setDivider(cd);
		pullableListView.setDividerHeight(0);
	}
	
	public void setProductSearchListAdapter(BaseProductSearchListViewAdapter adapter) {
		this.searchListViewAdapter = adapter;
		pullableListView.setAdapter(searchListViewAdapter);
	}
	
	@Override
	public void notifyAdapter() {
		// The current reference is passed on every call because notifySearchList can replace
		// showProducts with a new list object.
		searchListViewAdapter.setProducts(showProducts);
		searchListViewAdapter.notifyDataSetChanged();
	}
}
