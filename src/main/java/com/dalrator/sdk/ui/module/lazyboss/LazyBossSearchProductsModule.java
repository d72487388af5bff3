/*
 * Product search list that queries the merchants API by filter, sort order and page, and shows the
 * products through the shared product adapter, forwarding cart changes to the cart count.
 * setAndStart first takes a handed-on keyword from a Transmit object, then starts the base module
 * and may replace the keyword from the transaction's item. It then installs the adapter and sends
 * the first request unless the keyword view is to come first. Later pages and refreshes arrive
 * through getData, and each response is passed back to the base module as success or failure.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;
import android.view.View;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.Transmit;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.refreshlist.ListViewModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LazyBossSearchProductsModule extends ListViewModule<MerchantsProduct> {

    private LazyBossAttrProductAdapter lbProductAdapter;

    public LazyBossSearchProductsModule(Context context) {
        super(context);
    }

    @Override
    public void setAndStart(AyTransaction ayTransaction) {
        syncDate(false);
        // A booth page hands on its categories ("categoryIds=[..]"): the keyword box comes first
        // and searches within them.
        try {
            // Any object other than a Transmit is ignored, and a Transmit whose jsonString is not
            // valid JSON only prints a stack trace.
            JSONObject handed = getObject() instanceof Transmit ? new JSONObject(((Transmit) getObject()).jsonString) : null;
            if (handed != null && handed.has("transmitKeywords")) {
                defaultKey = handed.optString("transmitKeywords");
                // Both fields are set before super.setAndStart runs; showHistorySoon also stops
                // the initial request at the end of this method.
                showHistorySoon = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.setAndStart(ayTransaction);
        Item item = MousekeTools.getItemWithTransaction(ayTransaction);
        // Runs after the handed-on keyword is set and can overwrite it, though only when the item
        // carries plain-text option 7 and cateName is set.
        initDefaultKey(item);
        lbProductAdapter = new LazyBossAttrProductAdapter(showList);
        lbProductAdapter.setShoppingCatListener(new LazyBossProductFragment.LazyBossShoppingCatListener() {
            @Override
            public void onUpdateCate() {
                if (AvoidDoubleClick.clickAble()) {
                    if (cat != null) {
                        cat.updateShoppingCatNum();
                    }
                }
            }
        });
        setListAdapter(lbProductAdapter);

        if (!showHistorySoon) getDataByFilterAndSortWith(false, true, null);
    }

    @Override
    public void spotliveOnResume() {
        super.spotliveOnResume();
        // Redraws the list from its current data on resume; the check covers a resume that comes
        // before setAndStart has built the adapter.
        if (lbProductAdapter != null) lbProductAdapter.notifyDatas(pullableListView);
    }

    @Override
    public View initCustomHeadView() {
        return null;
    }

    /**
     * Static, so one value is shared by every instance, and it must be set before setAndStart for
     * the prefix to apply.
     */
    public static String cateName;

    private void initDefaultKey(Item item) {
        if (item != null) {
            String searchKey = item.getOption7();
            if (searchKey != null && !"".equals(searchKey)) {
                // Builds "category|keyword": cateName "Tea" and option 7 "green" give defaultKey
                // "Tea|green"; a JSON option 7 or a null cateName leaves defaultKey unchanged.
                if (!MousekeTools.isJsonString(searchKey) && cateName != null)
                    defaultKey = cateName + "|" + searchKey;
            }
        }
    }

    @Override
    public void getData(boolean hideDialog, final PullToRefreshLayout pullToRefreshLayout) {
        getCategoryData(hideDialog, pullToRefreshLayout);
    }

    @Override
    protected void filterShowList() {
    }

    private void getCategoryData(boolean hideDialog, final PullToRefreshLayout pullToRefreshLayout) {
        String filter = getFilter(true);
        Task_Body_JsonEntity taskBody = new Task_Body_JsonEntity(context);
        // Unlike the booth search, this request carries no transaction id, only the filter, sort
        // order and page.
        JSONObject json = TaskJsonBody.json_GetProductsByFilter(filter, getSortWith(),
                getCurrentPage());
        taskBody.setRequestUrl(AppConfig.merchantsApiUrl, json);
        taskBody.hideDialog(hideDialog);
        taskBody.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String s) {
                // goodsStr is null when the key is missing or the body is not JSON, and it is
                // passed to the parser as it is.
                String goodsStr = getGoodsStr(s);
                List<MerchantsProduct> newProducts = MerchantsProduct.getMerchantsProductsFromStr(goodsStr);
                notifySuccessResult(newProducts, pullToRefreshLayout);
            }

            @Override
            public void onFailed(String errorInfo) {
                notifyFailedResult(pullToRefreshLayout);
            }
        });
        taskBody.execute();
    }

    private String getGoodsStr(String s) {
        String goodsStr = null;
        try {
            JSONObject json = new JSONObject(s);
            if (json.has("options"))
                goodsStr = json.getString("options");
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return goodsStr;
    }

}
