/*
 * Shows a pull-to-refresh list of freight goods orders, either paged nearby orders for a logged-in
 * user or the one-shot result of a route search, with a tappable search header on top. setAndStart
 * builds the views and starts the first nearby fetch through syncUserAssets and getOrders. A
 * successful fetch stores the JSON in nearByStr and posts to uiHander, whose callback rebuilds the
 * lists in notifyNearByList. A route search arrives through sendInitImageMessage and
 * getSearchGoods and replaces the shown list directly in notifySearchList. The mode is carried by
 * canLoadMore, the list state by currentState and the page counters, and the adapter reads
 * showProducts, which both paths refill.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.myapp.AppNavigator;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.UpdateUiHander;
import com.dalrator.sdk.tools.UpdateUiHander.UpdateUiListener;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.net.APNType;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.module.task.MerchantsTask.MerchantsDataListener;
import com.dalrator.sdk.ui.module.wuliushijie.release.WLSJ_SearchAddress;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.wlsj.Wlsj_EnterCityActivity;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyDialog.AyDialogListener;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout.OnRefreshListener;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WuliushijieGoodsNearBy extends SpotliveModule {
	private WLSJ_SearchAddress searchAddress;
	private ExplorerGoodsAdapter explorerGoodsAdapter;
	private PullableListView pullableListView;
	private PullToRefreshLayout refreshLayout;
	private LinearLayout searchLayout;
	private ImageView searchIcon;
	private LinearLayout searchHeaderView;
	/**
	 * Raw JSON text of the latest successful response, from either the nearby fetch or the route
	 * search; both list builders parse its options field.
	 */
	private String nearByStr;
	private UpdateUiHander uiHander;
	private UserInfo userInfo;

	public WuliushijieGoodsNearBy(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		this.transaction = transaction;
		// The no-data layout is shown up front when there is no network; later fetches hide or
		// reshow it through checkData.
		if (APNType.getAPNType(context) == APNType.NoNet) {
			showNodataLayout();
		} else {
			hideNodataLayout();
		}
		Item item = MousekeTools.getItemFromItemId(transaction
				.getTransactionId(), transaction.getParentId());
		if (item != null) {
			String title = item.getTitle();
			if (!title.equals("")) {
				setTitle(title);
			}
		}

		// Views must exist before syncUserAssets, since the fetch callbacks it leads to use
		// explorerGoodsAdapter and the no-data layout.
		initMainLayout();
		syncUserAssets(false, null);
		uiHander = new UpdateUiHander(new UpdateUiListener() {

			@Override
			public void onUpdateUi() {
				// The handler carries only a bare update signal, so the response is read from
				// nearByStr, and nothing happens until a fetch has succeeded.
				if (nearByStr != null) {
					notifyNearByList();
				}
			}
		});

		initCurrentUserInfo();
	}

	@Override
	public void updateList() {
		// Reloads with the current currentState and page, without a dialog and without a pull
		// layout to finish.
		super.updateList();
		hideNodataLayout();
		syncUserAssets(false, null);
	}

	@Override
	public void sendInitImageMessage(String imagePath) {
		super.sendInitImageMessage(imagePath);
		// The passed string is parsed into a start and end address, and the search result then
		// replaces the shown list.
		searchAddress = WLSJ_SearchAddress.getWLSJ_SearchAddress(imagePath);
		getSearchGoods(searchAddress);
	}

	private String getKeyWords(WLSJ_SearchAddress searchAddress) {
		// The keyword is the start tag, the start address, a dash, the end tag and the end
		// address, in that order.
		return WuliushijieTools.startTag + searchAddress.startAddress + "-" + WuliushijieTools.endTag + searchAddress.endAddress;
	}

	private void getSearchGoods(WLSJ_SearchAddress searchAddress) {
		String keyWords = getKeyWords(searchAddress);
		// Clearing canLoadMore marks search mode: a later pull-up only closes the indicator, and
		// an empty result shows the search message in checkData.
		canLoadMore = false;
		MerchantsTask task = new MerchantsTask(context, transaction
				.getTransactionId() + "", 7, keyWords, -1);
		task.setMerchantsDataListener(new MerchantsDataListener() {

			@Override
			public void onSuccess(String dataStr) {
				nearByStr = dataStr;
				notifySearchList();
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailed() {
				// On failure the shown list empties so the no-data layout appears; nearByProducts
				// is kept.
				showProducts.clear();
				checkData();
				explorerGoodsAdapter.notifyDatas();
			}
		});
		task.executeFirst(taskTag);
	}

	private void initCurrentUserInfo() {
		String userInfo = DalratorLoginAdapter.getUserInfoStr();
		if (userInfo != null) {
			this.userInfo = UserInfo.getUserInfo(userInfo);
		}
	}

	private void notifySearchList() {
		String options = "";
		try {
			JSONObject jsonObject = new JSONObject(nearByStr);
			options = jsonObject.has("options") ? jsonObject
					.getString("options") : "";
			// showProducts is replaced by a new list here, so setMdatas must follow or the adapter
			// would keep the old one; nearByProducts and nextPage are left untouched.
			showProducts = MerchantsProduct.getMerchantsProductsFromStr(options);
			explorerGoodsAdapter.setMdatas(showProducts);
			explorerGoodsAdapter.notifyDatas();
		} catch (JSONException e) {
			e.printStackTrace();
			showProducts.clear();
			explorerGoodsAdapter.setMdatas(showProducts);
			explorerGoodsAdapter.notifyDatas();
		}
		// Passing null only rechecks the empty state, since no pull indicator runs for a search.
		afterOperationList(null);
	}

	private void notifyNearByList() {
		try {
			JSONObject jsonObject = new JSONObject(nearByStr);
			String options = jsonObject.has("options") ? jsonObject
					.getString("options") : "";
			List<MerchantsProduct> products = MerchantsProduct
					.getMerchantsProductsFromStr(options);

			// REFRESH restarts paging and LoadMore appends. Example: a refresh sets nextPage to 2;
			// a load-more returning 5 items fetched page 2 and moves nextPage to 3, while an empty
			// page leaves it at 2 so the same page is asked for next time.
			switch (currentState) {
			case REFRESH:
				nearByProducts.clear();
				showProducts.clear();
				for (MerchantsProduct product : products) {
					showProducts.add(product);
					nearByProducts.add(product);
				}
				nextPage = firstPage + 1;
				break;
			case LoadMore:
				for (MerchantsProduct product : products) {
					nearByProducts.add(product);
				}
				if (products.size() > 0) {
					nextPage += 1;
					// showProducts is rebuilt as a copy of nearByProducts rather than appended to,
					// so both lists hold the same items in the same order.
					showProducts.clear();
					for (MerchantsProduct product : nearByProducts) {
						showProducts.add(product);
					}
				}
				break;
			}
			explorerGoodsAdapter.setMdatas(showProducts);
			explorerGoodsAdapter.notifyDatas();
			// This check runs after the rebuild, so the empty state reflects the new list even if
			// getOrders' onSuccess checked it before the handler ran.
			afterOperationList(null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private Drawable initDrawable(Context context, int resId) {
		// The drawable gets square bounds whose side is two fifths of the title bar height passed
		// through getRightSize.
		int imgWidth = (int) MousekeTools.getRightSize(AppConfig.titleBarHeight * 2 / 5, 0,
				0);
		Drawable drawable = context.getResources().getDrawable(resId);
		drawable.setBounds(0, 0, imgWidth, imgWidth);
		return drawable;
	};

	private void initSearchLayout() {
		searchHeaderView = (LinearLayout) View
				.inflate(
						context,
						ResourceIndexer
								.getResourceId("R.layout.wlsj_search_simple"),
						null);
		searchLayout = (LinearLayout) findViewById(searchHeaderView,
				ResourceIndexer.getResourceId("R.id.wlsj_search_simple_layout"));
		// The search box fills the width and is three quarters of the title bar high.
		LinearLayout.LayoutParams searchLayousParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, AppConfig.titleBarHeight * 3 / 4);
		searchLayout.setLayoutParams(searchLayousParams);
		searchIcon = (ImageView) findViewById(searchHeaderView, ResourceIndexer
				.getResourceId("R.id.wlsj_search_simple_icon"));
		searchIcon.setImageDrawable(initDrawable(context, ResourceIndexer
				.getResourceId("R.drawable.search_icon_gray")));
		// The icon is one twentieth of the screen width, e.g. 54 px on a 1080 px screen.
		int iconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 20;
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
				iconWidth, iconWidth);
		iconParams.gravity = Gravity.CENTER;
		searchIcon.setLayoutParams(iconParams);

		searchLayout.setBackgroundResource(ResourceIndexer
				.getResourceId("R.drawable.bg_white_bian_gray_pad_2dp"));

		searchHeaderView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// AvoidDoubleClick gates rapid taps so only one city picker starts; its result
				// returns to the hosting activity under RESULT_Common_Route, so context must be a
				// FragmentActivity.
				if (AvoidDoubleClick.clickAble()) {
					Intent i = new Intent(context, Wlsj_EnterCityActivity.class);
					((FragmentActivity) context).startActivityForResult(i,
							DazibaoModule.RESULT_Common_Route);
				}
			}
		});
	}

	private void initRefreshListView() {
		refreshLayout = (PullToRefreshLayout) View.inflate(context,
				ResourceIndexer.getResourceId("R.layout.personal_space"), null);
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// A refresh reloads page one and hands the layout down so its indicator can be
				// finished.
				currentState = REFRESH;
				syncUserAssets(true, pullToRefreshLayout);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				currentState = LoadMore;
				// In search mode canLoadMore is false, so the pull-up is ended at once without a
				// request.
				if (canLoadMore) {
					currentState = LoadMore;
					syncUserAssets(true, pullToRefreshLayout);
				} else {
					afterOperationList(pullToRefreshLayout);
				}
			}
		});

		pullableListView = (PullableListView) findViewById(
				refreshLayout,
				ResourceIndexer
						.getResourceId("R.id.personal_space_listview"));

		Drawable divider = new ColorDrawable(Color.GRAY);
		// Integer math gives 255 * 10 / 100 = 25, about ten percent opacity.
		int alpha = 0xff * 10 / 100;
		divider.setAlpha(alpha);
		pullableListView.setDivider(divider);
		pullableListView.setDividerHeight(0);
	}

	private void initMainLayout() {
		// The header is built before the list and added before setAdapter, which ListView requires
		// on older Android versions.
		initSearchLayout();
		initRefreshListView();

		currentLayout.addView(refreshLayout, params);

		pullableListView.addHeaderView(searchHeaderView);
		explorerGoodsAdapter = new ExplorerGoodsAdapter();
		// The adapter starts on the empty showProducts list so getCount works before any fetch.
		explorerGoodsAdapter.setMdatas(showProducts);
		pullableListView.setAdapter(explorerGoodsAdapter);
	}

	/**
	 * currentState selects which page getCurrentPage returns and which pull indicator
	 * afterOperationList finishes.
	 */
	private final static int REFRESH = 1, LoadMore = 2;
	private int currentState = REFRESH;
	private int firstPage = 1;
	/**
	 * nextPage is the page a load-more asks for; it equals firstPage until a refresh result sets
	 * it to 2.
	 */
	private int nextPage = firstPage;

	private int getCurrentPage() {
		int page = 0;
		switch (currentState) {
		case REFRESH:
			page = firstPage;
			break;
		case LoadMore:
			page = nextPage;
			break;
		}
		return page;
	}

	private void syncUserAssets(final boolean hasDialog,
			final PullToRefreshLayout pullToRefreshLayout) {
		// When logged in but no user info is stored locally, the info is fetched and saved first
		// and orders load in its callback; logged-out users get no request, and only a running
		// pull indicator is closed.
		if (DalratorLoginAdapter.hasLogin()) {
			if (DalratorLoginAdapter.getUserInfoFromLocal() == null) {
				DalratorLoginAdapter.tagEditUserInfo();
				DalratorLoginAdapter.saveUserInfo(context,
						new GetUserInfoInterface() {

							@Override
							public void afterGetUserInfo(String userInfoStr) {
								userInfo = UserInfo.getUserInfo(userInfoStr);
								getOrders(hasDialog, pullToRefreshLayout);
							}
						});
			} else {
				getOrders(hasDialog, pullToRefreshLayout);
			}
		} else if (pullToRefreshLayout != null) {
			afterOperationList(pullToRefreshLayout);
		}
	}

	/**
	 * True in nearby mode, set by getOrders; false in search mode, set by getSearchGoods.
	 */
	boolean canLoadMore = false;

	private void getOrders(boolean hasDialog,
			final PullToRefreshLayout pullToRefreshLayout) {
		// Any nearby fetch switches the module back to nearby mode, re-enabling load-more.
		canLoadMore = true;
		String total = WuliushijieTools.searchTotal;
		MerchantsTask task = new MerchantsTask(transaction.getTransactionId()
				+ "", 7, total, getCurrentPage(), context);
		// hasDialog is false for the initial load and updateList, and true for pull gestures.
		task.hideDialog(hasDialog);
		task.setMerchantsDataListener(new MerchantsDataListener() {

			@Override
			public void onSuccess(String dataStr) {
				nearByStr = dataStr;
				// The list is rebuilt on the handler's message rather than here, while
				// afterOperationList below closes the pull indicator right away.
				uiHander.sendUpdateUiMsg();
				afterOperationList(pullToRefreshLayout);
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailed() {
				// On failure the lists are kept as they are and only the view is refreshed.
				explorerGoodsAdapter.notifyDatas();
				afterOperationList(pullToRefreshLayout);
			}
		});
		task.executeFirst(taskTag);
	}

	private void afterOperationList(PullToRefreshLayout pullToRefreshLayout) {
		checkData();
		if (pullToRefreshLayout != null) {
			// Only the indicator for the gesture in progress is finished.
			switch (currentState) {
			case REFRESH:
				pullToRefreshLayout.refreshFinish(0);
				break;
			case LoadMore:
				pullToRefreshLayout.loadmoreFinish(0);
				break;
			}
		}
	}

	private void checkData() {
		// With canLoadMore true the message reports no nearby orders; otherwise it reports no
		// matching goods for the search.
		if (showProducts.size() == 0) {
			showNodataLayout();
			if (canLoadMore) {
				setNodataDesc("附近没有订单发布");
			} else {
				setNodataDesc("未搜索到相关货源");
			}
		} else {
			hideNodataLayout();
		}
	}

	/**
	 * showProducts is what the adapter displays; nearByProducts accumulates all nearby pages
	 * across load-mores and is copied into showProducts.
	 */
	private List<MerchantsProduct> showProducts = new ArrayList<MerchantsProduct>();
	private List<MerchantsProduct> nearByProducts = new ArrayList<MerchantsProduct>();

	class MyViewHolder {
		SpotliveImageView icon;
		TextView city;
		TextView desc;
	}

	class ExplorerGoodsAdapter extends BaseAdapter {
		List<MerchantsProduct> mDatas;
		/**
		 * Sizes derive from screen width, e.g. on a 1080 px screen iconSize is 108, iconWidth 270
		 * and minHeight 216.
		 */
		int txtSize = AppConfig.baseTextSize - 2;
		int iconSize = SpotliveTabBarRootActivity.getScreenWidth() / 10;
		int iconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;
		int minHeight = iconWidth * 4 / 5;
		LinearLayout.LayoutParams currentIconP, minIconP = new LinearLayout.LayoutParams(
				iconWidth, minHeight), qiangIconP;
		int layoutPad;
		LinearLayout.LayoutParams iconParams;

		public ExplorerGoodsAdapter() {
			minIconP.gravity = Gravity.CENTER;
			layoutPad = SpotliveTabBarRootActivity.getScreenWidth() / 60;
			int qiangdanIcon = SpotliveTabBarRootActivity.getScreenWidth() / 8;
			// Of these, only iconParams is applied to rows, giving each row icon a square a tenth
			// of the screen wide.
			iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
			qiangIconP = new LinearLayout.LayoutParams(qiangdanIcon, qiangdanIcon);
		}

		public void setMdatas(List<MerchantsProduct> mDatas) {
			this.mDatas = mDatas;
		}

		public void notifyDatas() {
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mDatas.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			MyViewHolder holder;
			// Rows are inflated and styled once; recycled views reuse the holder stored in the tag
			// and only get new text and a new click listener.
			if (convertView == null) {
				holder = new MyViewHolder();
				convertView = View.inflate(context, ResourceIndexer
						.getResourceId("R.layout.wlsj_nearby"), null);
				holder.icon = (SpotliveImageView) convertView
						.findViewById(ResourceIndexer
								.getResourceId("R.id.wlsj_nearby_icon"));
				holder.city = (TextView) convertView
						.findViewById(ResourceIndexer
								.getResourceId("R.id.wlsj_nearby_city"));
				holder.desc = (TextView) convertView
						.findViewById(ResourceIndexer
								.getResourceId("R.id.wlsj_nearby_desc"));
				convertView
						.setBackgroundResource(ResourceIndexer
								.getResourceId("R.drawable.listview_bg_item"));
				holder.icon.setLayoutParams(iconParams);
				holder.icon.setImageResource(ResourceIndexer
						.getResourceId("R.drawable.wlsj_qiangdan_icon"));
				holder.city.setTextColor(Color.BLACK);
				holder.desc.setTextColor(Color.GRAY);
				holder.city.setTextSize(txtSize);
				holder.desc.setTextSize(txtSize - 2);
				holder.desc.setSingleLine();
				holder.desc.setEllipsize(TruncateAt.END);
				convertView.setTag(holder);
			} else {
				holder = (MyViewHolder) convertView.getTag();
			}

			MerchantsProduct product = mDatas.get(position);
			StringBuffer buffer = new StringBuffer();
			double weight = product.getWeight();
			String driverRequire = product.getName();
			String carType = WuliushijieTools.getResultOfAttr(product, "OTHERINFO", "VOLUME");
			String useTime = WuliushijieTools.getResultOfAttr(product, "OTHERINFO", "USETIME");
			// The reservation wrapper is stripped from the use time and, unless the reservation
			// word remains, only the text before the first space is kept, e.g. "A B" becomes "A".
			useTime = useTime.replace("预约（", "");
			useTime = useTime.replace("）", "");
			String[] temps = useTime.split(" ");
			useTime = temps.length > 0 && !useTime.contains("预约") ? temps[0] : useTime;
			buffer.append(useTime);
			
			// Weight is shown divided by 1000 with a tonne unit and left out when zero, e.g. 2500
			// gives " , 2.5吨".
			String tempStr = weight - 0 == 0 ? "" : " , "
					+ weight / 1000 + "吨";
			buffer.append(tempStr);

			double carTypeD = 0;
			// A volume that does not parse counts as zero and is left out, as is an explicit zero.
			try {
				carTypeD = Double.parseDouble(carType);
			} catch (Exception e) {
			}
			
			String tempStr2 = carTypeD - 0 == 0 ? "" : " , "
					+ carType + "方";
			buffer.append(tempStr2);
			
			// The product name holds the driver requirement and is appended last, only when
			// non-empty.
			if (!driverRequire.equals("")) {
				buffer.append(" , " + driverRequire);
			}
			holder.desc.setText(buffer.toString());
			
			List<SuyunSingleAddressInfo> datas = WuliushijieTools.getAddressListFromProduct(product);
			int size = datas.size();
			StringBuffer sbBuffer = new StringBuffer();
			// Non-empty streets are joined with " - " and blanks skipped, e.g. "A", "", "B" gives
			// "A - B".
			for (int i = 0; i < size; i++) {
				String tempStr0 = datas.get(i).street;
				if (!tempStr0.equals("")) {
					if (sbBuffer.length() > 0) {
						sbBuffer.append(" - ");
					}
					sbBuffer.append(tempStr0);
				}
			}
			
			carType = WuliushijieTools.getResultOfAttr(product, "OTHERINFO", "CARTYPE");
			// The title line is the car type, followed by the street route when there is one.
			carType = sbBuffer.toString().equals("") ? carType : carType 
					+ " , " + sbBuffer.toString();
			holder.city.setText(carType);
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only certified users reach bidding: the tapped product goes into
					// WuliushijieBidding's static currentProduct with the previous bid cleared,
					// then displayNextUi is called with 10080; others see a message whose OK leads
					// to certification.
					if (WuliushijieTools.hasRenzheng(userInfo)) {
						// showProducts and mDatas are the same list, since every setMdatas call
						// passes showProducts, so position indexes the tapped row.
						WuliushijieBidding.currentProduct = showProducts.get(position);
						WuliushijieBidding.currentGoodsBid = null;
						MousekeTools.displayNextUi(null, null,
								10080, "", null, SpotLiveEngine.userInfo,
								context);
					} else {
						AyDialog.showSimpleMsgOnlyOk(context,
								"请在通过车主认证后参与竞价", new AyDialogListener() {

									@Override
									public void afterClick() {
										AppNavigator.showCertification();
									}
								});
					}
				}
			});
			return convertView;
		}
	}
}
