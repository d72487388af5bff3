/*
 * Shows a product's detail screen, with an HTML description loaded into a web view and a pay
 * button. The product itself comes from the base class as tempProduct. Pressing pay stores that
 * product in M_Ruide_ChoosePayWay's static payProduct field and then opens the next UI, and the
 * payment screen reads that field. The web view is created in initMainLayout, follows the screen
 * through resume and pause, and is cleared in ayRecycle.
 */
package com.dalrator.sdk.ui.module.ruide;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.merchants.product.BaseSyncProductDetails;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.ProgressWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class M_RuiDe_Chongzhi extends BaseSyncProductDetails {
	
	private ProgressWebView webView;
	private AyButton pay;
	private LinearLayout layout;

	public M_RuiDe_Chongzhi(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction at) {
		syncDate(false);
		super.setAndStart(at);
	}

	@Override
	protected void initMainLayout() {
		LinearLayout mainLayout = (LinearLayout) View.inflate(context,
				ResourceIndexer.getResourceId("R.layout.ruide_chongzhi"), null);
		currentLayout.addView(mainLayout, params);

		layout = (LinearLayout)mainLayout.findViewById(ResourceIndexer.getResourceId("R.id.ruide_chongzhi_webview"));
		// The web view is created in code with the application context and added to the
		// placeholder layout. That layout is kept in a field so that ayRecycle can pass it to
		// clearWebView.
		webView = new ProgressWebView(context.getApplicationContext(), null);
		layout.addView(webView,params);
		MousekeTools.initWebView(webView, context, false);
		webView.setFocusable(false);

		pay = (AyButton) mainLayout
				.findViewById(ResourceIndexer.getResourceId("R.id.ruide_chongzhi_pay"));
		pay.setText("立即支付");
		pay.setSpecialBtn(context, ThemeColors.themeColor,
				ThemeColors.buttonTextColor, ThemeColors.backgroundColor);
		pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each guard returns without doing anything. A fast repeated tap, a pending login
				// or a missing product all stop the hand-off.
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}

				if(LoginUiActivity.needLoginFromLoginActivity(context)){
					return;
				}
				
				if(tempProduct == null)
				{
					return;
				}
				
				// payProduct must be set before displayNextUi. The payment screen copies it and
				// then clears it in setAndStart, so setting it later would leave that screen with
				// no product.
				M_Ruide_ChoosePayWay.payProduct = tempProduct;
				MousekeTools.displayNextUi(10186, context);
			}
		});

		sentUpdateMainUiMessage();

		if (tempProduct != null) {
			String uid = tempProduct.getHtmlPageUID();
			// An empty uid, a null uid or the literal text "null" skips loading, and the web view
			// stays blank.
			if (uid != null && !uid.equals("") && !uid.equals("null")) {
				displayCustomHtml(uid);
			}
		}

	}
	

	/**
	 * The callback data holds the total, the current time in whole seconds and the order number.
	 * For example, 1234567 ms becomes 1234 s. A JSONException is only printed, and the UI still
	 * opens with whatever keys were already added.
	 */
	public void showPayCallBackModule(double total, String orderNumber) {
		JSONObject callBackObject = new JSONObject();
		try {
			callBackObject.put("key_total", total);
			callBackObject.put("key_time",
					System.currentTimeMillis() / 1000);
			callBackObject.put("key_desc", orderNumber);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MousekeTools.displayNextUi(
				10166,
				context, callBackObject);
	}

	@Override
	protected void updateChildUiByHandler() {
		super.updateChildUiByHandler();
		if (tempProduct != null) {
			setTitle(tempProduct.getName());

		}
	}

	private void displayCustomHtml(String htmlUID) {
		String url = makeDescWebViewUrl(htmlUID);
		webView.loadUrl(url);
	}

	/**
	 * The URL is the configured host followed by the CMS path. For example, uid "abc" gives host +
	 * "/zapp/cms/h5?uid=abc".
	 */
	private String makeDescWebViewUrl(String htmlUID) {
		String descUrl = AppConfig.host;
		descUrl += "/zapp/cms/h5?uid=" + htmlUID;
		return descUrl;
	}

	@Override
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// webView stays null until initMainLayout runs, so resume, pause and recycle each skip the
		// web view before that point.
		if(webView != null)webView.onResume();
	}
	
	@Override
	@SuppressLint("NewApi") 
	public void spotliveOnPause() {
		super.spotliveOnPause();
		if(webView != null)webView.onPause();
	}
	
	@Override
	public void ayRecycle() {
		super.ayRecycle();
		if(webView == null)return;
		MousekeTools.clearWebView(webView,layout);
	}
}
