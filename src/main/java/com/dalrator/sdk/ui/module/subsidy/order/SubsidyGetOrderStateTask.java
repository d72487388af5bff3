/*
 * Fetches one order's state: doInBackground posts the order number given to the constructor to the
 * order state URL, and onPostExecute passes the response content to the listener when the result
 * code is 0, or calls onFailed otherwise.
 */
package com.dalrator.sdk.ui.module.subsidy.order;

import android.content.Context;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Yangche_Get_OrderState;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.ui.module.task.BaseTask;

import org.apache.http.client.methods.HttpPost;

public class SubsidyGetOrderStateTask extends BaseTask {
    String orderNumber;

    public SubsidyGetOrderStateTask(Context context, String orderNumber) {
	super(context);
	this.orderNumber = orderNumber;
    }

    public interface GetOrderStateListener {
	public void onSuccess(String response);

	public void onFailed();
    }

    /**
     * Optional; if it is not set by the time the task finishes, the result is dropped.
     */
    GetOrderStateListener getOrderStateListener;

    public void setGetOrderStateListener(GetOrderStateListener getOrderStateListener) {
	this.getOrderStateListener = getOrderStateListener;
    }

    @Override
    protected AyResponse doInBackground(String... arg0) {
	HttpPost httpPost = new HttpPost(AppConfig.ORDER_STATE_URL);
	new Req_Yangche_Get_OrderState(orderNumber).processHttpParams(httpPost, null);
	return MousekeTools.sendRequest(httpPost, context);
    }

    @Override
    protected void onPostExecute(AyResponse responseObject) {
	super.onPostExecute(responseObject);
	if (getOrderStateListener != null) {
	    // Only result code 0 counts as success, and the content is handed on as a raw string.
	    if (responseObject.getResultCode() == 0)
		getOrderStateListener.onSuccess(responseObject.getContent());
	    else
		getOrderStateListener.onFailed();
	}
    }

}
