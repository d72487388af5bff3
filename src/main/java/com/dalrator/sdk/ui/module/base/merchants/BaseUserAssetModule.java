/*
 * Loads the logged-in user's assets page by page and keeps them as products in memory for a list
 * subclass. getUserAssets returns early without a login. Otherwise it requests the page chosen by
 * currentState, and the response listener merges the parsed products into allProducts and
 * showProducts. It then calls notifyAdapter and updates the empty view and the pull animation
 * through afterOperationList. Load-more pages are appended without an id check, and the page
 * counter moves only when a page has items.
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

public abstract class BaseUserAssetModule extends SpotliveModule {

    public static final int REFRESH = 1;
    public static final int LoadMore = 2;

    public int currentState = REFRESH;

    public int firstPage = 1;
    /**
     * Page requested by the next load-more. It is reset to firstPage + 1 on refresh and advanced
     * by each non-empty load-more.
     */
    public int nextPage = firstPage;

    public List<MerchantsProduct> showProducts = new ArrayList<MerchantsProduct>();
    public List<MerchantsProduct> allProducts = new ArrayList<MerchantsProduct>();

    public BaseUserAssetModule(Context context) {
        super(context);
    }

    @Override
    public void setAndStart(AyTransaction ayTransaction) {
        // The item only supplies the title; requests do not depend on it.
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

    public void getUserAssets(boolean hideDialog,
                              final PullToRefreshLayout pullToRefreshLayout) {
        // Without a login the method returns before any request. The lists are left untouched,
        // while the empty view is updated and the refresh animation is stopped.
        if (!DalratorLoginAdapter.hasLogin()) {
            afterOperationList(pullToRefreshLayout);
            return;
        }
        Task_Body_JsonEntity bodyJsonEntity = new Task_Body_JsonEntity(context);
        bodyJsonEntity.hideDialog(hideDialog);
        // A refresh always requests page=1, and a load-more with nextPage 4 requests page=4; no
        // body is sent.
        String url = AppConfig.userAssetsUrl + "?page="
                + getCurrentPage();
        bodyJsonEntity.setRequestUrl(url, null);
        bodyJsonEntity.setResponseListener(new BaseTask.ResponseListener() {
            @Override
            public void onSuccess(String content) {
                // notifySuccessResult already ran afterOperationList with null; this call is the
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
        List<MerchantsProduct> productList = MerchantsProduct
                .getMerchantsProductsFromJsonArray(json);
        switch (currentState) {
            case REFRESH:
                allProducts.clear();
                showProducts.clear();
                for (MerchantsProduct g : productList) {
                    showProducts.add(g);
                    allProducts.add(g);
                }
                // Page 1 is loaded, so the next load-more asks for page 2.
                nextPage = firstPage + 1;
                break;
            case LoadMore:
                // No id check is made, so a page served twice is shown twice.
                for (MerchantsProduct g : productList) {
                    allProducts.add(g);
                }
                // An empty page leaves nextPage alone, so the next load-more repeats the request.
                // A page of 5 items at nextPage 2 moves it to 3.
                if (productList.size() > 0) {
                    nextPage++;
                    // Refilled in place, so the adapter keeps seeing the same list object.
                    showProducts.clear();
                    for (MerchantsProduct g : allProducts) {
                        showProducts.add(g);
                    }
                }
                break;
        }
        notifyAdapter();
        afterOperationList(null);
    }

    private void notifyFailedResult() {
        // Failure keeps both lists and nextPage, so a retry asks for the same page.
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
                currentPage = nextPage;
                break;
        }
        return currentPage;
    }

    private void afterOperationList(PullToRefreshLayout pullToRefreshLayout) {
        checkForums();
        // Null means no pull is in progress, so only the empty view is updated.
        if (pullToRefreshLayout != null) {
            switch (currentState) {
                case REFRESH:
                    pullToRefreshLayout.refreshFinish(0);
                    break;
                case LoadMore:
                    pullToRefreshLayout.loadmoreFinish(0);
                    break;
            }
        }
    }

    private void checkForums() {
        if (showProducts != null && showProducts.size() > 0) {
            hideNodataLayout();
        } else {
            showNodataLayout();
            setNodataDesc(MousekeTools.getTextFromResId(context, "_ui_no_data_"));
        }
    }

    /**
     * The list subclass hands showProducts to its adapter here after every response.
     */
    public abstract void notifyAdapter();
}
