package com.dalrator.myapp;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Leaves the app: every open screen is closed.
 */
public class AppManager {

	public static void exitApp() {
		CrashApplication application = CrashApplication.getInstance();
		for (Activity activity : new ArrayList<Activity>(application.getActivities())) {
			activity.finish();
		}
		application.clearActivities();
	}
}
