/*
 * Lists orders in a fetch-order list screen. setAndStart sets the order-owner flag from
 * CurrentApp, runs the base setup and installs a MyOrderAdapter. If a login is needed, it shows
 * the login UI and sets the shared UserInfoModule.isLogining flag instead of loading orders. Each
 * row shows the time option, the two addresses, the total due and a state name. Tapping a row
 * stores its item in Sanjinxing_OrderDetailsModule.currentItem before the next UI is opened.
 */
package com.dalrator.sdk.ui.module.sanjinxing;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.ui.module.base.merchants.BaseFetchOrderListViewAdapter;
import com.dalrator.sdk.ui.module.base.merchants.BaseFetchOrderListViewModule;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.List;

public class SanjinxingFetchOrderModule extends BaseFetchOrderListViewModule {
	public SanjinxingFetchOrderModule(Context context) {
		super(context);
	}

	MyOrderAdapter orderAdapter;

	@Override
	public void setAndStart(AyTransaction transaction) {
		setOrderIsWho(CurrentApp.currentAppIsSanjinxing());
		super.setAndStart(transaction);

		orderAdapter = new MyOrderAdapter(context);
		setFetchOrderListAdapter(orderAdapter);
		// The adapter is installed in both branches, so the list has one even while the login UI
		// is shown. Orders are fetched here only when no login is needed.
		if (DalratorLoginAdapter.needLogin(transaction, null, true)) {
			showLoginUi();
			UserInfoModule.isLogining = true;
		} else {
			getOrders(false, null);
		}
	}

	/**
	 * No header view is set up for this list.
	 */
	@Override
	protected void initHeadView() {

	}

	/**
	 * Binds OrderResponseItem rows into sanjinxing_order_item views. The start and end marker
	 * drawables are built once per adapter and shared by every row.
	 */
	class MyOrderAdapter extends BaseFetchOrderListViewAdapter {
		private Drawable start_d;
		private Drawable end_d;

		public MyOrderAdapter(Context context) {
			super(context);

			// Icons are sized to one thirtieth of the screen width; a 1080 px wide screen gives
			// 36.
			int size = SpotliveTabBarRootActivity.getScreenWidth() / 30;
			start_d = MousekeTools.setDrawableSize(context, ResourceIndexer.getResourceId("R.drawable.sjx_location_start"), size);
			end_d = MousekeTools.setDrawableSize(context, ResourceIndexer.getResourceId("R.drawable.sjx_location_end"), size);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mContext, ResourceIndexer.getResourceId("R.layout.sanjinxing_order_item"), null);
				holder.time = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.sjx_order_item_start_time"));
				holder.order_state = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.sjx_order_item_order_state"));
				holder.start = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.sjx_order_item_start"));
				holder.end = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.sjx_order_item_end"));
				holder.price = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.sjx_order_item_price"));

				// Text size, colours and drawables are applied only when a row is first inflated,
				// because a recycled row keeps them.
				holder.time.setTextSize(currentTxtSize);
				holder.start.setTextSize(currentTxtSize);
				holder.end.setTextSize(currentTxtSize);
				holder.order_state.setTextSize(currentTxtSize);
				holder.price.setTextSize(currentTxtSize);
				holder.time.setTextColor(ThemeColors.textColor);
				holder.start.setTextColor(ThemeColors.textColor);
				holder.end.setTextColor(ThemeColors.textColor);
				holder.order_state.setTextColor(ThemeColors.highlightColor);
				holder.price.setTextColor(ThemeColors.highlightColor);
				holder.start.setCompoundDrawables(start_d, null, null, null);
				holder.end.setCompoundDrawables(end_d, null, null, null);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final OrderResponseItem item_ = (OrderResponseItem) getItem(position);

			List<SuyunSingleAddressInfo> addresses_ = item_.getAddresses();

			String time_ = WuliushijieTools.getOptionsValue(item_.options, "用车时间");
			// An absent or empty time option hides the view, so a recycled row never shows the
			// previous order's time.
			if (time_ != null && !time_.equals("")) {
				holder.time.setVisibility(View.VISIBLE);
				holder.time.setText(time_);
			} else {
				holder.time.setVisibility(View.GONE);
			}

			// Addresses are shown only when exactly two exist, the first as start and the second
			// as end. Null or any other count hides both.
			if (addresses_ != null && addresses_.size() == 2) {
				holder.start.setVisibility(View.VISIBLE);
				holder.end.setVisibility(View.VISIBLE);
				holder.start.setText(addresses_.get(0).lastname);
				holder.end.setText(addresses_.get(1).lastname);
			} else {
				holder.start.setVisibility(View.GONE);
				holder.end.setVisibility(View.GONE);
			}
			// The price text is the RMB prefix followed by totalDue, with no formatting.
			String pricePrint_ = ShoppingPeople.RMB + item_.totalDue;
			holder.price.setText(pricePrint_);

			holder.order_state.setText(SanjinxingTools.getOrderStateName(item_));
			// A new listener is set on every bind, so the captured item_ matches the row's current
			// position even after recycling.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The item is handed over through a static field before 10124 is passed to
					// MousekeTools.displayNextUi.
					Sanjinxing_OrderDetailsModule.currentItem = item_;
					MousekeTools.displayNextUi(10124, context);
				}
			});

			return convertView;
		}
	}

	class ViewHolder {
		TextView time, order_state, start, end, price;
	}
}
