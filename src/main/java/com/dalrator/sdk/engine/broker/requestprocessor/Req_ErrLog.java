/*
 * Sends a crash report: the default headers, then a UTF-8 form body whose single field "content"
 * holds the report text.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import org.apache.http.client.methods.HttpPost;

/**
 * A crash report: form field "content".
 */
public class Req_ErrLog extends Req_DefaultHeader {

	private String content;

	public Req_ErrLog(String content) {
		this.content = content;
	}

	@Override
	public void processHttpParams(HttpPost post, Long transactionId) {
		super.processHttpParams(post, transactionId);
		setFormParams(post, "content", content);
	}

}
