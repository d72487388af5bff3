/*
 * Displays a page from a URL in a web view, or for two apps chosen by CurrentApp an invitation
 * image, using settings parsed from the JSON string in the module's Transmit object. setAndStart
 * parses the link, title, invitation flag and image URL, then showWebView picks the image layout
 * when both the app check and the flag hold, and otherwise loads the URL. With the flag set,
 * either path hands a bottom view to sponsorshipNew. That view becomes clickable only after the
 * invitation code request succeeds, and a click opens sharing with a URL built from the
 * upper-cased code. The web view follows the module's resume, pause and memory clearing.
 */
package com.dalrator.sdk.ui.module.lvkuang;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.Transmit;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.ayshare.Items.DalratorShare;
import com.dalrator.sdk.tools.ayshare.ShareBody;
import com.dalrator.sdk.tools.loadimg.LoadImage;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ProgressWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class M_ShowH5ByUrl extends SpotliveModule {

	private LinearLayout webViewLayout;
	private ProgressWebView webView;
	private ProgressBar bar;

	/**
	 * Both stay null unless the Transmit JSON carries the matching keys.
	 */
	String linkUrl;
	String screenTitle;

	/**
	 * Keys that initLinkUrl looks up in the Transmit JSON string.
	 */
	public static final String tag_linkUrl = "tag_linkUrl";
	public static final String tag_ScreenTitle = "tag_ScreenTitle";
	public static final String tag_ClickYaoqing = "tag_ClickYaoqing";
	public static final String tag_yaoqingImgUrl = "tag_yaoqingImgUrl";
	
	/**
	 * Set from tag_ClickYaoqing and, together with the app check, chooses the invitation image
	 * path.
	 */
	private boolean clickYaoqing = false;
	

	public M_ShowH5ByUrl(Context c) {
		super(c);
	}

	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		// Hands both the web view and its container to MousekeTools for release.
		MousekeTools.clearWebView(webView, webViewLayout);
	}

	@Override
	public void setAndStart(AyTransaction t) {
		// initLinkUrl has to run before showWebView, which reads linkUrl, clickYaoqing and
		// imageUrl.
		syncDate(false);
		super.setAndStart(t);
		initLinkUrl();
		showWebView(linkUrl);
		// The title is replaced only when the JSON supplied one.
		if (screenTitle != null) {
			setTitle(screenTitle);
		}
	}

	private void initLinkUrl() {
		Transmit transmit = (Transmit) getObject();
		// With no Transmit or no JSON, clickYaoqing stays false and linkUrl null, so showWebView
		// returns without adding any view.
		if (transmit != null && transmit.jsonString != null) {
			try {
				JSONObject jsonObject = new JSONObject(transmit.jsonString);
				if (jsonObject.has(tag_linkUrl)) {
					linkUrl = jsonObject.getString(tag_linkUrl);
				}
				if (jsonObject.has(tag_ScreenTitle)) {
					screenTitle = jsonObject.getString(tag_ScreenTitle);
				}
				if(jsonObject.has(tag_ClickYaoqing)){
					clickYaoqing = jsonObject.getBoolean(tag_ClickYaoqing);
				}
				if(jsonObject.has(tag_yaoqingImgUrl)){
					imageUrl = jsonObject.getString(tag_yaoqingImgUrl);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// The login overlay is always hidden, so this page is shown without a login.
		hideLoginUi();
		if (webView != null) {
			// webView is null on the image path or when the URL was empty, hence the checks here
			// and in spotliveOnPause.
			webView.onResume();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void spotliveOnPause() {
		super.spotliveOnPause();
		if (webView != null) {
			webView.onPause();
		}
	}

	private void initWebviewLayout() {
		View webViewView = View.inflate(context, ResourceIndexer.getResourceId("R.layout.webview"), null);
		currentLayout.addView(webViewView, params);
		webViewLayout = (LinearLayout) webViewView.findViewById(ResourceIndexer.getResourceId("R.id.zizhuan_share_webview"));
		bar = (ProgressBar) webViewView.findViewById(ResourceIndexer.getResourceId("R.id.zizhuan_share_webview_bar"));
	}

	String imageUrl;
	private void showWebView(String url) {
		// The image path shows imageUrl when one was given and the bundled icon otherwise, then
		// adds the layout and wires its bottom view for sharing.
		if(showImageViewLayout()){
			RelativeLayout yaoqing = (RelativeLayout) View.inflate(context, ResourceIndexer.getResourceId("R.layout.yaoqing_img"), null);
			ImageView imge_ = (ImageView)yaoqing.findViewById(ResourceIndexer.getResourceId("R.id.yaoqing_img_"));
			View yaoqing_bottom_trans = yaoqing.findViewById(ResourceIndexer.getResourceId("R.id.yaoqing_bottom_trans"));
			if(!TextUtils.isEmpty(imageUrl)){
				LoadImage.displayImage(imageUrl, imge_);
			}else{
				imge_.setImageResource(ResourceIndexer.getResourceId("R.drawable.yaoqing_icon"));
			}
			currentLayout.addView(yaoqing, params);
			sponsorshipNew(yaoqing_bottom_trans);
		}else{
			// An empty or missing URL adds nothing to the screen.
			if (url == null || "".equals(url)) {
				return;
			}
			// The layout is inflated on each call, while the web view is created only when none
			// exists yet.
			initWebviewLayout();
			if (webView == null) {
				webView = new ProgressWebView(context, null);
				webView.setProgressbar(bar);
				webViewLayout.addView(webView, params);
				if (clickYaoqing) {
					// Transparent clickable strip over the bottom of the page that opens sharing
					LinearLayout yaoqing_bottom_linearLayout = new LinearLayout(context);
					// The strip is full width and a sixth of the screen height, e.g. 320 px on a
					// 1920 px screen, and it is pinned to the bottom of view_layout above the
					// page.
					FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT, SpotliveTabBarRootActivity
									.getScreenHeight() / 6);
					layoutParams.gravity = Gravity.BOTTOM;
					yaoqing_bottom_linearLayout.setBackgroundColor(Color.TRANSPARENT);
					view_layout.addView(yaoqing_bottom_linearLayout, layoutParams);

					sponsorshipNew(yaoqing_bottom_linearLayout);
				}
				MousekeTools.initWebView(webView, context, true);
			}
			// A path such as "/page/a" is prefixed with AppConfig.host, and any other URL is
			// loaded as given.
			webView.loadUrl(url.startsWith("/") ? AppConfig.host + url : url);
		}
	}
	
	private boolean showImageViewLayout(){
		return  useImageReplaceWebView() && clickYaoqing;
	}
	
	private boolean useImageReplaceWebView(){
		return CurrentApp.cAisKayidai() || CurrentApp.cAisRuide();
	}

	private void sponsorshipNew(final View yaoqing_bottom_linearLayout) {
		Task_Body_JsonEntity task_Body_JsonEntity = new Task_Body_JsonEntity(context);
		// Requested with no parameters and no progress dialog.
		task_Body_JsonEntity.setRequestUrl(AppConfig.URL_NEW_SPONSORSHIP_CODE, null);
		task_Body_JsonEntity.hideDialog(true);
		task_Body_JsonEntity.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					// The listener is set only when the response has a "code" field; until then,
					// or after a failure, the view ignores clicks.
					if (obj.has("code")) {
						final String codeStr = obj.getString("code").trim();
						yaoqing_bottom_linearLayout.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (AvoidDoubleClick.clickAble()) {
									ShareBody shareBody = new ShareBody();
									// The trimmed code is upper-cased before building the link, so
									// " ab12 " becomes "AB12".
									shareBody.shareUrl = DalratorShare.initShareUrl(codeStr.toUpperCase());
									SpotLiveEngine.startShareActivity(context, shareBody);
								}
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String reason) {
			}
		});
		task_Body_JsonEntity.execute();

	}
}
