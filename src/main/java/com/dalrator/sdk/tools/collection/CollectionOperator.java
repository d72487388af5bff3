/*
 * Sends the collect request and the collection-list request as HTTP POSTs to AppConfig URLs,
 * filling parameters through Req_Collection. Each call first checks DalratorLoginAdapter.hasLogin
 * and stops if the user is not logged in. Three overloads run an AyRunnable on ThreadEngine and
 * post each result to the context's main looper before calling the CollectionResultListener. The
 * type-taking getResponse runs a CollectionTask and calls the listener straight from its callback.
 * The hideDialog field is copied into each runnable or task when it is built, so it must be set
 * before the call it should affect.
 */
package com.dalrator.sdk.tools.collection;

import android.content.Context;
import android.os.Handler;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Collection;
import com.dalrator.sdk.thread.AyRunnable;
import com.dalrator.sdk.thread.ThreadEngine;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.view.AyDialog;

import org.apache.http.client.methods.HttpPost;

// 收藏操作
public class CollectionOperator {

	private Context context;
	/**
	 * Read at request time; changing it later does not touch requests already posted.
	 */
	private boolean hideDialog = false;

	public CollectionOperator(Context context) {
		this.context = context;
	}

	public void hideDialog(boolean hide) {
		this.hideDialog = hide;
	}

	/**
	 * Only id goes into the request; when logged out, a "please log in" dialog appears and the
	 * listener is never called.
	 */
	public void sendRequest(String id, String type,
			final CollectionResultListener resultListener) {
		if (DalratorLoginAdapter.hasLogin() == false) {
			AyDialog.showSimpleMsgOnlyOk(context, "请先登录");
			return;
		}
		HttpPost httpPost = new HttpPost(AppConfig.collectUrl);

		Req_Collection req = new Req_Collection(id);
		req.processHttpParams(httpPost, null);
		final AyRunnable runnable = new AyRunnable(context, httpPost);
		runnable.hideDialog(hideDialog);
		runnable.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(final String result) {
				// Results are moved to the main thread so the listener can update the UI; a null
				// listener just drops the result.
				new Handler(context.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						if (resultListener != null)
							resultListener.onSuccess(result);
					}
				});
			}

			@Override
			public void onFailed(final String result) {
				new Handler(context.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						if (resultListener != null)
							resultListener.onFailed(result);
					}
				});
			}
		});
		ThreadEngine.getTe().postRunnable(runnable);
	}

	/**
	 * Logged out here returns silently, with no dialog and no callback. The context parameter, not
	 * the constructor's, is used for the runnable and the Handler.
	 */
	public void getResponse(final Context context,
			final CollectionResultListener resultListener) {
		if (DalratorLoginAdapter.hasLogin() == false) {
			return;
		}
		HttpPost httpPost = new HttpPost(AppConfig.collectionListUrl);
		// A null id selects the list request rather than a single item.
		Req_Collection req = new Req_Collection(null);
		req.processHttpParams(httpPost, null);
		final AyRunnable runnable = new AyRunnable(context, httpPost);
		runnable.hideDialog(hideDialog);
		runnable.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(final String result) {
				new Handler(context.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						if (resultListener != null)
							resultListener.onSuccess(result);
					}
				});
			}

			@Override
			public void onFailed(final String result) {
				new Handler(context.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						if (resultListener != null)
							resultListener.onFailed(result);
					}
				});
			}
		});
		ThreadEngine.getTe().postRunnable(runnable);
	}

	/**
	 * Same as the previous overload, except the hide argument replaces the hideDialog field for
	 * this request.
	 */
	public void getResponse(final Context context, boolean hide,
			final CollectionResultListener resultListener) {
		if (DalratorLoginAdapter.hasLogin() == false) {
			return;
		}
		HttpPost httpPost = new HttpPost(AppConfig.collectionListUrl);
		Req_Collection req = new Req_Collection(null);
		req.processHttpParams(httpPost, null);
		final AyRunnable runnable = new AyRunnable(context, httpPost);
		runnable.hideDialog(hide);
		runnable.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(final String result) {
				new Handler(context.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						if (resultListener != null)
							resultListener.onSuccess(result);
					}
				});
			}

			@Override
			public void onFailed(final String result) {
				new Handler(context.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						if (resultListener != null)
							resultListener.onFailed(result);
					}
				});
			}
		});
		ThreadEngine.getTe().postRunnable(runnable);
	}

	/**
	 * Shows the login dialog when logged out, then runs a CollectionTask with executeFirst(type);
	 * listener calls come without the Handler step the other overloads use.
	 */
	public void getResponse(final Context context, String type,
			final CollectionResultListener resultListener) {
		if (DalratorLoginAdapter.hasLogin() == false) {
			AyDialog.showSimpleMsgOnlyOk(context, "请先登录");
			return;
		}
		HttpPost httpPost = new HttpPost(AppConfig.collectionListUrl);
		Req_Collection req = new Req_Collection(null);
		req.processHttpParams(httpPost, null);
		CollectionTask task = new CollectionTask(context, httpPost);
		task.hideDialog(hideDialog);
		task.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String result) {
				if (resultListener != null) {
					resultListener.onSuccess(result);
				}
			}

			@Override
			public void onFailed(String result) {
				if (resultListener != null) {
					resultListener.onFailed(result);
				}
			}
		});
		task.executeFirst(type);
	}

	/**
	 * Both callbacks receive the raw result string, passed along unchanged from the runnable or
	 * task.
	 */
	public interface CollectionResultListener {
		public void onFailed(String result);

		public void onSuccess(String result);
	}
}
