/*
 * Shows the operation records of one card, read-only. The card comes from the previous screen as
 * JSON in the Transmit under key_KYD_Card_jilu, and its operationRecords fill the list once at
 * start. Refresh, load-more and sync are off and getData does nothing, so the list never reloads.
 */
package com.dalrator.sdk.ui.module.kayidai;

import android.content.Context;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.dalrator.sdk.beans.Transmit;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.refreshlist.ListViewModule;
import com.dalrator.sdk.ui.module.kayidai.adapter.KydJiluAdapter;
import com.dalrator.sdk.ui.module.kayidai.entity.KYD_Card;
import com.dalrator.sdk.ui.module.kayidai.entity.OperationRecord;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class M_KYD_Jilu extends ListViewModule<OperationRecord> {

    public M_KYD_Jilu(Context context) {
        super(context);
    }

    private KYD_Card kyd_card_from_up;
    public static final String key_KYD_Card_jilu = "key_KYD_Card_jilu";

    public void setAndStart(AyTransaction transaction) {
        syncDate(false);// 不需要同步
        setCanRefresh(false);
        setCanLoadMore(false);
        super.setAndStart(transaction);
        setListAdapter(new KydJiluAdapter(showList));
        initKYDCard();

    }

    private void initKYDCard() {
        // A missing Transmit, a missing key or malformed JSON all fall through to a blank
        // KYD_Card, so the list then shows whatever records a new card holds.
        Transmit tran = (Transmit) getObject();
        if (tran != null && tran.jsonString != null) {
            try {
                JSONObject json = new JSONObject(tran.jsonString);
                if (json.has(key_KYD_Card_jilu))
                    kyd_card_from_up = JSON.parseObject(json.getString(key_KYD_Card_jilu), KYD_Card.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (null == kyd_card_from_up)
            kyd_card_from_up = new KYD_Card();

        showList.clear();
        notifySuccessResult(kyd_card_from_up.operationRecords, null);
    }

    @Override
    protected void filterShowList() {

    }

    public void getData(boolean isRefresh, PullToRefreshLayout pullToRefreshLayout) {

    }

    public View initCustomHeadView() {
        return null;
    }

}
