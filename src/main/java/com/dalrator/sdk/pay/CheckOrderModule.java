/*
 * Shows a checkout form for the goods ShoppingPeople is buying and pays for them on submit.
 * setAndStart builds the form, loads the invoice and delivery-day choices saved in the
 * SpotLiveEngine.userInfo preferences into ShoppingPeople's static fields, and wires the click
 * handlers. Those static fields are the shared state: the action sheet callback writes them,
 * updateUi reads them to draw the labels and total, and submit copies the typed title and comment
 * into them, saves both choices and calls payForGoods. updateUi runs again on resume so an address
 * picked in the address screen appears.
 */
package com.dalrator.sdk.pay;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.customaddress.AyAddress;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.view.ActionSheet;

/**
 * Checkout of item goods (the old order form): the goods to buy, the default address, the
 * delivery days and the invoice, both kept for the next order, a comment and the total; submit
 * asks for the order number and pays (ShoppingPeople.payForGoods).
 */
public class CheckOrderModule extends SpotliveModule {

	/** getStateFromSharedP / saveStateToSharedP kinds. */
	public static final int state_invoice = 0, state_postTime = 1;
	/**
	 * Preference keys; the invoice kind and its title are read and written together as
	 * state_invoice.
	 */
	private static final String invoiceKey = "check_order_invoice";
	private static final String invoiceTitleKey = "check_order_invoice_title";
	private static final String postTimeKey = "check_order_post_time";

	/**
	 * Position i is shown for postGoodsTime i + 1, and onOtherButtonClick maps a tapped index back
	 * the same way.
	 */
	private static final String[] postTimeNames = { "仅周末送货", "仅工作日送货", "工作日、周末均可送货" };
	/**
	 * Indexed directly by ShoppingPeople.invoiceInfo, so the invoice kinds used must match these
	 * positions.
	 */
	private static final String[] invoiceNames = { "不需要发票", "个人发票", "单位发票" };

	private TextView address, postTime, invoice, total;
	private EditText invoiceTitle, comment;
	/**
	 * Set by the label that opened the action sheet, so the single onOtherButtonClick callback
	 * knows which list a tapped index belongs to.
	 */
	private boolean choosingPostTime;

	public CheckOrderModule(Context context) {
		super(context);
	}

	/**
	 * Loads the choice kept from an earlier order into ShoppingPeople: the invoice kind and title
	 * (state_invoice) or the delivery days (state_postTime).
	 */
	public static void getStateFromSharedP(int kind) {
		SharedPreferences prefs = SpotLiveEngine.userInfo;
		// Without user preferences the ShoppingPeople fields keep the values they already hold.
		if (prefs == null)
			return;
		if (kind == state_invoice) {
			// Before anything is saved, the defaults are no invoice with an empty title and
			// ShoppingPeople.postAllDays.
			ShoppingPeople.invoiceInfo = prefs.getInt(invoiceKey, ShoppingPeople.invoiceInfo_no);
			ShoppingPeople.invoiceInfo_title = prefs.getString(invoiceTitleKey, "");
		} else if (kind == state_postTime) {
			ShoppingPeople.postGoodsTime = prefs.getInt(postTimeKey, ShoppingPeople.postAllDays);
		}
	}

	public static void saveStateToSharedP(int kind) {
		SharedPreferences prefs = SpotLiveEngine.userInfo;
		if (prefs == null)
			return;
		if (kind == state_invoice) {
			prefs.edit().putInt(invoiceKey, ShoppingPeople.invoiceInfo)
					.putString(invoiceTitleKey, ShoppingPeople.invoiceInfo_title).commit();
		} else if (kind == state_postTime) {
			prefs.edit().putInt(postTimeKey, ShoppingPeople.postGoodsTime).commit();
		}
	}

	private int id(String name) {
		return ResourceIndexer.getResourceId("R.id." + name);
	}

	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		syncDate(false);
		super.setAndStart(ayTransaction);
		setTitle("核对订单");
		View main = View.inflate(context, ResourceIndexer.getResourceId("R.layout.pay_check_order"), null);
		currentLayout.addView(main, params);
		address = (TextView) findViewById(main, id("pay_check_order_address"));
		postTime = (TextView) findViewById(main, id("pay_check_order_post_time"));
		invoice = (TextView) findViewById(main, id("pay_check_order_invoice"));
		invoiceTitle = (EditText) findViewById(main, id("pay_check_order_invoice_title"));
		comment = (EditText) findViewById(main, id("pay_check_order_comment"));
		total = (TextView) findViewById(main, id("pay_check_order_total"));
		ListView list = (ListView) findViewById(main, id("pay_check_order_list"));
		PayModuleGoodsAdapter adapter = new PayModuleGoodsAdapter(context);
		adapter.setGoodsList(ShoppingPeople.shoppingPeople.getBuyShops());
		list.setAdapter(adapter);
		MousekeTools.setListViewHeightBasedOnChildren(list);
		// Loaded before the title is filled in, so the field shows the title saved from the last
		// order.
		getStateFromSharedP(state_invoice);
		getStateFromSharedP(state_postTime);
		invoiceTitle.setText(ShoppingPeople.invoiceInfo_title);
		address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble())
					AyAddress.showAddressUi(context);
			}
		});
		postTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choosingPostTime = true;
				showActionSheet(postTimeNames);
			}
		});
		invoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choosingPostTime = false;
				showActionSheet(invoiceNames);
			}
		});
		findViewById(main, id("pay_check_order_submit")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores a rapid second tap so one press cannot start two payments.
				if (!AvoidDoubleClick.clickAble())
					return;
				// The typed title and comment are copied into ShoppingPeople first so the saved
				// invoice state and the order carry what the user entered.
				ShoppingPeople.invoiceInfo_title = invoiceTitle.getText().toString().trim();
				ShoppingPeople.order_comment = comment.getText().toString().trim();
				saveStateToSharedP(state_invoice);
				saveStateToSharedP(state_postTime);
				ShoppingPeople.shoppingPeople.payForGoods(context, null);
			}
		});
		updateUi();
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// address stays null until setAndStart has built the views, so a resume before that skips
		// updateUi.
		if (address != null)
			updateUi();
	}

	private void updateUi() {
		AddressInfo info = ShoppingPeople.shoppingPeople.getAddressInfoFromShared();
		address.setText(info == null ? MousekeTools.getTextFromResId(context, "paymodule_address")
				: info.username + "  " + info.phone + "\n" + info.address);
		// For example, postGoodsTime 2 shows postTimeNames[1]; a value outside 1 to 3 would throw
		// here.
		postTime.setText(postTimeNames[ShoppingPeople.postGoodsTime - 1]);
		invoice.setText(invoiceNames[ShoppingPeople.invoiceInfo]);
		// The title field is only shown when some invoice kind other than none is chosen.
		invoiceTitle.setVisibility(ShoppingPeople.invoiceInfo == ShoppingPeople.invoiceInfo_no ? View.GONE
				: View.VISIBLE);
		// Total is the price of the goods being bought plus their postage.
		double money = ShoppingPeople.shoppingPeople.getPriceForBuyShops()
				+ ShoppingPeople.shoppingPeople.getTotalMoneyForPostageOfBuyShops();
		total.setText("合计: " + ShoppingPeople.RMB + MousekeTools.getShowDouble(money));
	}

	private void showActionSheet(String[] names) {
		// The cast requires the module's context to be a FragmentActivity.
		ActionSheet.createBuilder(context, ((FragmentActivity) context).getSupportFragmentManager())
				.setCancelButtonTitle("取消").setOtherButtonTitles(names).setCancelableOnTouchOutside(true)
				.setListener(this).show();
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// Tapping the second delivery option (index 1) stores postGoodsTime 2; for invoices the
		// index is stored unchanged.
		if (choosingPostTime)
			ShoppingPeople.postGoodsTime = index + 1;
		else
			ShoppingPeople.invoiceInfo = index;
		// Redraws the labels at once so the new choice is visible before submit saves it.
		updateUi();
	}
}
