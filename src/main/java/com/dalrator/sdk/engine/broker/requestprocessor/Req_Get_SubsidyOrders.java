/*
 * Asks for one page of the orders: the default headers, then a UTF-8 form body whose "page" field
 * is the page number as decimal text, so 3 is sent as "3".
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import org.apache.http.client.methods.HttpPost;

/**
 * One page of the orders: form field "page".
 */
public class Req_Get_SubsidyOrders extends Req_DefaultHeader {

	private int page;

	public Req_Get_SubsidyOrders(int page) {
		this.page = page;
	}

	@Override
	public void processHttpParams(HttpPost post, Long transactionId) {
		super.processHttpParams(post, transactionId);
		setFormParams(post, "page", page);
	}

}
