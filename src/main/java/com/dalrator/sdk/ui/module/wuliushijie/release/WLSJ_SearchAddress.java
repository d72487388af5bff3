package com.dalrator.sdk.ui.module.wuliushijie.release;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A route search: start, end and an optional date (Wlsj_EnterCityActivity hands it on as JSON
 * under "commonRoute").
 */
public class WLSJ_SearchAddress {
	public String startAddress;
	public String endAddress;
	public String time;

	public WLSJ_SearchAddress() {
	}

	public String toJsonString() {
		JSONObject json = new JSONObject();
		try {
			json.put("startAddress", startAddress);
			json.put("endAddress", endAddress);
			json.put("time", time);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * Keys absent from the JSON stay null; a string that is no JSON gives an empty search.
	 */
	public static WLSJ_SearchAddress getWLSJ_SearchAddress(String json) {
		WLSJ_SearchAddress searchAddress = new WLSJ_SearchAddress();
		try {
			JSONObject object = new JSONObject(json);
			searchAddress.startAddress = object.optString("startAddress", null);
			searchAddress.endAddress = object.optString("endAddress", null);
			searchAddress.time = object.optString("time", null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return searchAddress;
	}
}
