/*
 * Asks for the state of one order: the default headers, then a UTF-8 form body whose single field
 * "orderNumber" holds the order number.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import org.apache.http.client.methods.HttpPost;

/**
 * State of one order: form field "orderNumber".
 */
public class Req_Yangche_Get_OrderState extends Req_DefaultHeader {

	private String orderNumber;

	public Req_Yangche_Get_OrderState(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	@Override
	public void processHttpParams(HttpPost post, Long transactionId) {
		super.processHttpParams(post, transactionId);
		setFormParams(post, "orderNumber", orderNumber);
	}

}
