package com.dalrator.sdk.beans;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalrator.sdk.engine.ResourceIndexer;

/**
 * Keeps navigation inside the WebView, tells the listener about each address it goes to and each
 * page it finishes, and shows a short notice in place of a page that cannot be loaded.
 */
public class NoNetWebViewClient extends WebViewClient {

	public interface LoadWebViewListener {
		void loadSuccess(String url);

		void checkUrl(String url);
	}

	private Context context;
	private LoadWebViewListener listener;
	private boolean failed;
	private String failedUrl;

	public NoNetWebViewClient(Context context, LoadWebViewListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (listener != null)
			listener.checkUrl(url);
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		failed = true;
		failedUrl = failingUrl;
		view.loadDataWithBaseURL(null, "<html><body><p style=\"text-align:center\">"
				+ context.getString(ResourceIndexer.getResourceId("R.string.no_net_tip"))
				+ "</p></body></html>", "text/html", "utf-8", null);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (!failed && listener != null)
			listener.loadSuccess(url);
		if (failedUrl == null || !failedUrl.equals(url))
			failed = false;
	}
}
