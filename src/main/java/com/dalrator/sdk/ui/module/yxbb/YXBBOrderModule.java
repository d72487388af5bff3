/*
 * Builds the order confirmation screen for a points shop. setAndStart reads the pay type, required
 * points and required cash from the Transmit JSON, then inflates the layout and fills it from the
 * shared ShoppingPeople buy list, the saved address and the locally stored user's points. On
 * submit, payType 1 runs a points-only exchange as two chained requests, and payType 2 submits a
 * points-plus-cash order and hands the returned order number to Alipay or WeChat pay. setAndStart
 * must run before spotliveOnResume, which uses the views created by initMainLayout. currentInfo is
 * refreshed by setLayoutValue and read by both pay paths.
 */
package com.dalrator.sdk.ui.module.yxbb;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.AppNavigator;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.Transmit;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.AddressInfo;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.pay.alipay.Fiap;
import com.dalrator.sdk.pay.paymoduleitem.PayModuleItem;
import com.dalrator.sdk.pay.weixin.WXPayTools;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.customaddress.AyAddress;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.subsidy.MakeProductOrderTask;
import com.dalrator.sdk.ui.module.suyun.SuyunSubmitTask;
import com.dalrator.sdk.ui.module.suyun.order.OrderSubmitItem;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.BaseListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class YXBBOrderModule extends SpotliveModule implements GetUserInfoInterface {
	/** 核对订单 */

	private int payType = 1;

	/**
	 * Keys read from the Transmit JSON in initData; the required points and cash are only used
	 * when payType is 2.
	 */
	public static final String key_needPayPoint = "key_needPayPoint";
	public static final String key_needPayMoney = "key_needPayMoney";

	LinearLayout needPayMoneyLayout;
	TextView needPayMoneyText;

	int needPayPoint = 0;

	double needPayMoney = 0;

	TextView pointsTitle;
	TextView points;
	TextView payMoney;
	TextView payMoneyTitle;
	AyButton postOrder;

	SpotliveImageView allInfoImg;

	LinearLayout allInfoLayout;
	TextView allInfoName;
	TextView allInfoPhone;
	TextView allInfoAddress;

	BaseListView shopsInfoListView;

	SpotliveImageView checkMore;
	LinearLayout showMoreView;

	ShopsInfoAdapter shopsInfoAdapter;
	LinearLayout mainLayout;

	/**
	 * Toggled by the footer arrow; when false the visible list is capped at currentShowCount rows.
	 */
	boolean showMore = false;
	private static final int currentShowCount = 3;

	/**
	 * Cart total as whole points, set only in the non-2 display branch; payByPointOnly compares
	 * the user's balance against it.
	 */
	int currentPoints = 0;

	/**
	 * Chooses both the submit URL and the payment SDK in payMoneyAndPoint; nothing in this class
	 * changes it.
	 */
	String payWayCode = "8601";

	/**
	 * allBuyGoods holds the shared buy list, while currentGoods is the subset the adapter shows.
	 */
	List<Goods> allBuyGoods = new ArrayList<Goods>();
	List<Goods> currentGoods = new ArrayList<Goods>();
	String orderNumber;
	LinearLayout.LayoutParams paramsMore;
	/**
	 * Null until setLayoutValue finds local user info. The pay methods then catch the resulting
	 * exception and treat the balance as 0.
	 */
	UserInfo currentInfo;

	public YXBBOrderModule(Context c) {
		super(c);
	}

	/**
	 * initData must run before initMainLayout, because the layout's display branch depends on
	 * payType and the parsed amounts.
	 */
	public void setAndStart(AyTransaction ayt) {
		this.transaction = ayt;
		initData();
		setTitle("核对订单");

		initMainLayout();
	}

	/**
	 * Missing keys keep their defaults. A malformed string or a value of the wrong type throws
	 * JSONException, which is caught, and any values read before the failure are kept.
	 */
	private void initData() {
		Transmit pis = (Transmit) getObject();

		if (pis != null && pis.jsonString != null) {
			try {
				JSONObject j = new JSONObject(pis.jsonString);
				if (j.has("quanmin_buy_type")) {
					payType = j.getInt("quanmin_buy_type");
				}

				if (j.has(key_needPayPoint)) {
					needPayPoint = j.getInt(key_needPayPoint);
				}

				if (j.has(key_needPayMoney)) {
					needPayMoney = j.getDouble(key_needPayMoney);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	public void updateList() {
		super.updateList();
	}

	/**
	 * After the superclass cleanup, the main views are added to the inherited allViewsInLayout
	 * list and the list view reference is dropped.
	 */
	public void clearChildMemery() {
		super.clearChildMemery();

		allViewsInLayout.add(mainLayout);
		allViewsInLayout.add(payMoneyTitle);
		allViewsInLayout.add(payMoney);
		allViewsInLayout.add(postOrder);

		if (shopsInfoListView != null) {
			shopsInfoListView = null;
		}

	}

	/**
	 * The address is re-read on every resume, so changes made in the address UI opened by
	 * editReceiveAddress show up on return.
	 */
	public void spotliveOnResume() {
		super.spotliveOnResume();

		updateAddress();

		if (DalratorLoginAdapter.needLogin(transaction, this, mustLogin)) {
			showLoginUi();
		} else {
			hideLoginUi();
			setLayoutValue();
			// With an empty buy list the total is zeroed and the screen closes, so an order can't
			// be submitted with no goods.
			if (ShoppingPeople.shoppingPeople.getBuyShops().size() == 0) {
				payMoney.setText("0");
				AppNavigator.closeCurrentUi();
			}
			if (shopsInfoAdapter != null) {
				shopsInfoAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Sets up the expand or collapse footer. The arrow is a square of one twentieth of the screen
	 * height, for example 96 px on a 1920 px screen.
	 */
	private void initFootView() {
		showMoreView = (LinearLayout) findViewById(mainLayout,
				ResourceIndexer.getResourceId("R.id.yxbb_check_order_show_more"));

		int imgSize = SpotliveTabBarRootActivity.getScreenHeight() / 20;
		paramsMore = new LinearLayout.LayoutParams(imgSize, imgSize);

		checkMore = (SpotliveImageView) showMoreView.findViewById(ResourceIndexer.getResourceId("R.id.show_more_img"));
		checkMore.setLayoutParams(paramsMore);

		checkMore.setVisibility(View.VISIBLE);
		checkMore.setImageResource(ResourceIndexer.getResourceId("R.drawable.more_down"));

		showMoreView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					// Swaps the arrow icon and flips showMore, then rebuilds the visible subset.
					// The list height is recomputed because it is sized from its children and
					// would otherwise keep the old row count.
					if (!showMore) {
						checkMore.setImageResource(ResourceIndexer.getResourceId("R.drawable.more_up"));
						showMore = true;
					} else {
						checkMore.setImageResource(ResourceIndexer.getResourceId("R.drawable.more_down"));
						showMore = false;
					}
					initCurrentShopList(showMore);
					MousekeTools.setListViewHeightBasedOnChildren(shopsInfoListView);
					shopsInfoAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Re-reads the shared buy list each time. With 5 goods the collapsed list shows 3 and the
	 * expanded list shows 5; with 2 goods both show 2.
	 */
	private void initCurrentShopList(boolean needMore) {
		currentGoods.clear();
		allBuyGoods = ShoppingPeople.shoppingPeople.getBuyShops();
		int showShopsSize = allBuyGoods.size();

		if (!needMore && showShopsSize > currentShowCount) {
			showShopsSize = currentShowCount;
		}

		for (int i = 0; i < showShopsSize; i++) {
			currentGoods.add(allBuyGoods.get(i));
		}
	}

	/**
	 * Inflates the screen, wires the listeners and fills the initial values. It depends on payType
	 * and the amounts that initData has already set.
	 */
	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context, ResourceIndexer.getResourceId("R.layout.yxbb_check_order"),
				null);

		currentLayout.addView(mainLayout, params);

		allInfoLayout = (LinearLayout) findViewById(mainLayout,
				ResourceIndexer.getResourceId("R.id.yxbb_check_order_edit_info"));

		needPayMoneyLayout = (LinearLayout) findViewById(mainLayout,
				ResourceIndexer.getResourceId("R.id.yxbb_check_order_bottom_total_money_layout"));
		needPayMoneyText = (TextView) findViewById(mainLayout,
				ResourceIndexer.getResourceId("R.id.yxbb_check_order_bottom_total_money"));

		allInfoLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					editReceiveAddress();
				}
			}
		});

		allInfoImg = (SpotliveImageView) findViewById(mainLayout,
				ResourceIndexer.getResourceId("R.id.yxbb_check_order_edit_info_lefticon"));

		allInfoImg.setImageResource(ResourceIndexer.getResourceId("R.drawable.order_edit_address"));
		// The address icon is a square of one tenth of the screen width, for example 108 px on a
		// 1080 px screen.
		int imagesize = SpotliveTabBarRootActivity.getScreenWidth() / 10;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imagesize, imagesize);
		allInfoImg.setLayoutParams(params);

		allInfoName = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.yxbb_check_order_edit_name"));
		allInfoPhone = (TextView) findViewById(mainLayout,
				ResourceIndexer.getResourceId("R.id.yxbb_check_order_edit_phone"));
		allInfoAddress = (TextView) findViewById(mainLayout,
				ResourceIndexer.getResourceId("R.id.yxbb_check_order_edit_address"));

		shopsInfoListView = (BaseListView) mainLayout
				.findViewById(ResourceIndexer.getResourceId("R.id.yxbb_check_order_shops_info_list"));

		// Read here only to decide whether the expand arrow is needed.
		allBuyGoods = ShoppingPeople.shoppingPeople.getBuyShops();

		initFootView();

		// 商品数超过默认显示数量时才显示展开按钮
		if (allBuyGoods.size() > 3) {
			checkMore.setVisibility(View.VISIBLE);
		} else {
			checkMore.setVisibility(View.GONE);
		}

		initCurrentShopList(showMore);

		shopsInfoAdapter = new ShopsInfoAdapter(context);
		shopsInfoListView.setAdapter(shopsInfoAdapter);
		// The height is set after the adapter is attached, so the measurement counts the adapter's
		// rows.
		MousekeTools.setListViewHeightBasedOnChildren(shopsInfoListView);

		payMoneyTitle = (TextView) mainLayout.findViewById(ResourceIndexer.getResourceId("R.id.yxbb_check_order_bottom_total"));
		payMoney = (TextView) mainLayout.findViewById(ResourceIndexer.getResourceId("R.id.yxbb_check_order_bottom_total_price"));
		payMoney.setTextColor(ThemeColors.themeColor);

		pointsTitle = (TextView) mainLayout.findViewById(ResourceIndexer.getResourceId("R.id.yxbb_check_order_points_title"));
		points = (TextView) mainLayout.findViewById(ResourceIndexer.getResourceId("R.id.yxbb_check_order_points"));
		points.setTextColor(ThemeColors.themeColor);
		postOrder = (AyButton) mainLayout.findViewById(ResourceIndexer.getResourceId("R.id.yxbb_check_order_bottom_post"));

		postOrder.setText("提交");
		postOrder.setSpecialBtnByTitleLayoutColor(context, ThemeColors.themeColor, ThemeColors.secondaryColor,
				ThemeColors.accentColor);
		postOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					// A submission needs a non-empty buy list and a user who doesn't need to log
					// in.
					if (ShoppingPeople.shoppingPeople.getBuyShops().size() != 0
							&& !LoginUiActivity.needLoginFromLoginActivity(context)) {
						// 1: 仅积分, 2: 积分加现金
						switch (payType) {
						case 1:
							payByPointOnly();
							break;
						case 2:
							payMoneyAndPoint(ShoppingPeople.shoppingPeople.getBuyShops(), needPayPoint, needPayMoney);
							break;
						}
					}
				}
			}
		});

		// For payType 2 the cash amount is shown in its own row and payMoney shows the required
		// points. Any other type hides the cash row and shows the cart total in points.
		switch (payType) {
		case 2:
			needPayMoneyLayout.setVisibility(View.VISIBLE);
			needPayMoneyText.setText(needPayMoney + "");
			payMoney.setText(needPayPoint + "");
			break;
		default:
			needPayMoneyLayout.setVisibility(View.GONE);
			// The cast truncates, so a cart total of 150.8 is shown and checked as 150 points.
			currentPoints = (int) ShoppingPeople.shoppingPeople.getPriceForBuyShops().doubleValue();
			payMoney.setText(currentPoints + "");
			break;
		}

		setLayoutValue();
	}

	/**
	 * Checks the balance against currentPoints, then requests an order number, then posts it as
	 * orderSerial to the exchange URL. Each failure along the way shows the same failure dialog.
	 */
	private void payByPointOnly() {
		int currentPoint = 0;

		try {
			currentPoint = (int) currentInfo.getMainBonusPoint();
		} catch (Exception e) {

			e.printStackTrace();
		}
		// Example: a balance of 120 against a cart of 150 stops here with the insufficient points
		// dialog and sends no request.
		if (currentPoint < currentPoints) {
			AyDialog.showSimpleMsgOnlyOk(context, "积分不足");
			return;
		}

		ShoppingPeople.shoppingPeople.getOrderNumberByPoint(context, new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String response) {
				String throughOrderSerial = null;
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.has("orderNumber")) {
						throughOrderSerial = jsonObject.getString("orderNumber");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// A response with no orderNumber and an unparseable response both end here, before
				// the exchange request is sent.
				if (throughOrderSerial == null) {
					AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
					return;
				}

				Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
				JSONObject requestJson = new JSONObject();
				try {
					// A put failure is only logged, and the request is then sent without
					// orderSerial.
					requestJson.put("orderSerial", throughOrderSerial);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				task.setRequestUrl(AppConfig.urlPointExchange, requestJson);
				task.setResponseListener(new BaseTask.ResponseListener() {

					@Override
					public void onSuccess(String response) {
						// 此处，在提交完商品后，即清空已买物品表单
						ShoppingPeople.shoppingPeople.put2HasBuyShopsList();
						AyDialog.showSimpleMsgOnlyOk(context, "兑换成功");
						// The user info is marked as edited and saved, passing this module as the
						// GetUserInfoInterface listener; afterGetUserInfo below re-reads local
						// user info into the points label.
						DalratorLoginAdapter.tagEditUserInfo();
						DalratorLoginAdapter.saveUserInfo(context, YXBBOrderModule.this);
					}

					@Override
					public void onFailed(String errorMsg) {
						AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
					}
				});

				task.execute();
			}

			@Override
			public void onFailed(String errorMsg) {
				AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
			}
		});

	}

	/**
	 * The parameters shadow the fields of the same name. The balance is checked against the
	 * required points, not the cart total. A submit item is built from the goods and points, and
	 * the URL is chosen by payWayCode before the task runs.
	 */
	private void payMoneyAndPoint(final List<Goods> buyShops, int needPayPoint, final double needPayMoney) {
		int currentPoint = 0;
		try {
			currentPoint = (int) currentInfo.getMainBonusPoint();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (currentPoint < needPayPoint) {
			AyDialog.showSimpleMsgOnlyOk(context, "积分不足");
			return;
		}

		// No extra submit data is given beyond the goods and the required points.
		OrderSubmitItem submitItem = MakeProductOrderTask.getOrderSubmitItem(buyShops, needPayPoint, null);
		SuyunSubmitTask submitTask = new SuyunSubmitTask(context, submitItem);
		submitTask.setRequestUrl(AppConfig.payOrderAlipayUrl);
		if (PayModuleItem.payWay_alipay(payWayCode)) {
			submitTask.setRequestUrl(AppConfig.payOrderAlipayUrl);
		} else if (PayModuleItem.payWay_weixin(payWayCode)) {
			submitTask.setRequestUrl(AppConfig.payOrderWeixinUrl);
		} else {
			submitTask.setRequestUrl(AppConfig.payOrderUrl);
		}

		submitTask.setSuyunSubmitSuccessListener(new SuyunSubmitTask.SuyunSubmitSuccessListener() {

			@Override
			public void onSuccess(String responseStr, final double rmb) {
				try {
					JSONObject jsonObject = new JSONObject(responseStr);
					orderNumber = null;
					if (jsonObject.has("orderNumber")) {
						orderNumber = jsonObject.getString("orderNumber");
					}

					// An empty or missing order number ends silently, with no dialog and no
					// payment.
					if (orderNumber != null && !orderNumber.equals("")) {
						// The payment subject is the name of the first good. The click handler
						// already required a non-empty buy list.
						String subject = buyShops.get(0).getGoodsName();

						// 此处，在提交完商品后，即清空已买物品表单
						ShoppingPeople.shoppingPeople.put2HasBuyShopsList();
						if (PayModuleItem.payWay_alipay(payWayCode)) {
							Fiap fiap = new Fiap((Activity) context, orderNumber, subject, true);
							fiap.setAlipayListener(new Fiap.AlipayListener() {

								@Override
								public void onSuccess() {
									AyDialog.showSimpleMsgOnlyOk(context, "预约支付成功!", new AyDialog.AyDialogListener() {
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
							// The amount charged is needPayMoney from the Transmit data, not the
							// rmb value reported by the submit task.
							fiap.android_pay(needPayMoney);
						} else if (PayModuleItem.payWay_weixin(payWayCode)) {

							// The whole submit response is passed on with the order number, so the
							// WeChat helper reads its payment fields from it.
							WXPayTools.payByWeiXin(context, orderNumber, responseStr);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String errorMsg) {
				Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT).show();
			}
		});
		submitTask.execute();
	}

	/**
	 * With no saved address, the name row shows a prompt and the phone and address rows are
	 * hidden. Otherwise all three rows are shown and filled.
	 */
	private void updateAddress() {
		AddressInfo savedAddressInfo = ShoppingPeople.shoppingPeople.getAddressInfoFromShared();
		if (savedAddressInfo == null) {
			allInfoName.setText("亲，去完善一下地址信息吧！");

			allInfoPhone.setVisibility(View.GONE);
			allInfoAddress.setVisibility(View.GONE);
		} else {
			allInfoPhone.setVisibility(View.VISIBLE);
			allInfoAddress.setVisibility(View.VISIBLE);

			allInfoName.setText("联系人: " + savedAddressInfo.username);
			allInfoPhone.setText(savedAddressInfo.phone);
			allInfoAddress.setText("详细地址: " + savedAddressInfo.address);
		}
	}

	/**
	 * Binds the rows of currentGoods, so whatever initCurrentShopList last put there decides the
	 * row count.
	 */
	class ShopsInfoAdapter extends BaseAdapter {
		Context context;
		LinearLayout shopMainLayout;
		LinearLayout.LayoutParams params_img;
		int imgSize;

		@Override
		public int getCount() {
			return currentGoods.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			String pis;
			SingleItemModuleViewHolder holder;

			// Views are looked up and styled only when a row is first inflated; recycled rows
			// reuse the holder stored in the tag.
			if (convertView == null) {

				holder = new SingleItemModuleViewHolder();
				shopMainLayout = (LinearLayout) View.inflate(context,
						ResourceIndexer.getResourceId("R.layout.check_order_list_item"), null);

				holder.txt_title_context = (TextView) shopMainLayout
						.findViewById(ResourceIndexer.getResourceId("R.id.check_order_list_item_name_context"));
				holder.txt_subTitle_context = (TextView) shopMainLayout
						.findViewById(ResourceIndexer.getResourceId("R.id.check_order_list_item_num_context"));
				holder.txt_data_context = (TextView) shopMainLayout
						.findViewById(ResourceIndexer.getResourceId("R.id.check_order_list_item_price_context"));
				holder.tax = (TextView) shopMainLayout.findViewById(ResourceIndexer.getResourceId("R.id.check_order_list_item_tax_context"));
				holder.tax.setTextColor(Color.GRAY);
				holder.spotliveImageView = (SpotliveImageView) shopMainLayout
						.findViewById(ResourceIndexer.getResourceId("R.id.check_order_list_item_shopimg"));
				holder.txt_attrs = (TextView) shopMainLayout.findViewById(ResourceIndexer.getResourceId("R.id.check_order_list_attrs"));

				holder.txt_attrs.setTextColor(Color.GRAY);

				shopMainLayout.setBackgroundResource(ResourceIndexer.getResourceId("R.drawable.listview_bg_item"));

				holder.txt_title_context.setMaxLines(2);
				holder.txt_title_context.setEllipsize(TextUtils.TruncateAt.END);
				convertView = shopMainLayout;
				convertView.setTag(holder);

			} else {
				holder = (SingleItemModuleViewHolder) convertView.getTag();
			}

			// Binding runs on every call, so recycled rows always show the good at their current
			// position.
			Goods goods = currentGoods.get(position);
			holder.txt_title_context.setText(goods.getGoodsName());
			holder.txt_subTitle_context.setText("x" + goods.getGoodsNum());
			holder.txt_data_context.setText("积分:" + goods.getGoodsPrice());

			// The per-item tax line appears only when the engine's SecretKey equals the literal
			// compared here; otherwise it is hidden.
			if (SpotLiveEngine.SecretKey.equals("SECRET_KEY_PLACEHOLDER")) {
				holder.tax.setVisibility(View.VISIBLE);
				holder.tax.setText("税:" + ShoppingPeople.RMB + ShoppingPeople.shoppingPeople.getSingleGoodsTax(goods));
			} else {
				holder.tax.setVisibility(View.GONE);
			}

			String attr = ShoppingPeople.shoppingPeople.getAttrText(goods);
			// Null and empty attribute text both hide the attribute row.
			if (attr == null || "".equals(attr)) {
				holder.txt_attrs.setVisibility(View.GONE);
			} else {
				holder.txt_attrs.setVisibility(View.VISIBLE);
				holder.txt_attrs.setText(attr);
			}

			// Box goods and other goods use a different image kind and a different URL builder.
			// Both then go through the same setImageUrl call with the default image.
			if (Goods.isBoxGoods(goods)) {
				pis = goods.getGoodsImageId() + "";
				holder.pis = MousekeTools.getImagePis(pis, "0", AppConfig.imageSize, "explorer");
				String url = MousekeTools.makeImageUrl(parentItem, goods.getModifyTime() + "", holder.pis);

				holder.spotliveImageView.setImageUrl(goods.getHasImage(), url, holder.pis, null, Integer
						.valueOf(AppConfig.defaultImageResId), true);
			} else {
				pis = goods.getGoodsImageId() + "";
				holder.pis = MousekeTools.getImagePis(pis, "0", AppConfig.imageSize, "pimgthumb");
				String url = MousekeTools.makeMerchantsImageUrl(goods.getModifyTime(), holder.pis);
				holder.spotliveImageView.setImageUrl(goods.getHasImage(), url, holder.pis, null, Integer
						.valueOf(AppConfig.defaultImageResId), true);
			}
			return convertView;
		}

		/**
		 * Sets the item image size to one fifth of the screen width, for example 216 px on a 1080
		 * px screen.
		 */
		public ShopsInfoAdapter(Context context) {
			this.context = context;
			imgSize = SpotliveTabBarRootActivity.getScreenWidth() / 5;
			params_img = new LinearLayout.LayoutParams(imgSize, imgSize);
		}
	}

	private void editReceiveAddress() {
		AyAddress.showAddressUi(context);
	}

	/**
	 * Callback after user info is fetched: restores the title and refreshes the points label and
	 * currentInfo.
	 */
	public void afterGetUserInfo(String responseJsonStr) {
		setTitle("核对订单");
		setLayoutValue();
	}

	/**
	 * When no local user info exists, the points label keeps its previous text and currentInfo
	 * becomes null, so the pay methods treat the balance as 0.
	 */
	private void setLayoutValue() {
		currentInfo = DalratorLoginAdapter.getUserInfoFromLocal();
		if (currentInfo != null) {
			points.setText(currentInfo.getMainBonusPoint() + "");
		}
	}

}
