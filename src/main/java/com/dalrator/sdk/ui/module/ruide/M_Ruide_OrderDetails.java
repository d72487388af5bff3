/*
 * Shows one order's details: the order's payment status is fetched from the server, then the
 * order, merchant, payment and goods views are filled, and the single action button's label and
 * visibility are chosen from the order, service, shipping and payment status codes. setAndStart
 * builds the layout and sends the status request. Every later repaint goes through the
 * UpdateUiHander to updateMainUi, which ends in initDoneFunction. A press on the button runs
 * clickDone, which uses the same codes to pay, ask to cancel, confirm completion, rate the goods
 * or report cash received. Server replies change fields on the shared orderClass and then repaint
 * the screen. Both methods split into two branches, chosen by CurrentApp.cAisRuide() or
 * BasePay.yueOfIncome().
 */
package com.dalrator.sdk.ui.module.ruide;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.AppNavigator;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsAddress;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.neworder.BaseOrderDetails;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.pay.alipay.Fiap;
import com.dalrator.sdk.pay.entity.OrderResponse;
import com.dalrator.sdk.pay.pay_for_order.BasePay;
import com.dalrator.sdk.pay.weixin.WXPayTools;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.DoubleOperationUtil;
import com.dalrator.sdk.tools.UpdateUiHander;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossOrderAdapter;
import com.dalrator.sdk.ui.module.map.tools.MapNaviTools;
import com.dalrator.sdk.ui.module.rate.RateTools;
import com.dalrator.sdk.ui.module.subsidy.order.SubsidyGetOrderStateTask;
import com.dalrator.sdk.ui.module.subsidy.order.SubsidyUpdateOrderStateTask;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.suyun.order.ResponseProduct;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Details screen for one order held in the inherited orderClass. Its fields are the widgets bound
 * in initMainLayout; those methods that touch them all assume that binding has already happened.
 */
public class M_Ruide_OrderDetails extends BaseOrderDetails {
	LinearLayout mainLayout;
	private ImageView orderIcon;
	private ImageView storeIcon;
	private TextView stateTitle;
	private TextView state;
	private TextView moneyTitle;
	private TextView money;
	private TextView timeTitle;
	private TextView time;
	private TextView storeTitle;
	private TextView storeName;
	private TextView storeTelTitle;
	private TextView storeTel;
	private TextView storeAddressTitle;
	private TextView storeAddress;
	private TextView installMoneyTitle;
	private TextView installMoney;
	private TextView totalMoneyTitle;
	private TextView totalMoney;
	private TextView payWay;
	private TextView yundan;
	private TextView orderNumberTitle;
	private TextView orderNumber;
	LinearLayout installStoreLayout;
	AyListView goodsListView;
	/**
	 * Turns sendUpdateUiMsg() calls into updateMainUi() runs through the listener set in
	 * setAndStart; it is null when setAndStart returned early.
	 */
	private UpdateUiHander uiHander;
	/**
	 * Recreated on every updateMainUi, so the list always shows the current orderClass.products.
	 */
	private GoodsListAdapter goodsListAdapter;
	private SubsidyGetOrderStateTask getOrderStateTask;
	private AyButton done;
	private AyButton deleteOrder;
	private TextView naviStore;
	private TextView callStore;
	private TextView fapiao;

	public M_Ruide_OrderDetails(Context context) {
		super(context);
	}

	/**
	 * Sets the title, then stops with an empty screen if no order was supplied. The handler is
	 * created before the request is sent because the request's success callback uses it, and
	 * initMainLayout must bind the views before the first repaint reads them.
	 */
	@Override
	public void setAndStart(AyTransaction transaction) {
		setTitle("订单详情");
		
		if (orderClass == null) {
			return;
		}
		uiHander = new UpdateUiHander(new UpdateUiHander.UpdateUiListener() {
			@Override
			public void onUpdateUi() {
				updateMainUi();
			}
		});
		initMainLayout();
		postOrderStateRequest();
	}
	
	// A membership order: orderType 199 in the sysconfig, or a first product named "银卡会员"
	private boolean isHuiyuanProduct(OrderResponseItem o){
		// Under this app check every order counts as a membership order, and neither the sysconfig
		// nor the product name is consulted.
		if(CurrentApp.cAisZizhuan()){
			return true;
		}
		String sysconfigJson = o.sysconfigJson;
		// The literal text "null" is treated like an empty config. A config with an orderType
		// gives the answer directly, e.g. orderType 5 returns false, without reaching the
		// product-name test.
		if(!TextUtils.isEmpty(sysconfigJson) && !sysconfigJson.equals("null")){
			try {
				JSONObject sysConfig = new JSONObject(sysconfigJson);
				if(sysConfig.has("orderType")){
					int orderType = sysConfig.getInt("orderType");
					return (orderType == 199);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		List<ResponseProduct> products = o.products;
		if (products.size() > 0) {
			ResponseProduct responseProduct = products.get(0);
			String proName = responseProduct.product.getName();
			return proName.equals("银卡会员");
		}
		return false;
	}

	/**
	 * The content stays hidden until the status reply arrives, so stale or unbound text is never
	 * shown.
	 */
	private void postOrderStateRequest() {
		currentLayout.setVisibility(View.GONE);
		getOrderStateTask = new SubsidyGetOrderStateTask(context, orderClass.orderSerialNumber);
		getOrderStateTask.setGetOrderStateListener(new SubsidyGetOrderStateTask.GetOrderStateListener() {
			@Override
			public void onSuccess(String response) {
				// 200 is the fallback. A reply without paymentStatus, or one that fails to parse,
				// is handled as if it carried 200, while {"paymentStatus":220} gives 220.
				int paymentStatus = 200;
				JSONObject json;
				try {
					json = new JSONObject(response);
					if (json.has("paymentStatus")) {
						paymentStatus = json.getInt("paymentStatus");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Only the payment status is taken from this reply; every other field keeps the
				// value orderClass already had.
				orderClass.paymentStatus = paymentStatus;
				uiHander.sendUpdateUiMsg();
				currentLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailed() {
				// On a failed request the content stays hidden and the no-data view shows the
				// fetch-failed text.
				showNodataLayout();
				setNodataDesc("订单详情获取失败");
			}
		});
		getOrderStateTask.execute();
	}

	private void updateMainUi() {
		// The merchant block is shown only when the order has a merchant, and only the first of
		// that merchant's addresses fills the address and phone rows.
		if (orderClass.merchants == null) {
			installStoreLayout.setVisibility(View.GONE);
		} else {
			storeIcon.setImageResource(ResourceIndexer
					.getResourceId("R.drawable.order_details_address"));
			installStoreLayout.setVisibility(View.VISIBLE);
			storeName.setText(orderClass.merchants.getName());
			List<MerchantsAddress> merAdds = orderClass.merchants.getAddressesList();
			if(merAdds != null && merAdds.size() > 0){
				MerchantsAddress merchantsAddress = merAdds.get(0);
				String streetAddress = merchantsAddress.streetAddress;
				String phone2 = merchantsAddress.contactTelephone;
				storeAddress.setText(streetAddress);
				storeTel.setText(phone2);
			}
			// The later installMoney.setText below replaces this text with the shipping amount on
			// every run.
			installMoney.setText(ShoppingPeople.RMB
					+ 0);
		}
		orderIcon.setImageResource(ResourceIndexer
				.getResourceId("R.drawable.order_details_icon"));
		stateTitle.setText("订单状态	:	");
		moneyTitle.setText("订单金额	:	");
		money.setText(ShoppingPeople.RMB
				+ MousekeTools.getShowDouble(orderClass.totalDue));
		timeTitle.setText("下单时间	:	");
		time.setText(ShopOrder.getStrTime(orderClass.orderDate));
		storeTitle.setText("安装商家	:	");
		storeAddressTitle.setText("商家地址	:	");
		storeTelTitle.setText("商家电话	:	");
		callStore.setText("联系商家");
		naviStore.setText("地图导航");
		installMoneyTitle.setText("运费	:	");
		installMoney.setText(ShoppingPeople.RMB
				+ MousekeTools.getShowDouble(orderClass.shipping));
		totalMoneyTitle.setText("总计	:	");
		totalMoney.setText(ShoppingPeople.RMB
				+ MousekeTools.getShowDouble(orderClass.totalDue));
		// The first matching payment check sets the label. An order that matches none of the
		// checks gets the Alipay label, the same as an Alipay order.
		if (orderClass.isAliPay()) {
			payWay.setText("支付方式	:	支付宝支付");
		} else if(orderClass.isWeixinPay()){
			payWay.setText("支付方式	:	微信支付");
		}else if(orderClass.isYinlianPay()){
			payWay.setText("支付方式	:	银联支付");
		}else if(orderClass.isCashPay()){
			payWay.setText("支付方式	:	货到付款");
		}else if(orderClass.isWalletPay()){
			if(CurrentApp.cAisRuide()){
				payWay.setText("支付方式	:	鼎丰卡支付");
			}else{
				payWay.setText("支付方式	:	钱包支付");
			}
		}else{
			payWay.setText("支付方式	:	支付宝支付");
		}
		
		String codes;
		// A tracking code that is null, empty or the literal text "null" shows as "none yet" (暂无).
		if(orderClass.trackingCode == null || orderClass.trackingCode.equals("")
				|| orderClass.trackingCode.equals("null")){
			codes = "运单编号	:	暂无";
		}else{
			codes = "运单编号	:	" + orderClass.trackingCode;
		}
		yundan.setText(codes);
		
		// Membership orders have the tracking row hidden. The view is never set back to visible
		// here, so the row only shows again if the layout is inflated anew.
		if(isHuiyuanProduct(orderClass)){
			yundan.setVisibility(View.GONE);
		}
		fapiao.setText("发票信息	:	不要发票");
		fapiao.setVisibility(View.GONE);
		orderNumberTitle.setText("订单编号	:	");
		orderNumber.setText(orderClass.invoiceNumber);

		// A new adapter per repaint, while the header and footer added next are guarded so they
		// are added only once.
		goodsListAdapter = new GoodsListAdapter(orderClass.products);
		goodsListView.setAdapter(goodsListAdapter);
		setGoodsListViewHead();
		// The button is hidden first, and initDoneFunction then shows it only in the states that
		// have an action.
		hideDoneBtn();
		initDoneFunction(orderClass);
	}

	/**
	 * Membership orders get neither the buyer-address header nor the totals footer; the list gets
	 * them once.
	 */
	private void setGoodsListViewHead() {
		// getHeaderViewsCount() > 0 means an earlier repaint already added the header and footer.
		// Adding them again would show both twice.
		if(isHuiyuanProduct(orderClass) || goodsListView.getHeaderViewsCount() > 0){
			return;
		}
		LinearLayout headLayout = (LinearLayout) View.inflate(context,
				ResourceIndexer.getResourceId("R.layout.pay_address_info"), null);
		TextView name = (TextView) findViewById(headLayout,
				ResourceIndexer.getResourceId("R.id.shopping_check_order_edit_name"));
		TextView phone = (TextView) findViewById(headLayout,
				ResourceIndexer.getResourceId("R.id.shopping_check_order_edit_phone"));
		TextView address = (TextView) findViewById(headLayout,
				ResourceIndexer.getResourceId("R.id.shopping_check_order_edit_address"));
		View rightIcon = findViewById(headLayout,
				ResourceIndexer.getResourceId("R.id.shopping_check_order_edit_info_righticon"));
		// The arrow icon is hidden because the header here only displays the address and cannot be
		// edited.
		rightIcon.setVisibility(View.GONE);

		LinearLayout footLayout = (LinearLayout) View.inflate(context,
				ResourceIndexer.getResourceId("R.layout.lazy_boss_order_foot"), null);
		TextView heji = (TextView) footLayout
				.findViewById(ResourceIndexer.getResourceId("R.id.lazy_boss_order_foot_heji"));

		// Passing false for isSelectable keeps the header and footer rows from being selected like
		// goods rows.
		goodsListView.addHeaderView(headLayout, null, false);
		goodsListView.addFooterView(footLayout, null, false);

		List<SuyunSingleAddressInfo> addresses = orderClass.getAddresses();
		// Only the first shipping address is shown. Tapping the header offers to call that
		// address's phone, and with no address the header keeps its default text and has no click
		// action.
		if (addresses != null && addresses.size() > 0) {
			final SuyunSingleAddressInfo address2 = addresses.get(0);
			name.setText("联系人	:	" + address2.lastname);
			phone.setText(address2.phone);
			address.setText("详细地址	:	" + address2.street);
			headLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String phone = address2.phone;
					AyDialog.showCallPhoneDialog(context, phone);
				}
			});
		}
		int count = 0;
		double allPrice = 0;
		// Sums price times quantity and the item count. count += quantity stores (int)(count +
		// quantity), so quantities 2.0 and 1.0 at prices 3.5 and 10 give count 3 and a total of
		// 17.0.
		for (ResponseProduct p : orderClass.products) {
			float quantity = p.productOrder.quantity;
			allPrice += DoubleOperationUtil.mul(p.productOrder.price, quantity);
			count += quantity;
		}
		heji.setText("共" + count + "件商品  合计: " + ShoppingPeople.RMB
				+ MousekeTools.getShowDouble(allPrice));
	}

	/**
	 * Hides the divider line above the action button. The null check covers calls made before
	 * initMainLayout has inflated mainLayout.
	 */
	private void hideLineTopPay() {
		if (mainLayout != null) {
			mainLayout
					.findViewById(
							ResourceIndexer
									.getResourceId("R.id.subsidy_order_details_ok_upline"))
					.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the same divider; callers pair it with showDoneBtn so the line appears only with the
	 * button.
	 */
	private void showLineTopPay() {
		if (mainLayout != null) {
			mainLayout
					.findViewById(
							ResourceIndexer
									.getResourceId("R.id.subsidy_order_details_ok_upline"))
					.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The null checks in these four helpers let them run before the buttons are bound.
	 */
	private void showDoneBtn() {
		if (done != null) {
			done.setVisibility(View.VISIBLE);
		}
	}

	private void hideDoneBtn() {
		if (done != null) {
			done.setVisibility(View.GONE);
		}
	}

	private void showDisCardBtn() {
		if (deleteOrder != null) {
			deleteOrder.setVisibility(View.VISIBLE);
		}
	}

	private void hideDisCardBtn() {
		if (deleteOrder != null) {
			deleteOrder.setVisibility(View.GONE);
		}
	}

	/**
	 * Chooses the status text and which of the action button, divider and delete button show.
	 * orderStatus 4 wins over every other code, and otherwise the same rules are applied in two
	 * branches. Later checks can overwrite earlier ones: with shippingStatus 11, paymentStatus 213
	 * and no merchant, the button first reads "确认完成", then the 213 check hides it and sets "已付款".
	 */
	private void initDoneFunction(OrderResponseItem o) {
		int paymentStatus = o.paymentStatus;
		int serviceStatus = o.serviceStatus;
		int shippingStatus = o.shippingStatus;
		Merchants merchantsId = o.merchants;
		// A cancelled order hides the button and divider but leaves the delete button in whatever
		// state it had before.
		if (o.orderStatus == 4) {
			state.setText("已取消");
			hideDoneBtn();
			hideLineTopPay();
		} else {
			if(CurrentApp.cAisRuide() || BasePay.yueOfIncome()){
				// In this branch, serviceStatus 30 means finished. Only an order not rated yet keeps
				// a button: rating (clickDone).
				if (serviceStatus == 30) {
					state.setText("已完成");
					hideDisCardBtn();
					hideDoneBtn();
					hideLineTopPay();
					if (orderClass.hasRateTheBooth() || orderClass.hasRate) {
						hideDoneBtn();
						hideLineTopPay();
					} else {
						// The rating branch of clickDone is reached only when serviceStatus is 30,
						// so this label always matches the action taken there.
						done.setText("去评价");
						showDoneBtn();
						showLineTopPay();
					}
				} else {
					showLineTopPay();
					showDoneBtn();
					
					hideDisCardBtn();
					
					// A shipping status of 11 takes priority over the payment checks in the else
					// branch below. The 211/212/213 checks that follow run for both paths, so they
					// can still change the text or hide the button.
					if (shippingStatus == 11) {
						if (merchantsId == null) {
							done.setText("确认完成");
							state.setText("已发货");
						} else {
							if (CurrentApp.currentAppIsYangche()) {
								state.setText("未安装");
								done.setText("安装完成");
							} else if(isHuiyuanProduct(orderClass)){
								hideDoneBtn();
								hideLineTopPay();
							} else {
								done.setText("确认完成");
								state.setText("已发货");
							}
						}
					} else {
						if (paymentStatus == 200) {
							done.setText("去付款");
							state.setText("待付款");
							// A cash-on-delivery order that is not yet paid cannot be paid from
							// here, so the button is hidden, but the delete button is still
							// offered.
							if (orderClass.isCashPay()) {
								hideLineTopPay();
								hideDoneBtn();
							}
							showDisCardBtn();
						} else if(paymentStatus == 220){
							done.setText("申请取消");
							state.setText("已付款");
						}
					}

					// For 211 the label is set but the button is then hidden, so clickDone's 211
					// path cannot be reached from this branch.
					if (paymentStatus == 211) {
						done.setText("确认收款");
						state.setText("货到付款");
						hideLineTopPay();
						hideDoneBtn();
					} else if (paymentStatus == 213
							|| paymentStatus == 212) {
						hideLineTopPay();
						hideDoneBtn();
						state.setText("已付款");
					}

				}
			}else{
				//非瑞德
				if (serviceStatus == 30) {
					state.setText("已完成");
					hideLineTopPay();
					hideDoneBtn();
				} else {
					showLineTopPay();
					showDoneBtn();
					
					if (shippingStatus == 11) {
						if (merchantsId == null) {
							done.setText("确认完成");
							state.setText("已发货");
						} else {
							if (CurrentApp.currentAppIsYangche()) {
								state.setText("未安装");
								done.setText("安装完成");
							} else {
								done.setText("确认完成");
								state.setText("已发货");
							}
						}
					} else {
						// In this branch unpaid (200) and paid (220) orders that are not shipped
						// have no button; only shipped orders and 211 keep it visible.
						if (paymentStatus == 200) {
							done.setText("确认收款");
							state.setText("待付款");
							hideLineTopPay();
							hideDoneBtn();
						} else if(paymentStatus == 220){
							state.setText("已付款");
							hideLineTopPay();
							hideDoneBtn();
						}
					}

					// The button stays visible for 211 here, and clickDone in this branch then
					// reports the cash as received.
					if (paymentStatus == 211) {
						done.setText("确认收款");
						state.setText("货到付款");
					} else if (paymentStatus == 213
							|| paymentStatus == 212) {
						hideLineTopPay();
						hideDoneBtn();
						state.setText("已收款");
					}
				}
			}
		}
	}

	/**
	 * Inflates the details layout into the inherited currentLayout, hides the install-fee, total
	 * and has-paid sections, binds every widget and applies theme colors. The action button starts
	 * hidden until initDoneFunction decides.
	 */
	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context,
				ResourceIndexer.getResourceId("R.layout.subsidy_order_details"), null);
		currentLayout.addView(mainLayout, params);
		mainLayout.findViewById(
				ResourceIndexer
						.getResourceId("R.id.subsidy_order_details_install_moneylayout"))
				.setVisibility(View.GONE);
		mainLayout.findViewById(
				ResourceIndexer
						.getResourceId("R.id.subsidy_order_details_total_moneylayout"))
				.setVisibility(View.GONE);
		mainLayout
				.findViewById(
						ResourceIndexer
								.getResourceId("R.id.subsidy_order_details_haspay_layout"))
				.setVisibility(View.GONE);
		orderIcon = (ImageView) findViewById(
				mainLayout,
				ResourceIndexer
						.getResourceId("R.id.subsidy_order_details_icon"));
		storeIcon = (ImageView) findViewById(
				mainLayout,
				ResourceIndexer
						.getResourceId("R.id.subsidy_order_details_address_icon"));
		installStoreLayout = (LinearLayout) findViewById(
				mainLayout,
				ResourceIndexer
						.getResourceId("R.id.subsidy_order_details_storelayout"));
		stateTitle = (TextView) findViewById(
				mainLayout,
				ResourceIndexer
						.getResourceId("R.id.subsidy_order_details_state_title"));
		stateTitle.setTextColor(ThemeColors.textColor);
		state = (TextView) findViewById(
				mainLayout,
				ResourceIndexer
						.getResourceId("R.id.subsidy_order_details_state"));
		state.setTextColor(ThemeColors.textColor);
		moneyTitle = (TextView) findViewById(
				mainLayout,
				ResourceIndexer
						.getResourceId("R.id.subsidy_order_details_money_title"));
		moneyTitle.setTextColor(ThemeColors.textColor);
		money = (TextView) findViewById(mainLayout, ResourceIndexer
				.getResourceId("R.id.subsidy_order_details_money"));
		timeTitle = (TextView) findViewById(
				mainLayout,
				ResourceIndexer
						.getResourceId("R.id.subsidy_order_details_time_title"));
		timeTitle.setTextColor(ThemeColors.textColor);
		time = (TextView) findViewById(mainLayout, ResourceIndexer
				.getResourceId("R.id.subsidy_order_details_time"));
		time.setTextColor(ThemeColors.textColor);
		storeTitle = (TextView) findViewById(
				mainLayout,
				ResourceIndexer
						.getResourceId("R.id.subsidy_order_details_name_title"));
		storeTitle.setTextColor(ThemeColors.textColor);
		storeName = (TextView) findViewById(mainLayout, ResourceIndexer
				.getResourceId("R.id.subsidy_order_details_name"));
		storeName.setTextColor(ThemeColors.textColor);
		storeTelTitle = (TextView) findViewById(mainLayout, ResourceIndexer
				.getResourceId("R.id.subsidy_order_details_phone_title"));
		storeTelTitle.setTextColor(ThemeColors.textColor);
		storeTel = (TextView) findViewById(mainLayout, ResourceIndexer
				.getResourceId("R.id.subsidy_order_details_phone"));
		storeTel.setTextColor(ThemeColors.textColor);
		storeAddressTitle = (TextView) findViewById(
				mainLayout,
				ResourceIndexer
						.getResourceId("R.id.subsidy_order_details_address_title"));
		storeAddressTitle.setTextColor(ThemeColors.textColor);
		storeAddress = (TextView) findViewById(mainLayout, ResourceIndexer
				.getResourceId("R.id.subsidy_order_details_address"));
		storeAddress.setTextColor(ThemeColors.textColor);
		callStore = (TextView) findViewById(
				mainLayout,
				ResourceIndexer
						.getResourceId("R.id.subsidy_order_details_lianxi"));
		callStore.setTextColor(ThemeColors.linkTextColor);
		callStore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// AvoidDoubleClick gates repeated taps. Only the first merchant address's phone is
				// used, and any exception while opening the dialog is swallowed.
				if(!AvoidDoubleClick.clickAble()){
					return;
				}
				final List<MerchantsAddress> merAdds = orderClass.merchants
						.getAddressesList();
				if (merAdds == null) {
					return;
				}
				if (merAdds.size() == 0) {
					return;
				}
				try {
					AyDialog.showCallPhoneDialog(context,
							merAdds.get(0).contactTelephone);
				} catch (Exception e) {
					return;
				}
			}
		});
		naviStore = (TextView) findViewById(
				mainLayout,
				ResourceIndexer
						.getResourceId("R.id.subsidy_order_details_map"));
		naviStore.setTextColor(ThemeColors.linkTextColor);
		naviStore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!AvoidDoubleClick.clickAble()){
					return;
				}
				List<MerchantsAddress> merAdds = orderClass.merchants
						.getAddressesList();
				// Navigates to the merchant's first address, only when it has one.
				if(merAdds == null || merAdds.size() == 0){
					return;
				}
				// Latitude and longitude are stored as text. A value that fails
				// Double.parseDouble, or any other exception, shows the "merchant has not set
				// coordinates" message instead of starting navigation.
				try {
					MapNaviTools.startNavi(context, Double.parseDouble(merAdds.get(0).latitude),
							Double.parseDouble(merAdds.get(0).longitude));
				} catch (Exception e) {
					AyDialog.showSimpleMsgOnlyOk(context, "商家暂未设置具体坐标");
				}
			}
		});
		installMoneyTitle = (TextView) findViewById(
				mainLayout,
				ResourceIndexer
						.getResourceId("R.id.subsidy_order_details_install_money_title"));
		installMoneyTitle.setTextColor(ThemeColors.textColor);
		installMoney = (TextView) findViewById(mainLayout, ResourceIndexer
				.getResourceId("R.id.subsidy_order_details_install_money"));
		installMoney.setTextColor(ThemeColors.textColor);
		totalMoneyTitle = (TextView) findViewById(
				mainLayout,
				ResourceIndexer
						.getResourceId("R.id.subsidy_order_details_total_money_title"));
		totalMoneyTitle.setTextColor(ThemeColors.textColor);
		totalMoney = (TextView) findViewById(mainLayout, ResourceIndexer
				.getResourceId("R.id.subsidy_order_details_total_money"));
		totalMoney.setTextColor(ThemeColors.highlightColor);
		payWay = (TextView) findViewById(mainLayout, ResourceIndexer
				.getResourceId("R.id.subsidy_order_details_pay_way"));
		payWay.setTextColor(ThemeColors.textColor);
		fapiao = (TextView) findViewById(mainLayout, ResourceIndexer
				.getResourceId("R.id.subsidy_order_details_fapiao"));
		fapiao.setTextColor(ThemeColors.textColor);
		yundan = (TextView) findViewById(mainLayout, ResourceIndexer
				.getResourceId("R.id.subsidy_order_details_yundan"));
		yundan.setTextColor(ThemeColors.textColor);
		yundan.setVisibility(View.VISIBLE);
		orderNumber = (TextView) findViewById(mainLayout, ResourceIndexer
				.getResourceId("R.id.subsidy_order_details_ordernumber"));
		orderNumber.setTextColor(ThemeColors.textColor);
		orderNumberTitle = (TextView) findViewById(
				mainLayout,
				ResourceIndexer
						.getResourceId("R.id.subsidy_order_details_ordernumber_title"));
		orderNumberTitle.setTextColor(ThemeColors.textColor);
		goodsListView = (AyListView) findViewById(
				mainLayout,
				ResourceIndexer
						.getResourceId("R.id.subsidy_order_details_goodslist"));
		goodsListView.setFocusable(false);
		done = (AyButton) findViewById(mainLayout, ResourceIndexer
				.getResourceId("R.id.subsidy_order_details_ok"));
		// Hidden here so the button never shows before initDoneFunction has set its label from the
		// fetched status.
		hideDoneBtn();
		done.setDefaultView(context);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickDone();
			}
		});
		deleteOrder = (AyButton) findViewById(mainLayout, ResourceIndexer
				.getResourceId("R.id.subsidy_order_details_delete"));
		deleteOrder.setDefaultView(context);
		deleteOrder.setText("删除订单");
		// Deletion runs only after the user confirms the dialog.
		deleteOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AyDialog.AyDialogListener l = new AyDialog.AyDialogListener() {
					@Override
					public void afterClick() {
						disCardOrder();
					}
				};
				AyDialog.showSimpleMsg(context, "确认删除订单?", l);
			}
		});
	}

	/**
	 * Performs the action that initDoneFunction labelled, reading the same status fields and
	 * branching on the same app condition. In the first branch: shipped (11) or 211 confirms
	 * completion with state 14, unpaid (200) starts payment by the order's method, paid (220) asks
	 * to cancel, and finished (30) opens rating. The other branch always reports cash received.
	 */
	private void clickDone() {
		int paymentStatus = orderClass.paymentStatus;
		int serviceStatus = orderClass.serviceStatus;
		int shippingStatus = orderClass.shippingStatus;
		if(CurrentApp.cAisRuide() || BasePay.yueOfIncome()){
			if (serviceStatus != 30) {
				if (shippingStatus == 11
						|| paymentStatus == 211) {
					int state = 14;
					modifyOrderState(state, "");
				} else {
					if (paymentStatus == 200) {
						if (orderClass.isAliPay()) {
							// The Alipay subject joins product names, each followed by a space,
							// e.g. "A B " for two products.
							StringBuffer buffer = new StringBuffer();
							List<ResponseProduct> products = orderClass.products;
							for (ResponseProduct p : products) {
								String name = p.product.getName();
								buffer.append(name + " ");
							}
							Fiap fiap = new Fiap((Activity) context,
									orderClass.orderSerialNumber,
									buffer.toString(), true);
							fiap.android_pay(orderClass.totalDue);
							fiap.setAlipayListener(new Fiap.AlipayListener() {
								@Override
								public void onSuccess() {
									// On Alipay success the order is marked paid (220) locally and
									// repainted, which turns the button into the cancel-request
									// action.
									orderClass.paymentStatus = 220;
									uiHander.sendUpdateUiMsg();
								}
								
								@Override
								public void onFailed() {
								}
								
								@Override
								public void onCancel() {
								}
							});
						} else if(orderClass.isWeixinPay()){
							// No result listener is attached here, so this screen learns of the
							// WeChat payment result only through other paths such as
							// getBroadCastMessage.
							WXPayTools.payByWeiXin(context, orderClass.orderSerialNumber, null);
						} else if(orderClass.isYinlianPay()){
							// UnionPay first needs a fresh trade number from the server;
							// completion comes back through onYinlianSuccess.
							refreshYinlianTN(context, orderClass);
						}
		
					} else if (paymentStatus == 220) {
						AyDialog.showSimpleMsg(context, "您确定申请取消订单吗？",
								new AyDialog.AyDialogListener() {
									@Override
									public void afterClick() {
										SubsidyUpdateOrderStateTask task = new SubsidyUpdateOrderStateTask(
												context, "cancel", orderClass.orderSerialNumber,
												-1, null, null);
										// The notice stamps the request with the current time in
										// seconds, formatted by MousekeTools.getDateFromTime.
										task.setNotice("买家在"
												+ MousekeTools
														.getDateFromTime(String
																.valueOf(System
																		.currentTimeMillis() / 1000))
												+ "申请取消订单");
										task.setResponseListener(new BaseTask.ResponseListener() {
											@Override
											public void onSuccess(String response) {
												// On success the order is set to cancelled (4) and
												// only the button state is recomputed. An error
												// reply is shown as "already shipped, cannot
												// cancel", and a failed request shows nothing.
												if (!AyResponseTool.hasError(response)){
													orderClass.orderStatus = 4;// 已取消
													initDoneFunction(orderClass);
												}else{
													AyDialog.showSimpleMsgOnlyOk(context, "您的订单已发货，暂不能取消");
												}
											}
											
											@Override
											public void onFailed(String msg) {
											}
										});
										task.execute();
									}
								});
					}
				}
				// Returns so that only finished orders (serviceStatus 30) fall through to rating
				// below.
				return;
			}
			// Rates every product in the order together under the order's serial number.
			List<ResponseProduct> products = orderClass.products;
			List<MerchantsProduct> pros = new ArrayList<MerchantsProduct>();
			for(ResponseProduct p : products){
				pros.add(p.product);
			}
			RateTools.rateProducts(context, pros, orderClass.orderSerialNumber);
		}else{
			shoukuanOk();
		}
	}
	
	/**
	 * Posts the order number to the trade-number endpoint, and on a reply that parses to an
	 * OrderResponse starts UnionPay with its traderNumber. Failures and unparseable replies are
	 * dropped without a message.
	 */
	private void refreshYinlianTN(final Context context, final OrderResponseItem orderResponseItem) {
		Task_Body_JsonEntity task_Body_JsonEntity = new Task_Body_JsonEntity(context);
		JSONObject json = new JSONObject();
		try {
			json.put("orderNumber", orderResponseItem.orderSerialNumber);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		task_Body_JsonEntity.hideDialog(false);
		task_Body_JsonEntity.setRequestUrl(AppConfig.refreshYinlianTnUrl, json);
		task_Body_JsonEntity.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String response) {
				OrderResponse orderResponse = JSON.parseObject(response, OrderResponse.class);
				if (orderResponse != null) {
					BasePay.payByYinlian(context, orderResponse.traderNumber);
				}
			}
			@Override
			public void onFailed(String msg) {
			}
		});
		task_Body_JsonEntity.execute();
	}

	/**
	 * After the inherited handling, the order is marked paid (220) and repainted, matching the
	 * Alipay success path.
	 */
	@Override
	public void onYinlianSuccess() {
		super.onYinlianSuccess();
		orderClass.paymentStatus = 220;
		uiHander.sendUpdateUiMsg();
	}
	
	private void shoukuanOk() {
		cashNotify();
	}

	/**
	 * Tells the server the cash was collected (who "any", plus the order). On a reply without
	 * error the order is marked 213, the buttons are recomputed, which hides the action button in
	 * both branches, and completion is then requested with a thank-you notice stamped with the
	 * current time and app name.
	 */
	void cashNotify() {
		Task_Body_JsonEntity entity = new Task_Body_JsonEntity(context);
		JSONObject requestJsonObject = new JSONObject();
		try {
			requestJsonObject.put("who", "any");
			requestJsonObject.put("order", orderClass.orderSerialNumber);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		entity.setRequestUrl(AppConfig.cashNotifyUrl, requestJsonObject);
		entity.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String str) {
				if (!AyResponseTool.hasError(str)){
					orderClass.paymentStatus = 213;
					initDoneFunction(orderClass);
					String notice = MousekeTools.getDateFromTime(String
							.valueOf(System.currentTimeMillis() / 1000))
							+ ";感谢您在"
							+ AppConfig.getAppName(context)
							+ "购物,欢迎您再次光临";
					modifyOrderState(14, notice);
					
				}
			}
			
			@Override
			public void onFailed(String msg) {
			}
		});
		// Sent through executeFirst with the inherited taskTag rather than execute, unlike the
		// other requests here.
		entity.executeFirst(taskTag);
	}

	/**
	 * Sends a shipmentStep update for the given state. shipped is "yes" only for 11, so 14, which
	 * every call in this file passes, sends "no". For 14 a successful reply is followed by a
	 * "service" request that completes the order.
	 */
	private void modifyOrderState(int o, String notice) {
		int state = o;

		String order = orderClass.orderSerialNumber;
		// Publishes this order's invoice number in a static field of LazyBossOrderAdapter before
		// the update is sent.
		LazyBossOrderAdapter.invoiceNumber = orderClass.invoiceNumber;

		String shipped = "no";

		switch (state) {
		case 10:
			shipped = "no";
			break;
		case 11:
			shipped = "yes";
			break;
		default:
			break;
		}
		final int ostate = state;
		SubsidyUpdateOrderStateTask task = new SubsidyUpdateOrderStateTask(
				context, "shipmentStep", order, ostate, "1", shipped);
		task.setNotice(notice);
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String response) {
				// Equivalent to ostate == 14; other states stop after the shipmentStep request
				// with no further action.
				if (ostate - 14 == 0) {
					SubsidyUpdateOrderStateTask task2 = new SubsidyUpdateOrderStateTask(
							context, "service", orderClass.orderSerialNumber,
							-1, null, null);
					task2.setResponseListener(new BaseTask.ResponseListener() {
						@Override
						public void onSuccess(String response) {
							try {
								JSONObject o = new JSONObject(response);
								// err 0 shows "order completed", and only after the user taps OK
								// is serviceStatus set to 30 and the screen repainted. A nonzero
								// err shows the server's msg, and a reply without err does
								// nothing.
								if (o.has("err")) {
									int err = o.getInt("err");
									if (err == 0) {
										AyDialog
												.showSimpleMsgOnlyOk(
														context,
														"订单已完成",
														new AyDialog.AyDialogListener() {
															@Override
															public void afterClick() {
																
																orderClass.serviceStatus = 30;
																uiHander.sendUpdateUiMsg();
															}
														});
									} else {
										String emsg = o.getString("msg");
										AyDialog.showSimpleMsgOnlyOk(context,
												emsg);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailed(String msg) {
							// Only the second request reports a failure; a failed shipmentStep
							// request is silent.
							AyDialog.showSimpleMsgOnlyOk(context,
									"提交失败");
						}
					});
					task2.execute();
				}
			}

			@Override
			public void onFailed(String msg) {
			}
		});
		task.execute();
	}

	/**
	 * Reacts only to JSONObject broadcasts carrying weixinCodeTag. Tag -1 offers to delete the
	 * expired order, and every other tag is ignored.
	 */
	@Override
	public void getBroadCastMessage(Object obj) {
		super.getBroadCastMessage(obj);
		if (obj instanceof JSONObject) {
			JSONObject json = (JSONObject) obj;
			if (json.has("weixinCodeTag")) {
				try {
					int tag = json.getInt("weixinCodeTag");
					switch (tag) {
					case -1:
						AyDialog.showSimpleMsg(context, "订单已过期,是否删除?",
								new AyDialog.AyDialogListener() {
									@Override
									public void afterClick() {
										disCardOrder();
									}
								});
						break;

					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Asks the server to discard this order. On a reply without error it flags
	 * orderClass.isBeDeleted and closes the screen, and on any other outcome the screen stays as
	 * it was.
	 */
	private void disCardOrder() {
		Task_Body_JsonEntity entity = new Task_Body_JsonEntity(context);
		JSONObject requestJsonObject = new JSONObject();
		try {
			requestJsonObject.put("operation", "discard");
			requestJsonObject.put("order", orderClass.orderSerialNumber);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		entity.setRequestUrl(AppConfig.orderOperationUrl, requestJsonObject);
		entity.hideDialog(false);
		entity.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String str) {
				if (!AyResponseTool.hasError(str)){
					orderClass.isBeDeleted = true;
					AppNavigator.closeCurrentUi();
				}
			}
			
			@Override
			public void onFailed(String msg) {
			}
		});
		entity.execute();
	}
	
	/**
	 * Caches a goods row's views in the row's tag so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		SpotliveImageView goodIcon;
		TextView goodName;
		TextView goodPrice;
		TextView goodNum;
	}

	/**
	 * Lists the order's goods. Rows are display-only: isEnabled is false, getItem returns the
	 * position and getItemId is 0.
	 */
	class GoodsListAdapter extends BaseAdapter {
		List<ResponseProduct> currentGoodsList;

		public GoodsListAdapter(List<ResponseProduct> currentGoodsList) {
			this.currentGoodsList = currentGoodsList;
		}

		@Override
		public int getCount() {
			return currentGoodsList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View
						.inflate(context,
								ResourceIndexer.getResourceId("R.layout.user_order_details_goodlist"), null);
				viewHolder.goodIcon = (SpotliveImageView) convertView
						.findViewById(ResourceIndexer.getResourceId("R.id.user_order_details_shoplist_icon"));
				viewHolder.goodName = (TextView) convertView
						.findViewById(ResourceIndexer.getResourceId("R.id.user_order_details_shoplist_goodsname"));
				viewHolder.goodNum = (TextView) convertView
						.findViewById(ResourceIndexer.getResourceId("R.id.user_order_details_shoplist_goodsnum"));
				viewHolder.goodPrice = (TextView) convertView
						.findViewById(ResourceIndexer.getResourceId("R.id.user_order_details_shoplist_goodsprice"));
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final ResponseProduct currentChangeGoods = currentGoodsList
					.get(position);
			viewHolder.goodName.setText(currentChangeGoods.product.getName());
			// Without a productOrder only the name and image are set, and a recycled row keeps the
			// count and price from its earlier product.
			if (currentChangeGoods.productOrder != null) {
				// The quantity is truncated to int for display, e.g. 2.0 shows as "x2".
				viewHolder.goodNum.setText("x"
						+ String.valueOf((int) currentChangeGoods.productOrder.quantity));
				viewHolder.goodPrice
						.setText(ShoppingPeople.RMB
								+ MousekeTools
										.getShowDouble(currentChangeGoods.productOrder.price));
				// Visibility is set both ways because a recycled row may still carry the previous
				// setting.
				if(isHuiyuanProduct(orderClass)){
					viewHolder.goodNum.setVisibility(View.GONE);
				}else{
					viewHolder.goodNum.setVisibility(View.VISIBLE);
				}
			}
			MerchantsImage
					.showPimgthumb(currentChangeGoods.product.getProductImg(),
							viewHolder.goodIcon);
			return convertView;
		}
	}

}
