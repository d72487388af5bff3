/*
 * Shows the user's withdrawal requests as a paged pull-to-refresh list. setAndStart binds a
 * PaymentDetailsAdapter to the module's showList and loads the first page, and later refreshes
 * arrive through getData. Both paths go to getDetails, which requests the page the list module
 * reports. It passes the parsed rows to notifySuccessResult, or calls notifyFailedResult on
 * failure, and hands on the refresh layout so the list module can finish that gesture.
 */
package com.dalrator.sdk.ui.module.wallet;

import android.content.Context;
import android.view.View;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.refreshlist.ListViewModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.wallet.adapter.PaymentDetailsAdapter;
import com.dalrator.sdk.ui.module.wallet.entity.PayMentDetails;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class WLSJCashRecord extends ListViewModule<PayMentDetails> {
    public WLSJCashRecord(Context context) {
        super(context);
    }

    PaymentDetailsAdapter detailsAdapter;

    @Override
    public void setAndStart(AyTransaction ayTransaction) {
        syncDate(false);
        super.setAndStart(ayTransaction);
        setTitle("提现记录");
        detailsAdapter = new PaymentDetailsAdapter(showList);
        setListAdapter(detailsAdapter);
        // The initial load passes no refresh layout because no pull gesture started it.
        getDetails(false, null);
    }

    @Override
    protected void filterShowList() {

    }

    @Override
    public View initCustomHeadView() {
        return null;
    }

    @Override
    public void getData(boolean showDialog, PullToRefreshLayout pullToRefreshLayout) {
        getDetails(showDialog, pullToRefreshLayout);
    }

    private void getDetails(boolean showDialog, final PullToRefreshLayout pullToRefreshLayout) {
        Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
        // Page number comes from the list module, e.g. page 2 gives
        // paymentDetailsUrl?page=2&op=PAYREQ&sort=DESC.
        String url = AppConfig.paymentDetailsUrl + "?page=" + getCurrentPage() + "&op=PAYREQ&sort=DESC";
        task.hideDialog(showDialog);
        task.setRequestUrl(url, null);
        task.setResponseListener(new BaseTask.ResponseListener() {
            @Override
            public void onSuccess(String results) {
                List<PayMentDetails> serviceList = getPayMentList(results);
                notifySuccessResult(serviceList, pullToRefreshLayout);
            }

            @Override
            public void onFailed(String ErrorMsg) {
                notifyFailedResult(pullToRefreshLayout);
            }
        });
        task.executeFirst(taskTag);
    }

    /**
     * Expects an array of two-element arrays of the form [time, name], and skips inner arrays of
     * any other length. If the text is not a JSON array or an element is not an array, the
     * exception ends the loop and the rows parsed so far are returned. For example,
     * [["t1","a"],["t2"],5,["t3","b"]] yields only the t1 row. Empty or broken input therefore
     * gives an empty list, never null.
     */
    private List<PayMentDetails> getPayMentList(String results) {
        List<PayMentDetails> serviceList = new ArrayList<>();
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(results);
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONArray jsonArrayJ = jsonArray.getJSONArray(i);
                PayMentDetails payMentDetails = new PayMentDetails();
                if (jsonArrayJ.length() == 2) {
                    payMentDetails.time = jsonArrayJ.getString(0);
                    payMentDetails.name = jsonArrayJ.getString(1);
                    serviceList.add(payMentDetails);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return serviceList;
    }
}
