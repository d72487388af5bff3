/*
 * Displays the driver goods of BaseProductsOfDriverModule in a pull-to-refresh list. setAndStart
 * resolves the item and title in the base class, then inflates the layout and wires the pull and
 * load-more gestures to getGoodsOfDriver after setting currentState. The adapter is supplied from
 * outside through setListAdapter, and it receives showProducts on every response.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

public class BaseProductsOfDriverListViewModule extends BaseProductsOfDriverModule {

    private PullToRefreshLayout refreshLayout;
    private PullableListView pullableListView;
    private BaseProductsOfDriverListViewAdapter listViewAdapter;

    public BaseProductsOfDriverListViewModule(Context context) {
        super(context);
    }

    @Override
    public void setAndStart(AyTransaction ayTransaction) {
        // No request is issued here; in this class getGoodsOfDriver is called only from the pull
        // listener.
        super.setAndStart(ayTransaction);
        initRefreshListView();
    }

    /**
     * Only valid after setAndStart has built the list; it overrides the zero height set there.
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
                        // Set before the fetch, because the base class reads it to pick the page
                        // and the merge rule.
                        currentState = REFRESH;
                        getGoodsOfDriver(true, pullToRefreshLayout);
                    }

                    @Override
                    public void onLoadMore(
                            PullToRefreshLayout pullToRefreshLayout) {
                        currentState = LoadMore;
                        getGoodsOfDriver(true, pullToRefreshLayout);
                    }
                });
        pullableListView = (PullableListView) findViewById(refreshLayout,
                ResourceIndexer.getResourceId("R.id.personal_space_listview"));
        Drawable drawable = new ColorDrawable(Color.GRAY);
        // An alpha of 25 out of 255 gives a faint gray. The height of 0 below keeps the divider
        // hidden until setListViewDividerHeight is called.
        drawable.setAlpha(25);
        pullableListView.setDivider(drawable);
        pullableListView.setDividerHeight(0);
    }

    /**
     * Must be called after setAndStart, which creates the list, and before the first response,
     * since notifyAdapter uses this adapter.
     */
    public void setListAdapter(
            BaseProductsOfDriverListViewAdapter listViewAdapter) {
        this.listViewAdapter = listViewAdapter;
        pullableListView.setAdapter(this.listViewAdapter);
    }

    @Override
    public void notifyAdapter() {
        listViewAdapter.setGoods(showProducts);
        listViewAdapter.notifyDataSetChanged();
    }

}
