package com.dalrator.sdk.ui.module.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.ui.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A request run off the main thread. Subclasses send it in doInBackground; the reply reaches the
 * ResponseListener on the main thread: result code 0 goes to onSuccess, 1 to onFailed, both with
 * the content. Tasks started with executeFirst/executeLast are kept under their tag until they end,
 * so a screen can cancel its own (deleteTaskByTag) and a reload can cancel all (deleteAllTask).
 */
public class BaseTask extends AsyncTask<String, Integer, AyResponse> {

	public interface ResponseListener {
		void onSuccess(String response);

		void onFailed(String response);
	}

	private static final List<BaseTask> runningTasks = new ArrayList<BaseTask>();

	protected Context context;
	protected ResponseListener responseListener;
	private boolean hideDialog = false;
	private CustomProgressDialog dialog;
	private String tag;

	public BaseTask(Context context) {
		this.context = context;
	}

	public void setResponseListener(ResponseListener responseListener) {
		this.responseListener = responseListener;
	}

	/**
	 * true: no progress dialog while the request runs.
	 */
	public void hideDialog(boolean hideDialog) {
		this.hideDialog = hideDialog;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * Starts at once, beside the tasks already running.
	 */
	public void executeFirst() {
		executeFirst(tag);
	}

	public void executeFirst(String tag) {
		keep(tag);
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Queues behind the tasks started before it with execute/executeLast.
	 */
	public void executeLast(String tag) {
		keep(tag);
		executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
	}

	private void keep(String tag) {
		this.tag = tag;
		synchronized (runningTasks) {
			runningTasks.add(this);
		}
	}

	/**
	 * Cancels the kept tasks of this tag; their listeners are not called.
	 */
	public static void deleteTaskByTag(String tag) {
		synchronized (runningTasks) {
			for (BaseTask task : new ArrayList<BaseTask>(runningTasks)) {
				if (tag == null ? task.tag == null : tag.equals(task.tag)) {
					task.cancel(true);
					runningTasks.remove(task);
				}
			}
		}
	}

	public static void deleteAllTask() {
		synchronized (runningTasks) {
			for (BaseTask task : runningTasks)
				task.cancel(true);
			runningTasks.clear();
		}
	}

	@Override
	protected void onPreExecute() {
		// A dialog needs a window, so it is shown only over an activity.
		if (!hideDialog && context instanceof Activity && !((Activity) context).isFinishing()) {
			dialog = new CustomProgressDialog(context, 0);
			dialog.show();
		}
	}

	@Override
	protected AyResponse doInBackground(String... params) {
		return null;
	}

	@Override
	protected void onPostExecute(AyResponse result) {
		ended();
		if (result == null || responseListener == null)
			return;
		if (result.getResultCode() == 0)
			responseListener.onSuccess(result.getContent());
		else if (result.getResultCode() == 1)
			responseListener.onFailed(result.getContent());
	}

	@Override
	protected void onCancelled() {
		ended();
	}

	private void ended() {
		synchronized (runningTasks) {
			runningTasks.remove(this);
		}
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		dialog = null;
	}
}
