package com.dalrator.sdk.ui.stage.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.dalrator.sdk.ui.module.task.BaseTask;

/**
 * Base of the app's screens: keeps the starting intent in mIntent and a tag under which the
 * screen's requests are queued, and drops the queued requests when the screen closes.
 */
public class DalratorActivity extends FragmentActivity {

	protected Intent mIntent;

	protected String taskTag = getClass().getName() + System.currentTimeMillis();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIntent = getIntent();
	}

	/**
	 * The keyboard stays closed when the screen opens and pans the window when it shows.
	 */
	protected void initWindow() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	@Override
	protected void onDestroy() {
		BaseTask.deleteTaskByTag(taskTag);
		super.onDestroy();
	}
}
