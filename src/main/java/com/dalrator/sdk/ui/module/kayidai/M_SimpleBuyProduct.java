/*
 * Shows a single product's purchase page: the product name, its price, an optional embedded web
 * description page and a pay button. setAndStart calls syncDate(false), runs the inherited start,
 * and then reads the payFromHomePage flag from the transmitted JSON. The pay button builds a
 * BasePay for tempProduct and, after a successful payment, refreshes the user info before
 * navigating. The flag picks the route from there: either close this screen and show the payment
 * result through ShoppingPeople, or close two screens. Resume, pause and recycle calls are passed
 * on to the embedded web view.
 */
package com.dalrator.sdk.ui.module.kayidai;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.myapp.AppNavigator;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.Transmit;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.pay.pay_for_order.BasePay;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.merchants.product.BaseSyncProductDetails;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.view.ProgressWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class M_SimpleBuyProduct extends BaseSyncProductDetails {
	public static final String tag_p_details_payFromHomePage = "tag_p_details_payFromHomePage";
	/**
	 * Chooses what happens after a successful payment; it stays true when there is no Transmit, no
	 * JSON string, no such key, or the JSON fails to parse.
	 */
	boolean payFromHomePage = true;
	public M_SimpleBuyProduct(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		syncDate(false);
		super.setAndStart(transaction);
		initPayFromHomePage();
	}

	private void initPayFromHomePage() {
		// The flag key is optional. A malformed JSON string is only logged and leaves the current
		// value.
		Transmit transmit = (Transmit) getObject();
		if (transmit != null && !TextUtils.isEmpty(transmit.jsonString)) {
			try {
				JSONObject jsonobj = new JSONObject(transmit.jsonString);
				if (jsonobj.has(tag_p_details_payFromHomePage)) {
					payFromHomePage = jsonobj.getBoolean(tag_p_details_payFromHomePage);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private LinearLayout layout;
	private TextView chongzhiType;
	private ProgressWebView webView;
	private TextView moneyTxt;
	private TextView payTxt;
	@Override
	protected void initMainLayout() {
		LinearLayout view = (LinearLayout) View.inflate(context, ResourceIndexer.getResourceId("R.layout.zizhuan_chongzhi"), null);
		currentLayout.addView(view, params);
		layout = (LinearLayout) view.findViewById(ResourceIndexer.getResourceId("R.id.zizhuan_chongzhi_webview"));
		// The web view is built in code with the application context and placed into the layout's
		// web view container.
		webView = new ProgressWebView(context.getApplicationContext(), null);
		layout.addView(webView, params);
		chongzhiType = (TextView) findViewById(view, ResourceIndexer.getResourceId("R.id.zizhuan_chongzhi_type"));
		MousekeTools.initWebView(webView,context,false);
		webView.setFocusable(false);
		moneyTxt = (TextView) findViewById(view, ResourceIndexer.getResourceId("R.id.zizhuan_chongzhi_money"));
		payTxt = (TextView) findViewById(view, ResourceIndexer.getResourceId("R.id.zizhuan_chongzhi_pay"));
		payTxt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click is ignored when the double-click guard rejects it or when the user must
				// log in first, and also when there is no product yet.
				if (!AvoidDoubleClick.clickAble() || LoginUiActivity.needLoginFromLoginActivity(context))
					return;
				if (tempProduct == null)
					return;
				// The current product is wrapped as a single-item goods list for the payment.
				BasePay basePay = new BasePay(context,BasePay.getSingleProductGoods(tempProduct));
				basePay.pay(null, false,new BuyProductListener() {
					@Override
					public void onPayFailed() {}
					@Override
					public void onUpdateUiView() {}
					@Override
					public void onSuccess(final double moneyChanged, final String paySuccessContext) {
						// User info is refreshed first, and navigation waits for its callback; the
						// result string itself is not inspected.
						DalratorLoginAdapter.getUserInfoInfo(context, false, new GetUserInfoInterface() {
							@Override
							public void afterGetUserInfo(String result) {
								// True: close this screen, then show the payment result module
								// with type 2. False: close this screen and the one beneath it.
								if(payFromHomePage){
									AppNavigator.closeCurrentUi();
									ShoppingPeople.shoppingPeople.showPayCallBackModule(2,moneyChanged,paySuccessContext);
								}else{
									AppNavigator.closeCurrentUi();
									AppNavigator.closeCurrentUi();
								}
							}
						});
					}
					@Override
					public void onGetOrderNumberFailed(String msg) {}
				});
			}
		});
		sentUpdateMainUiMessage();
		if(tempProduct!=null){
			String htmlPageUID = tempProduct.getHtmlPageUID();
			// The description page is skipped when the uid is null, empty or the literal text
			// "null".
			if(htmlPageUID!=null && !htmlPageUID.equals("")&&!htmlPageUID.equals("null")){
				displayCustomHtml(htmlPageUID);
			}
		}
	}
	/**
	 * Packs the amount, the current time and the description into JSON and opens UI 10166 with it.
	 */
	public void showPayCallBackModule(double moneyChanged, String paySuccessContext){
		JSONObject sendMbStrJb = new JSONObject();
		try {
			sendMbStrJb.put("key_total", moneyChanged);
			// Integer division gives whole seconds, so 5500 ms becomes 5.
			sendMbStrJb.put("key_time", (System.currentTimeMillis()/1000));
			sendMbStrJb.put("key_desc", paySuccessContext);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MousekeTools.displayNextUi(10166, context, sendMbStrJb);
	}
	@Override
	protected void updateChildUiByHandler() {
		super.updateChildUiByHandler();
		if(tempProduct!=null){
			setTitle(tempProduct.getName());
			chongzhiType.setText(tempProduct.getName());
			// The price is shown after the ShoppingPeople.RMB prefix, in the format from
			// MousekeTools.getShowDouble.
			moneyTxt.setText(ShoppingPeople.RMB+MousekeTools.getShowDouble(tempProduct.getSellPrice()));
		}
	}
	private void displayCustomHtml(String pageUid){
		String url = makeDescWebViewUrl(pageUid);
		webView.loadUrl(url);
	}
	/**
	 * For pageUid "abc" this gives AppConfig.host + "/zapp/cms/h5?uid=abc". The uid is appended
	 * as given.
	 */
	private String makeDescWebViewUrl(String pageUid) {
		StringBuilder url = new StringBuilder(AppConfig.host);
		url.append("/zapp/cms/h5?uid=");
		url.append(pageUid);
		return url.toString();
	}
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// The web view only exists once initMainLayout has run, so every lifecycle hook checks it
		// for null.
		if(webView != null){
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
	@Override
	public void ayRecycle() {
		super.ayRecycle();
		if(webView != null){
			// The web view is cleared together with the container that holds it.
			MousekeTools.clearWebView(webView, layout);
		}
	}
}
