package com.dalrator.sdk.pay;

import android.content.Context;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Body_json;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.ui.module.task.BaseTask;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the order endpoint for an order number for old (item) goods: the body is
 * ShoppingPeople.getOrdersJsonInfo ("operation": "submitOrder"), the answer carries "result"
 * (ok, S1, or 1 = not enough stock), "orderSN", "tn" and "accountPointUsed". The answer reaches
 * the PayResponseListener with the object set by setObject, and the ResponseListener.
 */
public class GoodsOrderNumberTask extends BaseTask {

	public interface PayResponseListener {
		void onSuccess(String json, Object extra);

		void onFailed(String errInfo);
	}

	private String ordersJson;
	private Object object;
	private PayResponseListener payResponseListener;

	public GoodsOrderNumberTask(Context context, String goodsNames, String ordersJson, Double price) {
		super(context);
		this.ordersJson = ordersJson;
	}

	public void setPayResponseListener(PayResponseListener listener) {
		payResponseListener = listener;
	}

	public void setObject(JSONObject object) {
		this.object = object;
	}

	@Override
	protected AyResponse doInBackground(String... params) {
		HttpPost post = new HttpPost(AppConfig.orderUrl);
		JSONObject body = null;
		try {
			body = new JSONObject(ordersJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new Req_Body_json(body).processHttpParams(post, null);
		return MousekeTools.sendRequest(post, context);
	}

	@Override
	protected void onPostExecute(AyResponse result) {
		super.onPostExecute(result);
		if (payResponseListener == null || result == null)
			return;
		if (result.getResultCode() == 0)
			payResponseListener.onSuccess(result.getContent(), object);
		else
			payResponseListener.onFailed(result.getContent());
	}
}
