package com.dalrator.sdk.beans.merchants;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base stock of a product, the "default" part of MerchantsInventory. Keys: id, quantity,
 * minimumQty, maximumQty.
 */
public class MerchantsBaseInventory implements Serializable{
	private static final long serialVersionUID = 1L;
	public int id;
	public int quantity;	//库存数量
	public int minimumQty = 1;	//最小允许的采购数量
	public int maximumQty;	//最大允许的采购数量

	/**
	 * Never returns null; a JSONException leaves the remaining fields at their defaults.
	 */
	public static MerchantsBaseInventory getMerchantsBaseInventory(String jsonStr){
		MerchantsBaseInventory inventory = new MerchantsBaseInventory();
		try{
			JSONObject jsonObject = new JSONObject(jsonStr);
			if (jsonObject.has("id")) {
				inventory.id = jsonObject.getInt("id");
			}
			if (jsonObject.has("quantity")) {
				inventory.quantity = jsonObject.getInt("quantity");
			}
			if (jsonObject.has("minimumQty")) {
				inventory.minimumQty = jsonObject.getInt("minimumQty");
			}
			if (jsonObject.has("maximumQty")) {
				inventory.maximumQty = jsonObject.getInt("maximumQty");
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return inventory;
	}
}
