/*
 * Holds one promoted story or ad record as a bean with public fields that fastjson fills from
 * server JSON, plus static parsers that turn responses into lists of these records. Each list
 * parser unwraps a BaseNetBean envelope, reads its data string, and lets fastjson map a JSON array
 * onto Mission objects; when parsing throws before that assignment, the empty list created first
 * is returned. getStoryStats also joins each story to a UserInfo looked up by its advertiser name.
 * toJsonObject and parse form a pair around the "missionItem" key.
 */
package com.dalrator.sdk.ui.module.zizhuan.tuiguang.entity;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dalrator.sdk.beans.BaseNetBean;
import com.dalrator.sdk.beans.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Mission {
	public static final int details_style_myself = 1;
	public static final int details_style_dating = 2;
	public static final int details_style_zhuanfa = 3;

	public static final int operation_modify = 1;
	public static final int operation_pay = 2;
	public static final int operation_xufei = 3;
	public static final int operation_readOnly = 4;

	public static final int socialAd_Yes = 1;
	public static final int socialAd_No = 0;

	/**
	 * Flag fields such as published, paused, dismissed and released hold these ints; the is*
	 * methods compare against Yes, so any value other than 1 reads as false.
	 */
	public static final int Yes = 1;
	public static final int No = 0;
	public String iconId;
	public String reviewMessage;

	public UserInfo author;
	public Platforms platforms;
	public String url;
	public String title;
	public String advertiser;
	public double budgetTotal = 0;
	public double budgetAmount;
	public double sharedPrice;
	public double cpmPrice;
	public String sid;

	public String oneTimeCode;
	public String scode;

	public int paused = No;
	public int published = No;
	public boolean isPublished() {
		return this.published == Yes;
	}

	public int dismissed;
	public boolean isDismissed() {
		return dismissed == Yes;
	}

	public String created;

	public int hasSlideshow;

	public int socialAdEnabled;
	public String firstSharingDate;

	/**
	 * Keeps this default unless the parsed JSON carries an operation key.
	 */
	public int operation = Mission.operation_pay;

	public int viewCounter;
	public int sharedCounter;
	public int viewMoreCounter;

	public int myViewCounter;
	public int mySharedCounter;

	public int monetizeViewCounter;
	public int monetizeSharedCounter;
	public double sharedIncome;
	public double cpmIncome;
	public boolean viewMySelf = false;

	public boolean isTuiguangData(){
		return this.socialAdEnabled == socialAd_Yes;
	}
	
	public boolean isPaused() {
		return this.paused == Yes;
	}
	
	public boolean isReleased(){
		return this.released == Yes;
	}
	public int released = No;
	
	/**
	 * Defaults to 2, the value of details_style_dating.
	 */
	public int detials_Style = 2;

	public String badgeDescription;
	public String badgeTitle;

	public static List<Mission> getMissions(String jsonString) {
		List<Mission> list = new ArrayList<Mission>();
		try {
			BaseNetBean data = JSON.parseObject(jsonString, BaseNetBean.class);
			JSONObject json = new JSONObject(data.data);
			// A response without a "mission" key yields the empty list.
			if (json.has("mission")) {
				list = com.alibaba.fastjson.JSON.parseArray(json.getString("mission"),
						Mission.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static List<Mission> getStoryStats(String json_str) {
		List<Mission> list = new ArrayList<Mission>();
		try {
			BaseNetBean data = JSON.parseObject(json_str, BaseNetBean.class);
			JSONObject json = new JSONObject(data.data);
			// The stat object carries both the story array and an "advertiser" map keyed by
			// advertiser name.
			if (json.has("stat")) {
				JSONObject stat_obj = new JSONObject(json.getString("stat"));
				JSONObject advertiser = null;
				if (stat_obj.has("advertiser")) {
					advertiser = new JSONObject(
							stat_obj.getString("advertiser"));
				}
				if (stat_obj.has("storyStat")) {
					list = com.alibaba.fastjson.JSON.parseArray(
							stat_obj.getString("storyStat"), Mission.class);
					for (Mission story : list) {
						String advertiserName = story.advertiser;
						// author is filled only when the story names an advertiser and the map
						// exists; if a name is absent from the map, getString throws, the loop
						// stops, and the already parsed list is returned with later authors left
						// null.
						if (!TextUtils.isEmpty(advertiserName)
								&& advertiser != null) {
							story.author = JSON.parseObject(
									advertiser.getString(advertiserName),
									UserInfo.class);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static List<Mission> getMyAds(String jsonString) {
		List<Mission> list = new ArrayList<Mission>();
		try {
			BaseNetBean data = JSON.parseObject(jsonString, BaseNetBean.class);
			// Here data itself is the array, with no wrapping key.
			list = com.alibaba.fastjson.JSON.parseArray(data.data,
					Mission.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public JSONObject toJsonObject() {
		// Replaces this mission's own author with the converted copy, so the change remains after
		// the call.
		if (author != null)
			author = author.zhuanHuanNull2Str();
		String json = JSON.toJSONString(this);
		JSONObject jsonObject = new JSONObject();
		try {
			// The mission is stored as a JSON string, not a nested object, which is why parse
			// reads it back with getString and parses it again.
			jsonObject.put("missionItem", json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	public static Mission parse(String json) {
		// Stays null when the key is missing or the input is not JSON; only org.json errors are
		// caught, not exceptions from the fastjson call.
		Mission mission = null;
		try {
			JSONObject jsonObj = new JSONObject(json);
			if (jsonObj.has("missionItem")) {
				mission = JSON.parseObject(
						jsonObj.getString("missionItem"), Mission.class);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mission;
	}
}
