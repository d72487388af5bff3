/*
 * Fetches a merchant record from the merchants info endpoint, reads its HTML page UID, then
 * fetches that page's content and shows it in a ProgressWebView that is created lazily.
 * setAndStart starts the chain. getMerchantsInfo parses the response into Merchants and calls
 * showWebView, which builds and attaches the web view and then calls displayCustomHtml.
 * displayCustomHtml runs a GetHtml5Context request and loads its result into the view. A missing
 * UID, an empty merchant array, a failed page request or an error while loading the page all show
 * the same no-data dialog, and the resume and pause hooks forward to the web view once it exists.
 */
package com.dalrator.sdk.ui.module.shangchengguanjia;

import android.content.Context;
import android.widget.TextView;

import com.dalrator.myapp.AppNavigator;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_DefaultHeader;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.ProgressWebView;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantsHtmlModule extends SpotliveModule {

	public MerchantsHtmlModule(Context c) {
		super(c);
	}

	private TextView txt_desc;
	private ProgressWebView webView;

	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		allViewsInLayout.add(txt_desc);
		MousekeTools.clearWebView(webView, currentLayout);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		
		setTitle("物业查询");
		// Passing false keeps the request's progress dialog, since the flag goes straight to
		// hideDialog.
		getMerchantsInfo(false);
	}

	private void showNoData(){
		AyDialog.showSimpleMsgOnlyOk(context, "暂无物业缴费信息");
	}
	
	private void getMerchantsInfo(boolean hide) {
		Task_Body_JsonEntity body_JsonEntity = new Task_Body_JsonEntity(context);
		body_JsonEntity.setTag(taskTag);
		body_JsonEntity.setRequestUrl(AppConfig.merchantsInfoUrl, null);
		body_JsonEntity.hideDialog(hide);
		body_JsonEntity.setResponseListener(new BaseTask.ResponseListener() {
			
			@Override
			public void onSuccess(String result) {
				try {
					// Only element 0 of the array is used, and its "object" field is itself a JSON
					// string that must be parsed a second time. An empty array shows the no-data
					// dialog, but a first element without "object" shows nothing.
					JSONArray array = new JSONArray(result);
					if (array.length() > 0) {
						JSONObject obj = array.optJSONObject(0);
						if (obj.has("object")) {
							JSONObject object = new JSONObject(obj.getString("object"));
							Merchants merchants = Merchants.getMerchants(object);
							String htmlPageUID = merchants.getHtmlPageUID();
							// The UID may be null or empty here; displayCustomHtml checks for that
							// before building a URL.
							showWebView(htmlPageUID);
						}
					} else {
						showNoData();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailed(String result) {
			}
		});
		body_JsonEntity.executeFirst();
	}

	/**
	 * Holds the page-content task most recently started by displayCustomHtml, and each call
	 * replaces it.
	 */
	GetHtml5Context getHtml5Context;

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// webView stays null until a merchant response reaches showWebView, so resume and pause
		// are skipped before then.
		if (webView != null) {
			webView.onResume();
		}
	}

	@Override
	public void spotliveOnPause() {
		super.spotliveOnPause();
		if (webView != null) {
			webView.onPause();
		}
	}
	
	// 只在第一次创建WebView时加载页面
	private void showWebView(String htmlPageUID){
		if (webView == null) {
			// Padding is one eightieth of the screen width on each side, e.g. 8 px on a 640 px
			// wide screen.
			int space = SpotliveTabBarRootActivity.getScreenWidth() / 80;
			// The view is built from the application context of the current activity, so the
			// navigator's reference must still hold an activity that is a UIViewAcitivity.
			webView = new ProgressWebView(((UIViewAcitivity) AppNavigator.getCurrentActivityRef()
					.get()).getApplicationContext(), null);
			currentLayout.addView(webView);
			currentLayout.setPadding(space, space, space, space);
			MousekeTools.initWebView(webView, context, true);
			displayCustomHtml(htmlPageUID);
		}
	}
	
	private void displayCustomHtml(String htmlPageUID) {
		// The literal string "null" is treated the same as a missing or empty UID.
		if (htmlPageUID == null || "".equals(htmlPageUID) || "null".equals(htmlPageUID)) {
			showNoData();
			return;
		}
		String url = makeDescWebViewUrl(htmlPageUID);
		getHtml5Context = new GetHtml5Context(context, url);
		getHtml5Context.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String result) {
				try {
					// The body is passed through Item.getShowDescFromItem before loading. Any
					// exception there falls back to the no-data dialog, and the no-data layout is
					// hidden only after a successful load.
					MousekeTools.loadDataWithBaseURL(webView,
							Item.getShowDescFromItem(context, result));
					hideNodataLayout();
				} catch (Exception e) {
					showNoData();
				}
			}
			
			@Override
			public void onFailed(String result) {				
				showNoData();
			}
		});
		getHtml5Context.execute();
	}

	/**
	 * For uid "abc" this gives host + "/zapp/cms/h5?uid=abc". The UID is appended as is,
	 * without URL encoding.
	 */
	private String makeDescWebViewUrl(String htmlPageUID) {
		return AppConfig.host
				+ "/zapp/cms/h5?uid=" + htmlPageUID;
	}

	class GetHtml5Context extends BaseTask {
		String url;

		public GetHtml5Context(Context c, String url) {
			super(c);
			this.url = url;
		}

		@Override
		protected AyResponse doInBackground(String... str) {
			// Sends a POST with no body to the URL fixed in the constructor, after
			// Req_DefaultHeader has processed the request; the varargs given to doInBackground are
			// not used.
			HttpPost post = new HttpPost(url);
			new Req_DefaultHeader().processHttpParams(post, null);
			return MousekeTools.sendRequest(post, context);
		}
	}

}
