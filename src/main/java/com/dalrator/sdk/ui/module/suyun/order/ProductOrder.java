/*
 * Converts an order line to and from JSON with the same six keys, so a line written by toJson
 * reads back with the same values, except that quantity passes through a float.
 */
package com.dalrator.sdk.ui.module.suyun.order;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One order line: which product and attribute set, how many, at what unit price, and the
 * chosen attributes as text (packageNote).
 */
public class ProductOrder implements Serializable {
	private static final long serialVersionUID = 1L;

	public long productId;
	/**
	 * -1 when unset; getProductOrder also gives -1 when the key is missing.
	 */
	public int valueSetId = -1;
	public int groupPricingId = -1;
	/**
	 * Stored as a float: 0.1 read in becomes 0.1f and is written back as 0.10000000149011612.
	 */
	public float quantity;
	public double price;
	public String packageNote;

	public static ProductOrder getProductOrder(JSONObject o) {
		ProductOrder order = new ProductOrder();
		order.productId = o.optLong("productId");
		order.valueSetId = o.optInt("valueSetId", -1);
		order.groupPricingId = o.optInt("groupPricingId", -1);
		order.quantity = (float) o.optDouble("quantity", 0);
		order.price = o.optDouble("price", 0);
		order.packageNote = o.optString("packageNote", "");
		return order;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("productId", productId);
			json.put("valueSetId", valueSetId);
			json.put("groupPricingId", groupPricingId);
			json.put("quantity", (double) quantity);
			json.put("price", price);
			// A null packageNote, as in a new ProductOrder, drops the key, and reading the line
			// back gives "".
			json.put("packageNote", packageNote);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
