/*
 * Shows the purchase page for one plan and runs its payment. setAndStart builds the layout and
 * calls getPayProduct, which reads a Plan from the Transmit object and fetches the matching
 * product into tempProduct. It then refreshes the labels through updateChildUiByHandler and loads
 * the product's html page into the web view. Once the product has loaded and the user is logged
 * in, the pay button creates an order and pays it with the returned transaction code. On success
 * it reloads the user's plan and shows or closes screens according to chongzhi_way.
 */
package com.dalrator.sdk.ui.module.zizhuan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalrator.myapp.AppNavigator;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.Transmit;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.pay.alipay.Fiap;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.zizhuan.entity.Plan;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.view.ProgressWebView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class M_Zizhuan_chongzhi extends SpotliveModule {
	
	/**
	 * Values of chongzhi_way, which decide what is shown or closed after a successful payment.
	 */
	public static final int chongzhi_from_shouye = 1;
	public static final int chongzhi_from_share_ui = 2;
	
	/**
	 * JSON key that M_Zizhuan_PayList looks up in its own object to pick its origin code.
	 */
	public static String chongzhi_way_from_tag = "zz_chongzhi_way_from_tag";
	/**
	 * Starts as chongzhi_from_shouye and is replaced by Plan.uiFrom when a Transmit object is
	 * present.
	 */
	private int chongzhi_way = chongzhi_from_shouye;

	private ProgressWebView webView;
	private TextView payTxt, moneyTxt, chongzhiType;
	private LinearLayout layout;
	/**
	 * Set from the first product in the sync response; while it is null, the pay button and the
	 * label refresh do nothing.
	 */
	private MerchantsProduct tempProduct;
	private String productId;
	/**
	 * Parsed from the Transmit JSON; supplies the sku, the price and the isTaocan order type.
	 */
	private Plan taocan;
	
	/**
	 * Static flag set to true after a successful payment; nothing in this class resets it.
	 */
	public static boolean userChongzhiJustNow = false;

	public M_Zizhuan_chongzhi(Context c) {
		super(c);
	}

	@Override
	public void setAndStart(AyTransaction trans) {
		syncDate(false);
		super.setAndStart(trans);
		setTitle("");

		// The layout must exist before getPayProduct runs, because its response writes into the
		// text views and the web view.
		initMainLayout();
		getPayProduct();

	}

	private void initMainLayout() {
		LinearLayout linearLayout = (LinearLayout) View.inflate(context,
				ResourceIndexer.getResourceId("R.layout.zizhuan_chongzhi"), null);
		currentLayout.addView(linearLayout, params);

		layout = (LinearLayout) linearLayout.findViewById(ResourceIndexer
				.getResourceId("R.id.zizhuan_chongzhi_webview"));

		// Built with the application context rather than the module's context and placed inside
		// the placeholder layout.
		webView = new ProgressWebView(context.getApplicationContext(), null);
		layout.addView(webView, params);

		chongzhiType = (TextView) findViewById(linearLayout,
				ResourceIndexer.getResourceId("R.id.zizhuan_chongzhi_type"));
		MousekeTools.initWebView(webView, context, false);
		webView.setFocusable(false);

		moneyTxt = (TextView) findViewById(linearLayout,
				ResourceIndexer.getResourceId("R.id.zizhuan_chongzhi_money"));

		payTxt = (TextView) findViewById(linearLayout,
				ResourceIndexer.getResourceId("R.id.zizhuan_chongzhi_pay"));

		payTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rapid repeat taps are ignored, and the tap also stops when
				// needLoginFromLoginActivity reports that login is needed; only after both checks
				// is an order requested.
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				boolean b = LoginUiActivity.needLoginFromLoginActivity(context);
				if (b) {
					return;
				}
				getOrderNumber();
			}
		});
	}

	/**
	 * Does nothing until tempProduct has loaded. When isTaocan() is true the order is sent with
	 * the product's minimum quantity, the sku and a fee of "0"; otherwise only the plan price is
	 * sent as the fee. A JSONException while filling the body is printed, and the request still
	 * goes out.
	 */
	private void getOrderNumber() {
		if (null == tempProduct) {
			return;
		}

		Task_Body_JsonEntity bodyJsonEntity = new Task_Body_JsonEntity(context);
		JSONObject jsonObject = new JSONObject();
		try {
			if (taocan.isTaocan()) {
				jsonObject.put("quantity", tempProduct.getMinQty());
				jsonObject.put("sku", taocan.sku);
				jsonObject.put("fee", "0");
			} else {
				jsonObject.put("fee", taocan.price);
			}
			jsonObject.put("key", "YOUR_ALIPAY_PARTNER_ID");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		bodyJsonEntity.setRequestUrl(AppConfig.urlCreatePayOrder, jsonObject);
		bodyJsonEntity.hideDialog(false);
		bodyJsonEntity.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String jsonString) {
				if (!AyResponseTool.hasError(jsonString)) {
					try {
						JSONObject jsonObject = new JSONObject(jsonString);
						if (null != jsonObject && jsonObject.has("data")) {
							JSONObject dataObject = jsonObject.getJSONObject("data");
							// Only a response containing data.transactionCode starts a payment; an
							// error response or a missing code ends silently.
							if (dataObject.has("transactionCode")) {
								String transCode = dataObject.getString("transactionCode");
								if (null != taocan) {
									// The product name is the payment title, and android_pay is
									// given taocan.price as the amount.
									Fiap plipay = new Fiap((Activity) context, transCode,
											tempProduct.getName(), 1);
									plipay.setAlipayListener(new Fiap.AlipayListener() {
										@Override
										public void onSuccess() {
											// Set before the plan reload, so it stays true even if
											// that reload fails.
											userChongzhiJustNow = true;
											ZZT.getMyTaocan(context, false,
													new BaseTask.ResponseListener() {

														@Override
														public void onSuccess(String jsonString) {
															// The fresh plan response is stored unchanged so
															// ZZT.getTaocanFromLocal can read it. From the home
															// origin a receipt screen follows; from the share
															// origin two screens are closed directly.
															ZZT.saveMyTaocan2Local(context, jsonString);
															switch (chongzhi_way) {
															case chongzhi_from_shouye:
																showPayCallBackModule(taocan.price, tempProduct.getShortDescription());
																break;
															case chongzhi_from_share_ui:
																AppNavigator.closeCurrentUi();
																AppNavigator.closeCurrentUi();
																break;
															default:
																break;
															}
														}

														@Override
														public void onFailed(String errorString) {
														}

													});

										}

										@Override
										public void onCancel() {
											MousekeTools.showToast("取消支付", context);
										}

										@Override
										public void onFailed() {

										}

									});
									plipay.android_pay(taocan.price);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailed(String errorString) {
			}
		});
		bodyJsonEntity.execute();
	}

	/**
	 * Shows the receipt screen with the total, the current Unix time in seconds (integer division,
	 * so 5,250 ms becomes 5) and the description. It then closes one screen for the home origin or
	 * two for the share origin, and closes nothing for any other value.
	 */
	public void showPayCallBackModule(double totalPrice, String desc) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("key_total", totalPrice);
			jsonObject.put("key_time", System.currentTimeMillis() / 1000);
			jsonObject.put("key_desc", desc);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MousekeTools.displayNextUi(10166, context, jsonObject);
		switch (chongzhi_way) {
		case chongzhi_from_shouye:
			AppNavigator.closeCurrentUi();
			break;
		case chongzhi_from_share_ui:
			AppNavigator.closeCurrentUi();
			AppNavigator.closeCurrentUi();
			break;
		default:
			break;
		}
	}

	/**
	 * With no Transmit object, productId stays null and chongzhi_way keeps its default.
	 */
	private void initProductId() {
		Transmit transmit = (Transmit) getObject();
		if (null != transmit) {
			taocan = JSON.parseObject(transmit.jsonString, Plan.class);
			productId = taocan.asset;
			chongzhi_way = taocan.uiFrom;
		}
	}

	private void getPayProduct() {
		initProductId();

		MerchantsProduct.syncCurrentProduct(context, productId, new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String jsonString) {
				try {
					if (MousekeTools.isJsonString(jsonString)) {
						JSONObject object = new JSONObject(jsonString);
						if (object.has("options")) {
							String listStr = object.getString("options");
							List<MerchantsProduct> mpList = MerchantsProduct
									.getMerchantsProductsFromStr(listStr);
							if (null != mpList && mpList.size() > 0) {
								tempProduct = mpList.get(0);
							}
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Sent even when parsing found no product; updateChildUiByHandler returns early
				// when tempProduct is null.
				sentUpdateMainUiMessage();

				String htmlPageUID;
				// A page is loaded only when the product has a uid that is not null, empty or the
				// text "null".
				if (null != tempProduct
						&& (htmlPageUID = tempProduct.getHtmlPageUID()) != null
						&& !htmlPageUID.equals("") && !htmlPageUID.equals("null")) {
					displayCustomHtml(htmlPageUID);
				}
			}

			@Override
			public void onFailed(String errorString) {
			}
		});
	}

	@Override
	protected void updateChildUiByHandler() {
		super.updateChildUiByHandler();

		if (null == tempProduct) {
			return;
		}
		setTitle(tempProduct.getName());
		chongzhiType.setText(tempProduct.getName());

		if (taocan != null) {
			// The displayed amount is the unit price times the minimum quantity, so 12.5 × 2 gives
			// 25 after getShowDouble, prefixed with ShoppingPeople.RMB; it is skipped when no plan
			// was parsed.
			moneyTxt.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(taocan.price * tempProduct.getMinQty()));
		}
	}

	/**
	 * 加载自定义html页面
	 */
	private void displayCustomHtml(String uid) {
		String url = makeDescWebViewUrl(uid);
		webView.loadUrl(url);
	}

	/**
	 * The uid is appended as given, so uid abc gives AppConfig.host + "/zapp/cms/h5?uid=abc".
	 */
	private String makeDescWebViewUrl(String uid) {
		return AppConfig.host + "/zapp/cms/h5?uid=" + uid;
	}

	@Override
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (webView != null) {
			webView.onResume();
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void spotliveOnPause() {
		// Forwards pause to the web view, with the same null guard as on resume.
		super.spotliveOnPause();
		if (webView != null) {
			webView.onPause();
		}
	}

	@Override
	public void ayRecycle() {
		// When the module is recycled, the web view and its container are handed to clearWebView.
		super.ayRecycle();
		if (webView != null) {
			MousekeTools.clearWebView(webView, layout);
		}
	}
}
