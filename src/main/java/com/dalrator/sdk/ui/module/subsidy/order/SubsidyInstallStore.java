package com.dalrator.sdk.ui.module.subsidy.order;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store that installs the goods of a locally kept subsidy order.
 */
public class SubsidyInstallStore {
	public String id;
	public String name;
	public String address;
	public String phone;

	/** null when the text is no JSON object. */
	public static SubsidyInstallStore getSubsidyInstallStore(String json) {
		try {
			JSONObject o = new JSONObject(json);
			SubsidyInstallStore store = new SubsidyInstallStore();
			store.id = o.optString("id", null);
			store.name = o.optString("name", null);
			store.address = o.optString("address", null);
			store.phone = o.optString("phone", null);
			return store;
		} catch (Exception e) {
			return null;
		}
	}

	/** null for no store, so the key is left out. */
	public static JSONObject getSubsidyInstallStoreJson(SubsidyInstallStore store) {
		if (store == null)
			return null;
		JSONObject o = new JSONObject();
		try {
			o.put("id", store.id);
			o.put("name", store.name);
			o.put("address", store.address);
			o.put("phone", store.phone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return o;
	}
}
