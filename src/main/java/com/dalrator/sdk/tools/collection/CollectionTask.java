package com.dalrator.sdk.tools.collection;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.ui.module.task.BaseTask;

import org.apache.http.client.methods.HttpPost;

/**
 * Sends a collection request that CollectionOperator has built, as a task with a tag, so the
 * reply reaches the task's ResponseListener.
 */
public class CollectionTask extends BaseTask {
	private Context context;
	private HttpPost httpPost;

	public CollectionTask(Context context, HttpPost httpPost) {
		super(context);
		this.context = context;
		this.httpPost = httpPost;
	}

	@Override
	protected AyResponse doInBackground(String... params) {
		return MousekeTools.sendRequest(httpPost, context);
	}
}
