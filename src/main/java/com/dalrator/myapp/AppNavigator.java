package com.dalrator.myapp;

import android.app.Activity;
import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The back stack of screens, over the application's list of open activities. The first entry is
 * the shell; screens opened with displayNextUi sit above it. A tab's screen lives inside the
 * shell (it has a parent) and is never closed on its own.
 */
public class AppNavigator {

	private static WeakReference<Activity> currentActivity = new WeakReference<Activity>(null);

	static void setCurrentActivity(Activity activity) {
		currentActivity = new WeakReference<Activity>(activity);
	}

	/**
	 * The screen resumed last (a tab's screen when a tab shows).
	 */
	public static WeakReference<Activity> getCurrentActivityRef() {
		return currentActivity;
	}

	public static Context getContext() {
		Activity activity = currentActivity.get();
		return activity != null ? activity : CrashApplication.getAppContext();
	}

	/**
	 * Closes the top screen that is not already closing, so two calls in a row close two screens.
	 */
	public static void closeCurrentUi() {
		List<Activity> activities = CrashApplication.getInstance().getActivities();
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity activity = activities.get(i);
			if (activity.getParent() == null && !activity.isFinishing()) {
				activity.finish();
				return;
			}
		}
	}

	/**
	 * Closes every screen above the shell.
	 */
	public static void goHome() {
		List<Activity> activities = CrashApplication.getInstance().getActivities();
		for (int i = activities.size() - 1; i > 0; i--) {
			Activity activity = activities.get(i);
			if (activity.getParent() == null)
				activity.finish();
		}
	}

	/**
	 * The current screen shows its data again.
	 */
	public static void refresh() {
		Activity activity = currentActivity.get();
		if (activity instanceof UIViewAcitivity && ((UIViewAcitivity) activity).getModuleLayout() != null)
			((UIViewAcitivity) activity).getModuleLayout().spotliveOnResume();
	}

	/**
	 * Opens the driver certification form of the freight apps (sanjinxing.SanjinxingDriverAuditModule).
	 */
	public static void showCertification() {
		MousekeTools.displayNextUi(10245, getContext());
	}
}
