/*
 * Runs as a BaseTask: doInBackground builds a POST to the user-info URL, lets the request object
 * add its parameters, and returns the reply of sendRequest. onPostExecute then calls updateAdapter
 * only when a reply came back with result code 0 and an interface was given, so a failed request
 * reaches the interface as no call at all.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_UserInfo_all;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.ui.fragment.UserInfoInterface;

import org.apache.http.client.methods.HttpPost;

/**
 * Asks the user-info URL for one list of the logged-in user (the request names it) and hands the
 * reply to the interface.
 */
public class GetUserInfoTask extends BaseTask {

	private Req_UserInfo_all request;
	private UserInfoInterface userInfoInterface;

	public GetUserInfoTask(Req_UserInfo_all request, Context context, UserInfoInterface userInfoInterface) {
		super(context);
		this.request = request;
		this.userInfoInterface = userInfoInterface;
	}

	@Override
	protected AyResponse doInBackground(String... params) {
		HttpPost post = new HttpPost(AppConfig.userInfoUrl);
		// No parent id goes with this request, so null is passed as the second argument.
		request.processHttpParams(post, null);
		return MousekeTools.sendRequest(post, context);
	}

	@Override
	protected void onPostExecute(AyResponse result) {
		super.onPostExecute(result);
		// A null interface is allowed; the reply is then dropped after the base handling.
		if (result != null && result.getResultCode() == 0 && userInfoInterface != null)
			userInfoInterface.updateAdapter(result.getContent());
	}
}
