package com.dalrator.apps.main;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host lookup's reply: the host to use and the country and state the phone is in.
 */
public class HostStates {

	private String host;
	private String countryCode = "";
	private String stateExtra = "";
	private String stateDetail = "";

	/**
	 * Reads {"host", "countryCode", "stateExtra", "stateDetail"}. An empty or broken reply gives
	 * an empty state: no host and empty texts.
	 */
	public static HostStates parse(String json) {
		HostStates states = new HostStates();
		try {
			JSONObject object = new JSONObject(json);
			states.host = object.optString("host", null);
			states.countryCode = object.optString("countryCode", "");
			states.stateExtra = object.optString("stateExtra", "");
			states.stateDetail = object.optString("stateDetail", "");
		} catch (JSONException e) {
			// not a reply: the empty state
		}
		return states;
	}

	public String getHost() {
		return host;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public String getStateExtra() {
		return stateExtra;
	}

	public String getStateDetail() {
		return stateDetail;
	}
}
