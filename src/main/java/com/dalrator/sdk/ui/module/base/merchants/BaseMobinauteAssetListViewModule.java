/*
 * Puts a pull-to-refresh list into the module layout and shows loaded assets through an adapter
 * the caller supplies. Pull and load-more gestures set currentState and call getUserAssets, both
 * inherited from BaseUserAssetModule. notifyAdapter hands showProducts to the adapter. setAndStart
 * must run before setListViewDividerHeight or setUserAssetListAdapter, because it creates
 * pullableListView. The adapter must be set before the first reply, because notifyAdapter uses it
 * without a null check.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

public class BaseMobinauteAssetListViewModule extends BaseUserAssetModule {

    private PullToRefreshLayout refreshLayout;
    private PullableListView pullableListView;
    private BaseUserAssetListViewAdapter listViewAdapter;

    public BaseMobinauteAssetListViewModule(Context context) {
        super(context);
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        super.setAndStart(transaction);
        initRefreshListView();
    }

    public void setListViewDividerHeight(int height) {
        pullableListView.setDividerHeight(height);
    }

    private void initRefreshListView() {
        // Inflates the personal_space layout and adds it to currentLayout with the inherited
        // params.
        refreshLayout = (PullToRefreshLayout) View.inflate(context,
                ResourceIndexer.getResourceId("R.layout.personal_space"), null);
        currentLayout.addView(refreshLayout, params);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A pull sets state 1 and a load-more sets state 2, and both request with the
                // dialog hidden and this layout to finish.
                currentState = 1;
                getUserAssets(true, pullToRefreshLayout);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                currentState = 2;
                getUserAssets(true, pullToRefreshLayout);
            }
        });
        pullableListView = (PullableListView) findViewById(refreshLayout, ResourceIndexer
                .getResourceId("R.id.personal_space_listview"));
        // A gray divider at alpha 25 out of 255, so it appears as a faint line.
        Drawable sed_dividerDrawable = new ColorDrawable(Color.GRAY);
        sed_dividerDrawable.setAlpha(25);
        // Default divider height, sized through MousekeTools.getRightSize from 16;
        // setListViewDividerHeight can replace it later.
        int defaultDividerHeight = (int) MousekeTools.getRightSize(16, 0, 0);
        pullableListView.setDivider(sed_dividerDrawable);
        pullableListView.setDividerHeight(defaultDividerHeight);
    }

    public void setUserAssetListAdapter(BaseUserAssetListViewAdapter userAssetListAdapter) {
        this.listViewAdapter = userAssetListAdapter;
        pullableListView.setAdapter(userAssetListAdapter);
    }

    @Override
    public void notifyAdapter() {
        // Passes the current displayed list each time, then redraws the rows.
        listViewAdapter.setProducts(showProducts);
        listViewAdapter.notifyDataSetChanged();
    }
}
