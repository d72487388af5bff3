/*
 * Fetches subsidy orders for a page: doInBackground posts the page through Req_Get_SubsidyOrders
 * to the same order list URL that M_YangcheNewOrderList uses, and onPostExecute passes the
 * response content to the listener on result code 0 or calls onFailed otherwise.
 */
package com.dalrator.sdk.ui.module.subsidy.order;

import android.content.Context;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Get_SubsidyOrders;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.ui.module.task.BaseTask;

import org.apache.http.client.methods.HttpPost;

public class SubsidyGetOrdersTask extends BaseTask {
    /**
     * Stays -1 when the one-argument constructor is used, and that value is passed to the request
     * as it is.
     */
    private int page = -1;

    public interface GetSubsidyOrderListener {
	public void onSuccess(String response);

	public void onFailed();
    }

    private GetSubsidyOrderListener getSubsidyOrderListener;

    public void setGetSubsidyOrderListener(GetSubsidyOrderListener getSubsidyOrderListener) {
	this.getSubsidyOrderListener = getSubsidyOrderListener;
    }

    public SubsidyGetOrdersTask(Context context) {
	super(context);
    }

    public SubsidyGetOrdersTask(Context context, int page) {
	super(context);
	this.page = page;
    }

    @Override
    protected AyResponse doInBackground(String... arg0) {
	HttpPost httpPost = new HttpPost(AppConfig.orderListUrl);
	new Req_Get_SubsidyOrders(page).processHttpParams(httpPost, null);
	return MousekeTools.sendRequest(httpPost, context);
    }

    @Override
    protected void onPostExecute(AyResponse responseObject) {
	super.onPostExecute(responseObject);
	// Without a listener, both outcomes are dropped without any callback.
	if (responseObject.getResultCode() == 0) {
	    if (getSubsidyOrderListener != null) {
		getSubsidyOrderListener.onSuccess(responseObject.getContent());
	    }
	} else {
	    if (getSubsidyOrderListener != null) {
		getSubsidyOrderListener.onFailed();
	    }
	}
    }

}
