package com.dalrator.sdk.ui.module.wuliushijie.release;

import com.dalrator.sdk.beans.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A driver's bid on a post: the driver (seller), the price offered and whether the poster has
 * accepted it. The bids reply (productBidsUrl) is a JSON array of
 * {"seller": user, "price": n, "deal": true|false}.
 */
public class WuliushijieGoodsBid {
	public UserInfo seller;
	public double price;
	public boolean deal;

	public boolean hasDeal() {
		return deal;
	}

	public static WuliushijieGoodsBid getWuliushijieGoodsBid(JSONObject object) {
		if (object == null)
			return null;
		WuliushijieGoodsBid bid = new WuliushijieGoodsBid();
		bid.seller = UserInfo.getUserInfo(object.optString("seller", null));
		if (bid.seller == null)
			bid.seller = new UserInfo();
		bid.price = object.optDouble("price", 0);
		bid.deal = object.optBoolean("deal", false);
		return bid;
	}

	/**
	 * Never null; a reply that is no array gives an empty list.
	 */
	public static List<WuliushijieGoodsBid> getWuliushijieGoodsBids(String response) {
		List<WuliushijieGoodsBid> bids = new ArrayList<WuliushijieGoodsBid>();
		try {
			JSONArray array = new JSONArray(response);
			for (int i = 0; i < array.length(); i++)
				bids.add(getWuliushijieGoodsBid(array.getJSONObject(i)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bids;
	}
}
