package com.dalrator.sdk.pay;

import com.dalrator.sdk.engine.SpotLiveEngine;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shop's postage rule, kept as JSON in the preferences under "postRules": type 2 sums the
 * lines' fees, 3 charges the flat bedrock fee up to criticalAmount_bedrock_free, 4 charges the
 * highest fee up to criticalAmount_maximum_free, other types post free.
 */
public class PostRules {
	public static final String postRulesKey = "postRules";

	private String type;
	private double criticalAmount_bedrock_free;
	private double bedrock;
	private double criticalAmount_maximum_free;

	/** null when no rule is kept (or it does not parse). */
	public static PostRules initPostRules() {
		if (SpotLiveEngine.userInfo == null)
			return null;
		String json = SpotLiveEngine.userInfo.getString(postRulesKey, null);
		if (json == null)
			return null;
		try {
			JSONObject o = new JSONObject(json);
			PostRules rules = new PostRules();
			rules.type = o.optString("type");
			rules.criticalAmount_bedrock_free = o.optDouble("criticalAmount_bedrock_free", 0);
			rules.bedrock = o.optDouble("bedrock", 0);
			rules.criticalAmount_maximum_free = o.optDouble("criticalAmount_maximum_free", 0);
			return rules;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The type as a number, 0 when it is none. */
	public int getType_Int() {
		try {
			return Integer.parseInt(type);
		} catch (Exception e) {
			return 0;
		}
	}

	public double getCriticalAmount_bedrock_free() {
		return criticalAmount_bedrock_free;
	}

	public double getBedrock() {
		return bedrock;
	}

	public double getCriticalAmount_maximum_free() {
		return criticalAmount_maximum_free;
	}
}
