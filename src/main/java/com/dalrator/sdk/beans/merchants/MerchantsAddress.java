package com.dalrator.sdk.beans.merchants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One address of a booth, from the booth's "addresses" array. Keys are the field names: id,
 * firstname, lastname, contactTelephone, otherTelephone, province, city, streetAddress,
 * streetAddress2, latitude, longitude, businessHours ("8:00-12:00,14:00-18:00"). Absent keys stay
 * null.
 */
public class MerchantsAddress implements Serializable{
	private static final long serialVersionUID = 1L;
	public String id;
	public String firstname;	//联系人
	public String lastname;
	public String contactTelephone;	//联系电话
	public String otherTelephone;	//其他电话
	public String province;
	public String city;
	public String streetAddress;	//街道地址
	public String streetAddress2;
	public String latitude;
	public String longitude;
	public String businessHours;	//营业时间

	public String getContactName() {
		return (lastname == null ? "" : lastname) + (firstname == null ? "" : firstname);
	}

	/**
	 * The morning open and close times, then the afternoon ones, from businessHours; "-1" marks a
	 * time that is not set. "8:00-12:00,14:00-18:00" gives {"8:00","12:00","14:00","18:00"}, and a
	 * missing businessHours gives four "-1".
	 */
	public static String[] getBusinessHours(MerchantsAddress address) {
		String[] times = {"-1", "-1", "-1", "-1"};
		if (address == null || address.businessHours == null) {
			return times;
		}
		String[] parts = address.businessHours.split(",");
		for (int i = 0; i < parts.length && i < 2; i++) {
			String[] fromTo = parts[i].split("-");
			if (fromTo.length == 2 && !fromTo[0].trim().equals("") && !fromTo[1].trim().equals("")) {
				times[i * 2] = fromTo[0].trim();
				times[i * 2 + 1] = fromTo[1].trim();
			}
		}
		return times;
	}

	/**
	 * Null or empty input gives an empty list. A JSONException ends the loop with the addresses
	 * read so far.
	 */
	public static List<MerchantsAddress> getMerchantsAddresses(String jsonStr) {
		List<MerchantsAddress> addresses = new ArrayList<MerchantsAddress>();
		if (jsonStr == null || jsonStr.equals("")) {
			return addresses;
		}
		try {
			JSONArray jsonArray = new JSONArray(jsonStr);
			for (int i = 0, count = jsonArray.length(); i < count; i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				MerchantsAddress address = new MerchantsAddress();
				address.id = getString(object, "id");
				address.firstname = getString(object, "firstname");
				address.lastname = getString(object, "lastname");
				address.contactTelephone = getString(object, "contactTelephone");
				address.otherTelephone = getString(object, "otherTelephone");
				address.province = getString(object, "province");
				address.city = getString(object, "city");
				address.streetAddress = getString(object, "streetAddress");
				address.streetAddress2 = getString(object, "streetAddress2");
				address.latitude = getString(object, "latitude");
				address.longitude = getString(object, "longitude");
				address.businessHours = getString(object, "businessHours");
				addresses.add(address);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return addresses;
	}

	private static String getString(JSONObject object, String key) throws JSONException {
		return object.has(key) ? object.getString(key) : null;
	}
}
