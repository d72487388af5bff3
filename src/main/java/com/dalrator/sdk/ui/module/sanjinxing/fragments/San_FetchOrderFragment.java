/*
 * Shows the current user's orders in a pull-to-refresh list, one server page at a time, with a row
 * layout chosen by app variant. A refresh or load-more gesture calls getOrders, which sends one of
 * two request tasks; its listener passes the response to notifySuccessResult or
 * notifyFailedResult, which update the adapter and the empty-state layout, and then
 * afterOperationList ends the gesture. allResponseItems gathers every page since the last refresh,
 * and showResponseItems is the list the adapter draws. The inherited currentState picks both the
 * page that is requested and how the response is merged, so it has to stay the same while a
 * request is in flight.
 */
package com.dalrator.sdk.ui.module.sanjinxing.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.merchants.BaseFetchOrderListViewAdapter;
import com.dalrator.sdk.ui.module.sanjinxing.SanjinxingTools;
import com.dalrator.sdk.ui.module.sanjinxing.Sanjinxing_OrderDetailsModule;
import com.dalrator.sdk.ui.module.suyun.SuyunOperationOrderTask;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderListModule;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.suyun.order.ResponseProduct;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class San_FetchOrderFragment extends SanjinxingBaseFragment {
	/**
	 * The list object handed to the adapter; it is cleared and refilled in place, never replaced,
	 * so the adapter keeps the same reference.
	 */
	private List<OrderResponseItem> showResponseItems;
	/**
	 * Every order received since the last refresh, in arrival order; load-more pages are appended
	 * here first.
	 */
	private List<OrderResponseItem> allResponseItems;
	private BaseFetchOrderListViewAdapter myOrderAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init must run first, because initOrderAdapter gives the adapter the showResponseItems
		// reference that init creates.
		init();
		initOrderAdapter();
	}

	private void initOrderAdapter() {
		// The driver variant is tested first, so an app matching both checks gets the driver row
		// layout.
		if (CurrentApp.currentAppIsSanjinxing_Driver()) {
			myOrderAdapter = new OrderDriverAdapter(getActivity());
		} else if (CurrentApp.currentAppIsSanjinxing()) {
			myOrderAdapter = new OrderPersonAdapter(getActivity());
		}
		myOrderAdapter.setOrders(showResponseItems);
		pullableListView.setAdapter(myOrderAdapter);
	}

	@Override
	public void updateUiView() {
		super.updateUiView();
		// Guarded because updateUiView may be called when no adapter was chosen.
		if (myOrderAdapter != null) {
			myOrderAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Rows already held in the lists are redrawn when the view is created again.
		if (myOrderAdapter != null) {
			myOrderAdapter.notifyDataSetChanged();
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	private void init() {
		showResponseItems = new ArrayList<OrderResponseItem>();
		allResponseItems = new ArrayList<OrderResponseItem>();
	}

	@Override
	public void sendRefreshRequest(Boolean hideDialog,
			final PullToRefreshLayout pullToRefreshLayout) {
		// Refresh and load more share getOrders; the page and merge behaviour come from
		// currentState, through getCurrentPage and notifySuccessResult.
		getOrders(hideDialog, pullToRefreshLayout);
	}

	@Override
	public void sendLoadMoreRequest(Boolean hideDialog,
			final PullToRefreshLayout pullToRefreshLayout) {
		getOrders(hideDialog, pullToRefreshLayout);
	}

	public void getOrders(boolean hideDialog, final PullToRefreshLayout pullToRefreshLayout) {
		// The flag is cleared both before the request and again in the success callbacks.
		SuyunOrderListModule.Just_submit_an_order = false;
		// Two request paths: a driver on Wuliushijie uses the operation-order task with "tasks"
		// and the current page; every other case posts a JSON body to fetchOrderUrl. Both
		// listeners do the same work on success and failure.
		if(WuliushijieTools.isSijiOnWuliushijie()){
		    SuyunOperationOrderTask task = new SuyunOperationOrderTask(getActivity(),null,"tasks", null, getCurrentPage()) ;
		    task.hideDialog(hideDialog) ;
		    task.setResponseListener(new BaseTask.ResponseListener() {
				
				@Override
				public void onSuccess(String response) {
					SuyunOrderListModule.Just_submit_an_order = false;
					notifySuccessResult(response);
					// This call gets the real layout and ends the pull gesture; the calls inside
					// the notify methods pass null.
					afterOperationList(pullToRefreshLayout);
				}
				
				@Override
				public void onFailed(String response) {
					notifyFailedResult();
					afterOperationList(pullToRefreshLayout);
				}
			}) ;
		    task.execute(new String[0]) ;
		}else{
			Task_Body_JsonEntity entity = new Task_Body_JsonEntity(getActivity());
			// The body is built from isBuyer, the current page and a trailing 0.
			entity.setRequestUrl(AppConfig.fetchOrderUrl, TaskJsonBody.makeLazyBossOrderJson(isBuyer(), getCurrentPage(), 0));
			entity.hideDialog(hideDialog);
			entity.setResponseListener(new BaseTask.ResponseListener() {
				
				@Override
				public void onSuccess(String response) {
					SuyunOrderListModule.Just_submit_an_order = false;
					notifySuccessResult(response);
					afterOperationList(pullToRefreshLayout);
				}
				
				@Override
				public void onFailed(String response) {
					notifyFailedResult();
					afterOperationList(pullToRefreshLayout);
				}
			});
			// The key joins the current time in milliseconds with "fetchorder", so each call
			// passes a different value.
			entity.executeFirst(String.valueOf(System.currentTimeMillis()) + "fetchorder");
		}
		
	}

	private boolean isBuyer() {
		// Every app that is not the driver variant is treated as the buyer side.
		return !CurrentApp.currentAppIsSanjinxing_Driver();
	}

	private void notifySuccessResult(String response) {
		final List<OrderResponseItem> responseOrders = OrderResponseItem.getResponseOrders(response);
		// state 1: refreshing, state 2: loading more
		switch (currentState) {
		// Refresh: both lists are replaced by the response, and nextPage restarts one past
		// firstPage; with firstPage 1, nextPage becomes 2.
		case 1:
			allResponseItems.clear();
			showResponseItems.clear();
			for (OrderResponseItem item : responseOrders) {
				showResponseItems.add(item);
				allResponseItems.add(item);
			}
			nextPage = firstPage + 1;
			break;
		// Load more: items are always appended to allResponseItems, but nextPage advances and the
		// shown list is rebuilt only if the page had orders. With nextPage 2, a page of 10 orders
		// requests page 2 and moves nextPage to 3; an empty page leaves it at 3, so the next pull
		// asks for page 3 again. Any other state changes neither list, but the adapter is still
		// notified.
		case 2:
			for (OrderResponseItem item : responseOrders) {
				allResponseItems.add(item);
			}
			if (responseOrders.size() > 0) {
				nextPage++;
				showResponseItems.clear();
				for (OrderResponseItem item : allResponseItems) {
					showResponseItems.add(item);
				}
			}
			break;
		}
		notifyAdapter();
		afterOperationList(null);
		checkForums();
	}

	/**
	 * On failure the lists keep their previous contents; only the adapter and the empty-state
	 * layout are refreshed.
	 */
	private void notifyFailedResult() {
		notifyAdapter();
		afterOperationList(null);
		checkForums();
	}

	private void notifyAdapter() {
		// Handing the same list over again before notifying keeps the adapter's reference in step
		// even if it was replaced elsewhere.
		myOrderAdapter.setOrders(showResponseItems);
		myOrderAdapter.notifyDataSetChanged();
	}

	private int getCurrentPage() {
		// State 1 asks for firstPage, state 2 for nextPage, and any other state falls through to
		// page 0.
		int page = 0;
		switch (currentState) {
		case 1:
			page = firstPage;
			break;
		case 2:
			page = nextPage;
			break;
		}
		return page;
	}

	private void afterOperationList(PullToRefreshLayout pullToRefreshLayout) {
		// A null layout is ignored; otherwise the state picks which finish call ends the gesture,
		// both given 0.
		if (pullToRefreshLayout != null) {
			switch (currentState) {
			case 1:
				pullToRefreshLayout.refreshFinish(0);
				break;
			case 2:
				pullToRefreshLayout.loadmoreFinish(0);
				break;
			}
		}
	}

	private void checkForums() {
		// When there are no rows, the no-data layout is shown with the text "暂无订单".
		if (showResponseItems != null && showResponseItems.size() > 0) {
			hideNodataLayout();
		} else {
			showNodataLayout("暂无订单");
		}
	}

	/**
	 * Rows for the non-driver app: use time, order state, start and end places, and price; a tap
	 * opens the order details only when the Sanjinxing check holds.
	 */
	class OrderPersonAdapter extends BaseFetchOrderListViewAdapter {
		private Drawable start_d;
		private Drawable end_d;

		public OrderPersonAdapter(Context context) {
			super(context);
			// Both location icons are sized to one thirtieth of the screen width, for example 1080
			// / 30 = 36 px, and are built once and shared by every row.
			int padding = SpotliveTabBarRootActivity.getScreenWidth() / 30;
			start_d = MousekeTools.setDrawableSize(context, ResourceIndexer
					.getResourceId("R.drawable.sjx_location_start"), padding);
			end_d = MousekeTools.setDrawableSize(context, ResourceIndexer
					.getResourceId("R.drawable.sjx_location_end"), padding);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Styling and view lookup run only when a row is inflated; item data below is set on
			// every call, so a recycled row never keeps an earlier order's text or visibility.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mContext, ResourceIndexer.getResourceId("R.layout.sanjinxing_order_item"),
						null);
				holder.time = (TextView) convertView.findViewById(ResourceIndexer
						.getResourceId("R.id.sjx_order_item_start_time"));
				holder.order_state = (TextView) convertView.findViewById(ResourceIndexer
						.getResourceId("R.id.sjx_order_item_order_state"));
				holder.start = (TextView) convertView.findViewById(ResourceIndexer
						.getResourceId("R.id.sjx_order_item_start"));
				holder.end = (TextView) convertView.findViewById(ResourceIndexer
						.getResourceId("R.id.sjx_order_item_end"));
				holder.price = (TextView) convertView.findViewById(ResourceIndexer
						.getResourceId("R.id.sjx_order_item_price"));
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
			final OrderResponseItem item = (OrderResponseItem) getItem(position);
			List<SuyunSingleAddressInfo> addresses = item.getAddresses();
			// The use time is read from the order's options under the key "用车时间"; a null or empty
			// value hides the time view.
			String useTime = WuliushijieTools.getOptionsValue(item.options, "用车时间");
			if (useTime == null || useTime.equals("")) {
				holder.time.setVisibility(View.GONE);
			} else {
				holder.time.setVisibility(View.VISIBLE);
				holder.time.setText(useTime);
			}
			// Start and end are shown only when there are exactly two addresses, taking lastname
			// from the first as start and the second as end; any other count, or null, hides both.
			if (addresses != null && addresses.size() == 2) {
				holder.start.setVisibility(View.VISIBLE);
				holder.end.setVisibility(View.VISIBLE);
				holder.start.setText(addresses.get(0).lastname);
				holder.end.setText(addresses.get(1).lastname);
			} else {
				holder.start.setVisibility(View.GONE);
				holder.end.setVisibility(View.GONE);
			}
			// The price text is the RMB prefix joined directly to totalDue.
			String price = ShoppingPeople.RMB + item.totalDue;
			holder.price.setText(price);
			holder.order_state.setText(SanjinxingTools.getOrderStateName(item));
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (CurrentApp.currentAppIsSanjinxing()) {
						// The item is fetched again by position at click time, and it is stored in
						// the details module's static field before the next screen is opened.
						Sanjinxing_OrderDetailsModule.currentItem = (OrderResponseItem) getItem(position);
						MousekeTools.displayNextUi(null, null, 10124, "", null,
								SpotLiveEngine.userInfo, getActivity());
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Rows for the driver app, with the passenger's avatar and name, the order state, route, price
	 * and person count; taps are debounced and open details with no app check.
	 */
	class OrderDriverAdapter extends BaseFetchOrderListViewAdapter {
		int imgPad = 0;
		int bottomLayoutPadTop = 0;
		int bottomLayoutPadLeft = 0;
		int padRight = 0;
		int iconSize = 0;
		boolean showPrice = true;
		/**
		 * Construction calls init, which replaces this initial unit with "人", so counts are shown
		 * with "人".
		 */
		String danwei = "座";

		public OrderDriverAdapter(Context context) {
			super(context);
			// All sizes come from the screen width; at 1080 px the icon is 216 px, imgPad 27, the
			// divider 54 px high, the bottom layout padded 54 left and 216 top, and padRight 36.
			iconSize = SpotliveTabBarRootActivity.getScreenWidth() / 5;
			iconP = new LinearLayout.LayoutParams(iconSize, iconSize);
			imgPad = iconSize / 8;
			iconP.setMargins(imgPad, imgPad, imgPad, 0);
			topLineP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imgPad * 2);
			bottomLayoutPadTop = iconSize;
			bottomLayoutPadLeft = imgPad * 2;
			padRight = SpotliveTabBarRootActivity.getScreenWidth() / 30;
			start = MousekeTools.setDrawableSize(context, ResourceIndexer
					.getResourceId("R.drawable.sjx_location_start"), padRight);
			end = MousekeTools.setDrawableSize(context, ResourceIndexer
					.getResourceId("R.drawable.sjx_location_end"), padRight);
			init();
		}

		private void init() {
			showPrice = true;
			danwei = "人";
		}

		/**
		 * These are assigned in the constructor, so they are ready before the first getView call.
		 */
		LinearLayout.LayoutParams iconP;
		LinearLayout.LayoutParams topLineP;
		Drawable start;
		Drawable end;

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			DriverViewHolder holder;
			if (convertView == null) {
				holder = new DriverViewHolder();
				convertView = View.inflate(mContext, ResourceIndexer.getResourceId("R.layout.sanjinxing_product_search_item"),
						null);
				holder.topLine = convertView.findViewById(ResourceIndexer.getResourceId("R.id.sjx_p_search_top_line"));
				holder.bottomLayout = (LinearLayout) convertView.findViewById(ResourceIndexer
						.getResourceId("R.id.sjx_p_search_bottom_layout"));
				holder.siv = (SpotliveImageView) convertView.findViewById(ResourceIndexer
						.getResourceId("R.id.sjx_p_search_icon"));
				holder.date = (TextView) convertView.findViewById(ResourceIndexer
						.getResourceId("R.id.sjx_p_search_date"));
				holder.time = (TextView) convertView.findViewById(ResourceIndexer
						.getResourceId("R.id.sjx_p_search_time"));
				holder.name = (TextView) convertView.findViewById(ResourceIndexer
						.getResourceId("R.id.sjx_p_search_name"));
				holder.start = (TextView) convertView.findViewById(ResourceIndexer
						.getResourceId("R.id.sjx_p_search_start"));
				holder.end = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.sjx_p_search_end"));
				holder.person_count = (TextView) convertView.findViewById(ResourceIndexer
						.getResourceId("R.id.sjx_p_search_person_count"));
				holder.price = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.sjx_p_search_price"));
				holder.date.setTextSize(currentTxtSize);
				// Time and name are drawn two units smaller than the other text.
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
				holder.topLine.setLayoutParams(topLineP);
				// Padding is 2 × imgPad on the left, iconSize on top, padRight on the right and
				// imgPad at the bottom.
				holder.bottomLayout.setPadding(bottomLayoutPadLeft, bottomLayoutPadTop, padRight, imgPad);
				holder.time.setPadding(0, 0, padRight, 0);
				holder.start.setCompoundDrawables(start, null, null, null);
				holder.end.setCompoundDrawables(end, null, null, null);
				holder.siv.setLayoutParams(iconP);
				convertView.setTag(holder);
			} else {
				holder = (DriverViewHolder) convertView.getTag();
			}
			final OrderResponseItem item = (OrderResponseItem) getItem(position);
			List<SuyunSingleAddressInfo> addresses = item.getAddresses();
			String useTime = WuliushijieTools.getOptionsValue(item.options, "用车时间");
			if (useTime == null || useTime.equals("")) {
				holder.date.setVisibility(View.GONE);
			} else {
				holder.date.setVisibility(View.VISIBLE);
				holder.date.setText(useTime);
			}
			if (addresses != null && addresses.size() == 2) {
				holder.start.setVisibility(View.VISIBLE);
				holder.end.setVisibility(View.VISIBLE);
				holder.start.setText(addresses.get(0).lastname);
				holder.end.setText(addresses.get(1).lastname);
			} else {
				holder.start.setVisibility(View.GONE);
				holder.end.setVisibility(View.GONE);
			}

			// In this layout the time view holds the order state name, while the date view holds
			// the use time.
			holder.time.setText(SanjinxingTools.getOrderStateName(item));
			// If building the price text throws, the price is hidden; otherwise showPrice decides
			// its visibility.
			try {
				String price = ShoppingPeople.RMB + item.totalDue;
				holder.price.setText(price);
				if (showPrice) {
					holder.price.setVisibility(View.VISIBLE);
				} else {
					holder.price.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				holder.price.setVisibility(View.GONE);
			}
			// showPersonImg is called even when the user is null; only the name falls back to an
			// empty string.
			UserInfo showUserInOrderDetailsOfSanjinxing = item.getShowUserInOrderDetailsOfSanjinxing();
			UserInfo.showPersonImg(showUserInOrderDetailsOfSanjinxing, holder.siv);
			if (showUserInOrderDetailsOfSanjinxing != null) {
				holder.name.setText(showUserInOrderDetailsOfSanjinxing.getShowName());
			} else {
				holder.name.setText("");
			}
			List<ResponseProduct> products = item.products;
			// Only the first product is read, and its quantity is narrowed to int before the unit
			// is added; if reading it throws, or there are no products, the count is hidden.
			if (products != null && products.size() > 0) {
				ResponseProduct responseProduct = products.get(0);
				try {
					int quantity = (int) responseProduct.productOrder.quantity;
					holder.person_count.setText(quantity + danwei);
					holder.person_count.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					holder.person_count.setVisibility(View.GONE);
				}
			} else {
				holder.person_count.setVisibility(View.GONE);
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicks that clickAble rejects are dropped before any state is changed.
					if (!AvoidDoubleClick.clickAble()) {
						return;
					}
					Sanjinxing_OrderDetailsModule.currentItem = (OrderResponseItem) getItem(position);
					MousekeTools.displayNextUi(null, null, 10124, "", null,
							SpotLiveEngine.userInfo, getActivity());
				}
			});
			return convertView;
		}
	}

	/**
	 * View references cached on a non-driver row through setTag, so they are looked up once per
	 * inflated row.
	 */
	class ViewHolder {
		TextView time;
		TextView order_state;
		TextView start;
		TextView end;
		TextView price;
	}

	/**
	 * View references cached on a driver row; topLine is a plain View that is only recoloured and
	 * resized.
	 */
	class DriverViewHolder {
		LinearLayout bottomLayout;
		SpotliveImageView siv;
		TextView date;
		TextView time;
		TextView name;
		TextView start;
		TextView end;
		TextView person_count;
		TextView price;
		View topLine;
	}

}
