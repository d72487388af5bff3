/*
 * Keeps a process-wide record of which server host to use, refreshed from two regional lookup
 * endpoints and cached in the gethost SharedPreferences. sendGetHostRequest posts the same request
 * to both endpoints on the thread engine. Each success passes its base host and reply to
 * saveStatesJson, which parses the states, stores them, stamps the save time and sets the app
 * language from the country code. That save time is the gate: within three minutes of it, requests
 * are skipped and hasUpdated reports true. A second group of methods stores a server-switch reply
 * and shows a dialog that fetches app info with the stored appKey.
 */
package com.dalrator.sdk.engine;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalrator.apps.main.HostStates;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Get_Host;
import com.dalrator.sdk.thread.AyRunnable;
import com.dalrator.sdk.thread.ThreadEngine;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.GetAppInfoTask;
import com.dalrator.sdk.ui.view.AyDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceEngine {
	
	public HostStates currentStates;
	
	/**
	 * onChinaSuccess fires on the first endpoint's success and also when the cached host is still
	 * fresh, onOtherSuccess on the second endpoint's success, and onFailed on either endpoint's
	 * failure, so one request can produce two callbacks.
	 */
	public interface HostListener{
		public void onChinaSuccess();
		public void onOtherSuccess();
		public void onFailed();
	}
	
	private static ServiceEngine instance;
	/**
	 * Creates the single instance on first call; every other method shares its fields and the one
	 * cached preferences object.
	 */
	public static ServiceEngine getSE() {
		if (instance == null) {
			instance = new ServiceEngine();
		}
		return instance;
	}

	private static final String inChina = "CN";

	/**
	 * 180 000 ms; serves both as the timer period and as the freshness window for the saved host.
	 */
	private final static int betweenTime = 1000 * 60 * 3; // 程序轮询，每3分钟执行一次

	private final static int scheduleTime = 1000 * 30; // 半分钟后执行

	private ServiceEngine() {

	}

	private void initCurrentStatesValue(HostStates states) {
		this.currentStates = states;
	}

	private TimerTask dalratorTask;
	private Timer dalratorTimer;

	private final static String statesFromServerKey = "ay_state_from_server";
	private final static String TAG = ServiceEngine.class.getSimpleName();
	private final static String hostSaveTimeKey = "last_save_time";

	/**
	 * Schedules sendGetHostRequest with no listener 15 s from now and every three minutes after
	 * that. A cancelled Timer cannot be reused, which is why stopDalratorTimer nulls both fields
	 * so that fresh ones are built here.
	 */
	public void startDalratorTimer(final Context context) {
		stopDalratorTimer();
		if (dalratorTimer == null)
			dalratorTimer = new Timer();
		if (dalratorTask == null) {
			dalratorTask = new TimerTask() {
				@Override
				public void run() {
					sendGetHostRequest(context, null);

				}
			};
		}
		dalratorTimer.schedule(dalratorTask, 15000L, betweenTime);
	}

	private SharedPreferences preferences;

	private boolean end = false;
	private final static String getHostTaskSharedPreferences_name = "gethost";

	/**
	 * When the last save is under three minutes old, nothing is sent and the saved host counts as
	 * found.
	 */
	public void sendGetHostRequest(final Context context,
			final HostListener hostListener) {

		if (preferences == null)
			preferences = context.getSharedPreferences(
					getHostTaskSharedPreferences_name, Context.MODE_PRIVATE);

		Long lastSaveTime = preferences.getLong(hostSaveTimeKey, 0L);
		Long currentTime = Long.valueOf(System.currentTimeMillis());

		// Example: saved at 1 000 000, now 1 100 000, so 100 000 − 180 000 < 0 and the cached host
		// is reused without a request. A missing key reads as 0, which always forces a request.
		Long result = currentTime - lastSaveTime - betweenTime;

		if (result < 0) {
			if (hostListener != null)
				hostListener.onChinaSuccess();
			return;
		}

		// Both requests send the URL-decoded app name resource as the t parameter.
		String str1 = decoder(MousekeTools.getTextFromResId(context,
				ResourceIndexer.getResourceId("R.string.sanjinxing_app_name")));

		HttpPost postdata = new HttpPost("https://webservice.region-one.example/pop.php?t=" + str1);
		Req_Get_Host img = new Req_Get_Host();
		img.processHttpParams(postdata, null);

		AyRunnable task = new AyRunnable(context, postdata);

		task.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String content) {

				// Whichever endpoint succeeds first stamps the save time; the later success then
				// finds a fresh time in saveStatesJson, so it only updates currentStates and the
				// language.
				hasUpdate = true;

				saveStatesJson(context, "https://mob.region-one.example", content);
				if (hostListener != null) {
					// 这里处理的方法是获取中国服务器的地址
					hostListener.onChinaSuccess();
				}

			}

			@Override
			public void onFailed(String content) {

				if (hostListener != null) {
					hostListener.onFailed();
				}

			}
		});
		ThreadEngine.getTe().postRunnable(task);
		
		
		

		HttpPost postdata2 = new HttpPost("https://webservice.region-two.example/pop.php?t=" + str1);
		Req_Get_Host img2 = new Req_Get_Host();
		img2.processHttpParams(postdata2, null);
		
		AyRunnable task2 = new AyRunnable(context, postdata2);
		
		task2.setResponseListener(new BaseTask.ResponseListener() {
			
			@Override
			public void onSuccess(String content) {
				
				hasUpdate = true;
				
				saveStatesJson(context, "https://mob.region-two.example", content);
				if (hostListener != null) {
					hostListener.onOtherSuccess();
				}
				
			}
			
			@Override
			public void onFailed(String content) {
				
				if (hostListener != null) {
					hostListener.onFailed();
				}
				
			}
		});
		ThreadEngine.getTe().postRunnable(task2);

	}

	public void initBestHost(final Context context, final HostListener hostListener) {
		sendGetHostRequest(context, hostListener);
	}

	/**
	 * Set by either endpoint's success or by hasUpdated while the save is recent; only
	 * revertUpdate clears it.
	 */
	private boolean hasUpdate = false;

	/**
	 * The flag stays set once raised, so callers clear it with revertUpdate after acting on it.
	 */
	public boolean hasUpdated(Context context) {
		if (preferences == null)
			preferences = context.getSharedPreferences(
					getHostTaskSharedPreferences_name, Context.MODE_PRIVATE);
		Long oldSaveTime = preferences.getLong(hostSaveTimeKey, 0L);
		Long currTime = System.currentTimeMillis();
		long ss = currTime - oldSaveTime;
		if (ss < betweenTime) {
			hasUpdate = true;
		}
		
		return hasUpdate;
	}

	public void revertUpdate() {
		hasUpdate = false;
	}

	public void stopDalratorTimer() {
		if (dalratorTimer != null && dalratorTask != null) {
			dalratorTimer.cancel();
			dalratorTask.cancel();
			dalratorTimer = null;
			dalratorTask = null;
		}
	}

	// 记录登出或者记录切换服务器
	public void clearDateAfterLogout() {
		// Blanking the states and zeroing the save time makes the next sendGetHostRequest contact
		// both endpoints.
		preferences.edit().putString(statesFromServerKey, "").commit();
		preferences.edit().putLong(hostSaveTimeKey, 0).commit();
	}

	private void setEndTag(boolean isEnd) {
		this.end = isEnd;
	}
	
	/**
	 * 重置 host 更新时间的字段
	 * @param context
	 */
	public void resetUpdateTime(Context context){
		if (preferences == null)
			preferences = context.getSharedPreferences(
					getHostTaskSharedPreferences_name, Context.MODE_PRIVATE);
		// Reopens the time gate like clearDateAfterLogout but keeps the stored states JSON.
		preferences.edit().putLong(hostSaveTimeKey, 0).commit();
	}

	/**
	 * getSwitchOrNot treats only 01 as needing a switch.
	 */
	private static final String notNeedSwitch = "00";
	private static final String needSwitch = "01";

	private static String switchStatesKey = "switchStatesKey";

	private static String needSwitchOrNot = "needSwitchOrNot";

	private String decoder(String str) {
		String strUrl = null;
		try {
			strUrl = URLDecoder.decode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return strUrl;
	}

	/**
	 * Every call makes the parsed reply currentStates; the stored JSON and save time change only
	 * when a host is given and the last save is at least three minutes old.
	 */
	private void saveStatesJson(final Context context, String host, String jsonStr) {
		HostStates mStates = HostStates.parse(jsonStr);
		
		initCurrentStatesValue(mStates);

		String hostOld = null;

		String save = null;
		AyLog.d(TAG, "host = " + host);
		if (host != null && !"".equals(host)) {
			Long oldSaveTime = preferences.getLong(hostSaveTimeKey, 0L);
			Long current = System.currentTimeMillis();
			if (current - oldSaveTime >= betweenTime) {
				MousekeTools.initInterfaceWithNewHost(context, host);
				// 原来的json
				save = preferences.getString(statesFromServerKey, "");
				// The old host comes from the previously saved JSON; the new JSON is written only
				// when the host differs, but the save time is stamped either way.
				HostStates c = HostStates.parse(save);
				hostOld = c.getHost();
				AyLog.d(TAG, "hostOld = " + hostOld);
				if (hostOld == null || !hostOld.equals(host)) {
					// 把数据传到sp里面
					AyLog.d(TAG, "result 存入数据库 ");
					preferences.edit().putString(statesFromServerKey, jsonStr)
							.commit();
				}
				String oldCountryCode = c.getCountryCode();
				if (oldCountryCode !=null) {
					//这里开始判断新老数据的比较
					StringBuffer old = new StringBuffer();
					old.append(oldCountryCode).append(c.getStateExtra()).append(c.getStateDetail());
					StringBuffer current2 = new StringBuffer();
					current2.append(mStates.getCountryCode()).append(mStates.getStateExtra())
							.append(mStates.getStateDetail());
					AyLog.d(TAG, "old.toString().trim() -- > "+old.toString().trim());
					AyLog.d(TAG, "current.toString().trim() -- > "+current2.toString().trim());
					//判断是否更新了。
					if (!old.toString().trim().equals(current2.toString().trim())) {
					}
				}
				// 重新存储过
				preferences.edit().putLong(hostSaveTimeKey, current).commit();
			}

		} 
		// Country code CN selects zh and languageType 0, any other code selects en and 1; the
		// choice goes into the next_ui preferences, opened here if SpotLiveEngine has not yet done
		// so.
		String lan = "zh";
		if (mStates.getCountryCode().equals(inChina)){
			lan = "zh";
			AppConfig.languageType = 0;
		}else{
			lan = "en";
			AppConfig.languageType = 1;
		}
		if (SpotLiveEngine.userInfo == null)
			SpotLiveEngine.userInfo = context
					.getSharedPreferences(
							"next_ui",
							Context.MODE_PRIVATE);
		
		SpotLiveEngine.userInfo.edit().putString(AppConfig.languageKey, lan).commit();
	}
	
	//这里保存切换服务器的 开关状态
	public void saveSwitchStates2SharedP(Context context, String stateJsonStr){
		if (preferences == null)
			preferences = context.getSharedPreferences(
					getHostTaskSharedPreferences_name, Context.MODE_PRIVATE);
		// Also stores the reply's result field under needSwitchOrNot; a reply that is not JSON or
		// lacks result stores 00.
		preferences.edit().putString(switchStatesKey, stateJsonStr).commit();//其中包含了appKey
		preferences.edit().putString(needSwitchOrNot, getSwitchStatesStr(stateJsonStr)).commit();
	}
	
	private String getSwitchStatesStr(String stateJsonStr){
		String needSwitchOrNot = notNeedSwitch;
		try {
			needSwitchOrNot = new JSONObject(stateJsonStr).getString("result");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return needSwitchOrNot;
	}
	
	/**
	 * Keeps the stored reply but makes showSwitchDialog stop showing the dialog.
	 */
	public void updateSwitchStatesToNoSwitch(Context context){
		if (preferences == null)
			preferences = context.getSharedPreferences(
					getHostTaskSharedPreferences_name, Context.MODE_PRIVATE);
		preferences.edit().putString(needSwitchOrNot, notNeedSwitch).commit();
	}
	
	private boolean getSwitchOrNot(Context context){
		boolean mNeedSwitch = false;
		if (preferences == null){
			preferences = context.getSharedPreferences(
					getHostTaskSharedPreferences_name, Context.MODE_PRIVATE);
		}
		String str = preferences.getString(needSwitchOrNot, "");
		mNeedSwitch = str.equals(needSwitch) ? true : false;
		return mNeedSwitch;
	}
	
	/**
	 * Returns empty text when the stored reply is missing or has no message field.
	 */
	private String getSwitchMessage(Context context){
		String sMessage = "";
		if (preferences == null){
			preferences = context.getSharedPreferences(
					getHostTaskSharedPreferences_name, Context.MODE_PRIVATE);
		}
		
		String json = preferences.getString(switchStatesKey, "");
		try {
			JSONObject obj = new JSONObject(json);
			sMessage = obj.getString("message");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sMessage;
	}
	
	/**
	 * Falls back to the fixed default key when nothing is stored or the JSON has no appKey.
	 */
	public String getSwitchStatesFromSharedP(Context context){
		String appKey = "";
		if (preferences == null){
			preferences = context.getSharedPreferences(
					getHostTaskSharedPreferences_name, Context.MODE_PRIVATE);
		}
		
		String json = preferences.getString(switchStatesKey, "");
		try {
			JSONObject obj = new JSONObject(json);
			appKey = obj.getString("appKey");
		} catch (JSONException e) {
			appKey = "YOUR_APP_KEY";
			e.printStackTrace();
		}
		return appKey;
	}
	
	/**
	 * Shows the dialog only when the stored flag is 01 and the stored appKey differs from
	 * SpotLiveEngine.SecretKey; the listener keeps its task in a field, so repeated clicks start
	 * GetAppInfoTask once per dialog.
	 */
	public void showSwitchDialog(final Context context){
		if (getSwitchOrNot(context)) {
			final String secretKey = getSwitchStatesFromSharedP(context);
			if (!secretKey.equals(SpotLiveEngine.SecretKey)) {
				AyDialog.showSimpleMsg(context, getSwitchMessage(context), new AyDialog.AyDialogListener() {
					GetAppInfoTask getAppInfo;

					@Override
					public void afterClick() {
						if (getAppInfo == null) {
							getAppInfo = new GetAppInfoTask(
									AppConfig.appInfoUrlPrefix + secretKey, context, true);
							getAppInfo.execute();
						}
					}
				});
			}
		}
	}

}
