package com.dalrator.sdk.beans.merchants;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base price of a product, the "default" part of MerchantsPricing. Keys: id, price,
 * specialPrice, manufacturerRetailPrice.
 */
public class MerchantsBasePrice implements Serializable{
	private static final long serialVersionUID = 1L;
	public int id;
	public double price = 0;	//商品价格
	public double specialPrice = 0;	//商品折扣价
	public double manufacturerRetailPrice = 0;	//商品原价

	/**
	 * Never returns null; a JSONException leaves the remaining prices at 0.
	 */
	public static MerchantsBasePrice getMerchantsBasePrice(String jsonStr){
		MerchantsBasePrice basePrice = new MerchantsBasePrice();
		try{
			JSONObject jsonObject = new JSONObject(jsonStr);
			if (jsonObject.has("id")) {
				basePrice.id = jsonObject.getInt("id");
			}
			if (jsonObject.has("price")) {
				basePrice.price = jsonObject.getDouble("price");
			}
			if (jsonObject.has("specialPrice")) {
				basePrice.specialPrice = jsonObject.getDouble("specialPrice");
			}
			if (jsonObject.has("manufacturerRetailPrice")) {
				basePrice.manufacturerRetailPrice = jsonObject.getDouble("manufacturerRetailPrice");
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return basePrice;
	}
}
