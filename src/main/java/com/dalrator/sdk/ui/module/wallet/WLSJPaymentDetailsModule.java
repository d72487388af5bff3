/*
 * Lists wallet payment records fetched from AppConfig.paymentDetailsUrl, using the list and
 * refresh handling of ListViewModule. setAndStart turns off load-more before starting the base
 * class, then attaches a PaymentDetailsAdapter over showList and requests the current page. Later
 * refreshes from the base class arrive through getData. The op query parameter depends on the
 * current app, and results or failures go back through notifySuccessResult and notifyFailedResult.
 */
package com.dalrator.sdk.ui.module.wallet;

import android.content.Context;
import android.view.View;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.refreshlist.ListViewModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.wallet.adapter.PaymentDetailsAdapter;
import com.dalrator.sdk.ui.module.wallet.entity.PayMentDetails;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.List;

public class WLSJPaymentDetailsModule extends ListViewModule<PayMentDetails> {
    PaymentDetailsAdapter detailsAdapter;

    public WLSJPaymentDetailsModule(Context context) {
	super(context);
    }

    @Override
    public void setAndStart(AyTransaction ayTransaction) {
	syncDate(false);
	// Load-more is switched off, so pulling up never asks for further pages.
	setCanLoadMore(false);
	super.setAndStart(ayTransaction);
	detailsAdapter = new PaymentDetailsAdapter(showList);
	setListAdapter(detailsAdapter);
	// The first load passes false for hideDialog, unlike refreshes, which pass the base class's
	// flag.
	getDetails(false, null);
    };

    @Override
    public View initCustomHeadView() {
	return null;
    }

    @Override
    protected void filterShowList() {
    }

    @Override
    public void getData(boolean hideDialog, PullToRefreshLayout pullToRefreshLayout) {
	getDetails(hideDialog, pullToRefreshLayout);
    }

    /**
     * Builds the URL from the current page and the app. For example, Yuemei on page 1 requests
     * paymentDetailsUrl + "?page=1&op=creditMoneyAccount", while other apps not matched get
     * "&op=credit&sort=DESC".
     */
    private void getDetails(boolean hideDialog, final PullToRefreshLayout pullToRefreshLayout) {
	Task_Body_JsonEntity entity = new Task_Body_JsonEntity(context);
	String reqUrl = null;
	if (CurrentApp.currentAppIsYuemei()) {
	    reqUrl = AppConfig.paymentDetailsUrl + "?page=" + getCurrentPage() + "&op=creditMoneyAccount";
	} else if (CurrentApp.cAisZizhuan() || CurrentApp.cAisRuide()) {
	    reqUrl = AppConfig.paymentDetailsUrl + "?page=" + getCurrentPage() + "&op=SPONSORSHIP_AWARD";
	} else {
	    reqUrl = AppConfig.paymentDetailsUrl + "?page=" + getCurrentPage() + "&op=credit&sort=DESC";
	}
	entity.hideDialog(hideDialog);
	entity.setRequestUrl(reqUrl, null);
	entity.setResponseListener(new BaseTask.ResponseListener() {

	    @Override
	    public void onSuccess(String response) {
		List<PayMentDetails> payMentDetails = PayMentDetails.getPayMentList(response);
		// The parsed list and the refresh layout, which may be null on the first load, go back to
		// the base class to update showList.
		notifySuccessResult(payMentDetails, pullToRefreshLayout);
	    }

	    @Override
	    public void onFailed(String paramsError) {
		notifyFailedResult(pullToRefreshLayout);
	    }
	});
	entity.executeFirst(taskTag);
    }
}
