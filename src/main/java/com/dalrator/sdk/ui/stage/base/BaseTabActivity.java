package com.dalrator.sdk.ui.stage.base;

import android.app.TabActivity;
import android.view.WindowManager;

import com.dalrator.sdk.ui.module.task.BaseTask;

/**
 * Base of the screens holding tabs: a tag under which the screen's requests are queued, dropped
 * when the screen closes.
 */
public class BaseTabActivity extends TabActivity {

	protected String taskTag = getClass().getName() + System.currentTimeMillis();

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
