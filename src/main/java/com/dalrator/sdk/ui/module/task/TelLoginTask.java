package com.dalrator.sdk.ui.module.task;

import android.content.Context;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Body_json;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.ui.module.protocole.LoginInterface;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in with phone number and password; the backend's reply sets the session cookies. On
 * success the login data are stored (for logging in again later) and loginSuccess is called,
 * otherwise the backend's message is shown and loginUnSuccess is called. code, areaCode
 * and inviteCode go with the request when given.
 */
public class TelLoginTask extends BaseTask {

	private String tel;
	private String password;
	private String code;
	private String areaCode;
	private String inviteCode;
	private LoginInterface loginInterface;

	public TelLoginTask(String tel, String password, String code, Context context, String areaCode,
			LoginInterface loginInterface, String inviteCode) {
		super(context);
		this.tel = tel;
		this.password = password;
		this.code = code;
		this.areaCode = areaCode;
		this.loginInterface = loginInterface;
		this.inviteCode = inviteCode;
	}

	@Override
	protected AyResponse doInBackground(String... params) {
		JSONObject body = new JSONObject();
		try {
			body.put("phone", tel);
			body.put("password", password);
			if (code != null)
				body.put("code", code);
			if (areaCode != null)
				body.put("areaCode", areaCode);
			if (inviteCode != null)
				body.put("inviteCode", inviteCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpPost post = new HttpPost(AppConfig.loginUrl);
		new Req_Body_json(body).processHttpParams(post, null);
		return MousekeTools.sendRequest(post, context);
	}

	@Override
	protected void onPostExecute(AyResponse result) {
		super.onPostExecute(result);
		if (result != null && result.getResultCode() == 0) {
			DalratorLoginAdapter.saveLoginInfo(context, tel, password);
			if (loginInterface != null)
				loginInterface.loginSuccess();
		} else {
			if (result != null)
				MousekeTools.showToast(errorMessage(result.getContent()), context);
			if (loginInterface != null)
				loginInterface.loginUnSuccess();
		}
	}

	/**
	 * The message of an error reply {"err", "message"}, else the reply itself.
	 */
	private static String errorMessage(String content) {
		try {
			return new JSONObject(content).getString("message");
		} catch (Exception e) {
			return content;
		}
	}
}
