/*
 * Base for "my assets" pages. It fetches one page of the user's asset products from userAssetsUrl
 * and hands them to a subclass adapter. getUserAssets reads currentState to choose the page; the
 * reply is merged into allProducts and showProducts, notifyAdapter runs, and afterOperationList
 * updates the empty view and ends the pull gesture. Setting currentState to REFRESH reloads page
 * one, and LoadMore appends the next page.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的资产模块，基类
 */
public abstract class BaseMobinauteAssetModule extends SpotliveModule {

    public static final int REFRESH = 1;
    public static final int LoadMore = 2;
    public int currentState = REFRESH;

    public int firstPage = 1;
    /**
     * The page a LoadMore asks for. It is reset to firstPage + 1 on refresh and advances only when
     * a load-more page returns products.
     */
    public int nextPage = firstPage;

    public List<MerchantsProduct> showProducts = new ArrayList<MerchantsProduct>();
    /**
     * allProducts gathers every page. showProducts is what notifyAdapter hands to the view; it is
     * rebuilt from allProducts after a refresh or a non-empty load-more.
     */
    public List<MerchantsProduct> allProducts = new ArrayList<MerchantsProduct>();

    public BaseMobinauteAssetModule(Context context) {
        super(context);
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        // Does not call super and does not fetch; it only sets the title from the transaction
        // item. Loading starts from getUserAssets.
        item = MousekeTools.getItemWithTransaction(transaction);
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

    /**
     * Sends no request when not logged in; only the empty view and the pull gesture are finished.
     */
    public void getUserAssets(boolean hideDialog, final PullToRefreshLayout pullToRefreshLayout) {
        if (DalratorLoginAdapter.hasLogin()) {
            Task_Body_JsonEntity requestEntity = new Task_Body_JsonEntity(context);
            requestEntity.hideDialog(hideDialog);
            // The page goes in the query string and the body is null, so a refresh requests
            // userAssetsUrl + "?page=1".
            requestEntity.setRequestUrl(AppConfig.userAssetsUrl + "?page=" + getCurrentPage(), null);
            requestEntity.setResponseListener(new BaseTask.ResponseListener() {

                @Override
                public void onSuccess(String response) {
                    notifySuccessResult(response);
                    afterOperationList(pullToRefreshLayout);
                }

                @Override
                public void onFailed(String message) {
                    notifyFailedResult();
                    afterOperationList(pullToRefreshLayout);
                }
            });
            requestEntity.executeFirst(taskTag);
        } else {
            afterOperationList(pullToRefreshLayout);
        }
    }

    private void notifySuccessResult(String response) {

        // The whole reply is parsed as a JSON array of products.
        List<MerchantsProduct> products = MerchantsProduct.getMerchantsProductsFromJsonArray(response);

        switch (currentState) {
            case REFRESH:
                allProducts.clear();
                showProducts.clear();
                for (MerchantsProduct merchantsProduct : products) {
                    showProducts.add(merchantsProduct);
                    allProducts.add(merchantsProduct);
                }
                // After a refresh the next load-more asks for page 2.
                nextPage = firstPage + 1;
                break;
            case LoadMore:
                for (MerchantsProduct merchantsProduct : products) {
                    allProducts.add(merchantsProduct);
                }
                // Example: with 10 products held, page 2 returns 4, so allProducts has 14,
                // nextPage becomes 3 and showProducts is copied. An empty page leaves nextPage and
                // showProducts as they were.
                if (products.size() > 0) {
                    nextPage = nextPage + 1;
                    showProducts.clear();
                    for (MerchantsProduct merchantsProduct : allProducts) {
                        showProducts.add(merchantsProduct);
                    }
                }
                break;
        }

        notifyAdapter();
        // Null here, so this only refreshes the empty view; the callback finishes the gesture
        // afterwards.
        afterOperationList(null);
    }

    private void notifyFailedResult() {
        notifyAdapter();
        afterOperationList(null);
    }

    /**
     * Returns firstPage for REFRESH and nextPage for LoadMore; any other value yields 0.
     */
    private int getCurrentPage() {
        int currentPage = 0;
        switch (currentState) {
            case REFRESH:
                currentPage = firstPage;
                break;
            case LoadMore:
                currentPage = nextPage;
                break;
        }
        return currentPage;
    }

    /**
     * Updates the empty view, then ends the refresh or the load-more that matches currentState
     * when a layout is given.
     */
    private void afterOperationList(PullToRefreshLayout PULLtoR) {
        checkForums();
        if (PULLtoR != null) {
            switch (currentState) {
                case REFRESH:
                    PULLtoR.refreshFinish(0);
                    break;
                case LoadMore:
                    PULLtoR.loadmoreFinish(0);
                    break;
            }
        }
    }

    /**
     * Shows the "_ui_no_data_" text resource when nothing is displayed, and hides the empty view
     * otherwise.
     */
    private void checkForums() {
        if (showProducts != null && showProducts.size() > 0) {
            hideNodataLayout();
        } else {
            showNodataLayout();
            setNodataDesc(MousekeTools.getTextFromResId(context, "_ui_no_data_"));
        }
    }

    // 子类必须实现，用于更新适配器
    public abstract void notifyAdapter();

}
