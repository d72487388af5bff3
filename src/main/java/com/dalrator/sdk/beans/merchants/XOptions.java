package com.dalrator.sdk.beans.merchants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named group of a product's package contents, from the product's "xOptions" array:
 * [{"name":..., "options":[{"name":..., "quantity":..., "price":...}]}].
 */
public class XOptions implements Serializable{
	private static final long serialVersionUID = 1L;
	public String name = "";	//套餐组名
	public List<Options> options = new ArrayList<Options>();

	/**
	 * Null or empty input gives an empty list. A JSONException ends the loop with the groups read
	 * so far.
	 */
	public static List<XOptions> getXOptionsList(String jsonStr){
		List<XOptions> xOptionsList = new ArrayList<XOptions>();
		if(jsonStr==null||jsonStr.equals("")){
			return xOptionsList;
		}
		try{
			JSONArray jsonArray = new JSONArray(jsonStr);
			for (int i = 0, count = jsonArray.length(); i < count; i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				XOptions xOptions = new XOptions();
				xOptionsList.add(xOptions);
				if (object.has("name")) {
					xOptions.name = object.getString("name");
				}
				JSONArray optionArray = object.optJSONArray("options");
				for (int j = 0; optionArray != null && j < optionArray.length(); j++) {
					JSONObject optionJson = optionArray.getJSONObject(j);
					Options option = new Options();
					option.name = optionJson.optString("name");
					option.quantity = optionJson.optInt("quantity");
					option.price = optionJson.optDouble("price", 0);
					xOptions.options.add(option);
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return xOptionsList;
	}
}
