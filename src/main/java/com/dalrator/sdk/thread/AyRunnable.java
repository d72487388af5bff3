/*
 * Sends an HTTP POST synchronously inside run and reports back on the main looper. The URL
 * constructor hands the JSON to Req_Body_json to process the request; the other constructor uses a
 * prepared HttpPost as given. Code 0 goes to onSuccess and 1 to onFailed, each with the content. A
 * null response or any other code only dismisses the dialog, which appears only after
 * hideDialog(false).
 */
package com.dalrator.sdk.thread;

import android.content.Context;
import android.os.Handler;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Body_json;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.view.CustomProgressDialog;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public class AyRunnable implements Runnable {

	private Context context;
	private HttpPost httpPost;

	private CustomProgressDialog dialog;
	private boolean hideDialog = true;

	public AyRunnable(Context context, String url, JSONObject json) {

		this.context = context;

		this.httpPost = new HttpPost(url);

		Req_Body_json json_body_json = new Req_Body_json(json);
		json_body_json.processHttpParams(httpPost, null);

	}

	/**
	 * The HttpPost is used unchanged, so it must already carry its body and headers.
	 */
	public AyRunnable(Context context, HttpPost httpPost) {

		this.context = context;

		this.httpPost = httpPost;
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
		if (httpPost == null)
			return;
		if (context == null)
			return;

		if (!hideDialog) {

			Handler dialogHandler = new Handler(context.getMainLooper());
			// Posted before the request runs; since one looper runs posts in order, the dismiss
			// tasks posted later see this dialog.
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

		AyResponse response = MousekeTools.sendRequest(httpPost, context);

		// A null response closes the dialog without calling the listener.
		if (response == null) {
			dismissDialogOnMain();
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
		// Result codes other than 0 and 1 reach no listener method.
		default:
			dismissDialogOnMain();
			break;
		}
	}

	private void dismissDialogOnMain() {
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
