/*
 * Fetches products page by page from the merchants API, using the keywords configured on the
 * module's item, and keeps the pages in memory for a subclass to display. getProducts builds a
 * request for the page chosen by currentState. The response listener merges the result into
 * allProducts and showProducts, calls notifyAdapter, then updates the empty view and stops the
 * pull animation through afterOperationList. REFRESH replaces everything and resets the page
 * counter, while LoadMore appends a page only when none of its ids are already shown. Subclasses
 * set currentState before calling getProducts.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Base for a paged product list fetched by keyword filter. showProducts is what the adapter
 * displays. allProducts collects every accepted page.
 */
public abstract class BaseProductSyncByFilterModule extends SpotliveModule {

    public static final int REFRESH = 1;
    public static final int LoadMore = 2;

    /**
     * Read by getCurrentPage, notifySuccessResult and afterOperationList; it keeps the value set
     * by the last pull gesture.
     */
    public int currentState = REFRESH;

    public int firstPage = 1;
    /**
     * Page the next load-more asks for. It advances only when a load-more page is accepted and is
     * reset to firstPage + 1 by each refresh.
     */
    public int nextPage = firstPage;

    private String distance = "5000";
    private String keywords = "";

    public List<MerchantsProduct> showProducts = new ArrayList<MerchantsProduct>();
    public List<MerchantsProduct> allProducts = new ArrayList<MerchantsProduct>();

    public BaseProductSyncByFilterModule(Context context) {
        super(context);
    }

    @Override
    public void setAndStart(AyTransaction ayTransaction) {
        transaction = ayTransaction;
        // A null item makes getProducts skip the request and show the empty view.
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

    /**
     * Only keys present in the option7 JSON override the current values; a string that is not
     * JSON, or that fails to parse, leaves them as they were.
     */
    private void initKeyWordsAndDis(Item item) {
        String option7Str = item.getOption7();
        if (MousekeTools.isJsonString(option7Str)) {
            try {
                JSONObject jsonObject = new JSONObject(option7Str);
                if (jsonObject.has("distance")) {
                    distance = jsonObject.getString("distance");
                }
                if (jsonObject.has("keywords")) {
                    keywords = jsonObject.getString("keywords");
                }
            } catch (Exception e) {
            }
        }
    }

    public void getProducts(boolean hideDialog, final PullToRefreshLayout pullToRefreshLayout) {
        if (item == null) {
            checkForums();
            afterOperationList(null);
            return;
        }
        Task_Body_JsonEntity bodyJsonEntity = new Task_Body_JsonEntity(context);
        // Re-read on every call, so a change in the item's option7 takes effect on the next
        // request.
        initKeyWordsAndDis(item);
        int time = getCurrentPage();
        // Pages after the first never show the dialog: a load-more for page 3 hides it whatever
        // the caller passed.
        if (time > 1) {
            hideDialog = true;
        }
        JSONObject jsonObject = TaskJsonBody.json_GetProductsByFilter(keywords,
                null, time);
        bodyJsonEntity.setRequestUrl(AppConfig.merchantsApiUrl, jsonObject);
        bodyJsonEntity.hideDialog(hideDialog);
        bodyJsonEntity.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String content) {
                // notifySuccessResult already runs afterOperationList with null; this second call
                // is the one that finishes the pull animation.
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
        List<MerchantsProduct> goodsList = new ArrayList<MerchantsProduct>();
        // A body that is not JSON or lacks an options field leaves goodsList empty, which a
        // refresh turns into an empty list and a load-more ignores.
        if (MousekeTools.isJsonString(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("options")) {
                    String options = jsonObject.getString("options");
                    goodsList = MerchantsProduct.getMerchantsProductsFromStr(options);
                }
            } catch (Exception e) {
            }
        }
        switch (currentState) {
            case REFRESH:
                allProducts.clear();
                showProducts.clear();
                for (MerchantsProduct g : goodsList) {
                    showProducts.add(g);
                    allProducts.add(g);
                }
                // The first page is now loaded, so the next load-more asks for page 2.
                nextPage = firstPage + 1;
                break;
            case LoadMore:
                int num = 0;
                // num counts the ids of the new page that are already shown. With ids 1, 2 and 3
                // shown and a page of 3 and 4, num is 1 and the whole page is dropped; nextPage
                // stays put, so the next load-more asks for the same page again.
                for (MerchantsProduct g : goodsList) {
                    for (MerchantsProduct product : showProducts) {
                        if (g.getId() == product.getId()) {
                            num++;
                        }
                    }
                }
                if (goodsList.size() > 0 && num == 0) {
                    nextPage++;
                    allProducts.addAll(goodsList);
                    // showProducts is refilled in place rather than replaced, so an adapter
                    // holding this list object still sees the update.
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
        // On failure the lists and the page counter are left alone, so a retry asks for the same
        // page.
        notifyAdapter();
        afterOperationList(null);
    }

    private int getCurrentPage() {
        // Any currentState other than REFRESH or LoadMore yields page 0.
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
     * Subclasses push showProducts into their adapter here; it runs after every response, success
     * or failure.
     */
    public abstract void notifyAdapter();
}
