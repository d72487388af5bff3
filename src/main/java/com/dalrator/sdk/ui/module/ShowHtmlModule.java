package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ProgressWebView;

/**
 * Shows the page of an item (an agreement, a notice) in a web view. The title is htmlTitle when
 * the opener set it, else the item's title.
 */
public class ShowHtmlModule extends SpotliveModule {

	/** Set by the opener just before the page opens; used once. */
	public static String htmlTitle;

	private LinearLayout webViewLayout;
	private ProgressWebView webView;

	public ShowHtmlModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		syncDate(false);
		super.setAndStart(transaction);
		if (!TextUtils.isEmpty(htmlTitle))
			setTitle(htmlTitle);
		else if (item != null)
			setTitle(item.getTitle());
		htmlTitle = null;
		View page = View.inflate(context, ResourceIndexer.getResourceId("R.layout.webview"), null);
		currentLayout.addView(page, params);
		webViewLayout = (LinearLayout) page.findViewById(ResourceIndexer.getResourceId("R.id.zizhuan_share_webview"));
		ProgressBar bar = (ProgressBar) page.findViewById(ResourceIndexer.getResourceId("R.id.zizhuan_share_webview_bar"));
		if (item == null) {
			showNodataLayout();
			return;
		}
		webView = new ProgressWebView(context, null);
		webView.setProgressbar(bar);
		webViewLayout.addView(webView);
		MousekeTools.initWebView(webView, context, true);
		webView.loadUrl(MousekeTools.makeDescWebViewUrl(item, SpotliveTabBarRootActivity.getScreenWidth()));
	}

	@Override
	protected void clearChildMemery() {
		super.clearChildMemery();
		MousekeTools.clearWebView(webView, webViewLayout);
	}
}
