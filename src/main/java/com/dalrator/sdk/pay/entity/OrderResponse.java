package com.dalrator.sdk.pay.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backend's answer to an order submit: the order number, what is left to pay online after
 * the wallet took its part (settlement), what the wallet took (upfront) and the UnionPay trade
 * number (traderNumber). Also read with fastjson, hence the public fields.
 */
public class OrderResponse {
	public String orderNumber;
	public double settlement;
	public double upfront;
	public String traderNumber;

	/** null when the answer is no JSON object. */
	public static OrderResponse getOrderResponse(String response) {
		if (response == null)
			return null;
		try {
			JSONObject json = new JSONObject(response);
			OrderResponse orderResponse = new OrderResponse();
			orderResponse.orderNumber = json.optString("orderNumber", null);
			orderResponse.settlement = json.optDouble("settlement", 0);
			orderResponse.upfront = json.optDouble("upfront", 0);
			orderResponse.traderNumber = json.optString("traderNumber", null);
			return orderResponse;
		} catch (JSONException e) {
			return null;
		}
	}
}
