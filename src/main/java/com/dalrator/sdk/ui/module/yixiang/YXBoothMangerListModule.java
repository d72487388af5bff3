/*
 * Shows the booths returned from getAllBoothsUrl in a pull-to-refresh list with load-more turned
 * off. setAndStart configures the base list and starts the first fetch, and getData repeats the
 * fetch on each pull. Both paths go through getAllBoothMySelf, which parses the reply into booths
 * and passes them, or the failure, back to the base class with the pull header.
 */
package com.dalrator.sdk.ui.module.yixiang;

import android.content.Context;
import android.view.View;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.refreshlist.ListViewModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.yixiang.adapter.YXBoothMangeAdapter;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.List;

public class YXBoothMangerListModule extends ListViewModule<Merchants> {

    public YXBoothMangerListModule(Context context) {
        super(context);
    }

    @Override
    public void setAndStart(AyTransaction t) {
        syncDate(false);
        super.setAndStart(t);

        setCanRefresh(true);
        setCanLoadMore(false);

        // The adapter starts with no data; rows arrive through notifySuccessResult.
        setListAdapter(new YXBoothMangeAdapter(null));

        // The first load has no pull header, so it passes null here.
        getAllBoothMySelf(false, null);
    }

    @Override
    public void getData(boolean refreshData, PullToRefreshLayout head) {
        getAllBoothMySelf(refreshData, head);
    }

    @Override
    protected void filterShowList() {

    }

    @Override
    public View initCustomHeadView() {
        return null;
    }

    private void getAllBoothMySelf(boolean b, final PullToRefreshLayout head) {
        Task_Body_JsonEntity bd = new Task_Body_JsonEntity(context);
        bd.setRequestUrl(AppConfig.getAllBoothsUrl, null);
        // b goes straight to hideDialog: false on the first load, refreshData on a pull.
        bd.hideDialog(b);
        bd.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String result) {
                List<Merchants> list = Merchants.getBoothList(result);
                notifySuccessResult(list, head);
            }

            @Override
            public void onFailed(String result) {
                notifyFailedResult(head);
            }
        });
        bd.execute();
    }
}
