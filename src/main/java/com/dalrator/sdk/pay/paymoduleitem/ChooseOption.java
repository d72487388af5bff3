package com.dalrator.sdk.pay.paymoduleitem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One option of a "choose" row: the text shown and the value it stands for (a pay code for the
 * pay way row). JSON: {"showName": "...", "targetValue": "..."}.
 */
public class ChooseOption {
	public String showName;
	public String targetValue;

	/**
	 * Reads a JSON array of options; a text that does not parse gives the options read so far.
	 */
	public static List<ChooseOption> getOptions(String optionsStr) {
		List<ChooseOption> options = new ArrayList<ChooseOption>();
		try {
			JSONArray array = new JSONArray(optionsStr);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				ChooseOption option = new ChooseOption();
				option.showName = object.optString("showName");
				option.targetValue = object.optString("targetValue");
				options.add(option);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return options;
	}
}
