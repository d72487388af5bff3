package com.dalrator.sdk.ui.module.subsidy.order;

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
 * Changes an order's state at the order operation endpoint. operation: "cancel", "service"
 * (service done), "shipmentStep" or "return" (to shipping state step); step -1 sends none;
 * stepType "1" marks a shipping step, byBooth "yes" applies the step to the caller's booth only;
 * the notice ("<date>;<text>") is added to the order's history. The answer ({"err", "msg"})
 * reaches the ResponseListener.
 */
public class SubsidyUpdateOrderStateTask extends BaseTask {

	private JSONObject body = new JSONObject();

	public SubsidyUpdateOrderStateTask(Context context, String operation, String order, int step,
			String stepType, String byBooth) {
		super(context);
		try {
			body.put("operation", operation);
			body.put("order", order);
			if (step != -1)
				body.put("step", step);
			body.put("stepType", stepType);
			body.put("byBooth", byBooth);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setNotice(String notice) {
		try {
			body.put("notice", notice);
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
