/*
 * Performs an HTTP GET synchronously inside run and posts every dialog and listener call to the
 * context's main looper. Headers, the dialog flag and the listener must be set before run starts.
 * Result code 0 calls onSuccess and 1 calls onFailed, each with the response content. A null
 * response or any other code only dismisses the progress dialog, so the listener hears nothing.
 */
package com.dalrator.sdk.thread;

import android.content.Context;
import android.os.Handler;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.view.CustomProgressDialog;

import java.util.Iterator;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

public class AyGetRunnable implements Runnable {

	private Context context;
	private HttpGet httpGet;

	private CustomProgressDialog dialog;
	/**
	 * Defaults to true, so no progress dialog appears unless hideDialog(false) is called before
	 * run.
	 */
	private boolean hideDialog = true;

	public AyGetRunnable(Context context, String url, JSONObject json) {

		this.context = context;

		this.httpGet = new HttpGet(url);

	}

	/**
	 * Headers are added rather than replaced, so a name already on the request gets a second
	 * value; a null map is ignored.
	 */
	public void setCustomHeaders(Map<String, String> customHeaders) {
		if (customHeaders == null)
			return;
		for (Iterator<String> iterator = customHeaders.keySet().iterator(); iterator
				.hasNext();) {
			String key = iterator.next();
			String value = customHeaders.get(key);
			httpGet.addHeader(key, value);
		}
	}

	public void hideDialog(boolean hideDialog) {
		this.hideDialog = hideDialog;
	}

	private BaseTask.ResponseListener responseListener;

	public void setResponseListener(BaseTask.ResponseListener listener) {
		this.responseListener = listener;

	}

	@Override
	public void run() {
		// These guards return without telling the listener anything.
		if (httpGet == null)
			return;
		if (context == null)
			return;

		if (!hideDialog) {

			// Creation is posted before the request starts, and posts to one looper run in order,
			// so any later dismiss task finds the dialog already built.
			Handler dialogHandler = new Handler(context.getMainLooper());
			dialogHandler.post(new Runnable() {

				@Override
				public void run() {
					dialog = new CustomProgressDialog(context, 0);
					if (!dialog.isShowing()) {
						dialog.show();
					}
				}
			});
		}

		AyResponse response = MousekeTools.sendGetRequest(httpGet);

		// A null response dismisses the dialog but skips the listener.
		if (response == null) {
			postDismissDialog();
			return;
		}
		switch (response.getResultCode()) {
		case 1:
			Handler handler1 = new Handler(context.getMainLooper());
			handler1.post(new Runnable() {
				@Override
				public void run() {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
						dialog = null;
					}
					if (responseListener != null)
						responseListener.onFailed(response.getContent());
				}
			});
			break;
		case 0:

			Handler handler = new Handler(context.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
						dialog = null;
					}
					if (responseListener != null)
						responseListener.onSuccess(response.getContent());
				}
			});
			break;
		// Codes other than 0 and 1 also skip the listener.
		default:
			postDismissDialog();
			break;
		}
	}

	private void postDismissDialog() {
		new Handler(context.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
			}
		});
	}
}
