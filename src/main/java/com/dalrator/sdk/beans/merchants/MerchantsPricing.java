/*
 * Holds an item's pricing parsed from one JSON object. This covers a default price built by
 * MerchantsBasePrice from "default", a list of group prices built by MerchantsGroupPricing from
 * "groupPricing", and scalar amounts such as price, specialPrice and manufacturerRetailPrice,
 * which are read as doubles.
 */
package com.dalrator.sdk.beans.merchants;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantsPricing implements Serializable{
	private static final long serialVersionUID = 1L;
	MerchantsBasePrice defaultPrice;
	/**
	 * Null unless the JSON holds a "groupPricing" key.
	 */
	List<MerchantsGroupPricing> groupPricings;
	public int id;
	/**
	 * Each amount starts at 0, so a value of 0 may mean the key was missing or parsing stopped
	 * before reaching it.
	 */
	public double price = 0;	//商品价格
	public double specialPrice = 0;	//商品折扣价
	public double minimumPrice = 0;	//商品最低价
	public double maximumPrice = 0;	//商品最高价
	public double settlementFee = 0;	//商品结算费
	public double manufacturerRetailPrice = 0;	//商品原价
	
	/**
	 * Keys are read in a fixed order: default, groupPricing, id, then the amounts. A JSONException
	 * stops at the failing key. For example, an id that is not an integer leaves price and every
	 * later amount at 0, while defaultPrice and groupPricings are already set. Text that is not a
	 * JSON object returns a pricing with nothing set, never null.
	 */
	public static MerchantsPricing getMerchantsPricing(String jsonStr){
		MerchantsPricing merchantsPricing = new MerchantsPricing();
		JSONObject jsonObject;
		try{
			jsonObject = new JSONObject(jsonStr);
			if(jsonObject.has("default")){
				merchantsPricing.setDefaultPrice(
						MerchantsBasePrice.getMerchantsBasePrice(
								jsonObject.getString("default")));
			}
			if(jsonObject.has("groupPricing")){
				merchantsPricing.setGroupPricings(
						MerchantsGroupPricing.getMerchantsGroupPricings(
								jsonObject.getString("groupPricing")));
			}
			
			if (jsonObject.has("id")) {
				merchantsPricing.id = jsonObject.getInt("id");
			}
			if (jsonObject.has("price")) {
				merchantsPricing.price = jsonObject.getDouble("price");
			}
			if (jsonObject.has("specialPrice")) {
				merchantsPricing.specialPrice = jsonObject.getDouble("specialPrice");
			}
			if (jsonObject.has("minimumPrice")) {
				merchantsPricing.minimumPrice = jsonObject.getDouble("minimumPrice");
			}
			if (jsonObject.has("maximumPrice")) {
				merchantsPricing.maximumPrice = jsonObject.getDouble("maximumPrice");
			}
			if (jsonObject.has("settlementFee")) {
				merchantsPricing.settlementFee = jsonObject.getDouble("settlementFee");
			}
			if (jsonObject.has("manufacturerRetailPrice")) {
				merchantsPricing.manufacturerRetailPrice = jsonObject.getDouble("manufacturerRetailPrice");
			}
			
		}catch(JSONException e){
			e.printStackTrace();
		}
		return merchantsPricing;
	}

	public MerchantsBasePrice getDefaultPrice() {
		return defaultPrice;
	}

	public void setDefaultPrice(MerchantsBasePrice defaultPrice) {
		this.defaultPrice = defaultPrice;
	}

	public List<MerchantsGroupPricing> getGroupPricings() {
		return groupPricings;
	}

	public void setGroupPricings(List<MerchantsGroupPricing> groupPricings) {
		this.groupPricings = groupPricings;
	}
}
