package com.dalrator.sdk.ui.module.task;

import android.app.Activity;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.handler.ServerDataFromQrcode;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.thread.AyRunnable;
import com.dalrator.sdk.thread.ThreadEngine;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The start-up check of the running app: asks the app-info URL for this app's key, stores the
 * change time of its splash image ("transition" image, setting modify_time_Name), offers an update
 * when the installed version is older (a forced one below minVersion), and reports how the app is
 * shown. The same object can send again after a failure.
 */
public class GetGuodutuTask {

	public interface UpdateListener {
		void onMustUpdate(String message, String url);

		void onCanUpdate(String message, String url);
	}

	public interface AyfoListener {
		void onSuccess(String response);

		void onSuccess(ServerDataFromQrcode serverData);

		void onFailed(String host);
	}

	private Activity activity;
	private UpdateListener updateListener;
	private AyfoListener ayfoListener;

	public GetGuodutuTask(Activity activity) {
		this.activity = activity;
	}

	public void setUpdateListener(UpdateListener updateListener) {
		this.updateListener = updateListener;
	}

	public void setAyfoListener(AyfoListener ayfoListener) {
		this.ayfoListener = ayfoListener;
	}

	public void sendRequest() {
		AyRunnable runnable = new AyRunnable(activity, AppConfig.appInfoUrlPrefix + SpotLiveEngine.SecretKey, null);
		runnable.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject info = new JSONObject(response);
					MousekeTools.getAppSettingHandler().writeSetting("modify_time_Name",
							info.optString("transitionTime", "0"), "modify_time_Domain");
					if (ayfoListener != null)
						ayfoListener.onSuccess(response);
					String message = info.optString("updateMessage");
					String url = info.optString("updateUrl");
					if (olderThan(AppConfig.appVersion, info.optString("minVersion", ""))) {
						if (updateListener != null)
							updateListener.onMustUpdate(message, url);
						return;
					}
					if (olderThan(AppConfig.appVersion, info.optString("version", "")) && updateListener != null)
						updateListener.onCanUpdate(message, url);
					ServerDataFromQrcode serverData = new ServerDataFromQrcode();
					serverData.browserMode = info.optInt("browserMode", 0);
					if (ayfoListener != null)
						ayfoListener.onSuccess(serverData);
				} catch (JSONException e) {
					if (ayfoListener != null)
						ayfoListener.onFailed(AppConfig.host);
				}
			}

			@Override
			public void onFailed(String response) {
				if (ayfoListener != null)
					ayfoListener.onFailed(AppConfig.host);
			}
		});
		ThreadEngine.getTe().postRunnable(runnable);
	}

	/**
	 * Compares dotted versions number by number ("1.2" is older than "1.10"); an empty version
	 * is older than nothing.
	 */
	private static boolean olderThan(String installed, String other) {
		if (other == null || other.equals("") || installed == null)
			return false;
		String[] a = installed.split("\\.");
		String[] b = other.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? parse(a[i]) : 0;
			int y = i < b.length ? parse(b[i]) : 0;
			if (x != y)
				return x < y;
		}
		return false;
	}

	private static int parse(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
