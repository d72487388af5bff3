package com.dalrator.sdk.engine.broker.requestprocessor;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * The JSON object is the request body (application/json, UTF-8); null sends no body.
 */
public class Req_Body_json extends Req_DefaultHeader {

	private JSONObject json;

	public Req_Body_json(JSONObject json) {
		this.json = json;
	}

	@Override
	public void processHttpParams(HttpPost post, Long transactionId) {
		super.processHttpParams(post, transactionId);
		if (json != null)
			post.setEntity(new StringEntity(json.toString(), ContentType.APPLICATION_JSON));
	}

}
