package com.dalrator.sdk.engine.broker.requestprocessor;

import org.apache.http.client.methods.HttpPost;

/**
 * One kind of the user's records ("following", "switch"...): form fields kind, offset, page.
 */
public class Req_UserInfo_all extends Req_DefaultHeader {

	private String kind;
	private int offset;
	private int page;

	public Req_UserInfo_all(String kind, int offset, int page) {
		this.kind = kind;
		this.offset = offset;
		this.page = page;
	}

	@Override
	public void processHttpParams(HttpPost post, Long transactionId) {
		super.processHttpParams(post, transactionId);
		setFormParams(post, "kind", kind, "offset", offset, "page", page);
	}

}
