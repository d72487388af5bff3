/*
 * Holds an item's stock settings parsed from one JSON object. These are a default inventory built
 * by MerchantsBaseInventory from "default", a list of per-attribute-set stock built by
 * MerchantsAttributes.getMerchantsAttributes from "other", and scalar values such as quantity,
 * minimumQty, maximumQty and outOfStock.
 */
package com.dalrator.sdk.beans.merchants;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantsInventory implements Serializable{
	private static final long serialVersionUID = 1L;
	MerchantsBaseInventory defaultInventory;
	/**
	 * Null unless the JSON holds an "other" key.
	 */
	List<MerchantsAttributes> attributesList;
	public int id;	//库存表id
	public int manageStock;	//是否启用库存
	public int quantity;	//库存数量
	/**
	 * minimumQty starts at 1, so it stays 1 when the key is missing or parsing stops before
	 * reaching it; the other int fields default to 0.
	 */
	public int minimumQty = 1;	//最小允许的采购数量
	public int maximumQty;	//最大允许的采购数量
	public String quantityUnit;	//采购数量单位
	public int outOfStock;
	
	/**
	 * Keys are read in a fixed order: default, other, then the scalar fields. A JSONException on
	 * any key leaves that key and all later ones at their defaults. For example, a non-numeric
	 * manageStock leaves quantity at 0 and minimumQty at 1. Text that is not a JSON object returns
	 * an inventory with nothing set, never null.
	 */
	public static MerchantsInventory getMerchantsInventory(String jsonStr){
		MerchantsInventory merchantsInventory = new MerchantsInventory();
		JSONObject jsonObject;
		try{
			jsonObject = new JSONObject(jsonStr);
			if(jsonObject.has("default")){
				merchantsInventory.setDefaultInventory(
						MerchantsBaseInventory.getMerchantsBaseInventory(
								jsonObject.getString("default")));
			}
			if(jsonObject.has("other")){
				merchantsInventory.setAttributesList(
						MerchantsAttributes.getMerchantsAttributes(
								jsonObject.getString("other")));
			}
			
			if (jsonObject.has("id")) {
				merchantsInventory.id = jsonObject.getInt("id");
			}
			if (jsonObject.has("manageStock")) {
				merchantsInventory.manageStock = jsonObject.getInt("manageStock");
			}
			if (jsonObject.has("quantity")) {
				merchantsInventory.quantity = jsonObject.getInt("quantity");
			}
			if (jsonObject.has("minimumQty")) {
				merchantsInventory.minimumQty = jsonObject.getInt("minimumQty");
			}
			if (jsonObject.has("maximumQty")) {
				merchantsInventory.maximumQty = jsonObject.getInt("maximumQty");
			}
			if (jsonObject.has("quantityUnit")) {
				merchantsInventory.quantityUnit = jsonObject.getString("quantityUnit");
			}
			if (jsonObject.has("outOfStock")) {
				merchantsInventory.outOfStock = jsonObject.getInt("outOfStock");
			}
			
		}catch(JSONException e){
			e.printStackTrace();
		}
		return merchantsInventory;
	}

	public MerchantsBaseInventory getDefaultInventory() {
		return defaultInventory;
	}

	public void setDefaultInventory(MerchantsBaseInventory defaultInventory) {
		this.defaultInventory = defaultInventory;
	}

	public List<MerchantsAttributes> getAttributesList() {
		return attributesList;
	}

	public void setAttributesList(List<MerchantsAttributes> attributesList) {
		this.attributesList = attributesList;
	}
}
