/*
 * doInBackground builds the JSON body from the four fields and posts it through Req_Body_json. The
 * listener is told in order: onStart before the request, then onSuccess with the reply content or
 * onFailed for any other result code. A null reply calls neither of them. The listener has to be
 * set before execute, or onStart is missed.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Body_json;
import com.dalrator.sdk.engine.levelhandler.AyResponse;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the merchants API for the entries of one kind under an id: 4 booths, 6 product categories,
 * 7 products. Body {"id", "kind", "keywords" (when given), "page" (when not -1)}; the reply's
 * "options" holds the entries.
 */
public class MerchantsTask extends BaseTask {

	public interface MerchantsDataListener {
		void onStart();

		void onSuccess(String response);

		void onFailed();
	}

	private String id;
	private int kind;
	private String keywords;
	private int page;
	private MerchantsDataListener merchantsDataListener;

	public MerchantsTask(Context context, String id, int kind, String keywords, int page) {
		super(context);
		this.id = id;
		this.kind = kind;
		this.keywords = keywords;
		this.page = page;
	}

	/**
	 * Same as the other constructor with the context moved last; both set the same four fields.
	 */
	public MerchantsTask(String id, int kind, String keywords, int page, Context context) {
		this(context, id, kind, keywords, page);
	}

	public void setMerchantsDataListener(MerchantsDataListener merchantsDataListener) {
		this.merchantsDataListener = merchantsDataListener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (merchantsDataListener != null)
			merchantsDataListener.onStart();
	}

	@Override
	protected AyResponse doInBackground(String... params) {
		JSONObject body = new JSONObject();
		try {
			body.put("id", id);
			body.put("kind", kind);
			if (keywords != null)
				body.put("keywords", keywords);
			// -1 means no paging and leaves "page" out, so page 2 sends "page":2 while -1 sends no
			// page key.
			if (page != -1)
				body.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpPost post = new HttpPost(AppConfig.merchantsApiUrl);
		new Req_Body_json(body).processHttpParams(post, null);
		return MousekeTools.sendRequest(post, context);
	}

	@Override
	protected void onPostExecute(AyResponse result) {
		super.onPostExecute(result);
		if (result == null || merchantsDataListener == null)
			return;
		if (result.getResultCode() == 0)
			merchantsDataListener.onSuccess(result.getContent());
		else
			merchantsDataListener.onFailed();
	}
}
