package com.dalrator.sdk.ui.module.subsidy.order;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An invoice or shipping address of a locally kept subsidy order. Its text form is its JSON, which
 * getSubsidyAddress reads back.
 */
public class SubsidyAddress {
	public String name;
	public String phone;
	public String address;

	/** null when the text is no JSON object. */
	public static SubsidyAddress getSubsidyAddress(String json) {
		try {
			JSONObject o = new JSONObject(json);
			SubsidyAddress subsidyAddress = new SubsidyAddress();
			subsidyAddress.name = o.optString("name", null);
			subsidyAddress.phone = o.optString("phone", null);
			subsidyAddress.address = o.optString("address", null);
			return subsidyAddress;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public String toString() {
		JSONObject o = new JSONObject();
		try {
			o.put("name", name);
			o.put("phone", phone);
			o.put("address", address);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return o.toString();
	}
}
