package com.dalrator.sdk.ui.module.userinfo.coupon;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A coupon of the user: its code, the amount it takes off an order, a title, its last day
 * (Unix seconds as text, "" for none) and whether it was used.
 */
public class CouponItem {
	public String code;
	public double value;
	public String title;
	public String expireTime;
	public boolean used;

	/** Still usable: not used and not expired. */
	public boolean canUse() {
		long expire = 0;
		try {
			expire = Long.parseLong(expireTime);
		} catch (Exception e) {
		}
		return !used && (expire == 0 || expire > System.currentTimeMillis() / 1000);
	}

	/** Reads {"coupons": [...]} or a plain array; anything else gives an empty list. */
	public static List<CouponItem> getCouponItems(String response) {
		List<CouponItem> list = new ArrayList<CouponItem>();
		try {
			String text = response.trim();
			JSONArray array = text.startsWith("[") ? new JSONArray(text)
					: new JSONObject(text).getJSONArray("coupons");
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				CouponItem item = new CouponItem();
				item.code = o.optString("code");
				item.value = o.optDouble("value", 0);
				item.title = o.optString("title");
				item.expireTime = o.optString("expireTime");
				item.used = o.optBoolean("used");
				list.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
