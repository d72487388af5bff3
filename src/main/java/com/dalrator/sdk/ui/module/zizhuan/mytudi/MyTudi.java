package com.dalrator.sdk.ui.module.zizhuan.mytudi;

import com.alibaba.fastjson.JSON;
import com.dalrator.sdk.beans.BaseNetBean;
import com.dalrator.sdk.beans.UserInfo;

import java.util.List;

import org.json.JSONObject;

/**
 * The apprentices of one level, from tributeOfTudiUrl with userStatOnly 1:
 * data.incomeStatus.farm = {"levelUsers": n, "allLevelUsers": n, "userList": [...]}.
 */
public class MyTudi {
	public int levelUsers;
	public int allLevelUsers;
	public List<UserInfo> userList;

	/**
	 * null when the reply holds no farm.
	 */
	public static MyTudi getMytudi(String respBody) {
		try {
			BaseNetBean bean = JSON.parseObject(respBody, BaseNetBean.class);
			JSONObject data = new JSONObject(bean.data);
			JSONObject incomeStatus = new JSONObject(data.getString("incomeStatus"));
			return JSON.parseObject(incomeStatus.getString("farm"), MyTudi.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
