/*
 * Adds a pull-to-refresh list view to BaseUserAssetModule. setAndStart lets the base class set the
 * title, then inflates the layout, wires the refresh and load-more gestures to getUserAssets with
 * the matching currentState, and styles a faint gray divider. Subclasses provide the adapter
 * through setUserAssetListAdapter, and notifyAdapter passes it showProducts after each response.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

public abstract class BaseUserAssetListViewModule extends BaseUserAssetModule {

    private PullToRefreshLayout refreshLayout;
    private PullableListView pullableListView;
    private BaseUserAssetListViewAdapter listViewAdapter;

    public BaseUserAssetListViewModule(Context context) {
        super(context);
    }

    @Override
    public void setAndStart(AyTransaction ayTransaction) {
        super.setAndStart(ayTransaction);
        // No request starts here; in this class getUserAssets is called only from the pull
        // gestures.
        initRefreshListView();
    }

    /**
     * Valid only after setAndStart; it replaces the height computed in initRefreshListView.
     */
    public void setListViewDividerHeight(int height) {
        this.pullableListView.setDividerHeight(height);
    }

    private void initRefreshListView() {
        refreshLayout = (PullToRefreshLayout) View.inflate(context,
                ResourceIndexer.getResourceId("R.layout.personal_space"), null);
        currentLayout.addView(refreshLayout, params);
        refreshLayout
                .setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh(
                            PullToRefreshLayout pullToRefreshLayout) {
                        // Set first, because the base class reads it to pick the page and how to
                        // merge the result.
                        currentState = REFRESH;
                        getUserAssets(true, pullToRefreshLayout);
                    }

                    @Override
                    public void onLoadMore(
                            PullToRefreshLayout pullToRefreshLayout) {
                        currentState = LoadMore;
                        getUserAssets(true, pullToRefreshLayout);
                    }
                });
        pullableListView = (PullableListView) findViewById(refreshLayout,
                ResourceIndexer.getResourceId("R.id.personal_space_listview"));
        Drawable drawable = new ColorDrawable(Color.GRAY);
        drawable.setAlpha(25);
        // The divider height is the value MousekeTools.getRightSize returns for 16, truncated to
        // whole pixels by the int cast.
        int height = (int) MousekeTools.getRightSize(16.0f, 0.0f, 0.0f);
        pullableListView.setDivider(drawable);
        pullableListView.setDividerHeight(height);
    }

    /**
     * Call after setAndStart, which creates the list, and before any response arrives, since
     * notifyAdapter uses this adapter.
     */
    public void setUserAssetListAdapter(
            BaseUserAssetListViewAdapter listViewAdapter) {
        this.listViewAdapter = listViewAdapter;
        pullableListView.setAdapter(this.listViewAdapter);
    }

    @Override
    public void notifyAdapter() {
        listViewAdapter.setProducts(showProducts);
        listViewAdapter.notifyDataSetChanged();
    }

}
