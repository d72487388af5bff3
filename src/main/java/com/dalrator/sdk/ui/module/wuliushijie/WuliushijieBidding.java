/*
 * Shows a goods post and sends the driver's price for it. setAndStart reads the static
 * currentProduct and currentGoodsBid at once, through initMainLayout, so the caller must set both
 * before starting the module. currentGoodsBid only changes the title, the button text and the
 * prefilled price. The submit button leads to submitBid, which checks the price and posts it under
 * the module's taskTag. On a reply without error it closes the screen once the success dialog is
 * dismissed.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.AppNavigator;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.suyun.AddressAdapter;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieGoodsBid;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyListView;
import com.dalrator.sdk.ui.view.EditText_Login;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A driver's bid on a goods post: the goods, the route and the price offered. The caller sets
 * currentProduct, and currentGoodsBid to the driver's bid on it when one exists (null: a new bid).
 * A bid is posted to productBidsUrl as {"pid", "price"}; a second bid replaces the first.
 */
public class WuliushijieBidding extends SpotliveModule {

	/**
	 * Static, so it outlives this screen: a later open that does not set it again shows the
	 * previous post.
	 */
	public static MerchantsProduct currentProduct;
	/**
	 * Read only while the layout is built; setting it afterwards changes nothing on screen.
	 */
	public static WuliushijieGoodsBid currentGoodsBid;

	/**
	 * Input of the price, read by submitBid when the button is tapped.
	 */
	private EditText_Login price;

	public WuliushijieBidding(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		syncDate(false);
		super.setAndStart(transaction);
		setTitle(currentGoodsBid == null ? "参与竞价" : "我的报价");
		initMainLayout();
	}

	private void initMainLayout() {
		View mainLayout = View.inflate(context, ResourceIndexer.getResourceId("R.layout.wlsj_bidding"), null);
		currentLayout.addView(mainLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		setText(mainLayout, "R.id.wlsj_bidding_car_type", "车型: " + WuliushijieTools.getResultOfAttr(currentProduct, "OTHERINFO", "CARTYPE"));
		setText(mainLayout, "R.id.wlsj_bidding_use_time", "用车时间: " + WuliushijieTools.getResultOfAttr(currentProduct, "OTHERINFO", "USETIME"));
		setText(mainLayout, "R.id.wlsj_bidding_mileage", "里程: " + WuliushijieTools.getResultOfAttr(currentProduct, "OTHERINFO", "MILEAGE"));
		// Weight is shown only when above zero, and volume only when its attribute is not empty;
		// the name always ends the line, e.g. weight 0 and volume "12" give "货物: 12方 " followed by
		// the name.
		StringBuilder goods = new StringBuilder("货物: ");
		if (currentProduct.getWeight() > 0)
			goods.append(currentProduct.getWeight() / 1000 + "吨 ");
		String volume = WuliushijieTools.getResultOfAttr(currentProduct, "OTHERINFO", "VOLUME");
		if (!volume.equals(""))
			goods.append(volume + "方 ");
		goods.append(currentProduct.getName());
		setText(mainLayout, "R.id.wlsj_bidding_goods", goods.toString());

		AyListView addressList = (AyListView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.wlsj_bidding_addresslist"));
		AddressAdapter addressAdapter = new AddressAdapter(context);
		addressAdapter.hidePhone();
		addressAdapter.setList(WuliushijieTools.getAddressListFromProduct(currentProduct));
		addressList.setAdapter(addressAdapter);

		price = (EditText_Login) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.wlsj_bidding_price"));
		price.setHint("请输入您的报价(元)");
		price.setTextColor(ThemeColors.textColor);
		// An existing bid prefills its price, so a change starts from the old value.
		if (currentGoodsBid != null)
			price.setText(String.valueOf(currentGoodsBid.price));
		AyButton submit = (AyButton) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.wlsj_bidding_submit"));
		submit.setText(currentGoodsBid == null ? "提交报价" : "修改报价");
		submit.setSpecialBtnByTitleLayoutColor(context, ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor,
				ThemeColors.buttonTextColor);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps that AvoidDoubleClick.clickAble rejects are dropped without a request.
				if (AvoidDoubleClick.clickAble())
					submitBid();
			}
		});
	}

	/**
	 * Looks the view up by resource name and gives it the theme text colour before setting the
	 * text.
	 */
	private void setText(View parent, String idName, String text) {
		TextView view = (TextView) findViewById(parent, ResourceIndexer.getResourceId(idName));
		view.setTextColor(ThemeColors.textColor);
		view.setText(text);
	}

	private void submitBid() {
		// Empty or non-numeric input leaves money at 0, and zero or negative values fail the check
		// below, e.g. "abc" gives 0 and "-5" gives -5; both show the prompt and send nothing.
		double money = 0;
		try {
			money = Double.parseDouble(price.getText().toString());
		} catch (Exception e) {
		}
		if (money <= 0) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入您的报价");
			return;
		}
		JSONObject body = new JSONObject();
		// A JSONException is only logged; the request still goes out with whatever keys were put.
		try {
			body.put("pid", currentProduct.getId());
			body.put("price", money);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		task.setRequestUrl(AppConfig.productBidsUrl, body);
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String response) {
				// A reply whose body carries an error and a failed request both end in the same
				// "报价失败" dialog; only a clean reply closes the screen.
				if (AyResponseTool.hasError(response)) {
					AyDialog.showSimpleMsgOnlyOk(context, "报价失败");
					return;
				}
				// The screen closes only after the user presses OK.
				AyDialog.showSimpleMsgOnlyOk(context, "报价成功,请等待货主选择", new AyDialog.AyDialogListener() {
					@Override
					public void afterClick() {
						AppNavigator.closeCurrentUi();
					}
				});
			}

			@Override
			public void onFailed(String response) {
				AyDialog.showSimpleMsgOnlyOk(context, "报价失败");
			}
		});
		task.executeFirst(taskTag);
	}
}
