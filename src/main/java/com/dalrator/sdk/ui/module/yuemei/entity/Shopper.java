package com.dalrator.sdk.ui.module.yuemei.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalrator.sdk.beans.UserInfo;

import java.util.List;

/**
 * A sponsorship of the user (URL_SPONSORSHIP_LIST): sponsorUser is the one who recommended them.
 */
public class Shopper {

	public UserInfo sponsorUser;

	/**
	 * The "data" list of the reply, null when the reply has none or is no JSON.
	 */
	public static List<Shopper> getShoppers(String response) {
		try {
			JSONObject object = JSON.parseObject(response);
			return object == null ? null : JSON.parseArray(object.getString("data"), Shopper.class);
		} catch (Exception e) {
			return null;
		}
	}
}
