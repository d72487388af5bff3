package com.dalrator.sdk.adapter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dalrator.apps.main.GetuiBaseReceiver;
import com.dalrator.apps.main.AppFlags;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.handler.DeviceInformation;
import com.dalrator.sdk.beans.handler.GpsLocation;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.EmailAddressIslegal;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DalratorClientDevice {

	/**
	 * Collects an account email and the telephony device ID for registration.
	 */
	public static DeviceInformation getDeviceInformation(Context context) {
		DeviceInformation deviceInformation = new DeviceInformation();

		AccountManager manager = AccountManager.get(context);
		Account[] accountsByType = manager.getAccounts();

		if (null != accountsByType) {
			// Stops at the first com.android.email or com.google account and stores its name only
			// if it passes isEmail; each other account seen before it sets gmail to "". With an
			// empty array nothing is set.
			for (Account account : accountsByType) {
				if (account.type.equals("com.android.email") && null != account.name) {
					String gmail = account.name;
					if (EmailAddressIslegal.isEmail(gmail)) {
						deviceInformation.setGmail(gmail);
					}
					break;
				}
				if (account.type.equals("com.google") && null != account.name) {
					String gmail = account.name;
					if (EmailAddressIslegal.isEmail(gmail)) {
						deviceInformation.setGmail(gmail);
					}
					break;
				}
				deviceInformation.setGmail("");

			}
		} else{
			deviceInformation.setGmail("");
		}

		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId needs the phone state permission and throws SecurityException without it.
		deviceInformation.setImei(telephonyManager.getDeviceId());
		
		
		
		return deviceInformation;
	}
	
	/**
	 * 创建设备jsonObject对象
	 * @param context
	  * @param clientId
	 * @return
	 */
	private static JSONObject creatRegisterJson(Context context, String clientId){
		DeviceInformation deviceInformation = DalratorClientDevice.getDeviceInformation(context);
		JSONObject object = new JSONObject();
		try {
			// Coordinates stay "0" when the engine is not running or has no last known location.
			String gps_lat = "0";
			String gps_lon = "0";
			if (null != SpotLiveEngine.instance) {
				GpsLocation location = SpotLiveEngine.instance.readLastKnownLocation();
				if (null != location) {
					gps_lat = location.getLatitude();
					gps_lon = location.getLongitude();
				}
				
			}
				
			
			object.put("latitude", gps_lat);
			object.put("longitude", gps_lon);
			object.put(AppConfig.keyGmail, deviceInformation.getGmail());
			object.put(AppConfig.keyClientId, clientId);
			object.put("zappKey", SpotLiveEngine.SecretKey);
			object.put("bundleId", AppConfig.packageName);
			object.put("switching", false);
			object.put("air_user_id", "");
			object.put("air_domain", "");
			object.put("userlogin", "");
			object.put("air_bundle_key", getAir_bundle_key(context));
			object.put(AppConfig.keyDeviceType, "1");
			// subtype is 1 only when subtypeEnabled is set, otherwise 0.
			if (!AppFlags.subtypeEnabled) object.put("subtype", 0);
			else object.put("subtype", 1);
			// the app secret key is left out of the logged copy
			JSONObject logObject = new JSONObject(object.toString());
			// Removing from the copy keeps zappKey in the request body itself.
			logObject.remove("zappKey");
			AyLog.d("注册", logObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
	
	private static final String KEY_AIR_BUNDLE_KEY = "air_bundle_key";
	/**
	 * Creates a random UUID on first use and stores it in preferences, so every later call returns
	 * the same value for this install.
	 */
	private static String getAir_bundle_key(Context context){
		PreferenceUtil.init(context);
		String air_bundle_key = PreferenceUtil.getString(KEY_AIR_BUNDLE_KEY, "");
		if ("".equals(air_bundle_key)) {
			air_bundle_key = UUID.randomUUID().toString();
			PreferenceUtil.commitString(KEY_AIR_BUNDLE_KEY, air_bundle_key);
		}
		return air_bundle_key;
	}

	/**
	 * 上传设备信息至服务器
	 * @param context
	 */
	public static void sendDeviceInformationToServer(Context context) {
		String clientId = GetuiBaseReceiver.getClientId(context);
		if(TextUtils.isEmpty(clientId)){
			// Without a push client ID the install key is used with "_0" appended, e.g.
			// "<uuid>_0".
			clientId = getAir_bundle_key(context) + "_0";
		}

		Task_Body_JsonEntity task_Body_JsonEntity = new Task_Body_JsonEntity(context);
		JSONObject jsonObject = creatRegisterJson(context, clientId);
		task_Body_JsonEntity.setRequestUrl(AppConfig.registerUrl, jsonObject);
		// Runs without a progress dialog; the response is only logged.
		task_Body_JsonEntity.hideDialog(true);
		task_Body_JsonEntity.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String response) {
				AyLog.d("GetuiSdkDemo", "onSuccess => " + response);
			}

			@Override
			public void onFailed(String failedDescription) {
				AyLog.d("GetuiSdkDemo", "onFailed => " + failedDescription);
			}
		});
		task_Body_JsonEntity.execute();
	}
	
}
