package com.dalrator.sdk.ui.module.html;

import android.content.Context;
import android.widget.LinearLayout;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.ProgressWebView;

/**
 * The HTML description page of a merchant or product (type 10072): the caller sets uid, the
 * page's id, before opening it; the page is fetched from the backend's h5 page and shown.
 */
public class HtmlDescModule extends SpotliveModule {

	/** The page to show, set by the caller before displayNextUi(10072); read once. */
	public static String uid;

	private ProgressWebView webView;

	public HtmlDescModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		syncDate(false);
		super.setAndStart(transaction);
		setTitle("详情");
		String pageUid = uid;
		uid = null;
		webView = new ProgressWebView(context, null);
		currentLayout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		MousekeTools.initWebView(webView, context, true);
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		task.setRequestUrl(AppConfig.host + "/zapp/cms/h5?uid=" + pageUid, null);
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String result) {
				MousekeTools.loadDataWithBaseURL(webView, Item.getShowDescFromItem(context, result));
			}

			@Override
			public void onFailed(String result) {
				showNodataLayout();
			}
		});
		task.executeFirst(taskTag);
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (webView != null)
			webView.onResume();
	}

	@Override
	public void spotliveOnPause() {
		super.spotliveOnPause();
		if (webView != null)
			webView.onPause();
	}

	@Override
	public void ayRecycle() {
		super.ayRecycle();
		MousekeTools.clearWebView(webView, currentLayout);
	}
}
