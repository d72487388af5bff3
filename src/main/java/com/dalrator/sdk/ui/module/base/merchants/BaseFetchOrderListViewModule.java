/*
 * Builds an order list screen on top of the order-loading base class. setAndStart lets the base
 * start, then inflates a header-and-body layout, asks the subclass to fill the header, and puts
 * the view from initMySelfView into the body. By default that view is a pull-to-refresh list whose
 * gestures set currentState and call getOrders. The adapter given through setFetchOrderListAdapter
 * receives showResponseItems on every notifyAdapter and on resume, and addAdapterItem inserts a
 * single order and redraws the list.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

public abstract class BaseFetchOrderListViewModule extends BaseFetchOrderModule {
    protected LinearLayout headLayout;
    private BaseFetchOrderListViewAdapter listViewAdapter;

    public BaseFetchOrderListViewModule(Context context) {
	super(context);
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
	super.setAndStart(transaction);
	initMain();
    }

    /**
     * Subclasses may override this to return another view, or null, which leaves the body empty.
     */
    public View initMySelfView() {
	initRefreshListView();
	return refreshLayout;
    }

    public void setListViewDividerHeight(int height) {
	pullableListView.setDividerHeight(height);
    }

    private void initMain() {
	LinearLayout mainLayout = (LinearLayout) View.inflate(context, ResourceIndexer
		.getResourceId("R.layout.merchants_search_by_key"), null);
	headLayout = (LinearLayout) findViewById(mainLayout, ResourceIndexer
		.getResourceId("R.id.merchants_search_by_keys_layout"));

	// headLayout is assigned first, so initHeadView can add views to it.
	initHeadView();
	LinearLayout bodyLayout = (LinearLayout) findViewById(mainLayout, ResourceIndexer
		.getResourceId("R.id.merchants_list_layout"));
	// The view is created after the header, and it must exist before the adapter or divider
	// setters are used.
	View myView = initMySelfView();
	if (myView != null) {
	    bodyLayout.addView(myView);
	}
	currentLayout.addView(mainLayout, params);
    }

    private void initRefreshListView() {
	refreshLayout = (PullToRefreshLayout) View.inflate(context, ResourceIndexer.getResourceId("R.layout.personal_space"),
		null);
	refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
	    @Override
	    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// The state must be set before getOrders, which reads it.
		currentState = 1;
		getOrders(true, pullToRefreshLayout);
	    }

	    @Override
	    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		currentState = 2;
		getOrders(true, pullToRefreshLayout);
	    }
	});
	pullableListView = (PullableListView) findViewById(refreshLayout, ResourceIndexer
		.getResourceId("R.id.personal_space_listview"));
	Drawable divider = new ColorDrawable(Color.GRAY);
	divider.setAlpha(50);
	// The divider is a faint gray line sized by getRightSize from 16.
	int dividerHeight = (int) MousekeTools.getRightSize(16.0F, 0.0F, 0.0F);
	pullableListView.setDivider(divider);
	pullableListView.setDividerHeight(dividerHeight);
	pullableListView.setRightViewWidth(0);
    }

    public void setFetchOrderListAdapter(BaseFetchOrderListViewAdapter listViewAdapter) {
	this.listViewAdapter = listViewAdapter;
	pullableListView.setAdapter(listViewAdapter);
    }

    @Override
    public void spotliveOnResume() {
	super.spotliveOnResume();
	notifyAdapter();
    }

    protected abstract void initHeadView();

    @Override
    public void notifyAdapter() {
	if (listViewAdapter != null) {
	    // The one-argument setOrders sorts, so showResponseItems itself is reordered newest first
	    // by orderDate.
	    listViewAdapter.setOrders(showResponseItems);
	    listViewAdapter.notifyDataSetChanged();
	}
    }

    public void addAdapterItem(final OrderResponseItem item, final int index, boolean order) {
	// The index must be between 0 and the list size, or List.add throws; an adapter must already
	// be set.
	showResponseItems.add(index, item);
	// Passing order as true re-sorts by orderDate, so the item may not stay at the given index.
	listViewAdapter.setOrders(showResponseItems, order);
	listViewAdapter.notifyDataSetChanged();
	// Runs the inherited empty-state check after the list grows.
	checkForums();
    }

}
