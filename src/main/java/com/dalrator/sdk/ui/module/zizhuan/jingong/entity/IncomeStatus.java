/*
 * Holds income figures and the per-level farm read from a server response. toJsonObject stores the
 * fastjson form of the object under incomeStatusItem, and parse reads it back.
 */
package com.dalrator.sdk.ui.module.zizhuan.jingong.entity;

import com.alibaba.fastjson.JSON;
import com.dalrator.sdk.beans.BaseNetBean;

import org.json.JSONException;
import org.json.JSONObject;

public class IncomeStatus {

	public Farm farm;
	public String income0;
	public String income1;
	public String income2;
	public String income3;
	public String income4;
	public String incomeBalance;
	public String overallIncome;

	public static IncomeStatus getIncomeStatus(String respBody) {
		// Created up front, so the method never returns null. Any exception, such as a null
		// envelope or invalid data, leaves the fields read so far set and the rest null.
		IncomeStatus status = new IncomeStatus();
		try {
			BaseNetBean netBean = JSON.parseObject(respBody, BaseNetBean.class);
			JSONObject baseJsonObject = new JSONObject(netBean.data);
			// Only an incomeStatus key inside data is read, and each field is copied as a string
			// only when its key exists, so missing keys stay null.
			if (baseJsonObject.has("incomeStatus")) {
				JSONObject objectText = new JSONObject(
						baseJsonObject.getString("incomeStatus"));
				if (objectText.has("farm")) {
					status.farm = Farm.getFarm(objectText.getString("farm"));// 各级别的农场
				}
				if (objectText.has("income0")) {
					status.income0 = objectText.getString("income0");// 自己总收益
				}
				if (objectText.has("income1")) {
					status.income1 = objectText.getString("income1");// ：一级收益
				}
				if (objectText.has("income2")) {
					status.income2 = objectText.getString("income2");// :二级收益
				}
				if (objectText.has("income3")) {
					status.income3 = objectText.getString("income3");// :三级收益
				}
				if (objectText.has("income4")) {
					status.income4 = objectText.getString("income4");// :团队总收益
				}
				if (objectText.has("incomeBalance")) {
					status.incomeBalance = objectText.getString("incomeBalance");// 可用余额
				}
				if (objectText.has("overallIncome")) {
					status.overallIncome = objectText.getString("overallIncome");// 获取总收益
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}

	public JSONObject toJsonObject() {
		String incomeStatusItem = JSON.toJSONString(this);
		JSONObject object = new JSONObject();
		try {
			// The serialized object goes in as a string value, not a nested object, which is why
			// parse reads it back with getString before handing it to fastjson.
			object.put("incomeStatusItem", incomeStatusItem);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	public static IncomeStatus parse(String jsonString) {
		try {
			JSONObject object = new JSONObject(jsonString);
			// A missing incomeStatusItem key or unparseable input both end in null.
			if(object.has("incomeStatusItem")) {
				String json = object.getString("incomeStatusItem");
				return JSON.parseObject(json, IncomeStatus.class);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}
