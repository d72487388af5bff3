package com.dalrator.myapp;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.PostErrLog;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.ott.OT;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The application: mounts the generated R, takes the variant key, opens the item database, sets
 * up the image loader, keeps the list of open activities and writes crashes for PostErrLog.
 */
public class CrashApplication extends Application implements Thread.UncaughtExceptionHandler {

	private static CrashApplication instance;

	/** Open activities, oldest first; the shell clears it and stays first. */
	private final List<Activity> activities = new ArrayList<Activity>();

	private Handler handler;

	private Thread.UncaughtExceptionHandler defaultHandler;

	public static CrashApplication getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		return instance.getApplicationContext();
	}

	public static String getCurrentProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.pid == pid)
					return process.processName;
			}
		}
		return context.getPackageName();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		handler = new Handler(Looper.getMainLooper());
		ResourceIndexer.mountRessources("com.dalrator.myapp.R");
		initAppKey();
		SpotLiveEngine.openDaos(this);
		ShoppingPeople.initShoppingInstance(this);
		// The loader is process-wide: a new application instance takes it over with its own caches.
		if (ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().destroy();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.imageDownloader(new BackendImageDownloader(this)).build());
		registerActivityLifecycleCallbacks(new ActivityTracker());
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * The manifest meta-data secret_key and app_id pick the variant; the system property
	 * dalrator.secretKey (the start command's option) overrides the key.
	 */
	private void initAppKey() {
		String secretKey = "YOUR_APP_KEY";
		String appId = getPackageName();
		try {
			ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				secretKey = info.metaData.getString("secret_key", secretKey);
				appId = info.metaData.getString("app_id", appId);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		SpotLiveEngine.SecretKey = System.getProperty("dalrator.secretKey", secretKey);
		SpotLiveEngine.AppId = appId;
	}

	/**
	 * Hands the saved user's name and avatar to the chat service.
	 */
	public void updateUserContext(Context context) {
		UserInfo userInfo = DalratorLoginAdapter.getUserInfoFromLocal();
		if (userInfo != null) {
			OT.saveOttNameAvatar(context, userInfo.getPhone(), userInfo.getOttUserIconImageUrl(),
					userInfo.getShowName());
		}
	}

	public void postDelayed(Runnable runnable, long delayMillis) {
		handler.postDelayed(runnable, delayMillis);
	}

	public void addActivity(Activity activity) {
		if (!activities.contains(activity))
			activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public void clearActivities() {
		activities.clear();
	}

	public List<Activity> getActivities() {
		return activities;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Map<String, String> infos = new LinkedHashMap<String, String>();
		infos.put("appKey", SpotLiveEngine.SecretKey);
		infos.put("model", Build.MODEL);
		infos.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
		StringWriter writer = new StringWriter();
		ex.printStackTrace(new PrintWriter(writer));
		infos.put("exception", writer.toString());
		PostErrLog.saveString2File(infos);
		if (defaultHandler != null)
			defaultHandler.uncaughtException(thread, ex);
	}

	/**
	 * Loads images like the app's requests: with the setting dalrator.backend, from that server
	 * (the URL's scheme, host and port replaced, path and query kept).
	 */
	private static class BackendImageDownloader extends BaseImageDownloader {
		BackendImageDownloader(Context context) {
			super(context);
		}

		@Override
		protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
			String backend = System.getProperty("dalrator.backend");
			if (backend != null)
				imageUri = imageUri.replaceFirst("^https?://[^/]+", backend);
			return super.getStreamFromNetwork(imageUri, extra);
		}
	}

	/**
	 * Keeps the activity list and the current screen for AppNavigator.
	 */
	private class ActivityTracker implements ActivityLifecycleCallbacks {
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			addActivity(activity);
		}

		public void onActivityStarted(Activity activity) {
		}

		public void onActivityResumed(Activity activity) {
			AppNavigator.setCurrentActivity(activity);
		}

		public void onActivityPaused(Activity activity) {
		}

		public void onActivityStopped(Activity activity) {
		}

		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		public void onActivityDestroyed(Activity activity) {
			removeActivity(activity);
		}
	}
}
