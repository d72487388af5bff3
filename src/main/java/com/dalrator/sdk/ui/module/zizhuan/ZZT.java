/*
 * Holds static state and helpers shared by the zizhuan screens: the special data dictionary read
 * by M_Zizhuan_PayList, a list of published share ids, and the user's plan cached in preferences
 * under "zz_my_plan". The plan is cached as the whole response text. getTaocanFromLocal parses
 * that text as a BaseNetBean and then parses its data field as a Taocan. saveTaoCanClass2Local
 * wraps a Taocan in a BaseNetBean so the same reader works.
 */
package com.dalrator.sdk.ui.module.zizhuan;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.BaseNetBean;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.zizhuan.entity.SpecialDataDict;
import com.dalrator.sdk.ui.module.zizhuan.entity.Taocan;

import java.util.ArrayList;
import java.util.List;

public class ZZT {
	
	/**
	 * Static and unsynchronised; null until assigned, and M_Zizhuan_PayList checks for null before
	 * each use.
	 */
	public static SpecialDataDict specialDataDict;
	
	public static List<String> publishSids = new ArrayList<String>();

	public static void saveMyTaocan2Local(final Context context, String jsonString) {
		// PreferenceUtil.init runs before every read and write in these helpers, so none of them
		// needs earlier setup.
		PreferenceUtil.init(context);
		PreferenceUtil.commitString("zz_my_plan", jsonString);
	}

	public static Taocan getTaocanFromLocal(Context context) {
		PreferenceUtil.init(context);
		String taocanString = PreferenceUtil.getString("zz_my_plan", "");
		BaseNetBean bean = JSON.parseObject(taocanString, BaseNetBean.class);
		// Returns null when the stored envelope or its data field is missing.
		if (null != bean && null != bean.data) {
			return JSON.parseObject(bean.data, Taocan.class);
		}
		return null;
	}

	/**
	 * Fetches the user's plan and hands the raw response to the caller's listener without storing
	 * it; M_Zizhuan_chongzhi stores it afterwards with saveMyTaocan2Local.
	 */
	public static void getMyTaocan(Context context, boolean hideDialog,
			BaseTask.ResponseListener responseListener) {
		Task_Body_JsonEntity taskBodyJsonEntity = new Task_Body_JsonEntity(context);
		taskBodyJsonEntity.setRequestUrl(AppConfig.urlGetMyPlan, null);
		taskBodyJsonEntity.hideDialog(hideDialog);
		taskBodyJsonEntity.setResponseListener(responseListener);
		taskBodyJsonEntity.execute();
	}
	
	public static void saveTaoCanClass2Local(Context context, Taocan taocan) {
		BaseNetBean bean = new BaseNetBean();
		String taocanJson = JSON.toJSONString(taocan);
		bean.data = taocanJson;
		String beanJson = JSON.toJSONString(bean);
		saveMyTaocan2Local(context, beanJson);
	}

	public static void getMyTaocanAndSaveLocal(final Context context, boolean hideDialog) {
		// The request is sent only for a logged-in user when CurrentApp.cAisZizhuan() is true;
		// otherwise nothing happens, and a failed request leaves the cached plan as it was.
		if (DalratorLoginAdapter.hasLogin() && CurrentApp.cAisZizhuan()) {
			Task_Body_JsonEntity taskBodyJsonEntity = new Task_Body_JsonEntity(context);
			taskBodyJsonEntity.setRequestUrl(AppConfig.urlGetMyPlan, null);
			taskBodyJsonEntity.hideDialog(hideDialog);
			taskBodyJsonEntity.setResponseListener(new BaseTask.ResponseListener() {
				@Override
				public void onSuccess(String jsonString) {
					saveMyTaocan2Local(context, jsonString);
				}
				
				@Override
				public void onFailed(String errorString) {

				}
				
			});
			taskBodyJsonEntity.execute();
		}
	}
	
	public static void sendShareCallBackRequest(String sid, Context context, boolean hideDialog, BaseTask.ResponseListener responseListener) {
		if (null == sid || "".equals(sid)) {
			return;
		}
		Task_Body_JsonEntity taskBodyJsonEntity = new Task_Body_JsonEntity(context);
		taskBodyJsonEntity.hideDialog(true);
		// For example, sid s1 gives AppConfig.urlShareCallback + "/s1".
		String url = AppConfig.urlShareCallback + "/" + sid;
		taskBodyJsonEntity.setRequestUrl(url, null);
		taskBodyJsonEntity.hideDialog(hideDialog);
		taskBodyJsonEntity.setResponseListener(responseListener);
		taskBodyJsonEntity.execute();
	}
	
	/**
	 * Recreates the list if it was set to null; every call appends, so duplicates are kept.
	 */
	public static void saveSid(String sid) {
		if (publishSids == null) {
			publishSids = new ArrayList<String>();
		}
		publishSids.add(sid);
	}
	
	/**
	 * Returns false for a null or empty sid or a null list; otherwise it scans the list linearly
	 * with equals.
	 */
	public static boolean hasThisSid(String sid) {
		if (TextUtils.isEmpty(sid) || publishSids == null) {
		} else {
			for (String string : publishSids) {
				if (string.equals(sid)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Empties the list but keeps the same instance.
	 */
	public static void clearSids() {
		if (publishSids != null) {
			publishSids.clear();
		}
	}
}
