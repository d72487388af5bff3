package com.dalrator.sdk.ui.module.suyun;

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
 * One operation on orders at the order operation endpoint: {"operation", "order", "page",
 * "data"}, the null ones left out. "tasks" lists the orders a driver took, one page at a time,
 * in the form OrderResponseItem.getResponseOrders reads.
 */
public class SuyunOperationOrderTask extends BaseTask {

	private JSONObject body = new JSONObject();

	public SuyunOperationOrderTask(Context context, String order, String operation, JSONObject data,
			int page) {
		super(context);
		try {
			body.put("operation", operation);
			body.put("order", order);
			body.put("data", data);
			body.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected AyResponse doInBackground(String... params) {
		HttpPost post = new HttpPost(AppConfig.orderOperationUrl);
		new Req_Body_json(body).processHttpParams(post, null);
		return MousekeTools.sendRequest(post, context);
	}
}
