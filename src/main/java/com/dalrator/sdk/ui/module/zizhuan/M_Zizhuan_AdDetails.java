/*
 * Shows an ad's web page and lets the user share it or open a paid-promotion screen, all driven by
 * one ShareBody parsed from the transmitted JSON. setAndStart parses the ShareBody first because
 * both the title-bar share button and initMain read it. If parsing fails, it stays null and both
 * click handlers do nothing. initMain loads shareUrl into a ProgressWebView and shows the
 * promotion button for showType 5. Pause and resume are forwarded to the WebView, and recycle
 * clears it from its container.
 */
package com.dalrator.sdk.ui.module.zizhuan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.dalrator.sdk.beans.Transmit;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.ayshare.ShareBody;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.zizhuan.tuiguang.entity.Mission;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.view.ProgressWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class M_Zizhuan_AdDetails extends SpotliveModule {
	
	private LinearLayout layout;
	private ProgressWebView webView;
	private ShareBody shareBody;
	
	public M_Zizhuan_AdDetails(Context context) {
		super(context);
	}
	@Override
	public void setAndStart(AyTransaction tran) {
		syncDate(false);
		super.setAndStart(tran);
		initShareBody();
		editQrcode2Share();
		initMain();
	}
	private void initMain() {
		LinearLayout zizhuan_ad_details = (LinearLayout) View.inflate(context, 
				ResourceIndexer.getResourceId("R.layout.zizhuan_ad_details"), null);
		currentLayout.addView(zizhuan_ad_details, params);
		
		layout = (LinearLayout) zizhuan_ad_details.findViewById(ResourceIndexer.getResourceId("R.id.zizhuan_ad_details_webview"));
		// The WebView is made in code with the application context and placed inside the layout
		// container, which ayRecycle later hands to clearWebView.
		webView = new ProgressWebView(context.getApplicationContext(), null);
		webView.setHorizontalScrollBarEnabled(false);
		layout.addView(webView, params);
		LinearLayout fuwufeiTuiguang = (LinearLayout) findViewById(zizhuan_ad_details, ResourceIndexer.getResourceId("R.id.zz_fufei_tuiguang"));
		fuwufeiTuiguang.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(shareBody!=null){
					Mission missionInfo = shareBody.mission;
					// This sets operation to 2 on the mission held by shareBody itself, so the
					// change stays on that object; its JSON is then passed to
					// MousekeTools.displayNextUi.
					missionInfo.operation = 2;
					JSONObject missionJson = missionInfo.toJsonObject();
					MousekeTools.displayNextUi(
							10169, context, missionJson);
				}
			}
		});
		
		String url = null;
		if(shareBody!=null){
			url = shareBody.shareUrl;
			String getUrl = "网页图片链接";
			AyLog.d(getUrl,"shareBody url => " + url);
			// showType 5 shows the promotion button and 6 hides it; any other value keeps the
			// visibility the layout gives it.
			switch(shareBody.showType){
				case 5:
					fuwufeiTuiguang.setVisibility(View.VISIBLE);
					break;
				case 6:
					fuwufeiTuiguang.setVisibility(View.GONE);
					break;
			}
			
			
			
		}
		MousekeTools.initWebView(webView, context, false);
		webView.setFocusable(false);
		webView.loadUrl(url);
	}
	private void share() {
		if(shareBody!=null){
			SpotLiveEngine.startShareActivity(context,shareBody);
		}
	}
	private void editQrcode2Share() {
		title_qrcode.setVisibility(View.VISIBLE);
		title_qrcode.setImageResource(ResourceIndexer.getResourceId("R.drawable.zizhuan_share_right"));
		title_qrcode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A click must first pass AvoidDoubleClick and then the login check, which returns
				// early when needLoginFromLoginActivity is true, before share runs.
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				if (LoginUiActivity
						.needLoginFromLoginActivity(context)) {
					return;
				}
				share();
			}
		});
	}
	private void initShareBody() {
		Transmit transIns = (Transmit)getObject();
		// Without a transmitted JSON string, or when parsing throws, shareBody stays null.
		if(transIns!=null&&transIns.jsonString!=null){
			String jsonString = transIns.jsonString;
			try {
				JSONObject jsonShareBody = new JSONObject(jsonString);
				shareBody = ShareBody.jsonToShareBody(jsonShareBody);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if(webView!=null)
			webView.onResume();
	}
	@SuppressLint("NewApi")
	@Override
	public void spotliveOnPause() {
		super.spotliveOnPause();
		if(webView!=null)
			webView.onPause();
	}
	@Override
	public void ayRecycle() {
		super.ayRecycle();
		// The WebView and its container are passed together, so clearWebView can handle the pair.
		if(webView!=null)
			MousekeTools.clearWebView(webView,layout);
	}

	
}
