package com.dalrator.sdk.beans.merchants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A price for one customer group, from the "groupPricing" array of MerchantsPricing. Keys: id,
 * groupId, price.
 */
public class MerchantsGroupPricing implements Serializable{
	private static final long serialVersionUID = 1L;
	public int id;
	public int groupId;	//用户组id
	public double price;	//该组价格

	/**
	 * Null or empty input gives an empty list. A JSONException ends the loop with the prices read
	 * so far.
	 */
	public static List<MerchantsGroupPricing> getMerchantsGroupPricings(String jsonStr){
		List<MerchantsGroupPricing> groupPricings = new ArrayList<MerchantsGroupPricing>();
		if(jsonStr==null||jsonStr.equals("")){
			return groupPricings;
		}
		try{
			JSONArray jsonArray = new JSONArray(jsonStr);
			for (int i = 0, count = jsonArray.length(); i < count; i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				MerchantsGroupPricing groupPricing = new MerchantsGroupPricing();
				if (object.has("id")) {
					groupPricing.id = object.getInt("id");
				}
				if (object.has("groupId")) {
					groupPricing.groupId = object.getInt("groupId");
				}
				if (object.has("price")) {
					groupPricing.price = object.getDouble("price");
				}
				groupPricings.add(groupPricing);
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return groupPricings;
	}
}
