/*
 * Pay-at-store screen: the user types an amount, points cover part of it, and an order for a
 * booth's special product is submitted and paid. setAndStart builds the layout and fetches the
 * user's point balance. For the static boothId, it loads the booth's categories, finds the one
 * named by cateKeyWord and stores its first product in currentProduct. Typing recalculates the
 * deduction and the amount due through jisuan. The confirm button reads the shown deduction and
 * calls maidan, which does nothing until currentProduct has arrived, then submits the order and
 * starts Alipay or WeChat payment according to payWayCode.
 */
package com.dalrator.sdk.ui.module.quanminmianfei;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.AppNavigator;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.merchants.MerchantsCategory;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.pay.alipay.Fiap;
import com.dalrator.sdk.pay.paymoduleitem.PayModuleItem;
import com.dalrator.sdk.pay.weixin.WXPayTools;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.DoubleOperationUtil;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.subsidy.MakeProductOrderTask;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.module.suyun.SuyunSubmitTask;
import com.dalrator.sdk.ui.module.suyun.order.OrderSubmitItem;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class M_Quanmin_Maidan extends SpotliveModule {

	/**
	 * Set by M_QuanminBoothDetails before this screen opens; this class reads it but never clears
	 * it.
	 */
	public static String boothId;

	private TextView userInfoPoint;
	private EditText total;
	private TextView point;
	private TextView payMoney;
	private ProgressBar bar;

	/**
	 * Highest whole amount the total field accepts; larger input is replaced with this value.
	 */
	private int maxPay = 200000;
	/**
	 * Point balance; it stays 0 until the callback in getCurrentPoint runs, so any calculation
	 * before then deducts nothing.
	 */
	private int myPoint = 0;
	/**
	 * Last accepted text of the total field; it lets the watcher ignore the change events caused
	 * by its own rewrites.
	 */
	private String lastTotalStr = "";

	/**
	 * Decides, through the PayModuleItem checks in maidan, between the Alipay, WeChat and plain
	 * order endpoints.
	 */
	String payWayCode = "8601";
	String orderNumber;

	private List<MerchantsCategory> cates;
	private String categoryIds;
	/**
	 * Name of the category whose first product is bought, one unit per yuan typed.
	 */
	private String cateKeyWord = "特殊商品分类";
	private MerchantsProduct currentProduct;

	public M_Quanmin_Maidan(Context c) {
		super(c);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		syncDate(false);
		super.setAndStart(transaction);
		setTitle("优惠买单");

		initMainLayout();

		getCurrentPoint();

		getBoothCatesProducts(boothId, true);
	}

	private void initMainLayout() {
		LinearLayout main = (LinearLayout) View.inflate(context,
				ResourceIndexer.getResourceId("R.layout.quanmin_maidan"), null);
		currentLayout.addView(main, params);
		total = (EditText) findViewById(main, ResourceIndexer.getResourceId("R.id.quanmin_maidan_total"));
		point = (TextView) findViewById(main, ResourceIndexer.getResourceId("R.id.quanmin_maidan_point"));
		payMoney = (TextView) findViewById(main, ResourceIndexer.getResourceId("R.id.quanmin_maidan_pay"));
		userInfoPoint = (TextView) findViewById(main, ResourceIndexer.getResourceId("R.id.quanmin_maidan_my_point"));
		bar = (ProgressBar) findViewById(main, ResourceIndexer.getResourceId("R.id.quanmin_maidan_bar"));

		total.setTextColor(ThemeColors.themeColor);
		point.setTextColor(ThemeColors.themeColor);
		payMoney.setTextColor(ThemeColors.themeColor);

		AyButton ok = (AyButton) findViewById(main, ResourceIndexer.getResourceId("R.id.quanmin_maidan_ok"));
		ok.setSpecialBtn(context, ThemeColors.themeColor, ThemeColors.secondaryColor, ThemeColors.accentColor);
		ok.setText("确认买单");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble())
					return;
				// The deduction is read back from the shown text, keeping only its digits, rather
				// than from a stored field.
				int myCurrentPoint = Integer.parseInt(MousekeTools
						.getNumFromString(point.getText().toString()));
				maidan(currentProduct, myCurrentPoint);
			}
		});
		// Starting state: amount 0 at a 30% rate, so the deduction and the amount due both show 0.
		jisuan(0, 0.3);

		total.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s != null) {
					String totalStr = s.toString().trim();
					if (totalStr.equals("")) {
						jisuan(0, 0.3);
					} else {
						if (!lastTotalStr.equals(totalStr)) {
							// Text that is only the currency sign, e.g. after all digits are
							// deleted, resets the figures.
							if (totalStr.equals(ShoppingPeople.RMB)) {
								lastTotalStr = totalStr;
								jisuan(0, 0.3);
							} else {
								// Strips the currency sign and spaces to leave the number; only
								// whole amounts are handled.
								String temp = totalStr.replaceAll(
										ShoppingPeople.RMB, "")
										.replaceAll(" ", "");
								if (!temp.equals("")) {
									long t = Long.parseLong(temp);
									// Above maxPay the text is replaced with the cap. That fires
									// this watcher again, and the capped value then takes the
									// normal branch.
									if (t > maxPay) {
										String currentN = ShoppingPeople.RMB
												+ String.valueOf(maxPay);
										total.setText(currentN);
										total.setSelection(currentN.length());
									} else {
										int t2 = Integer.parseInt(temp);
										// Zero is ignored and the previous figures stay.
										if (t2 > 0) {
											// lastTotalStr is updated before jisuan rewrites the
											// field, so the event that rewrite causes finds the
											// same string and stops.
											lastTotalStr = totalStr;
											jisuan(t2, 0.3);
										}
									}
								}
							}
						}
					}
				}
			}
		});
	}

	/**
	 * The deduction is tot times per, truncated to int and capped at the balance. The amount due
	 * is tot minus the deduction, and the shown balance is myPoint minus the deduction. Example:
	 * tot 100, per 0.3, myPoint 20 gives 30, capped to 20, so 80 is due and the balance shows 0.
	 */
	private void jisuan(int tot, double per) {
		int p = (int) DoubleOperationUtil.mul(tot, per);
		if (p > myPoint)
			p = myPoint;
		// Only a positive amount rewrites the field with the currency prefix and puts the cursor
		// at the end.
		if (tot > 0) {
			String currentN = ShoppingPeople.RMB + String.valueOf(tot);
			total.setText(currentN);
			total.setSelection(currentN.length());
		}
		point.setText(String.valueOf(p));
		userInfoPoint.setText(String.valueOf((int) DoubleOperationUtil.sub(
				myPoint, p)));
		payMoney.setText(ShoppingPeople.RMB
				+ String.valueOf((int) DoubleOperationUtil.sub(tot, p)));
	}

	/**
	 * The progress bar replaces the balance until the user info arrives; then the main bonus point
	 * is stored, truncated to int, and shown.
	 */
	private void getCurrentPoint() {
		bar.setVisibility(View.VISIBLE);
		userInfoPoint.setVisibility(View.GONE);
		DalratorLoginAdapter.getUserInfoInfo(context, new GetUserInfoInterface() {

			@Override
			public void afterGetUserInfo(String userInfoString) {
				UserInfo userInfo = UserInfo.getUserInfo(userInfoString);
				bar.setVisibility(View.GONE);
				userInfoPoint.setVisibility(View.VISIBLE);
				myPoint = (int) userInfo.getMainBonusPoint();
				userInfoPoint.setText(String.valueOf(myPoint));
			}
		});
	}

	// 买单
	private void maidan(final MerchantsProduct product, final int point) {
		// Returns quietly if the product has not loaded yet or the field has no digits.
		if (product == null)
			return;
		String typedTotal = MousekeTools.getNumFromString(total.getText().toString());
		if (typedTotal.equals(""))
			return;
		Goods goods = MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(
				product, null);
		// One unit of the special product (priced 1 yuan) per yuan typed. The points deduction is
		// passed with it.
		goods.setGoodsNum(Integer.parseInt(typedTotal));
		List<Goods> goodsToSubmit = new ArrayList<Goods>();
		goodsToSubmit.add(goods);
		// The order combines the single goods entry with the points deduction passed in as point.
		OrderSubmitItem orderSubmitItem = MakeProductOrderTask.getOrderSubmitItem(
				goodsToSubmit, point, null);

		SuyunSubmitTask task = new SuyunSubmitTask(context, orderSubmitItem);
		task.setRequestUrl(AppConfig.payOrderAlipayUrl);
		// Alipay, WeChat or plain order endpoint, according to payWayCode.
		if (PayModuleItem.payWay_alipay(payWayCode)) {
			task.setRequestUrl(AppConfig.payOrderAlipayUrl);
		} else if (PayModuleItem.payWay_weixin(payWayCode)) {
			task.setRequestUrl(AppConfig.payOrderWeixinUrl);
		} else {
			task.setRequestUrl(AppConfig.payOrderUrl);
		}
		task.setSuyunSubmitSuccessListener(new SuyunSubmitTask.SuyunSubmitSuccessListener() {
			@Override
			public void onSuccess(String result, double totalPrice) {
				try {
					JSONObject jo = new JSONObject(result);
					// Payment starts only when the reply carries a non-empty orderNumber;
					// otherwise nothing more happens.
					if (jo.has("orderNumber")) {
						orderNumber = jo.getString("orderNumber");
					} else {
						orderNumber = null;
					}
					if (orderNumber != null && !orderNumber.equals("")) {
						if (PayModuleItem.payWay_alipay(payWayCode)) {
							String tip = product.getName();
							boolean newSign = true;
							// context is cast to Activity, so the screen must run inside an
							// Activity. totalPrice comes from the submit task.
							Fiap fiap = new Fiap((Activity) context,
									orderNumber, tip, newSign);
							fiap.setAlipayListener(new Fiap.AlipayListener() {
								@Override
								public void onSuccess() {
									// Only Alipay success closes the screen, once the user taps
									// OK; failure and cancel just show a message.
									AyDialog.showSimpleMsgOnlyOk(context, "预约支付成功!", new AyDialog.AyDialogListener(){
										@Override
										public void afterClick() {
											AppNavigator.closeCurrentUi();
										}
									});
								}

								@Override
								public void onFailed() {
									AyDialog.showSimpleMsgOnlyOk(context, "支付失败");
								}

								@Override
								public void onCancel() {
									AyDialog.showSimpleMsgOnlyOk(context, "取消支付");
								}
							});
							fiap.android_pay(totalPrice);
						} else if (PayModuleItem.payWay_weixin(payWayCode)) {
							// WeChat payment is given the raw submit reply along with the order
							// number.
							WXPayTools.payByWeiXin(context, orderNumber, result);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String result) {
				Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT).show();
			}
		});
		task.execute();
	}

	/**
	 * Categories are filtered by "boothIds=[" plus the id plus "]", e.g. boothIds=[42]. A null or
	 * empty id sends nothing, which leaves currentProduct null, so confirming has no effect.
	 */
	protected void getBoothCatesProducts(String boothId, boolean hideDialog) {
		if (boothId != null && !"".equals(boothId)) {
			Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
			JSONObject object = TaskJsonBody
					.json_GetCateNamesWithBoothIdAndCateId("boothIds=[" + boothId + "]", 1);
			task.hideDialog(hideDialog);
			task.setRequestUrl(AppConfig.merchantsApiUrl, object);
			task.setResponseListener(new BaseTask.ResponseListener() {
				@Override
				public void onSuccess(String result) {
					try {
						JSONObject jo = new JSONObject(result);
						// Categories come from option9. getProducts runs even when option9 is
						// missing, and then returns early because categoryIds stays null.
						if (jo.has("option9")) {
							String categoryStr = jo.getString("option9");
							cates = MerchantsCategory
									.getMerchantsCategoriesFromJsonArray(categoryStr);
						}
						getProducts(true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailed(String result) {
				}
			});
			task.execute();
		}
	}

	/**
	 * Fetches page 1 of the products in the matched category and keeps only the first one as
	 * currentProduct.
	 */
	private void getProducts(boolean hideDialog) {
		resetCategoryIds();

		if (categoryIds == null)
			return;
		// 由CategoryId来获取商品
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		// 计算分类idString:categoryIds=[2,3]
		String tempCate = "categoryIds=" + categoryIds;

		JSONObject object = TaskJsonBody.json_GetProductWithCategoryIds(tempCate, null, 1);
		task.setRequestUrl(AppConfig.merchantsApiUrl, object);
		task.hideDialog(hideDialog);
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String result) {
				List<MerchantsProduct> temp = new ArrayList<MerchantsProduct>();
				try {
					if (MousekeTools.isJsonString(result)) {
						JSONObject o = new JSONObject(result);
						if (o.has("options")) {
							temp = MerchantsProduct.getMerchantsProductsFromStr(o.getString("options"));
							// An empty result leaves currentProduct as it was.
							if (temp.size() > 0) {
								currentProduct = temp.get(0);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String result) {
			}
		});
		task.execute();
	}

	/**
	 * Builds categoryIds as "[id]" from the first category whose name equals cateKeyWord, e.g. id
	 * 7 gives "[7]". With no match, or no categories, it is left unchanged.
	 */
	private void resetCategoryIds() {
		if (cates == null || cates.size() == 0)
			return;
		MerchantsCategory temp = null;
		Iterator<MerchantsCategory> iterator = cates.iterator();
		while (iterator.hasNext()) {
			MerchantsCategory cate = iterator.next();
			if (cate.getName().equals(cateKeyWord)) {
				temp = cate;
				break;
			}
		}
		StringBuffer sb = new StringBuffer();
		if (temp != null) {
			categoryIds = sb.append("[").append(temp.getId()).append("]").toString();
		}
	}

}
