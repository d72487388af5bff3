/*
 * Describes one attribute set of an item: its ids, name, stock quantity and the attributes that
 * make it up. getSingleMerchantsAttributes parses this from a single JSON object, and
 * getMerchantsAttributes parses it from a JSON array of such objects. Both read the same keys and
 * pass the "attributes" value to MerchantsAttribute.getMerchantsAttributeList, so that value must
 * be an object with one entry per attribute. Parse errors are printed rather than thrown, and the
 * caller receives a partly filled or empty result.
 */
package com.dalrator.sdk.beans.merchants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantsAttributes implements Serializable{
	int valueSetId;	//属性集id
	String attrSetId;	//属性集id
	String attrSetName;	//属性集名
	int quantity;	//这个属性商品对应的商品库存
	/**
	 * Null unless the JSON holds an "attributes" key.
	 */
	List<MerchantsAttribute> attributeList;
	
	@Override
	public String toString() {
		return "MerchantsAttributes{" +
				"valueSetId=" + valueSetId +
				", attrSetId='" + attrSetId + '\'' +
				", attrSetName='" + attrSetName + '\'' +
				", quantity=" + quantity +
				", attributeList=" + attributeList +
				'}';
	}
	
	/**
	 * Keys are read in a fixed order. A JSONException stops at the failing key: for example, a
	 * non-numeric valueSetId leaves every field at its default (0 or null). Fields read before the
	 * failure stay set. Text that is not a JSON object returns an instance with all defaults,
	 * never null.
	 */
	public static MerchantsAttributes getSingleMerchantsAttributes(String jsonStr){
		MerchantsAttributes merchantsAttributes = new MerchantsAttributes();
		JSONObject optJson = null;
		try{
			optJson = new JSONObject(jsonStr);
			if (optJson.has("valueSetId")) {
				merchantsAttributes.setValueSetId(optJson.getInt("valueSetId"));
			}
			if (optJson.has("attrSetId")) {
				merchantsAttributes.setAttrSetId(optJson.getString("attrSetId"));
			}
			if (optJson.has("attrSetName")) {
				merchantsAttributes.setAttrSetName(optJson.getString("attrSetName"));
			}
			if (optJson.has("quantity")) {
				merchantsAttributes.setQuantity(optJson.getInt("quantity"));
			}
			if (optJson.has("attributes")) {
				merchantsAttributes.setAttributeList(MerchantsAttribute
						.getMerchantsAttributeList(optJson.getString("attributes")));
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return merchantsAttributes;
	}
	
	/**
	 * Reads the same keys as getSingleMerchantsAttributes, but quantity is handled on its own (see
	 * below). Text that is not a JSON array returns an empty list.
	 */
	public static List<MerchantsAttributes> getMerchantsAttributes(String jsonStr) {
		List<MerchantsAttributes> merchantsAttributeses = new ArrayList<MerchantsAttributes>();
		try {
			JSONArray optArray = new JSONArray(jsonStr);
			JSONObject optJson = null;
			for (int i = 0, count = optArray.length(); i < count; i++) {
				// Elements are cast to JSONObject, so the array must hold only objects.
				optJson = (JSONObject) optArray.opt(i);
				MerchantsAttributes merchantsAttributes = new MerchantsAttributes();
				if (optJson.has("valueSetId")) {
					merchantsAttributes.setValueSetId(optJson.getInt("valueSetId"));
				}
				if (optJson.has("attrSetId")) {
					merchantsAttributes.setAttrSetId(optJson.getString("attrSetId"));
				}
				if (optJson.has("attrSetName")) {
					merchantsAttributes.setAttrSetName(optJson.getString("attrSetName"));
				}
				if (optJson.has("quantity")) {
					// Quantity has its own try block, so a bad value such as "quantity":"n/a"
					// stores 0 and the remaining keys of the same entry are still read.
					int quantity = 0;
					try {
						quantity = optJson.getInt("quantity");
					} catch (Exception e) {
						e.printStackTrace();
					}
					merchantsAttributes.setQuantity(quantity);
				}
				if (optJson.has("attributes")) {
					merchantsAttributes.setAttributeList(MerchantsAttribute
							.getMerchantsAttributeList(optJson.getString("attributes")));
				}
				// Entries are added only after all their keys are read. A JSONException from any
				// key other than quantity therefore drops the current entry and ends the loop, and
				// the entries already added are returned.
				merchantsAttributeses.add(merchantsAttributes);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return merchantsAttributeses;
	}
	
	public int getValueSetId() {
		return valueSetId;
	}

	public void setValueSetId(int valueSetId) {
		this.valueSetId = valueSetId;
	}

	public String getAttrSetId() {
		return attrSetId;
	}

	public void setAttrSetId(String attrSetId) {
		this.attrSetId = attrSetId;
	}

	public String getAttrSetName() {
		return attrSetName;
	}

	public void setAttrSetName(String attrSetName) {
		this.attrSetName = attrSetName;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public List<MerchantsAttribute> getAttributeList() {
		return attributeList;
	}

	public void setAttributeList(List<MerchantsAttribute> attributeList) {
		this.attributeList = attributeList;
	}
	
}
