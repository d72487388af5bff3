/*
 * Shows one carpool order's details and, based on the current user's role and the order's service
 * and payment statuses, which of the pay, rate and confirm-done buttons appear. setAndStart
 * inflates the layout, binds only the views for the current role, sets button visibility, then
 * styles the buttons and fills values from the static currentItem. Button visibility is worked out
 * again by showViewByOrderState after a rating, a confirmation or a payment succeeds. A payment
 * that succeeds through Fiap goes on to orderSuccess, which sends a service-state update and then
 * changes the order's statuses in place.
 */
package com.dalrator.sdk.ui.module.sanjinxing;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.pay.alipay.Fiap;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.rate.RateTools;
import com.dalrator.sdk.ui.module.rate.RateWithImageModule;
import com.dalrator.sdk.ui.module.subsidy.order.SubsidyUpdateOrderStateTask;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.suyun.order.ResponseProduct;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.List;

public class Sanjinxing_OrderDetailsModule extends SpotliveModule {
	private LinearLayout mainLayout;

	LinearLayout personLayout;
	RelativeLayout driverLayout;

	private SpotliveImageView userIcon, phoneIcon;
	private TextView userName, carNumber;
	private RatingBar ratingBar;

	private TextView startTime, orderState, start, end, price;

	private AyButton payBtn, rat_Driver, rat_Person, doneBtn;

	/**
	 * The order being shown, shared by every instance and set by the caller before setAndStart.
	 * The init path reads it without a null check in showViewByOrderState, so it must be non-null
	 * by then. The rating and completion handlers change its hasRate, paymentStatus and
	 * serviceStatus in place, so anything else holding the same object sees those changes.
	 */
	public static OrderResponseItem currentItem;

	/**
	 * Square layout params for the passenger view's user avatar and phone icon. They are built
	 * once in the constructor and applied in setUserUiValue.
	 */
	private android.widget.LinearLayout.LayoutParams iconP, phoneIconP;

	public Sanjinxing_OrderDetailsModule(Context context) {
		super(context);

		// Sizes come from the screen width. At 1080 px the avatar is 216 px square and the phone
		// icon 120 px square, since integer division truncates 1080 / 9.
		int iconW = SpotliveTabBarRootActivity.getScreenWidth() / 5;
		int phoneIconW = SpotliveTabBarRootActivity.getScreenWidth() / 9;

		iconP = new android.widget.LinearLayout.LayoutParams(iconW, iconW);
		phoneIconP = new android.widget.LinearLayout.LayoutParams(phoneIconW,
				phoneIconW);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		initMainLayout();
		// initMainLayout has already set button visibility from the order state, so this pass only
		// styles the buttons, attaches their listeners and fills the views again.
		setViewValue();
	}

	/**
	 * Buttons are styled even without an order. A null currentItem leaves the role layouts with
	 * whatever the inflated XML holds.
	 */
	private void setViewValue() {
		setSubmitValue();
		if (currentItem != null) {
			if (SanjinxingTools.isDriverInSanjinxing()) {
				updateDriverLayout(currentItem);
			} else {
				updatePersonLayoutValue();
			}
		}
	}

	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context,
				ResourceIndexer.getResourceId("R.layout.sanjinxing_order_details"),
				null);
		// params and currentLayout come from SpotliveModule. The inflated view is added to the
		// module's container.
		currentLayout.addView(mainLayout, params);

		// Must run before initSubmitUi. showViewByOrderState calls the role update methods, and
		// those need the holder or the passenger views bound here.
		initTopLayout();

		initSubmitUi();
	}

	private void initTopLayout() {
		personLayout = (LinearLayout) findViewById(mainLayout,
				ResourceIndexer.getResourceId("R.id.sjx_order_person_layout"));
		driverLayout = (RelativeLayout) findViewById(mainLayout,
				ResourceIndexer.getResourceId("R.id.sjx_p_search_layout"));
		// Both layouts exist in the inflated view, but only the current role's views get bound.
		// holder stays null for a passenger, and the passenger fields stay null for a driver.
		// Every later update therefore has to branch on the same role check.
		boolean isDriver = SanjinxingTools.isDriverInSanjinxing();
		if (isDriver) {
			initDriveLayout();
			personLayout.setVisibility(View.GONE);
			driverLayout.setVisibility(View.VISIBLE);
		} else {
			initPersonLayout();
			personLayout.setVisibility(View.VISIBLE);
			driverLayout.setVisibility(View.GONE);
		}
	}

	private void initPersonLayout() {
		initUserUi();
		initGoodsInfo();
	}

	DriverViewHolder holder;

	/**
	 * Builds the driver-side holder and fixes its sizes. At a 1080 px screen width, iconW is 216
	 * and margin is 27, so the avatar is 216 px with 27 px margins and the divider is 54 px tall.
	 */
	private void initDriveLayout() {
		holder = new DriverViewHolder();
		int iconW = SpotliveTabBarRootActivity.getScreenWidth() / 5;
		LinearLayout.LayoutParams sivLp = new LinearLayout.LayoutParams(iconW,
				iconW);
		int margin = iconW / 8;
		sivLp.setMargins(margin, margin, margin, 0);

		LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, margin * 2);

		// bg_left is twice the margin (54 px at 1080 width). bg_right is 1/30 of the width (36 px)
		// and also sets the size of the start and end location drawables.
		int bg_left = margin * 2;
		int bg_right = SpotliveTabBarRootActivity.getScreenWidth() / 30;

		// setCompoundDrawables uses the drawable's own bounds, so the size has to be set here
		// first.
		Drawable start = MousekeTools.setDrawableSize(context,
				ResourceIndexer.getResourceId("R.drawable.sjx_location_start"), bg_right);
		Drawable end = MousekeTools.setDrawableSize(context,
				ResourceIndexer.getResourceId("R.drawable.sjx_location_end"), bg_right);

		holder.topLine = mainLayout
				.findViewById(ResourceIndexer.getResourceId("R.id.sjx_p_search_top_line"));
		holder.bottomLayout = (LinearLayout) mainLayout
				.findViewById(ResourceIndexer.getResourceId("R.id.sjx_p_search_bottom_layout"));
		holder.siv = (SpotliveImageView) mainLayout
				.findViewById(ResourceIndexer.getResourceId("R.id.sjx_p_search_icon"));
		holder.date = (TextView) mainLayout
				.findViewById(ResourceIndexer.getResourceId("R.id.sjx_p_search_date"));
		holder.time = (TextView) mainLayout
				.findViewById(ResourceIndexer.getResourceId("R.id.sjx_p_search_time"));

		holder.name = (TextView) mainLayout
				.findViewById(ResourceIndexer.getResourceId("R.id.sjx_p_search_name"));
		holder.start = (TextView) mainLayout
				.findViewById(ResourceIndexer.getResourceId("R.id.sjx_p_search_start"));
		holder.end = (TextView) mainLayout
				.findViewById(ResourceIndexer.getResourceId("R.id.sjx_p_search_end"));
		holder.person_count = (TextView) mainLayout
				.findViewById(ResourceIndexer.getResourceId("R.id.sjx_p_search_person_count"));

		holder.price = (TextView) mainLayout
				.findViewById(ResourceIndexer.getResourceId("R.id.sjx_p_search_price"));

		holder.date.setTextSize(currentTxtSize);
		holder.time.setTextSize(currentTxtSize - 2);
		holder.name.setTextSize(currentTxtSize - 2);
		holder.start.setTextSize(currentTxtSize);
		holder.end.setTextSize(currentTxtSize);
		holder.person_count.setTextSize(currentTxtSize);

		holder.price.setTextSize(currentTxtSize);

		holder.date.setTextColor(ThemeColors.textColor);
		holder.time.setTextColor(ThemeColors.highlightColor);
		holder.name.setTextColor(ThemeColors.textColor);
		holder.start.setTextColor(ThemeColors.textColor);
		holder.end.setTextColor(ThemeColors.textColor);
		holder.person_count.setTextColor(ThemeColors.textColor);
		holder.price.setTextColor(ThemeColors.highlightColor);

		holder.topLine.setBackgroundColor(ThemeColors.dividerColor);

		holder.topLine.setLayoutParams(lineLp);
		// The bottom layout's top padding equals the avatar width, 216 px at 1080 width.
		holder.bottomLayout
				.setPadding(bg_left, iconW, bg_right, margin);

		holder.time.setPadding(0, 0, bg_right, 0);
		holder.start.setCompoundDrawables(start, null, null, null);
		holder.end.setCompoundDrawables(end, null, null, null);
		holder.siv.setLayoutParams(sivLp);
	}

	/** 当前用户为 车主 **/
	private void updateDriverLayout(OrderResponseItem orderItem) {
		// holder is null unless initDriveLayout ran, so a passenger gets no change here.
		if (holder != null) {
			List<SuyunSingleAddressInfo> addressInfos = orderItem
					.getAddresses();

			// The use time is read from the order's options string by key. A missing or empty
			// value hides the date row rather than showing it blank.
			String dateValue = WuliushijieTools.getOptionsValue(
					orderItem.options, "用车时间");
			if (dateValue != null && !dateValue.equals("")) {
				holder.date.setVisibility(View.VISIBLE);
				holder.date.setText(dateValue);
			} else {
				holder.date.setVisibility(View.GONE);
			}
			// Route text needs exactly two addresses: the first address's lastname is the start
			// and the second's is the end. Any other count, including null, hides both.
			if (addressInfos != null && addressInfos.size() == 2) {
				holder.start.setVisibility(View.VISIBLE);
				holder.end.setVisibility(View.VISIBLE);
				holder.start.setText(addressInfos.get(0).lastname);
				holder.end.setText(addressInfos.get(1).lastname);
			} else {
				holder.start.setVisibility(View.GONE);
				holder.end.setVisibility(View.GONE);
			}

			String orderState = SanjinxingTools.getOrderStateName(orderItem);
			holder.time.setText(orderState);

			String xfystr = null;
			// Any exception while building or setting the price text hides the price view and
			// leaves the other views alone.
			try {
				xfystr = ShoppingPeople.RMB + orderItem.totalDue;
				holder.price.setText(xfystr);
				holder.price.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				holder.price.setVisibility(View.GONE);
			}

			UserInfo pUserInfo = orderItem.getShowUserInOrderDetailsOfSanjinxing();
			UserInfo.showPersonImg(pUserInfo, holder.siv);
			// With no user to show, the name view keeps whatever text it already had.
			if (pUserInfo != null) {
				holder.name.setText(pUserInfo.getShowName());
			}

			List<ResponseProduct> showProductList = orderItem.products;
			// Passenger count comes from the first product's inventory quantity, so a quantity of
			// 3 shows "3人". An exception while reading it hides the count. An empty or null
			// product list leaves the view as it was.
			if (showProductList != null && showProductList.size() > 0) {
				MerchantsProduct showProduct = showProductList.get(0).product;
				try {
					holder.person_count.setText(showProduct.getInventory().quantity
							+ "人");
					holder.person_count.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					holder.person_count.setVisibility(View.GONE);
				}
			}

		}
	}

	/**
	 * Keeps the driver-layout views that initDriveLayout looks up once, so each redraw in
	 * updateDriverLayout can reuse them without searching again.
	 */
	class DriverViewHolder {
		View topLine;
		LinearLayout bottomLayout;
		SpotliveImageView siv;
		TextView date;
		TextView time;

		TextView name;
		TextView start;
		TextView end;

		TextView person_count;
		TextView price;
	}

	/** 当前用户为 乘客 **/
	private void updatePersonLayoutValue() {
		setUserUiValue();
		setGoodsInfoValue();
	}

	private void initUserUi() {
		userIcon = (SpotliveImageView) findViewById(mainLayout,
				ResourceIndexer.getResourceId("R.id.sjx_user_icon"));
		phoneIcon = (SpotliveImageView) findViewById(mainLayout,
				ResourceIndexer.getResourceId("R.id.sjx_user_right_icon"));
		userName = (TextView) findViewById(mainLayout,
				ResourceIndexer.getResourceId("R.id.sjx_user_name"));
		carNumber = (TextView) findViewById(mainLayout,
				ResourceIndexer.getResourceId("R.id.sjx_user_carnum"));
		ratingBar = (RatingBar) findViewById(mainLayout,
				ResourceIndexer.getResourceId("R.id.sjx_user_rating_bar"));
	}

	/**
	 * Runs on each redraw and reapplies the sizes and colours each time. The shown user is the
	 * seller mapped to the first product's id, or that product's cloud author if there is no
	 * sellers map.
	 */
	private void setUserUiValue() {
		userIcon.setLayoutParams(iconP);
		phoneIcon.setLayoutParams(phoneIconP);

		userName.setTextColor(ThemeColors.textColor);
		carNumber.setTextColor(ThemeColors.textColor);

		userName.setTextSize(currentTxtSize);
		carNumber.setTextSize(currentTxtSize - 1);
		if (currentItem != null) {
			List<ResponseProduct> showProductList = currentItem.products;
			// An empty product list returns before the user, phone icon and rating are set, so
			// these views keep their XML state.
			if (showProductList.size() == 0)
				return;
			UserInfo firstUserInfo = null;
			if (currentItem.sellers != null && currentItem.sellers.size() != 0) {
				// sellers is keyed by the product id as a string, so product id 42 looks up "42".
				// A missing key yields null and the user views are left unset.
				String firstProductID = "" + (showProductList.get(0)).product.getId();
				UserInfo userInfo = currentItem.sellers
						.get(firstProductID);
				firstUserInfo = userInfo;
			} else {
				firstUserInfo = showProductList.get(0)
						.product.getCloudAuthor();
			}
			if (firstUserInfo != null) {
				UserInfo.showPersonImg(firstUserInfo, userIcon);
				userName.setText(firstUserInfo.getShowName(false));
				carNumber.setText(firstUserInfo.getCarType());
			}
			phoneIcon.setImageResource(ResourceIndexer.getResourceId("R.drawable.wuliushijie_phone"));
			// The rating bar always shows 5 and is not read from the user.
			ratingBar.setRating(5);
			// Copied into a final local so the click listener can capture it. With no user,
			// tapping the phone icon does nothing.
			final UserInfo temp = firstUserInfo;
			phoneIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// AvoidDoubleClick gates every button here and drops a tap that follows the
					// previous one too quickly.
					if (AvoidDoubleClick.clickAble()) {
						if (temp != null)
							AyDialog.showCallPhoneDialog(context,
									temp.getPhone());
					}
				}
			});
		}
	}

	private void initGoodsInfo() {
		startTime = (TextView) findViewById(mainLayout,
				ResourceIndexer.getResourceId("R.id.sjx_product_base_start_time"));
		orderState = (TextView) findViewById(mainLayout,
				ResourceIndexer.getResourceId("R.id.sjx_product_base_state"));
		// The state text is made visible here whatever the layout file sets.
		orderState.setVisibility(View.VISIBLE);
		start = (TextView) findViewById(mainLayout,
				ResourceIndexer.getResourceId("R.id.sjx_product_base_start"));
		end = (TextView) findViewById(mainLayout,
				ResourceIndexer.getResourceId("R.id.sjx_product_base_end"));
		price = (TextView) findViewById(mainLayout,
				ResourceIndexer.getResourceId("R.id.sjx_product_base_price"));

	}

	private void setGoodsInfoValue() {
		price.setTextSize(currentTxtSize);
		start.setTextSize(currentTxtSize - 1);
		end.setTextSize(currentTxtSize - 1);
		startTime.setTextSize(currentTxtSize);
		orderState.setTextSize(currentTxtSize);

		start.setTextColor(ThemeColors.textColor);
		end.setTextColor(ThemeColors.textColor);
		startTime.setTextColor(ThemeColors.textColor);
		price.setTextColor(ThemeColors.highlightColor);
		orderState.setTextColor(ThemeColors.highlightColor);

		// Location icons here are 1/30 of the screen width, which is 36 px at 1080.
		int iconW = SpotliveTabBarRootActivity.getScreenWidth() / 30;
		// These locals hide the start and end fields, which is why the fields are reached through
		// this. in the following lines.
		Drawable start = MousekeTools.setDrawableSize(context,
				ResourceIndexer.getResourceId("R.drawable.sjx_location_start"), iconW);
		Drawable end = MousekeTools.setDrawableSize(context,
				ResourceIndexer.getResourceId("R.drawable.sjx_location_end"), iconW);
		this.start.setCompoundDrawables(start, null, null, null);
		this.end.setCompoundDrawables(end, null, null, null);
		if (currentItem != null) {

			String orderState = SanjinxingTools.getOrderStateName(currentItem);
			this.orderState.setText(orderState);
			String options = currentItem.options;
			String times = WuliushijieTools.getOptionsValue(options, "用车时间");
			startTime.setText("出发：" + times);

			List<SuyunSingleAddressInfo> orderAddress = currentItem.getAddresses();
			// Start and end are set only for exactly two addresses. Otherwise both keep their
			// earlier text, because unlike the driver path this one does not hide them.
			if (orderAddress.size() == 2) {
				String startValue = orderAddress.get(0).lastname;
				String endValue = orderAddress.get(1).lastname;
				this.start.setText(startValue);
				this.end.setText(endValue);
			}

			String priceValue = ShoppingPeople.RMB + currentItem.totalDue;
			price.setText(priceValue);
		}
	}

	private void showPayBtn() {
		payBtn.setVisibility(View.VISIBLE);
	}

	private void hidePayBtn() {
		payBtn.setVisibility(View.GONE);
	}

	private void showRatDriverBtn() {
		rat_Driver.setVisibility(View.VISIBLE);
	}

	private void hideRatDriverBtn() {
		rat_Driver.setVisibility(View.GONE);
	}

	private void showRatPersonBtn() {
		rat_Person.setVisibility(View.VISIBLE);
	}

	private void hideRatPersonBtn() {
		rat_Person.setVisibility(View.GONE);
	}

	private void showDoneBtn() {
		doneBtn.setVisibility(View.VISIBLE);
	}

	private void hideDoneBtn() {
		doneBtn.setVisibility(View.GONE);
	}

	/**
	 * Decides which buttons appear. Service status 30 means finished, and orderSuccess sets it
	 * locally. Payment statuses 200, 210 and 211 are the ones payOrder accepts for paying. For
	 * example, a passenger with a non-30 service status and payment 200 sees only Pay. After
	 * paying, orderSuccess sets 220 and 30, and Rate appears unless the user has already rated.
	 */
	private void showViewByOrderState() {
		int orderServiceStatue = currentItem.serviceStatus;
		int orderPaymentStatus = currentItem.paymentStatus;
		boolean isDriver = SanjinxingTools.isDriverInSanjinxing();

		// Layout values are refilled on every call, so the order state text stays in step with the
		// buttons after a local status change.
		if (isDriver) {
			updateDriverLayout(currentItem);
		} else {
			updatePersonLayoutValue();
		}

		if (isDriver) {
			// A driver never sees Pay or the rate-driver button, only rate-passenger or
			// confirm-done.
			hidePayBtn();
			hideRatDriverBtn();
			if (orderServiceStatue == 30) {
				hideDoneBtn();
				UserInfo showUserInfo = currentItem.getShowUserInOrderDetailsOfSanjinxing();
				// The order's own rating record or the local hasRate flag hides the button. The
				// flag is set by a successful rating, so the button goes away without reloading
				// the order.
				if (currentItem.hasRateTheDriver(showUserInfo)
						|| currentItem.hasRate) {
					hideRatPersonBtn();
				} else {
					showRatPersonBtn();
				}
			} else {
				hideRatPersonBtn();
				// A driver can confirm completion only when the payment status is outside 200, 210
				// and 211. While the order is in one of those, no button shows.
				if (orderPaymentStatus != 200 && orderPaymentStatus != 210
						&& orderPaymentStatus != 211) {
					showDoneBtn();
				} else {
					hideDoneBtn();
				}
			}
		} else {
			hideDoneBtn();
			hideRatPersonBtn();
			if (orderServiceStatue == 30) {
				hidePayBtn();
				UserInfo showUserInfo = currentItem.getShowUserInOrderDetailsOfSanjinxing();
				if (currentItem.hasRateTheDriver(showUserInfo)
						|| currentItem.hasRate) {
					hideRatDriverBtn();
				} else {
					showRatDriverBtn();
				}
			} else {
				hideRatDriverBtn();
				if (orderPaymentStatus != 200 && orderPaymentStatus != 210
						&& orderPaymentStatus != 211) {
					// A passenger outside 200, 210 and 211 gets confirm-done in place of Pay.
					hidePayBtn();
					showDoneBtn();
				} else {
					// Rate-driver and done were already hidden above, so Pay is the only button in
					// this state.
					showPayBtn();
				}
			}
		}
	}

	/** sta 初始化提交区域 **/
	private void initSubmitUi() {
		// All four buttons are hidden before showViewByOrderState, so any button it does not touch
		// for the role stays hidden. Listeners are attached later in setSubmitValue.
		payBtn = (AyButton) findViewById(mainLayout,
				ResourceIndexer.getResourceId("R.id.sjx_order_details_pay"));
		rat_Driver = (AyButton) findViewById(mainLayout,
				ResourceIndexer.getResourceId("R.id.sjx_order_details_rat_driver"));
		rat_Person = (AyButton) findViewById(mainLayout,
				ResourceIndexer.getResourceId("R.id.sjx_order_details_rat_person"));
		doneBtn = (AyButton) findViewById(mainLayout,
				ResourceIndexer.getResourceId("R.id.sjx_order_details_done"));
		hidePayBtn();
		hideRatPersonBtn();
		hideDoneBtn();
		hideRatDriverBtn();
		showViewByOrderState();
	}

	private void setSubmitValue() {
		payBtn.setSpecialBtnByTitleLayoutColor(context, ThemeColors.buttonNormalColor,
				ThemeColors.buttonPressedColor, ThemeColors.buttonTextColor);
		payBtn.setText("支付");
		payBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					// Payment starts only after the user accepts this notice, from the dialog's
					// afterClick.
					AyDialog.showSimpleMsg(
							context,
							"支付完成后，司机将收到您支付的车费",
							new AyDialog.AyDialogListener() {
								@Override
								public void afterClick() {
									payOrder();
								}
							});
				}
			}
		});

		rat_Driver.setSpecialBtnByTitleLayoutColor(context, ThemeColors.buttonNormalColor,
				ThemeColors.buttonPressedColor, ThemeColors.buttonTextColor);
		rat_Driver.setText("评价");
		rat_Driver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					// 对司机进行评价
					final UserInfo showUserInfo = currentItem.getShowUserInOrderDetailsOfSanjinxing();
					if (showUserInfo != null)
						RateTools.evaluation(context, showUserInfo, true,
								currentItem.orderSerialNumber,
								new RateWithImageModule.AfterRateListener() {

									@Override
									public void onSuccess() {
										// Sets the flag locally and redraws, which hides this
										// rating button. onFailed leaves it visible so the user
										// can try again.
										currentItem.hasRate = true;
										showViewByOrderState();
									}

									@Override
									public void onFailed() {
									}
								});
				}
			}
		});

		rat_Person.setSpecialBtnByTitleLayoutColor(context, ThemeColors.buttonNormalColor,
				ThemeColors.buttonPressedColor, ThemeColors.buttonTextColor);
		rat_Person.setText("评价");
		rat_Person.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					// 对乘客进行评价
					final UserInfo showUserInfo = currentItem.getShowUserInOrderDetailsOfSanjinxing();
					if (showUserInfo != null)
						RateTools.evaluation(context, showUserInfo, true,
								currentItem.orderSerialNumber,
								new RateWithImageModule.AfterRateListener() {
									@Override
									public void onSuccess() {
										currentItem.hasRate = true;
										showViewByOrderState();
									}

									@Override
									public void onFailed() {
									}
								});
				}
			}
		});

		doneBtn.setSpecialBtnByTitleLayoutColor(context, ThemeColors.buttonNormalColor,
				ThemeColors.buttonPressedColor, ThemeColors.buttonTextColor);
		doneBtn.setText("确认完成");
		doneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					// Completion starts only after the user accepts this notice, through
					// orderSuccess.
					AyDialog.showSimpleMsg(
							context,
							"确认完成订单之后，司机将收到您支付的车费",
							new AyDialog.AyDialogListener() {
								@Override
								public void afterClick() {
									orderSuccess();
								}
							});
				}
			}
		});
	}

	/**
	 * Shared by the confirm-done button and a successful payment. It sends a "service" state
	 * update for the order's serial number and, once the server confirms, redraws from locally set
	 * statuses.
	 */
	private void orderSuccess() {
		SubsidyUpdateOrderStateTask task = new SubsidyUpdateOrderStateTask(
				context, "service", currentItem.orderSerialNumber,
				-1, null, null);
		task.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String content) {
				if (!AyResponseTool.hasError(content)) {
					// Sets the statuses locally so the redraw takes effect without reloading the
					// order. With service status 30 the pay and done buttons go away and a rating
					// button may appear. A response that hasError reports shows a failure message
					// and changes nothing.
					currentItem.paymentStatus = 220;
					currentItem.serviceStatus = 30;
					showViewByOrderState();
					AyDialog.showSimpleMsgOnlyOk(context, "您的订单已经完成！");
				} else {
					AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
				}
			}

			@Override
			public void onFailed(String errorMessage) {
				// A network or task failure shows the same message as an error response, and the
				// order's statuses stay as they were.
				AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
			}
		});
		task.executeFirst(taskTag);
	}

	private void payOrder() {
		// The loop reads every product's name, so a null product list or product throws here.
		List<ResponseProduct> productList = currentItem.products;
		int currentPaymentState = currentItem.paymentStatus;
		// Payment runs only for status 200, 210 or 211, the statuses that show the pay button.
		// Any other status makes the click after the dialog do nothing.
		if (currentPaymentState == 200 || currentPaymentState == 210 || currentPaymentState == 211) {
			// The payment title is every product name followed by a space, so products "A" and "B"
			// give "A B ".
			StringBuffer name = new StringBuffer();
			for (ResponseProduct responseProduct : productList) {
				MerchantsProduct product = responseProduct.product;
				name.append(product.getName() + " ");
			}
			// The cast requires the module to be created with an Activity context. Any other
			// Context throws ClassCastException here.
			Fiap fiap = new Fiap((Activity) context,
					currentItem.orderSerialNumber, name.toString(), true);
			fiap.android_pay(currentItem.totalDue);
			// Success goes on to orderSuccess, which marks the order finished. Failure and cancel
			// leave the order and its buttons unchanged, so Pay stays available.
			fiap.setAlipayListener(new Fiap.AlipayListener() {
				@Override
				public void onSuccess() {
					orderSuccess();
				}

				@Override
				public void onFailed() {
				}

				@Override
				public void onCancel() {
				}
			});
		}
	}
	/** end 初始化提交区域 **/
}
