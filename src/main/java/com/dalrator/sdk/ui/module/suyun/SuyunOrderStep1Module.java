/*
 * Builds the delivery order form, checks it and submits it as a one-item order with two addresses.
 * setAndStart picks the service from the item's options before initMainLayout inflates the form
 * and wires the time picker and the submit button; the picked time comes back through
 * sendInitImageMessage. submit validates the fields, builds an OrderSubmitItem through
 * MakeProductOrderTask and sends it with a SuyunSubmitTask. When the reply carries an order
 * number, it stores that number for OrderAllocationModule, flags SuyunOrderListModule and moves to
 * that screen.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.AppNavigator;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.subsidy.MakeProductOrderTask;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.module.suyun.order.OrderSubmitItem;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * First step of a delivery order: where to pick up, where to deliver, the contact and the time.
 * It orders the item's service (the first product of the item's options) at submitOrderUrl and
 * hands the order number to the order-submitted screen, which can cancel it.
 */
public class SuyunOrderStep1Module extends SpotliveModule {

	/** Edge of the small icons of the address rows. */
	public static int drawableSize = AppConfig.titleBarHeight * 2 / 5;
	/** OrderAllocationModule, the order-submitted screen. */
	private static final int TYPE_ORDER_ALLOCATION = 10360;

	/**
	 * Set by initMainLayout, so they stay null until setAndStart has run.
	 */
	private EditText startStreet, endStreet, name, phone;
	private TextView time;
	/**
	 * Null when there is no item or its options give no product; submit then refuses with a
	 * dialog.
	 */
	private MerchantsProduct service;

	public SuyunOrderStep1Module(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		syncDate(false);
		forceLogin(true);
		super.setAndStart(transaction);
		if (item != null) {
			List<MerchantsProduct> products = MerchantsProduct.getMerchantsProductsFromStr(item.getOptions());
			// Only the first product is used; any others in the options are ignored.
			if (products.size() > 0)
				service = products.get(0);
		}
		initMainLayout();
	}

	/** The time picked ("date time"). */
	@Override
	public void sendInitImageMessage(String message) {
		super.sendInitImageMessage(message);
		time.setText(message);
	}

	private void initMainLayout() {
		// Inflated without a parent, the layout's own root params are dropped, so match-parent
		// params are given when it is added.
		View mainLayout = View.inflate(context, ResourceIndexer.getResourceId("R.layout.suyun_order_step1"), null);
		currentLayout.addView(mainLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		startStreet = (EditText) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.suyun_step1_start"));
		endStreet = (EditText) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.suyun_step1_end"));
		name = (EditText) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.suyun_step1_name"));
		phone = (EditText) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.suyun_step1_phone"));
		time = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.suyun_step1_time"));
		// Only a left icon, sized by drawableSize; a title bar of 48 gives 48*2/5 = 19 by integer
		// division.
		time.setCompoundDrawables(MousekeTools.setDrawableSize(context,
				ResourceIndexer.getResourceId("R.drawable.suyun_edit_address"), drawableSize), null, null, null);
		time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble())
					((FragmentActivity) context).startActivityForResult(new Intent(context, ChoosTimeActivity.class),
							DazibaoModule.RESULT_Suyun_Time);
			}
		});
		AyButton submit = (AyButton) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.suyun_step1_submit"));
		submit.setText("提交订单");
		submit.setSpecialBtnByTitleLayoutColor(context, ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor,
				ThemeColors.buttonTextColor);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble())
					submit();
			}
		});
	}

	/**
	 * The text is trimmed, so a field of only spaces counts as empty in submit's checks.
	 */
	private static String text(TextView view) {
		return view.getText().toString().trim();
	}

	/**
	 * Both addresses carry the same contact name and phone; only the street differs.
	 */
	private SuyunSingleAddressInfo address(String street) {
		SuyunSingleAddressInfo address = new SuyunSingleAddressInfo();
		address.firstname = text(name);
		address.phone = text(phone);
		address.street = street;
		return address;
	}

	private void submit() {
		if (service == null) {
			AyDialog.showSimpleMsgOnlyOk(context, "暂无可下单的服务");
			return;
		}
		// The checks run in this order and stop at the first failure; the name is never required.
		if (text(startStreet).equals("") || text(endStreet).equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入取货和送货地址");
			return;
		}
		if (text(phone).equals("") || text(time).equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入联系电话和用车时间");
			return;
		}
		Goods goods = MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(service, null);
		// The order is always for one unit of the service.
		goods.setGoodsNum(1);
		List<Goods> goodsList = new ArrayList<Goods>();
		goodsList.add(goods);
		List<SuyunSingleAddressInfo> addresses = new ArrayList<SuyunSingleAddressInfo>();
		// Pickup goes first and drop-off second, and getAddressJsonArray keeps this list order.
		addresses.add(address(text(startStreet)));
		addresses.add(address(text(endStreet)));
		OrderSubmitItem submitItem = MakeProductOrderTask.getOrderSubmitItem(goodsList, addresses);
		// The picked time travels in the options, not in the addresses.
		JSONObject options = new JSONObject();
		try {
			options.put("用车时间", text(time));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		submitItem.setOptions(options);
		SuyunSubmitTask task = new SuyunSubmitTask(context, submitItem);
		task.setRequestUrl(AppConfig.submitOrderUrl);
		task.setSuyunSubmitSuccessListener(new SuyunSubmitTask.SuyunSubmitSuccessListener() {
			@Override
			public void onSuccess(String response, double price) {
				String orderNumber = null;
				try {
					// A reply that is not JSON, or has no orderNumber, leaves it null.
					orderNumber = new JSONObject(response).optString("orderNumber", null);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Without an order number nothing happens: no dialog is shown and the form stays
				// open.
				if (orderNumber == null || orderNumber.equals(""))
					return;
				OrderAllocationModule.lastOrderNumber = orderNumber;
				SuyunOrderListModule.Just_submit_an_order = true;
				AppNavigator.closeCurrentUi();
				MousekeTools.displayNextUi(TYPE_ORDER_ALLOCATION, context);
			}

			// Called for a nonzero result code or an error in the content; a null result calls
			// neither method, so no dialog appears.
			@Override
			public void onFailed(String response) {
				AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
			}
		});
		// Kept in BaseTask under taskTag, so deleteTaskByTag(taskTag) cancels it and then neither
		// listener is called; it runs on the thread pool beside other tasks.
		task.executeFirst(taskTag);
	}
}
