/*
 * Builds the result page after an order from the static backInfo: it fills the order number,
 * amount and time labels, and sets both the title and the state label to the paid text or the
 * order-placed text. The home button returns to the home screen.
 */
package com.dalrator.sdk.pay;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.AppNavigator;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result page after an order: ShoppingPeople.showPayCallBackModule sets backInfo
 * {callBackType (1 order placed, 2 paid), orderMoney, orderTime (seconds), orderNumber} before
 * opening it. The button goes back to the home screen.
 */
public class PayCallBackModule extends SpotliveModule {

	/**
	 * Static and shared, so it must be set before setAndStart runs, and it is read again on each
	 * start.
	 */
	public static String backInfo;

	public PayCallBackModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		syncDate(false);
		super.setAndStart(ayTransaction);
		LinearLayout mainLayout = (LinearLayout) View.inflate(context,
				ResourceIndexer.getResourceId("R.layout.pay_callback"), null);
		// currentLayout and params are inherited from SpotliveModule.
		currentLayout.addView(mainLayout, params);
		TextView state = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.pay_callback_state"));
		TextView number = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.pay_callback_number"));
		TextView money = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.pay_callback_money"));
		TextView time = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.pay_callback_time"));
		state.setTextColor(ThemeColors.accentColor);
		// This stays the order-placed type when backInfo is missing, does not parse, or has no
		// callBackType.
		int callBackType = ShoppingPeople.success_getOrder;
		// If parsing fails, the labels keep their layout text, but the title and the button are
		// still set below.
		try {
			JSONObject json = new JSONObject(backInfo);
			callBackType = json.optInt("callBackType", ShoppingPeople.success_getOrder);
			number.setText("订单号: " + json.optString("orderNumber"));
			// A missing amount shows as 0.
			money.setText("订单金额: " + ShoppingPeople.RMB + MousekeTools.getShowDouble(json.optDouble("orderMoney", 0)));
			// A time text that is no number is shown as it stands.
			time.setText("下单时间: " + ShopOrder.getStrTime(json.optString("orderTime")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only success_Pay gives the paid title; every other value shows the order-placed title.
		String title = callBackType == ShoppingPeople.success_Pay ? "支付成功" : "下单成功";
		setTitle(title);
		state.setText(title);
		findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.pay_callback_home")).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AppNavigator.goHome();
					}
				});
	}
}
