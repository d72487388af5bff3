package com.dalrator.sdk.ui.module.suyun.order;

import com.dalrator.sdk.ui.module.userinfo.coupon.CouponItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The goods part of an order submit: the lines, the goods sum (subTotal), tax, shipping, points
 * paid, the coupons used and what is due in money (total = subTotal + tax + shipping, minus the
 * coupons).
 */
public class SuyunOrderCart {
	public List<ProductOrder> products = new ArrayList<ProductOrder>();
	public List<CouponItem> coupons;
	public double subTotal;
	public double tax;
	public double shipping;
	public int points;
	public double total;

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			JSONArray array = new JSONArray();
			for (ProductOrder product : products)
				array.put(product.toJson());
			json.put("products", array);
			if (coupons != null) {
				JSONArray couponArray = new JSONArray();
				for (CouponItem coupon : coupons) {
					JSONObject c = new JSONObject();
					c.put("code", coupon.code);
					c.put("value", coupon.value);
					couponArray.put(c);
				}
				json.put("coupons", couponArray);
			}
			json.put("subTotal", subTotal);
			json.put("tax", tax);
			json.put("shipping", shipping);
			json.put("points", points);
			json.put("total", total);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
