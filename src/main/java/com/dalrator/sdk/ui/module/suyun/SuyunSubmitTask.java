package com.dalrator.sdk.ui.module.suyun;

import android.content.Context;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Body_json;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.ui.module.suyun.order.OrderSubmitItem;
import com.dalrator.sdk.ui.module.task.BaseTask;

import org.apache.http.client.methods.HttpPost;

/**
 * Posts an order submit to the URL set last (the submit endpoint by default). The answer reaches
 * the ResponseListener as it is; the SuyunSubmitSuccessListener gets it with the order's total
 * when it carries no error, else onFailed.
 */
public class SuyunSubmitTask extends BaseTask {

	public interface SuyunSubmitSuccessListener {
		void onSuccess(String response, double price);

		void onFailed(String response);
	}

	private OrderSubmitItem submitItem;
	private String url = AppConfig.submitOrderUrl;
	private SuyunSubmitSuccessListener submitSuccessListener;

	public SuyunSubmitTask(Context context, OrderSubmitItem submitItem) {
		super(context);
		this.submitItem = submitItem;
	}

	public void setRequestUrl(String url) {
		this.url = url;
	}

	public void setSuyunSubmitSuccessListener(SuyunSubmitSuccessListener listener) {
		submitSuccessListener = listener;
	}

	@Override
	protected AyResponse doInBackground(String... params) {
		HttpPost post = new HttpPost(url);
		new Req_Body_json(submitItem.toJson()).processHttpParams(post, null);
		return MousekeTools.sendRequest(post, context);
	}

	@Override
	protected void onPostExecute(AyResponse result) {
		super.onPostExecute(result);
		if (submitSuccessListener == null || result == null)
			return;
		if (result.getResultCode() == 0 && !AyResponseTool.hasError(result.getContent())) {
			submitSuccessListener.onSuccess(result.getContent(), submitItem.getCart().total);
		} else {
			submitSuccessListener.onFailed(result.getContent());
		}
	}
}
