/*
 * Sale-category product module that puts a pull-to-refresh list into the module's layout and fills
 * it through the base category module's product loading. setAndStart syncs, starts the base
 * module, builds the list and then requests the first page. Pull-down and pull-up both request
 * again without a dialog after recording which gesture is in progress. Products come from the
 * inherited showProducts list, which notifyAdapter pushes into the adapter.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;
import android.view.View;

import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.merchants.BaseCategoryProductModule;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.List;

public class LazyBossSaleCatesModule extends BaseCategoryProductModule {

    public LazyBossSaleCatesModule(Context act) {
        super(act);
    }

    @Override
    protected void runOnSapeBoothDetails(List<MerchantsProduct> products) {

    }

    @Override
    public void setAndStart(AyTransaction ayTransaction) {
        syncDate(false);
        super.setAndStart(ayTransaction);
        // Builds the list and adapter before the first request, since notifyAdapter writes into
        // that adapter.
        initMainLayout();
        getProducts(false, null);
    }

    @Override
    public void resetCategoryIds() {
    }

    private LazyBossAttrProductAdapter lbProductAdapter;

    private void initRefreshListView() {
        refreshLayout = (PullToRefreshLayout) View.inflate(context, ResourceIndexer.getResourceId("R.layout.personal_space"), null);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // 1: refreshing
                currentState = 1;
                getProducts(true, pullToRefreshLayout);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // 2: loading more
                currentState = 2;
                getProducts(true, pullToRefreshLayout);
            }
        });
        // The list lives inside the inflated refresh layout, so it is looked up there rather than
        // in the module's own view.
        pullableListView = (PullableListView) findViewById(refreshLayout,
                ResourceIndexer.getResourceId("R.id.personal_space_listview"));
        pullableListView.setDividerHeight(1);
    }

    private void initMainLayout() {
        // initRefreshListView has to run first: it creates both refreshLayout and
        // pullableListView, which the next lines add to the layout and attach the adapter to.
        initRefreshListView();
        currentLayout.addView(refreshLayout, params);
        lbProductAdapter = new LazyBossAttrProductAdapter(showProducts);
        lbProductAdapter.setShoppingCatListener(new LazyBossProductFragment.LazyBossShoppingCatListener() {
            @Override
            public void onUpdateCate() {
                // A cart change updates the cart count only when the click guard lets it through
                // and a cart object is present.
                if (AvoidDoubleClick.clickAble()) {
                    if (cat != null) {
                        cat.updateShoppingCatNum();
                    }
                }
            }
        });
        pullableListView.setAdapter(lbProductAdapter);
    }

    @Override
    public void notifyAdapter() {
        lbProductAdapter.setProducts(showProducts);
        lbProductAdapter.notifyDatas(pullableListView);
    }

}
