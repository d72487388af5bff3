/*
 * Shows the filtered product list as a two-column pull-to-refresh grid on top of
 * BaseProductSyncByFilterModule. setAndStart lets the base class resolve the item and title, then
 * inflates the refresh layout, styles the grid, installs the default adapter and requests the
 * first page. Pull gestures set currentState before calling getProducts, so the base class asks
 * for the right page. Each response comes back through notifyAdapter, which hands showProducts to
 * the adapter. A tap passes the product at the same index in showProducts to
 * MerchantsProduct.showProductDetails.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableHeaderGridView;

public class BaseProductSyncByFilterGridViewModule extends
        BaseProductSyncByFilterModule {

    private BaseProductSyncByFilterGridAdapter gridApdater;
    PullableHeaderGridView gridView;
    PullToRefreshLayout refreshLayout;

    /**
     * Spacing is a sixtieth of the screen width, read once when the instance is built. It serves
     * as the grid padding and as both gaps; on a 1080-pixel screen it is 18.
     */
    private int verticalSpacing = SpotliveTabBarRootActivity
            .getScreenWidth() / 60;
    /**
     * Two columns share the width left after the left padding, the right padding and the one gap
     * between them, hence three spacings: (1080 - 54) / 2 = 513 on a 1080-pixel screen.
     */
    private int gridview_item_img_w = (SpotliveTabBarRootActivity
            .getScreenWidth() - verticalSpacing * 3) / 2;

    public BaseProductSyncByFilterGridViewModule(Context context) {
        super(context);
    }

    @Override
    public void setAndStart(AyTransaction ayTransaction) {
        super.setAndStart(ayTransaction);
        // The grid is built only here, so setProductGridAdapter must not be called before
        // setAndStart; the plain product cells stand until a subclass sets its own.
        initMainLayout();
        setProductGridAdapter(new BaseProductSyncByFilterGridAdapter(context));
        // First load: hideDialog is false so the progress dialog may show, and there is no refresh
        // layout to finish because no pull is in progress.
        getProducts(false, null);
    }

    private void initMainLayout() {
        refreshLayout = (PullToRefreshLayout) View.inflate(context,
                ResourceIndexer.getResourceId("R.layout.bluetwins_pull_module"),
                null);
        currentLayout.addView(refreshLayout, params);
        currentLayout.setBackgroundColor(ThemeColors.backgroundColor);

        refreshLayout
                .setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

                    @Override
                    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                        // The state has to be set before getProducts, because the base class reads
                        // it to choose the page and to decide whether the response replaces or
                        // extends the list.
                        currentState = REFRESH;
                        getProducts(true, pullToRefreshLayout);
                    }

                    @Override
                    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                        currentState = LoadMore;
                        getProducts(true, pullToRefreshLayout);
                    }
                });

        gridView = (PullableHeaderGridView) findViewById(refreshLayout,
                ResourceIndexer.getResourceId("R.id.content_view"));

        initGridView();
    }

    private void initGridView() {
        gridView.setPadding(verticalSpacing, verticalSpacing, verticalSpacing,
                verticalSpacing);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setVerticalSpacing(verticalSpacing);
        gridView.setHorizontalSpacing(verticalSpacing);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (AvoidDoubleClick.clickAble()) {
                    // Positions index showProducts, the same list that notifyAdapter hands to the
                    // adapter; the null check skips a null entry in that list.
                    MerchantsProduct merchantsProduct = showProducts
                            .get(position);
                    if (merchantsProduct != null) {
                        MerchantsProduct
                                .showProductDetails(context, merchantsProduct);
                    }
                }
            }
        });
    }

    public void setProductGridAdapter(BaseProductSyncByFilterGridAdapter gridApdater) {
        this.gridApdater = gridApdater;
        gridView.setAdapter(gridApdater);
        // The adapter gets the cell width computed at construction, so an adapter passed in by a
        // subclass gets the same width as the default one.
        this.gridApdater.setGridView_w(gridview_item_img_w);
    }

    @Override
    public void notifyAdapter() {
        // The base class calls this after each response, success or failure, so the grid always
        // reflects showProducts as it stands.
        gridApdater.setProductList(showProducts);
        gridApdater.notifyDataSetChanged();
    }

}
