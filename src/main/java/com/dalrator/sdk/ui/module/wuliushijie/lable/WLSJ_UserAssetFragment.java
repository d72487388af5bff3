/*
 * Shows the logged-in user's submitted freight requests as a paged pull-to-refresh list. Refresh
 * and load-more gestures, and updateUiView when the static refreshBids flag is set, all call
 * getUserAssets. It requests AppConfig.userAssetsUrl with a page number taken from currentState,
 * then merges the parsed MerchantsProduct list into allProducts and showProducts. MyAdapter binds
 * showProducts to rows, and a row tap stores its product in WuliushijieBuyerBids.currentProduct
 * before opening the next screen.
 */
package com.dalrator.sdk.ui.module.wuliushijie.lable;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.ui.module.base.merchants.BaseUserAssetListViewAdapter;
import com.dalrator.sdk.ui.module.sanjinxing.fragments.SanjinxingBaseFragment;
import com.dalrator.sdk.ui.module.suyun.AddressAdapter;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderStep1Module;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.wuliushijie.WuliushijieBuyerBids;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyListView;
import com.dalrator.sdk.ui.view.TextView_Login;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class WLSJ_UserAssetFragment extends SanjinxingBaseFragment {

	/**
	 * Static, so it is set outside this fragment; it is cleared as soon as a refresh starts from
	 * it.
	 */
	public static boolean refreshBids = false;
	private MyAdapter myAdapter;
	private List<MerchantsProduct> showProducts;
	/**
	 * Holds every product loaded across pages, while showProducts is the copy the adapter shows.
	 */
	private List<MerchantsProduct> allProducts;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The lists must exist before the adapter is given showProducts.
		init();

		myAdapter = new MyAdapter();
		myAdapter.setProducts(showProducts);
		pullableListView.setAdapter(myAdapter);
	}

	@Override
	public void updateUiView() {
		super.updateUiView();
		if (myAdapter != null)
			myAdapter.notifyDataSetChanged();
		// The adapter check means the flag is only acted on after onCreate has run. The request
		// uses no pull layout, so there is no gesture to finish.
		if (refreshBids && myAdapter != null) {
			refreshBids = false;
			currentState = REFRESH;
			getUserAssets(true, null);
		}
	}

	private void init() {
		showProducts = new ArrayList<MerchantsProduct>();
		allProducts = new ArrayList<MerchantsProduct>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (myAdapter != null)
			myAdapter.notifyDataSetChanged();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void sendRefreshRequest(Boolean showDialogFlag, PullToRefreshLayout contentView) {
		getUserAssets(showDialogFlag, contentView);
	}

	@Override
	public void sendLoadMoreRequest(Boolean showDialogFlag, PullToRefreshLayout contentView) {
		getUserAssets(showDialogFlag, contentView);
	}

	private void getUserAssets(boolean showDialogFlag, final PullToRefreshLayout pullToRefreshLayout) {
		// Without a login, no request is sent; afterOperationList still ends the pull gesture.
		if (!DalratorLoginAdapter.hasLogin()) {
			afterOperationList(pullToRefreshLayout);
			return;
		}
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(getActivity());
		task.hideDialog(showDialogFlag);
		String url = AppConfig.userAssetsUrl;
		// For example, state 2 with nextPage 3 requests "?page=3".
		url = url + "?page=" + getCurrentPage();
		task.setRequestUrl(url, null);
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String object) {
				// notifySuccessResult already updates the no-data view; the call after it also
				// finishes the pull gesture for this layout.
				notifySuccessResult(object);
				afterOperationList(pullToRefreshLayout);
			}

			@Override
			public void onFailed(String error) {
				notifyFailedResult();
				afterOperationList(pullToRefreshLayout);
			}
		});
		task.execute();
	}

	/**
	 * 操作列表
	 * 
	 * @param pullToRefreshLayout
	 */
	private void afterOperationList(PullToRefreshLayout pullToRefreshLayout) {
		// The no-data view is updated even when there is no pull layout to finish.
		checkForums();
		if (pullToRefreshLayout != null) {
			switch (currentState) {
			// State 1 ends a pull-down refresh and state 2 ends a load-more; other states only
			// update the no-data view.
			case 1:
				pullToRefreshLayout.refreshFinish(0);
				break;
			case 2:
				pullToRefreshLayout.loadmoreFinish(0);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 通知全部失败状态
	 */
	private void notifyFailedResult() {
		// A failed request leaves both lists as they were and only redraws and rechecks for empty
		// data.
		notifyAdapter();
		afterOperationList(null);
	}

	/**
	 * 通知全部刷新成功
	 */
	private void notifySuccessResult(String result) {
		List<MerchantsProduct> merchantsProductsList = MerchantsProduct.getMerchantsProductsFromJsonArray(result);
		switch (currentState) {
		// Refresh replaces both lists and restarts paging; with firstPage 1, the next load-more
		// asks for page 2.
		case 1:
			allProducts.clear();
			showProducts.clear();
			for (MerchantsProduct p : merchantsProductsList) {
				showProducts.add(p);
				allProducts.add(p);
			}
			this.nextPage = this.firstPage + 1;
			break;
		case 2:
			// Load-more appends to allProducts and rebuilds showProducts from it. With 10 loaded
			// and 5 returned, both hold 15 and nextPage goes from 2 to 3. An empty page leaves
			// nextPage unchanged, so the next load-more asks for the same page.
			for (MerchantsProduct p : merchantsProductsList) {
				allProducts.add(p);
			}
			if (merchantsProductsList.size() > 0) {
				nextPage++;
				showProducts.clear();
				for (MerchantsProduct p : allProducts) {
					showProducts.add(p);
				}
			}
			break;
		}
		notifyAdapter();
		afterOperationList(null);
	}

	private void notifyAdapter() {
		myAdapter.setProducts(showProducts);
		myAdapter.notifyDataSetChanged();
	}

	/**
	 * 获取当前页码
	 * 
	 * @return
	 */
	private int getCurrentPage() {
		// Any state other than 1 or 2 requests page 0.
		int page = 0;
		switch (currentState) {
		case 1:
			page = firstPage;
			break;
		case 2:
			page = nextPage;
			break;
		default:
			break;
		}
		return page;
	}

	private void checkForums() {
		// An empty or null list shows the "_ui_no_data_" text resource in place of the list.
		if (showProducts == null || showProducts.size() <= 0) {
			String noData = MousekeTools.getTextFromResId(getActivity(), "_ui_no_data_");
			showNodataLayout(noData);
		} else {
			hideNodataLayout();
		}
	}

	class MyAdapter extends BaseUserAssetListViewAdapter {

		int iconSize = SuyunOrderStep1Module.drawableSize;
		/**
		 * One fifth of the icon size, for example 50 / 5 = 10 px on each side.
		 */
		int margin = iconSize / 5;
		LinearLayout.LayoutParams iconParams;
		int layoutPad;
		int iconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;
		/**
		 * On a 1080 px screen this is 270 px wide by 216 px high.
		 */
		int minHeight = iconWidth * 4 / 5;
		LinearLayout.LayoutParams minIconP = new LinearLayout.LayoutParams(iconWidth, minHeight);
		LinearLayout.LayoutParams currentIconP;

		public MyAdapter() {
			minIconP.gravity = Gravity.CENTER;
			// For example 1080 / 60 = 18 px of padding around each row.
			layoutPad = SpotliveTabBarRootActivity.getScreenWidth() / 60;
			iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
			iconParams.setMargins(margin, margin, margin, margin);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			MyViewHolder holder;
			// Setup that never changes per row, such as hiding the distance title and the comment
			// views and styling the check text, is done only when a row view is first inflated;
			// recycled views reuse it through the holder.
			if (convertView == null) {
				holder = new MyViewHolder();
				convertView = View.inflate(getActivity(), ResourceIndexer.getResourceId("R.layout.wuliushijie_user_asset_item"), null);
				convertView.setPadding(layoutPad, layoutPad, layoutPad, layoutPad);
				holder.carTypeTitle = (TextView_Login) convertView.findViewById(ResourceIndexer
						.getResourceId("R.id.user_asset_item_car_type_title"));
				holder.carType = (TextView_Login) convertView.findViewById(ResourceIndexer.getResourceId("R.id.user_asset_item_car_type"));
				holder.userCarTimeTitle = (TextView_Login) convertView.findViewById(ResourceIndexer
						.getResourceId("R.id.user_asset_item_usercar_time_title"));
				holder.userCarTime = (TextView_Login) convertView.findViewById(ResourceIndexer
						.getResourceId("R.id.user_asset_item_usercar_time"));
				holder.commontTitle = (TextView_Login) convertView
						.findViewById(ResourceIndexer.getResourceId("R.id.user_asset_item_commont_title"));
				holder.commont = (TextView_Login) convertView.findViewById(ResourceIndexer.getResourceId("R.id.user_asset_item_commont"));
				holder.distanceTitle = (TextView_Login) convertView.findViewById(ResourceIndexer
						.getResourceId("R.id.user_asset_item_distance_title"));
				holder.distance = (TextView_Login) convertView.findViewById(ResourceIndexer.getResourceId("R.id.user_asset_item_distance"));
				holder.distanceIcon = (ImageView) convertView.findViewById(ResourceIndexer
						.getResourceId("R.id.user_asset_item_distance_title_icon"));
				holder.distanceIcon.setLayoutParams(iconParams);
				holder.distanceIcon.setImageResource(ResourceIndexer.getResourceId("R.drawable.wuliushijie_distance"));
				holder.goodsInfoTitle = (TextView_Login) convertView
						.findViewById(ResourceIndexer.getResourceId("R.id.user_asset_item_goodsinfo_title"));
				holder.goodsInfo = (TextView_Login) convertView.findViewById(ResourceIndexer.getResourceId("R.id.user_asset_item_goodsinfo"));
				holder.check = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.user_asset_item_check"));
				holder.check.setTextColor(ThemeColors.highlightColor);
				holder.check.setTextSize(AppConfig.baseTextSize - 5);
				holder.distanceTitle.setVisibility(View.GONE);
				holder.commontTitle.setVisibility(View.GONE);
				holder.commont.setVisibility(View.GONE);
				holder.addressList = (AyListView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.user_asset_item_addresslist"));
				holder.addressAdapter = new AddressAdapter(getActivity());
				convertView.setBackgroundResource(ResourceIndexer.getResourceId("R.drawable.listview_bg_item"));
				convertView.setTag(holder);
			} else {
				holder = (MyViewHolder) convertView.getTag();
			}

			holder.check.setText("查看竞价");
			final MerchantsProduct mItem = (MerchantsProduct) getItem(position);
			holder.goodsInfoTitle.setText("提交时间: ");
			holder.goodsInfo.setText(ShopOrder.getStrTime(mItem.getNewFrom()));
			holder.carType.setText(WuliushijieTools.getResultOfAttr(mItem, "OTHERINFO", "CARTYPE"));
			holder.userCarTime.setText(WuliushijieTools.getResultOfAttr(mItem, "OTHERINFO", "USETIME"));
			holder.distance.setText(WuliushijieTools.getResultOfAttr(mItem, "OTHERINFO", "MILEAGE"));
			// Each holder keeps one AddressAdapter and only swaps its list, so a recycled row
			// shows the new product's addresses.
			holder.addressAdapter.setList(WuliushijieTools.getAddressListFromProduct(mItem));
			holder.addressList.setAdapter(holder.addressAdapter);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The product is read from showProducts by the captured position, not taken
					// from mItem.
					WuliushijieBuyerBids.currentProduct = showProducts.get(position);
					MousekeTools.displayNextUi(null, null, 10079, "", null, SpotLiveEngine.userInfo,
							getActivity());
				}
			});
			return convertView;
		}
	}

	/**
	 * Caches the child views of a row so recycled rows skip the findViewById lookups.
	 */
	static class MyViewHolder {
		TextView_Login carTypeTitle;
		TextView_Login carType;
		TextView_Login userCarTimeTitle;
		TextView_Login userCarTime;
		TextView_Login commontTitle;
		TextView_Login commont;
		TextView_Login distanceTitle;
		TextView_Login distance;
		ImageView distanceIcon;
		TextView_Login goodsInfoTitle;
		TextView_Login goodsInfo;
		TextView check;
		AyListView addressList;
		AddressAdapter addressAdapter;
	}
}
