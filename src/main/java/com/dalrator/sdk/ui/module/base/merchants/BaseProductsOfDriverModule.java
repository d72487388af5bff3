/*
 * Loads a driver's goods page by page from a URL with a page query parameter and keeps them in
 * memory for a list subclass. getGoodsOfDriver requests the page chosen by currentState. The
 * response listener merges the result into allProducts and showProducts, calls notifyAdapter, then
 * updates the empty view and the pull animation through afterOperationList. Unlike the filter
 * module, fetching needs no item and load-more makes no duplicate check. Callers set currentState
 * before each fetch.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieSijiGoods;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseProductsOfDriverModule extends SpotliveModule {

    public static final int REFRESH = 1;
    public static final int LoadMore = 2;

    public int currentState = REFRESH;

    public int firstPage = 1;
    /**
     * Page the next load-more requests. Each refresh resets it to firstPage + 1, and each
     * non-empty load-more advances it.
     */
    public int currentPage = firstPage;

    public List<WuliushijieSijiGoods> showProducts = new ArrayList<WuliushijieSijiGoods>();
    public List<WuliushijieSijiGoods> allProducts = new ArrayList<WuliushijieSijiGoods>();

    public BaseProductsOfDriverModule(Context context) {
        super(context);
    }

    @Override
    public void setAndStart(AyTransaction ayTransaction) {
        // The item only supplies the title; fetching does not depend on it.
        item = MousekeTools.getItemWithTransaction(ayTransaction);
        if (item != null) {
            setTitle(item.getTitle());
        }
    }

    @Override
    public void updateList() {
        super.updateList();
        hideNodataLayout();
    }

    @Override
    public void spotliveOnResume() {
        super.spotliveOnResume();
    }

    public void getGoodsOfDriver(boolean hideDialog,
                                 final PullToRefreshLayout pullToRefreshLayout) {
        Task_Body_JsonEntity bodyJsonEntity = new Task_Body_JsonEntity(context);
        // A load-more with currentPage 3 requests driverGoodsUrl?page=3, while a refresh always
        // requests page=1; no body is sent.
        String url = AppConfig.driverGoodsUrl + "?page="
                + getCurrentPage();
        bodyJsonEntity.setRequestUrl(url, null);
        bodyJsonEntity.hideDialog(hideDialog);
        bodyJsonEntity.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String content) {
                // notifySuccessResult already calls afterOperationList with null; this call is the
                // one that finishes the pull animation.
                notifySuccessResult(content);
                afterOperationList(pullToRefreshLayout);
            }

            @Override
            public void onFailed(String content) {
                notifyFailedResult();
                afterOperationList(pullToRefreshLayout);
            }

        });
        bodyJsonEntity.executeFirst(taskTag);
    }

    private void notifySuccessResult(String json) {
        List<WuliushijieSijiGoods> goodsList = WuliushijieSijiGoods
                .getWuliushijieSijiGoodsList(json);
        switch (currentState) {
            case REFRESH:
                allProducts.clear();
                showProducts.clear();
                for (WuliushijieSijiGoods g : goodsList) {
                    showProducts.add(g);
                    allProducts.add(g);
                }
                // Page 1 is loaded, so the next load-more asks for page 2.
                currentPage = firstPage + 1;
                break;
            case LoadMore:
                // Goods are appended without checking ids, so a page returned twice appears twice.
                for (WuliushijieSijiGoods g : goodsList) {
                    allProducts.add(g);
                }
                // An empty page leaves currentPage unchanged, so the next load-more asks for the
                // same page. A page of 10 goods at currentPage 2 adds 10 and moves it to 3.
                if (goodsList.size() > 0) {
                    currentPage++;
                    // Refilled in place, so the adapter's reference to this list stays current.
                    showProducts.clear();
                    for (WuliushijieSijiGoods g : allProducts) {
                        showProducts.add(g);
                    }
                }
                break;
        }
        notifyAdapter();
        afterOperationList(null);
    }

    private void notifyFailedResult() {
        // Failure leaves both lists and currentPage unchanged.
        notifyAdapter();
        afterOperationList(null);
    }

    private int getCurrentPage() {
        int currentPage = 0;
        switch (currentState) {
            case REFRESH:
                currentPage = firstPage;
                break;
            case LoadMore:
                // The local of the same name shadows the field, hence this.currentPage.
                currentPage = this.currentPage;
                break;
        }
        return currentPage;
    }

    private void afterOperationList(PullToRefreshLayout pullToRefreshLayout) {
        checkForums();
        // Null means no pull is in progress, so only the empty view changes.
        if (pullToRefreshLayout != null) {
            switch (currentState) {
                case REFRESH:
                    pullToRefreshLayout
                            .refreshFinish(0);
                    break;
                case LoadMore:
                    pullToRefreshLayout
                            .loadmoreFinish(0);
                    break;
            }
        }
    }

    private void checkForums() {
        if (showProducts != null && showProducts.size() > 0) {
            hideNodataLayout();
        } else {
            showNodataLayout();
            setNodataDesc(MousekeTools.getTextFromResId(context,
                    "_ui_no_data_"));
        }
    }

    /**
     * The view subclass implements this to hand showProducts to its adapter after every response.
     */
    public abstract void notifyAdapter();
}
