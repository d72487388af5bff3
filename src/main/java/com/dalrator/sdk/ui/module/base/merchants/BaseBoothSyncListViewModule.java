/*
 * Builds a pull-to-refresh booth list on top of the booth-loading base class. setAndStart lets the
 * base resolve the item and title, then inflates a search layout, hides its header and puts the
 * refresh list into its body. Pull-down and pull-up set currentState and call getBooths, whose
 * results end up in showBooths; notifyAdapter passes that list to the adapter given through
 * setListAdapter. Tapping a row opens the details of the Merchants at that position.
 * setListAdapter needs the list view created in setAndStart, and notifyAdapter needs an adapter
 * already set.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

public class BaseBoothSyncListViewModule extends BaseBoothSyncModule {

    private LinearLayout bodyLayout;
    private ListAdapter listViewAdapter;
    protected LinearLayout headLayout;
    private PullableListView pullableListView;
    private PullToRefreshLayout refreshLayout;
    private LinearLayout mainLayout;

    public BaseBoothSyncListViewModule(Context context) {
	super(context);
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
	super.setAndStart(transaction);
	// The layout is built after the base has stored the transaction and item.
	initMainLayout();
    }

    private void initMainLayout() {
	// The refresh layout must exist before it is added to the body further down.
	initRefreshListView();

	mainLayout = (LinearLayout) View.inflate(context, ResourceIndexer
		.getResourceId("R.layout.merchants_search_by_key"), null);
	headLayout = (LinearLayout) findViewById(mainLayout, ResourceIndexer
		.getResourceId("R.id.merchants_search_by_keys_layout"));
	// Hidden by default; headLayout is protected, so subclasses can fill it and show it.
	headLayout.setVisibility(View.GONE);
	bodyLayout = (LinearLayout) findViewById(mainLayout, ResourceIndexer
		.getResourceId("R.id.merchants_list_layout"));
	bodyLayout.addView(refreshLayout);
	// currentLayout and params are inherited from the module base.
	currentLayout.addView(mainLayout, params);
    }

    @Override
    protected String updateFilter() {
	// getBooths sends this value as its keyword, so it is "Booth" unless a subclass changes
	// filter.
	return filter;
    }

    public void setListViewDividerHeight(int height) {
	pullableListView.setDividerHeight(height);
    }

    private void initRefreshListView() {
	refreshLayout = (PullToRefreshLayout) View.inflate(context, ResourceIndexer.getResourceId("R.layout.personal_space"),
		null);
	refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
	    @Override
	    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// The state must be set before getBooths, because the page number and the way results are
		// merged both read it.
		currentState = REFRESH;
		getBooths(true, pullToRefreshLayout);
	    }

	    @Override
	    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		currentState = LoadMore;
		getBooths(true, pullToRefreshLayout);
	    }
	});
	pullableListView = (PullableListView) findViewById(refreshLayout, ResourceIndexer
		.getResourceId("R.id.personal_space_listview"));
	Drawable divider = new ColorDrawable(Color.GRAY);
	divider.setAlpha(50);
	// Integer division of the screen width, e.g. 1080 px gives a 13 px divider.
	int dividerHeight = SpotliveTabBarRootActivity.getScreenWidth() / 80;
	pullableListView.setDivider(divider);
	pullableListView.setDividerHeight(dividerHeight);

	pullableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The clicked position goes straight to the adapter; a null item is ignored.
		Merchants booth = (Merchants) listViewAdapter.getItem(position);
		if (booth != null) {
		    booth.showBoothDetailsBySpotlayout(context);
		}
	    }
	});
    }

    public void setListAdapter(ListAdapter listViewAdapter) {
	this.listViewAdapter = listViewAdapter;
	pullableListView.setAdapter(listViewAdapter);
    }

    @Override
    public void notifyAdapter() {
	// The adapter gets the showBooths list itself, which notifySuccessResult clears and refills.
	listViewAdapter.setProducts(showBooths);
	listViewAdapter.notifyDataSetChanged();
    }

}
