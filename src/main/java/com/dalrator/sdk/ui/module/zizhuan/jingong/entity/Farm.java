package com.dalrator.sdk.ui.module.zizhuan.jingong.entity;

import com.alibaba.fastjson.JSON;
import com.dalrator.sdk.beans.UserInfo;

import java.util.List;

/**
 * The users of one level ("incomeStatus.farm"), each with tieDate and the tribute total.
 */
public class Farm {
	public List<UserInfo> userList;

	/**
	 * null when the text is no farm object.
	 */
	public static Farm getFarm(String farmJson) {
		try {
			return JSON.parseObject(farmJson, Farm.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
