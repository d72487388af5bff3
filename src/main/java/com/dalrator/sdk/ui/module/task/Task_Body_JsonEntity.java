/*
 * Callers set the URL and body with setRequestUrl before execute. doInBackground then lets
 * Req_Body_json fill the POST, appends any custom headers, and returns the reply from sendRequest.
 * There is no onPostExecute here, so the reply is handled as BaseTask handles it, for example
 * through the response listener the coupon page sets.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Body_json;
import com.dalrator.sdk.engine.levelhandler.AyResponse;

import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

/**
 * POSTs a JSON body (or none) to a URL.
 */
public class Task_Body_JsonEntity extends BaseTask {

	private String url;
	private JSONObject json;
	private Map<String, String> customHeaders;

	public Task_Body_JsonEntity(Context context) {
		super(context);
	}

	public void setRequestUrl(String url, JSONObject json) {
		this.url = url;
		this.json = json;
	}

	/**
	 * Extra headers, added after the default ones.
	 */
	public void setCustomHeaders(Map<String, String> customHeaders) {
		this.customHeaders = customHeaders;
	}

	@Override
	protected AyResponse doInBackground(String... params) {
		HttpPost post = new HttpPost(url);
		new Req_Body_json(json).processHttpParams(post, null);
		// addHeader adds and does not replace, so a name that is already among the default headers
		// is sent twice.
		if (customHeaders != null) {
			for (Map.Entry<String, String> header : customHeaders.entrySet())
				post.addHeader(header.getKey(), header.getValue());
		}
		return MousekeTools.sendRequest(post, context);
	}
}
