/*
 * A story statistics record that fastjson fills from public fields. getStoryStats digs a list out
 * of a response envelope. toJsonObject and parse are a round trip that wraps a single record as a
 * JSON string under storyStatItem.
 */
package com.dalrator.sdk.ui.module.zizhuan.entity;

import com.alibaba.fastjson.JSON;
import com.dalrator.sdk.beans.BaseNetBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StoryStat {
	public double budgetAmount, cpmPrice, cpmIncome, sharedPrice, sharedIncome;
	public String advertiser, title, iconId, url, reviewMessage, sid, created, badgeDescription, badgeTitle;
	public int hasSlideshow, sharedCounter, viewCounter, viewMoreCounter, released, mySharedCounter, myViewCounter, dismissed, socialAdEnabled;

	/**
	 * Walks data → stat → storyStat, parsing each level from a string. If any level is missing, or
	 * any parse throws, the stack trace is printed and the empty list is returned.
	 */
	public static List<StoryStat> getStoryStats(String json) {

		List<StoryStat> list = new ArrayList<StoryStat>();
		try {

			BaseNetBean baseNetBean = JSON.parseObject(json, BaseNetBean.class);
			JSONObject jsonObject = new JSONObject(baseNetBean.data);
			if (jsonObject.has("stat")) {
				jsonObject = new JSONObject(jsonObject.getString("stat"));
				if (jsonObject.has("storyStat")) {
					String storyStatsJson = jsonObject.getString("storyStat");
					list = JSON.parseArray(storyStatsJson, StoryStat.class);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * The record is stored as a string value, not a nested object, which is why parse reads it
	 * with getString and parses it a second time.
	 */
	public JSONObject toJsonObject() {
		String str = JSON.toJSONString(this);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("storyStatItem", str);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Returns null when storyStatItem is absent or the response is not valid JSON.
	 */
	public static StoryStat parse(String response) {
		StoryStat storyStat = null;
		try {

			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject.has("storyStatItem")) {
				String storyStatJson = jsonObject.getString("storyStatItem");
				storyStat = JSON.parseObject(storyStatJson, StoryStat.class);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return storyStat;
	}

}
