package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * A WebView that shows its loading progress in the progress bar given to it, and hides the bar
 * once the page has loaded.
 */
public class ProgressWebView extends WebView {

	private ProgressBar progressbar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (progressbar != null) {
					progressbar.setProgress(newProgress);
					progressbar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	public void setProgressbar(ProgressBar progressbar) {
		this.progressbar = progressbar;
	}
}
