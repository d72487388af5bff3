package com.dalrator.sdk.engine.broker.requestprocessor;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.engine.SpotLiveEngine;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * Puts the app's headers (magic, app key, auth, device) on a request. The other request
 * processors add their body on top: form fields, or JSON for Req_Body_json.
 */
public class Req_DefaultHeader {

	public void processHttpParams(HttpPost post, Long transactionId) {
		post.setHeader("Aymagic", AppConfig.magicValue);
		post.setHeader("Aysecret", SpotLiveEngine.SecretKey);
		post.setHeader(AppConfig.authHeaderName, AppConfig.authHeaderValue);
		post.setHeader("Aydevkey", SpotLiveEngine.deviceImei);
	}

	/**
	 * Form body (UTF-8) from name, value, name, value...
	 */
	protected void setFormParams(HttpPost post, Object... namesAndValues) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
			Object value = namesAndValues[i + 1];
			params.add(new BasicNameValuePair(String.valueOf(namesAndValues[i]),
					value == null ? null : String.valueOf(value)));
		}
		try {
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

}
