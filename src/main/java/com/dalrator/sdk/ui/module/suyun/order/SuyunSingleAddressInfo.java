package com.dalrator.sdk.ui.module.suyun.order;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One address of an order (delivery address, or pickup and drop-off points of a transport
 * order). JSON keys are the field names; an order holds them as a JSON array ("addressJson").
 */
public class SuyunSingleAddressInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String firstname;
	public String lastname;
	public String phone;
	public String street;
	public String street2;
	public String city;
	public double latitude;
	public double longitude;

	/** The name to show: first and last name, whichever are set. */
	public String getShowName() {
		return (firstname == null ? "" : firstname) + (lastname == null ? "" : lastname);
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("firstname", firstname);
			json.put("lastname", lastname);
			json.put("phone", phone);
			json.put("street", street);
			json.put("street2", street2);
			json.put("city", city);
			json.put("latitude", latitude);
			json.put("longitude", longitude);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static JSONArray getAddressJsonArray(List<SuyunSingleAddressInfo> addresses) {
		JSONArray array = new JSONArray();
		if (addresses != null) {
			for (SuyunSingleAddressInfo info : addresses)
				array.put(info.toJson());
		}
		return array;
	}

	/** Reads a JSON array of addresses; anything else gives an empty list. */
	public static List<SuyunSingleAddressInfo> getAddressList(String addressJson) {
		List<SuyunSingleAddressInfo> list = new ArrayList<SuyunSingleAddressInfo>();
		try {
			JSONArray array = new JSONArray(addressJson);
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				SuyunSingleAddressInfo info = new SuyunSingleAddressInfo();
				info.firstname = o.optString("firstname", null);
				info.lastname = o.optString("lastname", null);
				info.phone = o.optString("phone", null);
				info.street = o.optString("street", null);
				info.street2 = o.optString("street2", null);
				info.city = o.optString("city", null);
				info.latitude = o.optDouble("latitude", 0);
				info.longitude = o.optDouble("longitude", 0);
				list.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
