/*
 * Base screen with a web area above a bottom bar of two text buttons. setAndStart inflates
 * flyer_base into currentLayout, hides the bar and colours the buttons, leaving subclasses to call
 * showWebView and showBtmLayout. showWebView makes the web view the first time an item is found
 * for the transaction, then loads a description URL built from that item and the screen width.
 * Resume and pause are passed on to the web view once it exists.
 */
package com.dalrator.sdk.ui.module.yixiang.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ProgressWebView;

public class BaseFlyerModule extends SpotliveModule {
	/**
	 * Container that receives the ProgressWebView when showWebView first creates it.
	 */
	private LinearLayout webLayout;
	protected LinearLayout bottomLayout;
	private LinearLayout mainLayout;
	protected ProgressWebView webView;
	protected TextView join;
	protected TextView up;

	public BaseFlyerModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction tran) {
		super.setAndStart(tran);
	    initMainlayout();
	}
	
	@Override
	@SuppressLint("NewApi")
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// The web view is created later, so it may still be null on resume or pause.
		if (null != webView) {
			webView.onResume();
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void spotliveOnPause() {
		super.spotliveOnPause();
		if (null != webView) {
			webView.onPause();
		}
	}
	
	protected void showWebView() {
		// Finds the item by transaction id and parent id and stores it in the inherited item
		// field, which displayCustomHtml reads.
		item = MousekeTools.getItemFromItemId(transaction
				.getTransactionId(), transaction.getParentId());
		if (null != item) {
			// Only the first call with an item creates and loads the web view; later calls do not
			// reload the URL.
			if (null == webView) {
				webView = new ProgressWebView(context,
						null);
				webLayout.addView(webView);
				MousekeTools.initWebView(webView,
						context, true);
				displayCustomHtml();
			}
		} else {
			// With no item, nothing is shown and only a debug message is logged.
			AyLog.d("SpotliveWebpageModule", "note为空");
		}
	}
	
	
 private void initMainlayout(){
	 mainLayout = (LinearLayout) View.inflate(context, ResourceIndexer.getResourceId("R.layout.flyer_base"), null);
	 currentLayout.addView(mainLayout, params);
	 
	 webLayout = (LinearLayout) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.flyer_base_webview"));
	 bottomLayout = (LinearLayout) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.flyer_base_bottom"));
	 // The bottom bar starts hidden; subclasses show it with showBtmLayout.
	 hideBtmLayout();
	
	 join = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.flyer_base_btm_join"));
	 up = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.flyer_base_btm_up"));
	join.setTextColor(ThemeColors.bottomBarTextColor);
	up.setTextColor(ThemeColors.bottomBarTextColor);
	}

	protected void hideBtmLayout(){
		// Checks for null so these helpers can be called before initMainlayout has found the bar.
		if(bottomLayout!=null)bottomLayout.setVisibility(View.GONE);
	}
	protected void showBtmLayout(){
		if(bottomLayout!=null)bottomLayout.setVisibility(View.VISIBLE);
	}
	private void displayCustomHtml() {
		int width = SpotliveTabBarRootActivity.getScreenWidth();
		// The screen width in pixels goes into the URL together with the item.
		String webUrl = MousekeTools.makeDescWebViewUrl(item, width);
		webView.loadUrl(webUrl);
	}

}
