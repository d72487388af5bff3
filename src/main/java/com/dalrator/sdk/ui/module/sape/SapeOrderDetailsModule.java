/*
 * Shows one order's details, drives it through payment and production steps, and lets the user
 * pay, advance, rate or delete it. setAndStart inflates and binds the views, then asks the server
 * for the order's current status; the reply writes status codes into the static orderClass and
 * posts a UI update that fills every field through updateMainUi. initDoneFunction and
 * controlDoneDisplay turn the status codes, the current app and whether any product is a yuyue
 * item into labels and button visibility. Button clicks call clickDone, which starts payment or a
 * shipment-step update; each callback changes orderClass in place and calls initDoneFunction
 * again.
 */
package com.dalrator.sdk.ui.module.sape;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.AppNavigator;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.BitmapDisplaySize;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsAddress;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.pay.alipay.Fiap;
import com.dalrator.sdk.pay.weixin.WXPayTools;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.UpdateUiHander;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.map.tools.MapNaviTools;
import com.dalrator.sdk.ui.module.rate.RateTools;
import com.dalrator.sdk.ui.module.rate.RateWithImageModule;
import com.dalrator.sdk.ui.module.subsidy.order.SubsidyGetOrderStateTask;
import com.dalrator.sdk.ui.module.subsidy.order.SubsidyUpdateOrderStateTask;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.suyun.order.ResponseProduct;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyListView;
import com.dalrator.sdk.ui.view.adapter.HAdapter;
import com.dalrator.sdk.ui.view.hlistview.HorizontalListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the order in a static field, so the caller must set orderClass before starting the module.
 * Status changes are written into that same object, so whoever keeps a reference to it sees them.
 */
public class SapeOrderDetailsModule extends SpotliveModule {

	/**
	 * The module reads this object and changes it in place: paymentStatus, shippingStatus,
	 * serviceStatus, hasRate and isBeDeleted. When it is null, setAndStart builds nothing.
	 */
	public static OrderResponseItem orderClass;
	private ImageView orderIcon, storeIcon;
	private TextView stateTitle, state, moneyTitle, money, timeTitle, time;
	private TextView storeTitle, storeName, storeTelTitle, storeTel,
			storeAddressTitle, storeAddress, callStore, naviStore,
			installMoneyTitle, installMoney, totalMoneyTitle, totalMoney;
	private TextView payWay, fapiao, orderNumberTitle, orderNumber;
	private AyListView goodsListView;
	private GoodsListAdapter goodsListAdapter;
	private AyButton done, deleteOrder;
	private LinearLayout installStoreLayout;
	LinearLayout addressInfoLayout;
	private LinearLayout mainLayout;
	private LinearLayout.LayoutParams iconParams;
	private RelativeLayout haspayLayout;
	private TextView haspayTitle, haspayMoney;
	private RelativeLayout payAnotherLayout;
	private TextView payAnotherTitle, payAnotherMoney;

	/**
	 * Kept from the last payOrder call so that a later WeChat result broadcast, which has no order
	 * data of its own, can clear the saved payment info and record the amount paid.
	 */
	String currentPayOrderNumber;
	double currentPayMoney;

	/**
	 * Precomputes square layout params for the two header icons, one eleventh of the screen width.
	 * On a 1080-pixel screen that gives a 98-pixel icon with 9-pixel margins on every side.
	 */
	public SapeOrderDetailsModule(Context context) {
		super(context);
		int icon = SpotliveTabBarRootActivity.getScreenWidth() / 11;
		iconParams = new LinearLayout.LayoutParams(icon, icon);
		iconParams.gravity = Gravity.CENTER_VERTICAL;
		// Integer division, so a narrow screen can round the margin down to zero.
		int margin = icon / 10;

		iconParams.setMargins(margin, margin, margin, margin);
	}

	/**
	 * Sets up the screen only when an order is present. initMainLayout must run first, because
	 * every later step looks views up inside mainLayout. updateMainUi also needs the address and
	 * header views from initAddressInfo and initProductListHeadView, so those must be bound before
	 * the status reply triggers it through uiHander.
	 */
	@Override
	public void setAndStart(AyTransaction trans) {
		setTitle("订单详情");

		// All later field updates go through this handler, so a task callback refreshes the views
		// by posting a message rather than calling updateMainUi directly.
		if (orderClass != null) {
			uiHander = new UpdateUiHander(new UpdateUiHander.UpdateUiListener() {

				@Override
				public void onUpdateUi() {
					updateMainUi();
				}
			});
			initMainLayout();
			postOrderStateRequest();
			initAddressInfo();
			initProductListHeadView();
		}

	}

	/**
	 * Fills the contact block from the first of the order's addresses, or hides the block when
	 * there is no order or no address. A tap on the block opens a call dialog for that address's
	 * phone.
	 */
	private void updateAddressInfo() {
		if (orderClass == null) {
			addressInfoLayout.setVisibility(View.GONE);
			return;
		}
		final List<SuyunSingleAddressInfo> addresses = orderClass.getAddresses();
		if (addresses.size() > 0) {
			addressInfoLayout.setVisibility(View.VISIBLE);
			final SuyunSingleAddressInfo info = addresses.get(0);
			allInfoName.setText("联系人: " + info.getShowName());
			allInfoPhone.setText(info.phone);
			String street = info.street;
			String street2 = info.street2;
			// Uses street2 when street is null or empty. For example, street "" and street2 "Gate
			// 3" displays "Gate 3".
			final String address = ((street == null || street.equals("")) ? street2 : street);
			allInfoAddress.setText("详细地址: " + address);
			addressInfoLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					AyDialog.showCallPhoneDialog(context, info.phone);
				}
			});
		} else {
			addressInfoLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Binds the address views that updateAddressInfo fills. The right-hand icon is always hidden,
	 * so the row does not look like an edit link.
	 */
	private void initAddressInfo() {
		addressInfoLayout = (LinearLayout) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.address_info_layout"));
		allInfoLayout = (LinearLayout) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.shopping_check_order_edit_info"));
		findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.shopping_check_order_edit_info_righticon")).setVisibility(View.GONE);
		allInfoImg = (SpotliveImageView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.shopping_check_order_edit_info_lefticon"));
		allInfoImg.setImageResource(ResourceIndexer.getResourceId("R.drawable.order_edit_address"));
		// The left icon is one twelfth of the screen width, which is 90 pixels on a 1080-pixel
		// screen and slightly smaller than the header icons.
		int icon = SpotliveTabBarRootActivity.getScreenWidth() / 12;
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(icon, icon);
		allInfoImg.setLayoutParams(params2);
		allInfoName = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.shopping_check_order_edit_name"));
		allInfoPhone = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.shopping_check_order_edit_phone"));
		allInfoAddress = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.shopping_check_order_edit_address"));
	}

	/**
	 * Final step after shipment step 14 succeeds: it sends a "service" update for the order. On
	 * success it sets serviceStatus to 30 locally, so initDoneFunction shows the finished label
	 * and possibly the rate button. A failure is ignored.
	 */
	private void orderSuccess() {
		String orderSerialNumber = orderClass.orderSerialNumber;
		SubsidyUpdateOrderStateTask updateTask = new SubsidyUpdateOrderStateTask(context, "service", orderSerialNumber, -1, null, null);
		updateTask.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String response) {
				orderClass.serviceStatus = 30;
				initDoneFunction(orderClass);
			}

			@Override
			public void onFailed(String msg) {

			}
		});
		updateTask.execute();
	}

	/**
	 * Hides the whole content area until the server answers, so half-filled fields are never
	 * shown. A failed request switches to the no-data view with an error text instead.
	 */
	private void postOrderStateRequest() {
		currentLayout.setVisibility(View.GONE);
		SubsidyGetOrderStateTask task = new SubsidyGetOrderStateTask(context, orderClass.orderSerialNumber);
		task.setGetOrderStateListener(new SubsidyGetOrderStateTask.GetOrderStateListener() {

			@Override
			public void onSuccess(String message) {
				try {
					// paymentStatus falls back to 200 when the reply lacks it. shippingStatus and
					// serviceStatus keep their existing values when missing or not numeric,
					// because each read has its own catch.
					int paymentStatus = 200;
					JSONObject jsonObject = new JSONObject(message);
					if (jsonObject.has("paymentStatus")) {
						paymentStatus = jsonObject.getInt("paymentStatus");
					}
					if (jsonObject.has("shippingStatus")) {
						try {
							int shippingStatus = jsonObject.getInt("shippingStatus");
							orderClass.shippingStatus = shippingStatus;
						} catch (Exception e) {
						}
					}
					if (jsonObject.has("serviceStatus")) {
						try {
							int serviceStatus = jsonObject.getInt("serviceStatus");
							orderClass.serviceStatus = serviceStatus;
						} catch (Exception e) {
						}
					}
					orderClass.paymentStatus = paymentStatus;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This runs even if the reply was not valid JSON, so the UI is still filled from
				// whatever orderClass already held.
				uiHander.sendUpdateUiMsg();
				currentLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailed() {
				showNodataLayout();
				setNodataDesc("订单详情获取失败");
			}
		});
		task.execute();
	}

	/**
	 * Fills every detail field from orderClass and runs on the UI handler after the status reply.
	 * It ends by calling initDoneFunction, updateAddressInfo and updateHeadView, which is where
	 * the status labels, buttons, contact block and product-list header are set.
	 */
	private void updateMainUi() {
		// Orders with no merchant hide the whole store block, including the call and map links
		// that would otherwise read orderClass.merchants.
		if (orderClass.merchants == null) {
			installStoreLayout.setVisibility(View.GONE);
		} else {
			storeIcon.setImageResource(ResourceIndexer.getResourceId("R.drawable.order_details_address"));
			installStoreLayout.setVisibility(View.VISIBLE);
			storeName.setText(orderClass.merchants.getName());
			List<MerchantsAddress> addressesList = orderClass.merchants.getAddressesList();
			if (addressesList != null && addressesList.size() > 0) {
				String streetAddress = addressesList.get(0).streetAddress;
				String contactTelephone = addressesList.get(0).contactTelephone;
				storeAddress.setText(streetAddress);
				storeTel.setText(contactTelephone);
			}
			installMoney.setText(ShoppingPeople.RMB + "0");
		}
		orderIcon.setImageResource(ResourceIndexer.getResourceId("R.drawable.order_details_icon"));
		stateTitle.setText("订单状态	:	");
		moneyTitle.setText("订单金额	:	");
		money.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(orderClass.totalDue));
		timeTitle.setText("下单时间	:	");
		time.setText(ShopOrder.getStrTime(orderClass.orderDate));
		storeTitle.setText("安装商家	:	");
		storeAddressTitle.setText("商家地址	:	");
		storeTelTitle.setText("商家电话	:	");
		callStore.setText("联系商家");
		naviStore.setText("地图导航");
		installMoneyTitle.setText("运费	:	");
		installMoney.setText(ShoppingPeople.RMB + orderClass.shipping);
		installMoneyTitle.setVisibility(View.GONE);
		installMoney.setVisibility(View.GONE);
		totalMoneyTitle.setText("总计	:	");
		totalMoney.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(orderClass.totalDue));
		// Only Alipay and WeChat set a label; any other payment method leaves the layout's default
		// text.
		if (orderClass.isAliPay()) {
			payWay.setText("支付方式	:	支付宝");
		} else if (orderClass.isWeixinPay()) {
			payWay.setText("支付方式	:	微信支付");
		}
		// Yuyue orders show only the "预约时间" option and hide the second line. Other orders show the
		// "备注信息" and "量体数据" option values, and an absent key shows an empty value.
		if (!isYuyue()) {
			fapiao.setText("备注信息	:	" + getOptionsValue(orderClass.options, "备注信息"));
			orderNumberTitle.setText("量体数据	:	" + getOptionsValue(orderClass.options, "量体数据"));
		} else {
			fapiao.setText("预约时间	:	" + getOptionsValue(orderClass.options, "预约时间"));
			orderNumberTitle.setVisibility(View.GONE);
		}
		orderNumber.setVisibility(View.GONE);

		// The product list is filtered by whether the current user is the buyer. isYuyue, by
		// contrast, always asks for the buyer's list.
		List<ResponseProduct> currentBoothProduct = orderClass.getCurrentBoothProduct(orderClass.isBuyer());
		goodsListAdapter = new GoodsListAdapter(currentBoothProduct);
		goodsListView.setAdapter(goodsListAdapter);

		initDoneFunction(orderClass);

		updateAddressInfo();

		updateHeadView();
	}

	/**
	 * True when any buyer-side product has spot layout 74; the loop stops at the first match. This
	 * check is repeated by several methods on every refresh and click, so they all follow the
	 * current product list.
	 */
	private boolean isYuyue() {
		boolean isYuyueOrder = false;
		if (orderClass != null) {
			List<ResponseProduct> currentBoothProduct = orderClass.getCurrentBoothProduct(true);
			for (ResponseProduct product : currentBoothProduct) {
				if (product.product.getSpotLayout() == 74) {
					isYuyueOrder = true;
					break;
				}
			}
		}
		return isYuyueOrder;
	}

	/**
	 * Fills the list header from the merchant of the first booth in the order. An empty booth
	 * list, a lookup failure or any other exception is swallowed, leaving the header as inflated.
	 */
	private void updateHeadView() {
		try {
			String boothId = String.valueOf(orderClass.getByBooths().get(0).boothId);
			final Merchants booth = orderClass.getBoothInfoById(boothId);
			if (booth != null) {

				AyLog.d("订单商家", "booth name => " + booth.getName());

				name.setText(booth.getName());
				name.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Tapping the merchant name only does something in the two Lanzhuanggui
						// apps. A merchant with no categories gets a message instead of the
						// details page.
						if (CurrentApp.currentAppIsLanzhuanggui() || CurrentApp.currentAppIsLanzhuanggui_booth()) {
							if (booth.getCategories().size() == 0) {
								AyDialog.showSimpleMsgOnlyOk(context, "商家未上传商品!");
							} else {
								Merchants.showBoothDetails(context, booth);
							}
						}

					}
				});
				MerchantsImage.showPimgthumb(booth.getFirstImg(), headIcon);
				final MerchantsAddress address = booth.getFirstAddress();
				if (address != null) {
					phone.setText(address.contactTelephone);
					phone.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// AvoidDoubleClick stops a quick second tap from opening two dialogs.
							// An empty phone number shows a notice instead of a call dialog.
							if (AvoidDoubleClick.clickAble()) {
								if (address.contactTelephone.isEmpty()) {
									AyDialog.showSimpleMsgOnlyOk(context, "商家暂未设置联系方式");
								} else {
									AyDialog.showCallPhoneDialog(context, address.contactTelephone);
								}
							}

						}
					});
				}

			}
		} catch (Exception e) {
		}
	}

	LinearLayout headView;
	TextView name, phone;
	SpotliveImageView headIcon;

	/**
	 * Inflates the merchant header for the product list. It is attached only when payNone() is
	 * false, but its views are bound either way, so updateHeadView can always set them without
	 * null checks.
	 */
	private void initProductListHeadView() {
		headView = (LinearLayout) View.inflate(context, ResourceIndexer.getResourceId("R.layout.lazy_boss_order_head"), null);
		// Passing false for isSelectable keeps the header from reacting as a list item.
		if (orderClass != null && !orderClass.payNone()) {
			goodsListView.addHeaderView(headView, null, false);
		}
		name = (TextView) headView.findViewById(ResourceIndexer.getResourceId("R.id.lazy_boss_order_head_booth_name"));
		phone = (TextView) headView.findViewById(ResourceIndexer.getResourceId("R.id.lazy_boss_order_head_booth_phone"));
		headIcon = (SpotliveImageView) headView.findViewById(ResourceIndexer.getResourceId("R.id.lazy_boss_order_head_booth_icon"));
	}

	/**
	 * Reads one value from the order's options JSON and turns newlines into tabs so it fits on one
	 * line. For example, {"备注信息":"a\nb"} with that key gives "a\tb". It returns "" when options is
	 * not JSON, the key is missing or parsing fails.
	 */
	private String getOptionsValue(String options, String key) {
		if (MousekeTools.isJsonString(options)) {
			try {
				JSONObject jsonObject = new JSONObject(options);
				if (jsonObject.has(key)) {
					return jsonObject.getString(key).replaceAll("\n", "\t");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * Sets the state label and the done-button text from the status codes. It first calls
	 * controlDoneDisplay for visibility, so both must be rerun together after any status change.
	 * The branch is chosen by yuyue or not, Sape app or not, then serviceStatus 30, paymentStatus
	 * 220, part payment and shippingStatus 10 or 11, in that order of priority.
	 */
	private void initDoneFunction(OrderResponseItem orderClass) {
		controlDoneDisplay();
		if (isYuyue()) {
			hideYufuLayout();
			if (isSape()) {
				if (isServiceDone()) {
					state.setText("已完成");
				} else if (hasPay()) {
					state.setText("已支付");
					done.setText("确认完成");
				} else {
					state.setText("待付款");
					done.setText("去支付");
				}
			} else {
				if (isServiceDone()) {
					state.setText("已完成");
				} else if (hasPay()) {
					state.setText("已支付");
				} else {
					state.setText("待付款");
				}
			}
		} else {
			if (isSape()) {
				if (isServiceDone()) {
					state.setText("已完成");
					hideYufuLayout();
				} else if (hasPay()) {
					state.setText("已支付");
					hideYufuLayout();
				} else if (payPart()) {
					if (startMake()) {
						state.setText("制作中");
					} else if (makeComplete()) {
						state.setText("制作完成");
						done.setText("支付尾款");
					} else {
						state.setText("已预付");
					}
					showYufuLayout(orderClass);
				} else {
					state.setText("待付款");
					done.setText("去支付");
					hideYufuLayout();
				}
			} else {
				if (isServiceDone()) {
					state.setText("已完成");
					hideYufuLayout();
				} else if (hasPay()) {
					state.setText("已支付");
					hideYufuLayout();
				} else if (payPart()) {
					if (startMake()) {
						state.setText("制作中");
						done.setText("制作完成");
					} else if (makeComplete()) {
						state.setText("制作完成");
					} else {
						state.setText("已预付");
						done.setText("开始制作");
					}
					showYufuLayout(orderClass);
				} else {
					state.setText("待付款");
					done.setText("去支付");
					hideYufuLayout();
				}
			}
		}
	}

	private void showDiscardBtn() {
		deleteOrder.setVisibility(View.VISIBLE);
	}

	private void hideDiscardBtn() {
		deleteOrder.setVisibility(View.GONE);
	}

	private void showDone() {
		done.setVisibility(View.VISIBLE);
		mainLayout.findViewById(ResourceIndexer.getResourceId("R.id.subsidy_order_details_ok_upline")).setVisibility(View.VISIBLE);
	}

	private void hideDone() {
		done.setVisibility(View.GONE);
		mainLayout.findViewById(ResourceIndexer.getResourceId("R.id.subsidy_order_details_ok_upline")).setVisibility(View.GONE);
	}

	/**
	 * Decides which of the done, delete and rate buttons are visible, using the same case split as
	 * initDoneFunction. Delete appears only in the Sape app, and only while nothing has been paid.
	 * Rate appears only after serviceStatus 30, when hasRateTheBooth() is false.
	 */
	private void controlDoneDisplay() {
		if (isYuyue()) {
			if (isSape()) {
				if (isServiceDone()) {
					hideDone();
					hideDiscardBtn();
					if (orderClass.hasRateTheBooth()) {
						hideRateBtn();
					} else {
						showRateBtn();
					}
				} else {
					showDone();
					if (hasPay()) {
						hideDiscardBtn();
					} else {
						showDiscardBtn();
					}
				}
			} else {
				hideDiscardBtn();
				hideDone();
			}
		} else {
			if (isSape()) {
				if (isServiceDone()) {
					hideDone();
					hideDiscardBtn();
					if (orderClass.hasRateTheBooth()) {
						hideRateBtn();
					} else {
						showRateBtn();
					}
				} else {
					// Example for a Sape-app, non-yuyue order with paymentStatus 200, no part
					// payment and shippingStatus 0: the final else shows both delete and done, and
					// the label reads "去支付".
					hideDiscardBtn();
					if (notPay()) {
						if (startMake()) {
							hideDone();
						} else if (makeComplete()) {
							showDone();
						} else if (payPart()) {
							hideDone();
						} else {
							showDiscardBtn();
							showDone();
						}
					} else {
						hideDone();
					}
				}
			} else {
				// Outside the Sape app, done shows only for part-paid orders before shippingStatus
				// 11. This matches the two production steps that clickDone can send.
				hideDiscardBtn();
				if (isServiceDone()) {
					hideDone();
				} else {
					if (payPart()) {
						if (startMake()) {
							showDone();
						} else if (makeComplete()) {
							hideDone();
						} else {
							showDone();
						}
					} else {
						hideDone();
					}
				}
			}
		}
	}

	/**
	 * Lists the order's products with their custom images, one row each. Every row is disabled, so
	 * taps on rows do nothing.
	 */
	class GoodsListAdapter extends BaseAdapter {
		List<ResponseProduct> currentGoodsList;
		BitmapDisplaySize displaySize;

		public GoodsListAdapter(List<ResponseProduct> currentGoodsList) {
			// Image display size is a square one fifth of the screen width, for example 216 by 216
			// on a 1080-pixel screen.
			int width = SpotliveTabBarRootActivity.getScreenWidth() / 5;
			displaySize = new BitmapDisplaySize();
			displaySize.setHeight(width);
			displaySize.setWidth(width);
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
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, ResourceIndexer.getResourceId("R.layout.sape_order_details_goodlist"), null);
				holder.goodName = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.sape_order_details_shoplist_goodsname"));
				holder.imageHList = (HorizontalListView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.sape_order_details_shopimages"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ResponseProduct product = currentGoodsList.get(position);
			holder.goodName.setText("服务名称	:	" + product.product.getName());
			List<MerchantsImage> customImgs = product.customImgs;
			if (customImgs != null && customImgs.size() != 0) {
				holder.imageHList.setVisibility(View.VISIBLE);
				// A recycled row keeps its HAdapter and only swaps the image list, so the
				// horizontal list is not given a new adapter on every scroll.
				if (holder.hAdapter == null) {
					holder.hAdapter = new HAdapter();
					holder.hAdapter.setImgList(customImgs);
					holder.imageHList.setAdapter(holder.hAdapter);
				} else {
					holder.hAdapter.setImgList(customImgs);
					holder.hAdapter.notifyDataSetChanged();
				}
			} else {
				holder.imageHList.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	class ViewHolder {
		TextView goodName;
		HorizontalListView imageHList;
		HAdapter hAdapter;
	}

	SpotliveImageView allInfoImg;
	TextView allInfoAddress, allInfoName, allInfoPhone;
	LinearLayout allInfoLayout;
	private UpdateUiHander uiHander;

	/**
	 * Binds the paid and remaining-amount rows that showYufuLayout and hideYufuLayout toggle. It
	 * must run before the first initDoneFunction call, which initMainLayout ensures.
	 */
	private void initPayDetails() {
		haspayLayout = (RelativeLayout) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_haspay_layout"));
		haspayTitle = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_haspay_title"));
		haspayMoney = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_haspay_money"));
		payAnotherLayout = (RelativeLayout) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_pay_another_layout"));
		payAnotherTitle = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_pay_another_title"));
		payAnotherMoney = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_pay_another_money"));
		haspayTitle.setTextColor(ThemeColors.textColor);
		haspayMoney.setTextColor(ThemeColors.textColor);
		payAnotherTitle.setTextColor(ThemeColors.textColor);
		payAnotherMoney.setTextColor(ThemeColors.textColor);
	}

	/**
	 * Shows the amount already paid and the amount still owed, from getHasPayMoney and
	 * getSapeNeedPayMoney. The remaining figure is the same one payOrder charges.
	 */
	private void showYufuLayout(OrderResponseItem orderClass) {
		haspayLayout.setVisibility(View.VISIBLE);
		payAnotherLayout.setVisibility(View.VISIBLE);
		haspayTitle.setText("已预付:");
		haspayMoney.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(orderClass.getHasPayMoney()));
		payAnotherTitle.setText("剩余尾款:");
		payAnotherMoney.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(orderClass.getSapeNeedPayMoney()));
	}

	private void hideYufuLayout() {
		haspayLayout.setVisibility(View.GONE);
		payAnotherLayout.setVisibility(View.GONE);
	}

	/**
	 * Inflates the detail layout into currentLayout and binds every view and click handler. The
	 * call and map links read merchants lazily on click, so they always use the current
	 * orderClass.
	 */
	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context, ResourceIndexer.getResourceId("R.layout.subsidy_order_details"), null);
		currentLayout.addView(mainLayout, params);

		initPayDetails();

		orderIcon = (ImageView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_icon"));
		storeIcon = (ImageView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_address_icon"));
		orderIcon.setLayoutParams(iconParams);
		storeIcon.setLayoutParams(iconParams);
		installStoreLayout = (LinearLayout) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_storelayout"));
		stateTitle = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_state_title"));
		stateTitle.setTextColor(ThemeColors.textColor);
		state = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_state"));
		state.setTextColor(ThemeColors.textColor);
		moneyTitle = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_money_title"));
		moneyTitle.setTextColor(ThemeColors.textColor);
		money = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_money"));
		money.setTextColor(ThemeColors.textColor);
		timeTitle = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_time_title"));
		timeTitle.setTextColor(ThemeColors.textColor);
		time = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_time"));
		time.setTextColor(ThemeColors.textColor);
		storeTitle = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_name_title"));
		storeTitle.setTextColor(ThemeColors.textColor);
		storeName = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_name"));
		storeName.setTextColor(ThemeColors.textColor);
		storeTelTitle = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_phone_title"));
		storeTelTitle.setTextColor(ThemeColors.textColor);
		storeTel = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_phone"));
		storeTel.setTextColor(ThemeColors.textColor);
		storeAddressTitle = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_address_title"));
		storeAddressTitle.setTextColor(ThemeColors.textColor);
		storeAddress = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_address"));
		storeAddress.setTextColor(ThemeColors.textColor);
		callStore = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_lianxi"));
		callStore.setTextColor(ThemeColors.linkTextColor);
		callStore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					// Nothing happens when the merchant has no address, so the dialog is never
					// opened with an empty list.
					List<MerchantsAddress> addressesList = orderClass.merchants.getAddressesList();

					if (addressesList == null || addressesList.size() == 0)
						return;

					AyDialog.showCallPhoneDialog(context, addressesList.get(0).contactTelephone);
				}
			}
		});
		naviStore = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_map"));
		naviStore.setTextColor(ThemeColors.linkTextColor);
		naviStore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					List<MerchantsAddress> addressesList = orderClass.merchants.getAddressesList();

					if (addressesList == null || addressesList.size() == 0)
						return;
					// A missing or non-numeric latitude or longitude makes parseDouble throw. The
					// catch turns that into a message saying the merchant has set no coordinates.
					try {
						MapNaviTools.startNavi(context, Double.parseDouble(addressesList.get(0).latitude),
								Double.parseDouble(addressesList.get(0).longitude));
					} catch (Exception e) {
						AyDialog.showSimpleMsgOnlyOk(context, "商家暂未设置具体坐标");
					}
				}
			}
		});
		installMoneyTitle = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_install_money_title"));
		installMoneyTitle.setTextColor(ThemeColors.textColor);
		installMoney = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_install_money"));
		installMoney.setTextColor(ThemeColors.textColor);
		totalMoneyTitle = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_total_money_title"));
		totalMoneyTitle.setTextColor(ThemeColors.textColor);
		totalMoney = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_total_money"));
		totalMoney.setTextColor(ThemeColors.highlightColor);
		payWay = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_pay_way"));
		payWay.setTextColor(ThemeColors.textColor);
		fapiao = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_fapiao"));
		fapiao.setTextColor(ThemeColors.textColor);
		orderNumber = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_ordernumber"));
		orderNumber.setTextColor(ThemeColors.textColor);
		orderNumberTitle = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_ordernumber_title"));
		orderNumberTitle.setTextColor(ThemeColors.textColor);
		goodsListView = (AyListView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_goodslist"));
		done = (AyButton) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_ok"));
		done.setSpecialBtnByTitleLayoutColor(context, ThemeColors.specialBtnNormalColor, ThemeColors.specialBtnPressedColor, ThemeColors.specialBtnTextColor);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickDone();
			}
		});
		// The rate button starts hidden and is shown only by controlDoneDisplay, once the service
		// is finished and not yet rated.
		rate = (AyButton) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_rate"));
		hideRateBtn();
		rate.setSpecialBtnByTitleLayoutColor(context, ThemeColors.specialBtnNormalColor, ThemeColors.specialBtnPressedColor, ThemeColors.specialBtnTextColor);
		rate.setText("去评价");
		rate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rateBooth();
			}
		});
		deleteOrder = (AyButton) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_delete"));
		deleteOrder.setText("删除订单");
		deleteOrder.setSpecialBtnByTitleLayoutColor(context, ThemeColors.specialBtnNormalColor, ThemeColors.specialBtnPressedColor, ThemeColors.specialBtnTextColor);
		deleteOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AyDialog.showSimpleMsg(context, "确认删除订单吗?", new AyDialog.AyDialogListener() {

					@Override
					public void afterClick() {
						disCardOrder(orderClass.orderSerialNumber);
					}
				});
			}
		});
	}

	private AyButton rate;

	private void showRateBtn() {
		rate.setVisibility(View.VISIBLE);
	}

	private void hideRateBtn() {
		rate.setVisibility(View.GONE);
	}

	/**
	 * Rates the first booth's merchant. If that lookup throws, null is passed on to RateTools. On
	 * success hasRate is set and initDoneFunction reruns, so the rate button is rechecked through
	 * hasRateTheBooth.
	 */
	private void rateBooth() {
		Merchants booth = null;
		try {
			booth = orderClass.getBoothInfoById(orderClass.getByBooths().get(0).boothId + "");
		} catch (Exception e) {
		}
		final Merchants temp = booth;
		RateTools.evaluation(context, temp, true, new RateWithImageModule.AfterRateListener() {

			@Override
			public void onSuccess() {
				orderClass.hasRate = true;
				initDoneFunction(orderClass);
			}

			@Override
			public void onFailed() {
				orderClass.hasRate = false;
			}
		});
	}

	private boolean isSape() {
		return CurrentApp.currentAppIsSAPE();
	}

	private boolean isSapeBooth() {
		return CurrentApp.currentAppIsSAPE_booth();
	}

	/**
	 * These helpers compare raw status codes: serviceStatus 30, shippingStatus 10 and 11, and
	 * paymentStatus 200 and 220. Part payment is left to the order itself through hasPayPart.
	 */
	private boolean isServiceDone() {
		return orderClass.serviceStatus == 30;
	}

	private boolean startMake() {
		return orderClass.shippingStatus == 10;
	}

	private boolean makeComplete() {
		return orderClass.shippingStatus == 11;
	}

	private boolean notPay() {
		return orderClass.paymentStatus == 200;
	}

	private boolean payPart() {
		return orderClass.hasPayPart();
	}

	private boolean hasPay() {// 完成支付
		return orderClass.paymentStatus == 220;
	}

	/**
	 * Handles the single done button according to the order's current state. Sape-app yuyue orders
	 * either pay the full order or, once paid, send shipment step 14. Sape-app non-yuyue orders
	 * only start a down payment while paymentStatus is 200. In other apps, part-paid non-yuyue
	 * orders advance shippingStatus from 10 to 11, or from anything else to 10.
	 */
	private void clickDone() {
		if (isYuyue()) {
			if (isSape()) {
				if (!isServiceDone()) {
					if (notPay()) {
						payOrder(orderClass.orderSerialNumber, null);
					} else {
						modifyOrderState(14, null);
						initDoneFunction(orderClass);
					}
				}
			}
		} else {
			if (isSape()) {
				if (!isServiceDone()) {
					if (notPay()) {
						// The down-payment reply must carry downPaymentNumber. If it does, that
						// number is paid and the raw reply is passed as the WeChat notice; without
						// it, nothing further happens.
						down_payment(new BaseTask.ResponseListener() {

							@Override
							public void onSuccess(String message) {
								String needPayOrderNumber = null;
								try {
									JSONObject jsonObject = new JSONObject(message);
									if (jsonObject.has("downPaymentNumber")) {
										needPayOrderNumber = jsonObject.getString("downPaymentNumber");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if (needPayOrderNumber != null) {
									payOrder(needPayOrderNumber, message);
								}
							}

							@Override
							public void onFailed(String msg) {
							}
						});
					}
				}
			} else {
				// Yuyue orders in other apps never reach here; the button is hidden for them by
				// controlDoneDisplay.
				if (!isServiceDone()) {
					if (payPart()) {
						if (startMake()) {
							modifyOrderState(11, null);
						} else {
							modifyOrderState(10, null);
						}
					}
				}
			}
		}
	}

	/**
	 * Sends a shipmentStep update. Only step 11 sends shipmentFlag "yes"; 10, 14 and any other
	 * code send "no". On success shippingStatus takes the new code locally. Step 14 then chains
	 * into orderSuccess, and any other step refreshes the buttons.
	 */
	private void modifyOrderState(final int orderState, String notice) {
		String orderSerialNumber = orderClass.orderSerialNumber;
		final String shipmentFlag;
		switch (orderState) {
		case 10:
			shipmentFlag = "no";
			break;
		case 11:
			shipmentFlag = "yes";
			break;
		default:
			shipmentFlag = "no";
		}
		// The task receives the fixed "1" argument together with the step and flag.
		SubsidyUpdateOrderStateTask updateTask = new SubsidyUpdateOrderStateTask(context, "shipmentStep", orderSerialNumber, orderState, "1", shipmentFlag);
		updateTask.setNotice(notice);
		updateTask.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String response) {
				orderClass.shippingStatus = orderState;
				if (orderClass.shippingStatus == 14) {
					orderSuccess();
				} else {
					initDoneFunction(orderClass);
				}
			}

			@Override
			public void onFailed(String msg) {
				// Only a failed step 14 offers a retry, which calls this method again with the
				// same step and no notice. Failures of other steps are silent, and the screen
				// keeps its old state.
				if (orderState == 14) {
					AyDialog.showSimpleMsg(context, "订单状态更新失败, 是否重试?", new AyDialog.AyDialogListener() {

						@Override
						public void afterClick() {
							modifyOrderState(orderState, null);
						}
					});
				}
			}
		});
		updateTask.execute();
	}

	/**
	 * Reuses an existing need-pay number when the order already has one. Otherwise it asks the
	 * server for a down-payment number at the Alipay or WeChat URL, chosen by payment method, and
	 * the caller's listener receives the reply.
	 */
	private void down_payment(BaseTask.ResponseListener responseListener) {
		String needPayOrderNumber = orderClass.getNeedPayOrderNumber();
		if (needPayOrderNumber == null) {
			Task_Body_JsonEntity entity = new Task_Body_JsonEntity(context);
			JSONObject paramsJson = TaskJsonBody.makeSapeDownPaymentJson(orderClass.orderSerialNumber);
			String tempUrl = "";
			if (orderClass.isWeixinPay()) {
				tempUrl = AppConfig.sapeWeixinDownPaymentUrl;
			} else if (orderClass.isAliPay()) {
				tempUrl = AppConfig.sapeAlipayDownPaymentUrl;
			}
			entity.setRequestUrl(tempUrl, paramsJson);
			entity.setResponseListener(responseListener);
			entity.executeFirst(taskTag);
		} else {
			payOrder(needPayOrderNumber, null);
		}
	}

	/**
	 * Charges getSapeNeedPayMoney against the given payment number; a null or empty number does
	 * nothing. Alipay reports its result through a listener here, while a WeChat result arrives
	 * later through getBroadCastMessage, which is why the number and amount are stored in fields.
	 */
	private void payOrder(final String payOrderNumber, String notice) {
		if (payOrderNumber == null || "".equals(payOrderNumber))
			return;
		final double payMoney = orderClass.getSapeNeedPayMoney();
		currentPayOrderNumber = payOrderNumber;
		currentPayMoney = payMoney;
		if (orderClass.isAliPay()) {
			StringBuffer title = new StringBuffer();
			for (Object item : orderClass.products) {
				title.append(((ResponseProduct) item).product.getName() + " ");
			}
			// The context is cast to Activity, so the module must have been created with an
			// Activity context for Alipay to work.
			Fiap fiap = new Fiap((Activity) context, payOrderNumber, title.toString(), true);
			// Records this payment number with an amount of 0.0 before paying. After a successful
			// non-yuyue payment the same number is written again with the real amount.
			orderClass.writeHisInfo2Order(payOrderNumber, 0.0);
			fiap.android_pay(payMoney);
			fiap.setAlipayListener(new Fiap.AlipayListener() {
				@Override
				public void onSuccess() {
					// Yuyue orders count as fully paid after any successful payment. Others reach
					// paymentStatus 220 only when lastPay() is true, and that also sends shipment
					// step 14, leading to orderSuccess.
					if (isYuyue()) {
						orderClass.paymentStatus = 220;
					} else {
						if (orderClass.lastPay()) {
							orderClass.paymentStatus = 220;
							modifyOrderState(14, null);
						}
						orderClass.writeHisInfo2Order(payOrderNumber, payMoney);
					}
					initDoneFunction(orderClass);
				}

				@Override
				public void onFailed() {
				}

				@Override
				public void onCancel() {
				}
			});
		} else if (orderClass.isWeixinPay()) {
			// WeChat gets the notice text, which is the raw down-payment reply when called from
			// clickDone and null otherwise.
			WXPayTools.payByWeiXin(context, payOrderNumber, notice);
		}
	}

	/**
	 * Asks the server to discard the order. After a reply without error and the user's
	 * confirmation of the success dialog, it flags the order as deleted and closes this screen.
	 * Failures are ignored.
	 */
	private void disCardOrder(String orderNumber) {
		Task_Body_JsonEntity jsonEntity = new Task_Body_JsonEntity(context);
		JSONObject paramsJson = new JSONObject();
		try {
			paramsJson.put("operation", "discard");
			paramsJson.put("order", orderNumber);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		jsonEntity.setRequestUrl(AppConfig.orderOperationUrl, paramsJson);
		jsonEntity.hideDialog(false);
		jsonEntity.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String response) {
				if (AyResponseTool.hasError(response)) {
					return;
				}
				AyDialog.showSimpleMsgOnlyOk(context, "订单删除成功!", new AyDialog.AyDialogListener() {

					@Override
					public void afterClick() {
						orderClass.isBeDeleted = true;
						AppNavigator.closeCurrentUi();
					}
				});
			}

			@Override
			public void onFailed(String msg) {
			}
		});
		jsonEntity.executeFirst(taskTag);
	}

	/**
	 * Receives the WeChat payment result. Only weixinCodeTag 1 is handled: it clears the saved
	 * payment info for currentPayOrderNumber and then follows the same status steps as a
	 * successful Alipay payment. Every other code leaves the order unchanged.
	 */
	@Override
	public void getBroadCastMessage(Object obj) {
		super.getBroadCastMessage(obj);
		if (obj instanceof JSONObject) {
			JSONObject jsonObject = (JSONObject) obj;
			if (jsonObject.has("weixinCodeTag")) {
				try {
					int errCode = jsonObject.getInt("weixinCodeTag");
					switch (errCode) {
					case 1:
						WXPayTools.deleteWXPayInfo(context, currentPayOrderNumber);
						if (isYuyue()) {
							orderClass.paymentStatus = 220;
						} else {
							if (orderClass.lastPay()) {
								orderClass.paymentStatus = 220;
								modifyOrderState(14, null);
							}
							orderClass.writeHisInfo2Order(currentPayOrderNumber, currentPayMoney);
						}
						initDoneFunction(orderClass);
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
}
