/*
 * Holds one attribute of a merchant item, such as its label, value, type and option string.
 * getMerchantsAttributeList builds a list of these from a JSON object whose values are each one
 * attribute object; the outer keys are used only to reach those values and are not stored.
 * getSAPEAttrChooseArray turns the defaultStr option string into separate choices.
 */
package com.dalrator.sdk.beans.merchants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantsAttribute implements Serializable{
	public static final String TYPE_Price = "60";
	public String attrId;	//属性id
	public String valueName;	//属性名
	public String value;	//属性值
	public String type;	//属性类型
	public String label;	//属性显示文字
	public String defaultStr;	//属性可选项字符串
	public String description;	//属性描述
	public String attrCode;	//属性id
	
	@Override
	public String toString() {
		return "MerchantsAttribute{" +
				"attrId='" + attrId + '\'' +
				", valueName='" + valueName + '\'' +
				", value='" + value + '\'' +
				", type='" + type + '\'' +
				", label='" + label + '\'' +
				", defaultStr='" + defaultStr + '\'' +
				", description='" + description + '\'' +
				", attrCode='" + attrCode + '\'' +
				'}';
	}
	
	/**
	 * Turns full-width semicolons, ASCII commas and full-width commas into ';' and then splits on
	 * ';'. For example, "a,b，c" gives ["a","b","c"], and "a;;b;" gives ["a","","b"] because split
	 * drops trailing empty strings. Returns null, not an empty array, when defaultStr is null or
	 * empty. The normalized text is written back into defaultStr, so later reads of that field see
	 * the ';'-separated form.
	 */
	public String[] getSAPEAttrChooseArray(){
		String[] array_attr = null;
		if(defaultStr!=null&&!defaultStr.equals("")){
			defaultStr = defaultStr.replace("；", ";");
			defaultStr = defaultStr.replace(",", ";");
			defaultStr = defaultStr.replace("，", ";");
			array_attr = defaultStr.split(";");
		}
		return array_attr;
	}
	
	/**
	 * Each value of the outer object must itself be a JSON object. A JSONException on any entry
	 * ends the loop: attributes added before it are kept, and that entry and all later ones are
	 * dropped. Fields absent from an entry stay null. If jsonStr is not a JSON object, the result
	 * is an empty list, never null.
	 */
	public static List<MerchantsAttribute> getMerchantsAttributeList(String jsonStr){
		List<MerchantsAttribute> merchantsAttributes = new ArrayList<MerchantsAttribute>();
		try {
			JSONObject temp = new JSONObject(jsonStr);
			Iterator it = temp.keys();
			while (it.hasNext()) {
				MerchantsAttribute merchantsAttribute = new MerchantsAttribute();
				String key = it.next().toString();
				JSONObject var = temp.getJSONObject(key);
				if (var.has("description")) {
					merchantsAttribute.description = var.getString("description");
				}
				if (var.has("default")) {
					merchantsAttribute.defaultStr = var.getString("default");
				}
				if (var.has("valueName")) {
					merchantsAttribute.valueName = var.getString("valueName");
				}
				if (var.has("value")) {
					merchantsAttribute.value = var.getString("value");
				}
				if (var.has("attrId")) {
					merchantsAttribute.attrId = var.getString("attrId");
				}
				if (var.has("type")) {
					merchantsAttribute.type = var.getString("type");
				}
				if (var.has("label")) {
					merchantsAttribute.label = var.getString("label");
				}
				if (var.has("attrCode")) {
					merchantsAttribute.attrCode = var.getString("attrCode");
				}
				merchantsAttributes.add(merchantsAttribute);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return merchantsAttributes;
	}
}
