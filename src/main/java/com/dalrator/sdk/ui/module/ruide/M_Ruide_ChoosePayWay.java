/*
 * Lets the user choose a payment method for one product and pay for it. The product arrives
 * through the static payProduct field, which setAndStart moves into tempProduct before building
 * the views. The method list comes from ZZT.specialDataDict.rdPayTypeArray, with the first entry
 * preselected, and tapping a row moves the selection. Pay runs BasePay with the selected method
 * code. On success it reloads user info and then closes screens, either showing the payment
 * callback module or closing two screens.
 */
package com.dalrator.sdk.ui.module.ruide;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.AppNavigator;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.pay.pay_for_order.BasePay;
import com.dalrator.sdk.pay.paymoduleitem.ChooseOption;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.kayidai.BuyProductListener;
import com.dalrator.sdk.ui.module.ruide.adapter.PayWayAdapter;
import com.dalrator.sdk.ui.module.ruide.entity.PayEntity;
import com.dalrator.sdk.ui.module.zizhuan.ZZT;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：选择不同的支付方式
 */
public class M_Ruide_ChoosePayWay extends SpotliveModule {

	/**
	 * Chooses the success path: true closes this screen and shows ShoppingPeople's callback
	 * module, and false closes two screens.
	 */
	boolean payFromHomePage = true;

	public M_Ruide_ChoosePayWay(Context context) {
		super(context);
		initPayWayList();
	}

	AyListView payListView;
	private PayWayAdapter payWayAdapter;
	private AyButton pay;

	public static MerchantsProduct payProduct;
	private MerchantsProduct tempProduct;

	/**
	 * The static field is cleared after the copy, so a later opening cannot reuse an old product.
	 * If nothing was set, tempProduct is null, the title and price are not filled, and pay does
	 * nothing.
	 */
	private void initTemp() {
		tempProduct = payProduct;
		payProduct = null;
	}

	@Override
	public void setAndStart(AyTransaction at) {
		syncDate(false);
		super.setAndStart(at);
		// initTemp must run before initMain so that the product is in place when the UI refresh
		// reads it.
		initTemp();
		initMain();
	}

	/**
	 * Each call builds fresh entries. The list follows the order of rdPayTypeArray and skips codes
	 * other than the three handled. A repeated code adds the same object twice. Without that
	 * array, only the UnionPay entry is offered.
	 */
	private List<PayEntity> initPayWayList() {
		PayEntity p_wx = new PayEntity();
		p_wx.isSelect = false;
		p_wx.payName = "微信支付";
		p_wx.resId = ResourceIndexer.getResourceId("R.drawable.weixin_pay_logo");
		p_wx.payWay = "8603";

		PayEntity p_zfb = new PayEntity();
		p_zfb.isSelect = true;
		p_zfb.payName = "支付宝支付";
		p_zfb.resId = ResourceIndexer.getResourceId("R.drawable.alipay_zizhuan");
		p_zfb.payWay = "8601";

		PayEntity p_yl = new PayEntity();
		p_yl.isSelect = false;
		p_yl.payName = "银联支付";
		p_yl.resId = ResourceIndexer.getResourceId("R.drawable.yinlian_pay_logo");
		p_yl.payWay = "8602";

		PayEntity p_ding = new PayEntity();
		p_ding.isSelect = false;
		p_ding.payName = "鼎丰卡支付";
		p_ding.resId = ResourceIndexer.getResourceId("R.drawable.alipay_zizhuan");
		p_ding.payWay = "0";

		List<PayEntity> payWayList = new ArrayList<>();

		if (ZZT.specialDataDict != null && ZZT.specialDataDict.rdPayTypeArray != null) {
			List<ChooseOption> rdPayTypeArray = ZZT.specialDataDict.rdPayTypeArray;
			int size = rdPayTypeArray.size();
			for (int i = 0; i < size; i++) {
				ChooseOption co = rdPayTypeArray.get(i);
				String targetValue = co.targetValue;
				if (targetValue.equals("8603")) {// 微信支付
					payWayList.add(p_wx);
				} else if (targetValue.equals("8601")) {// 支付宝支付
					payWayList.add(p_zfb);
				} else if (targetValue.equals("8602")) {// 银联支付
					payWayList.add(p_yl);
				}
			}
		} else {
			payWayList.add(p_yl);
		}
		
		// The first entry is always selected and all others are cleared, which overrides the
		// initial isSelect values. For example, the codes ["8602", "8603"] give UnionPay selected
		// and WeChat unselected. An empty list leaves nothing selected.
		int size = payWayList.size();
		for(int i=0;i<size;i++)
		{
			if(i==0)
			{
				payWayList.get(i).isSelect=true;
			}
			else
			{
				payWayList.get(i).isSelect=false;
			}
		}

		return payWayList;
	}

	TextView priceText, productNameText;

	private void initMain() {
		LinearLayout layout = (LinearLayout) View.inflate(context,
				ResourceIndexer.getResourceId("R.layout.ruide_choose_pay"), null);
		currentLayout.addView(layout, params);

		priceText = (TextView) layout.findViewById(ResourceIndexer
				.getResourceId("R.id.ruide_payway_choose_price"));
		// The price shows zero until updateChildUiByHandler fills in the formatted sell price.
		priceText.setText(ShoppingPeople.RMB + "0");
		productNameText = (TextView) layout.findViewById(ResourceIndexer
				.getResourceId("R.id.ruide_payway_choose_name"));

		payListView = (AyListView) layout.findViewById(ResourceIndexer
				.getResourceId("R.id.ruide_payway_choose_list"));

		List<PayEntity> payWayList = initPayWayList();
		payWayAdapter = new PayWayAdapter(payWayList);
		payListView.setAdapter(payWayAdapter);

		payListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter's own list is updated in place so that exactly the tapped position
				// is selected. The adapter is then told to redraw.
				List<PayEntity> payWayList = payWayAdapter.getData();
				int size = payWayList.size();
				for (int i = 0; i < size; i++) {
					payWayList.get(i).isSelect = i == position;
				}
				payWayAdapter.notifyDataSetChanged();
			}
		});

		pay = (AyButton) layout.findViewById(ResourceIndexer
				.getResourceId("R.id.ruide_payway_choose_pay"));
		pay.setText("立即支付");
		pay.setSpecialBtn(context, ThemeColors.themeColor,
				ThemeColors.buttonTextColor, ThemeColors.backgroundColor);
		pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}

				if (LoginUiActivity.needLoginFromLoginActivity(context)) {
					return;
				}

				if (tempProduct == null) {
					return;
				}

				// The code passed to BasePay.pay comes from the adapter's current selection, which
				// is set in the item click handler above.
				String payWay = payWayAdapter.getPayWay();

				new BasePay(context, BasePay
						.getSingleProductGoods(tempProduct)).pay(payWay,
						false, new BuyProductListener() {

							@Override
							public void onUpdateUiView() {
							}

							@Override
							public void onSuccess(final double orderTotal,
									final String orderNumber) {
								// User info is reloaded before any navigation, and the screens
								// close only inside its callback.
								DalratorLoginAdapter.getUserInfoInfo(context,
										false, new GetUserInfoInterface() {

											@Override
											public void afterGetUserInfo(
													String return_str) {
												if (payFromHomePage) {
													AppNavigator.closeCurrentUi();
													ShoppingPeople.shoppingPeople.
													showPayCallBackModule(2, orderTotal,
															orderNumber);

												} else {
													// Two calls close this screen and the one beneath
													// it.
													AppNavigator.closeCurrentUi();
													AppNavigator.closeCurrentUi();
												}

											}
										});
							}

							@Override
							public void onPayFailed() {
							}

							@Override
							public void onGetOrderNumberFailed(String reason) {
							}
						});

			}
		});

		sentUpdateMainUiMessage();

	}

	/**
	 * Builds the same callback data as the detail screen: total, time in whole seconds and order
	 * number. It then opens the callback UI, and a JSONException is only printed.
	 */
	public void showPayCallBackModule(double total, String orderNumber) {
		JSONObject callBackObject = new JSONObject();
		try {
			callBackObject.put("key_total", total);
			callBackObject.put("key_time", System.currentTimeMillis() / 1000);
			callBackObject.put("key_desc", orderNumber);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MousekeTools.displayNextUi(10166, context, callBackObject);
	}

	@Override
	protected void updateChildUiByHandler() {
		super.updateChildUiByHandler();
		if (tempProduct != null) {
			setTitle("支付订单");
			// The price line is the RMB sign followed by the sell price formatted by
			// getShowDouble.
			priceText.setText(ShoppingPeople.RMB
					+ MousekeTools.getShowDouble(tempProduct.getSellPrice()));
			productNameText.setText(tempProduct.getName());
		}
	}

	@Override
	public void getBroadCastMessage(Object o) {
		super.getBroadCastMessage(o);
		if (o instanceof JSONObject) {
			JSONObject json = (JSONObject) o;
			if (json.has("weixinCodeTag")) {
				try {
					int code = json.getInt("weixinCodeTag");
					switch (code) {
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
