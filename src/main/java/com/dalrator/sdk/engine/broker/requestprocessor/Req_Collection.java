package com.dalrator.sdk.engine.broker.requestprocessor;

import org.apache.http.client.methods.HttpPost;

/**
 * Favourite: form field "id" to add one; a null id (the list) sends no field.
 */
public class Req_Collection extends Req_DefaultHeader {

	private String id;

	public Req_Collection(String id) {
		this.id = id;
	}

	@Override
	public void processHttpParams(HttpPost post, Long transactionId) {
		super.processHttpParams(post, transactionId);
		if (id != null)
			setFormParams(post, "id", id);
	}

}
