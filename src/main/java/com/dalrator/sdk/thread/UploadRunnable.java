/*
 * Uploads files together with form fields in one POST, run synchronously inside run, with results
 * posted to the main looper. The constructor lets Req_UploadFile process the request; addHeader
 * and setHeader change it before run. Once the request returns, a set listener always gets exactly
 * one call: onSuccess for code 0, or onFailed for anything else.
 */
package com.dalrator.sdk.thread;

import android.content.Context;
import android.os.Handler;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_UploadFile;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.view.CustomProgressDialog;

import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;

public class UploadRunnable implements Runnable {

	private Context context;
	private HttpPost httpPost;

	private CustomProgressDialog dialog;
	private boolean hideDialog = true;

	/**
	 * Kept until run, where both go with the request to sendUploadFileRequest; either may be null
	 * as given.
	 */
	List<UploadFile> uploadFiles;
	Map<String, String> postMap;

	public UploadRunnable(Context context, String url,
			List<UploadFile> uploadFiles, Map<String, String> postMap) {

		// A null url falls back to AppConfig.uploadFileUrl.
		if (url == null) {
			url = AppConfig.uploadFileUrl;
		}

		this.context = context;
		this.uploadFiles = uploadFiles;
		this.postMap = postMap;

		this.httpPost = new HttpPost(url);

		Req_UploadFile json_body_json = new Req_UploadFile();

		json_body_json.processHttpParams(httpPost, null);
	}

	

	/**
	 * Appends another value for the name; setHeader below replaces any existing headers of that
	 * name, so use it to override an earlier value.
	 */
	public void addHeader(String name, String value) {
		if (httpPost != null) {
			httpPost.addHeader(name, value);
		}
	}

	public void setHeader(String name, String value) {
		if (httpPost != null) {
			httpPost.setHeader(name, value);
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
		if (httpPost == null)
			return;
		if (context == null)
			return;

		if (!hideDialog) {

			Handler dialogHandler = new Handler(context.getMainLooper());
			dialogHandler.post(new Runnable() {

				@Override
				public void run() {
					// Posted before the request starts, so on the same looper it runs ahead of the
					// completion task that dismisses it.
					dialog = new CustomProgressDialog(context, 0);
					if (!dialog.isShowing()) {
						dialog.show();
					}
				}
			});
		}

		AyResponse response = MousekeTools.sendUploadFileRequest(httpPost,
				uploadFiles, postMap);

		// A null response, or a result code other than 0, is reported through onFailed.
		if (response == null) {
			Handler failHandler = new Handler(context.getMainLooper());
			failHandler.post(new Runnable() {
				@Override
				public void run() {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
						dialog = null;
					}
					if (responseListener != null)
						responseListener.onFailed(null);
				}
			});
			return;
		}
		switch (response.getResultCode()) {
		// default sits on top of case 1 and falls into it, so codes like 2 or -1 are reported
		// through onFailed with the response content.
		default:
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
		// Only code 0 counts as success.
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
		}
	}
}
