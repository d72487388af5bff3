/*
 * Booth search list that queries the merchants API with the list module's filter, sort order and
 * page, and shows the returned booths through a SearchBoothAdapter. setAndStart syncs, starts the
 * base module, takes a default keyword from the transaction item and installs the adapter. The
 * first request is sent at once unless showHistorySoon is set. Later loads go through getData, the
 * list module's hook, and every response is handed back to the base module as success or failure
 * together with the same refresh layout.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;
import android.view.View;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ui.module.base.refreshlist.ListViewModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.adapter.SearchBoothAdapter;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LazyBossSearchBoothsModule extends ListViewModule<Merchants> {

    public LazyBossSearchBoothsModule(Context act) {
        super(act);
    }

    @Override
    public void setAndStart(AyTransaction ayTransaction) {
        syncDate(false);
        super.setAndStart(ayTransaction);
        initDefaultKey(item);
        setListAdapter(new SearchBoothAdapter(showList));
        if (!showHistorySoon) getBooths(false, null);
    }

    @Override
    public View initCustomHeadView() {
        return null;
    }

    @Override
    protected void filterShowList() {

    }

    private void initDefaultKey(Item item) {
        if (item != null) {
            String searchKey = item.getOption7();
            // Option 7 becomes the default keyword only when it is non-empty plain text; a value
            // that is JSON is ignored and defaultKey keeps its previous value.
            if (searchKey != null && !"".equals(searchKey)) {
                if (!MousekeTools.isJsonString(searchKey))
                    defaultKey = searchKey;
            }
        }
    }

    @Override
    public void getData(boolean hideDialog, final PullToRefreshLayout pullToRefreshLayout) {
        getBooths(hideDialog, pullToRefreshLayout);
    }

    private void getBooths(boolean hideDialog, final PullToRefreshLayout pullToRefreshLayout) {
        String filter = getFilter(true);
        Task_Body_JsonEntity taskBody = new Task_Body_JsonEntity(context);
        // The request asks for "cloudProducts,booths" and carries this module's transaction id
        // along with the filter, sort order and page number.
        JSONObject json = TaskJsonBody.json_GetBoothWithAddress(filter, getSortWith(), "cloudProducts,booths", getCurrentPage(), transaction.getTransactionId());
        taskBody.setRequestUrl(AppConfig.merchantsApiUrl, json);
        taskBody.hideDialog(hideDialog);
        taskBody.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String s) {
                // Only the "options" string of the response is parsed into booths, and the result
                // goes straight to notifySuccessResult even when that string is null.
                String goodsStr = getGoodsStr(s);
                List<Merchants> newProducts = Merchants.getMerchantsFromJsonArray(goodsStr);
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
            // Returns null when the key is absent or the body is not a JSON object.
            if (json.has("options"))
                goodsStr = json.getString("options");
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return goodsStr;
    }
}
