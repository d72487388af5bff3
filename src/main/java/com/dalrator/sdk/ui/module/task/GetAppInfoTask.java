package com.dalrator.sdk.ui.module.task;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ServiceEngine;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_DefaultHeader;
import com.dalrator.sdk.engine.levelhandler.AyResponse;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the app-info URL (prefix + app key) about another app and, when the backend knows it,
 * switches to it. fromSwitchNotice: the switch answers the backend's switch notice, which is then
 * marked done so it is not offered again.
 */
public class GetAppInfoTask extends BaseTask {

	private String url;
	private boolean fromSwitchNotice;

	public GetAppInfoTask(String url, Context context, boolean fromSwitchNotice) {
		super(context);
		this.url = url;
		this.fromSwitchNotice = fromSwitchNotice;
	}

	@Override
	protected AyResponse doInBackground(String... params) {
		HttpPost post = new HttpPost(params.length > 0 ? params[0] : url);
		new Req_DefaultHeader().processHttpParams(post, null);
		return MousekeTools.sendRequest(post, context);
	}

	@Override
	protected void onPostExecute(AyResponse result) {
		super.onPostExecute(result);
		if (result == null)
			return;
		if (result.getResultCode() != 0) {
			MousekeTools.showToast(result.getContent(), context);
			return;
		}
		try {
			String appKey = new JSONObject(result.getContent()).getString("appKey");
			if (fromSwitchNotice)
				ServiceEngine.getSE().updateSwitchStatesToNoSwitch(context);
			MousekeTools.switch2AnotherApp(context, appKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
