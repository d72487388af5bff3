/*
 * Lists logistics-line merchants in a pull-to-refresh list, with a search header at the top. Two
 * request paths fill the same showBooth list behind one adapter. getOrders pages through the
 * "物流专线" category using page numbers shuffled on each refresh, appending on load-more.
 * sendInitImageMessage instead runs a keyword search built from a start and end address and
 * replaces the list. currentState is set before each request and decides which page is asked for,
 * how results merge into allBooths and showBooth, and which finish call the pull layout receives.
 * Tapping a row passes the merchant to WLSJBoothDetailsModule through its static field and opens
 * the next screen.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.module.wuliushijie.release.WLSJ_SearchAddress;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.wlsj.Wlsj_EnterCityActivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WLSJLinesModule extends SpotliveModule {
	private PullToRefreshLayout refreshLayout;
	private PullableListView pullableListView;

	private static final int REFRESH = 1;
	private static final int LoadMore = 2;
	private int currentState = REFRESH;
	private int firstPage = 1; // 起始页码

	/**
	 * After a refresh this becomes 2. It only grows by one when a load-more returns merchants.
	 */
	private int nextPage = firstPage; // 下一页的页号
	/**
	 * True while paging and false after a keyword search. It decides whether load-more fetches
	 * anything and which empty-list text is shown.
	 */
	boolean canLoadMore = false;
	private LinearLayout searchLayout;
	private ImageView searchIcon;
	private WLSJ_SearchAddress searchAddress;
	private LinearLayout searchHeaderView;
	/**
	 * A shuffled list of page numbers. getCurrentPage uses the logical page as an index into it,
	 * so requests follow a random page order.
	 */
	private List<Integer> pages;
	/**
	 * initPages fills pages with 1 to 1000.
	 */
	private int pagesLength = 1000; // 页面分页数量

	public WLSJLinesModule(Context context) {
		super(context);

	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		this.transaction = transaction;
		item = MousekeTools.getItemWithTransaction(transaction);
		if (item != null) {
			setTitle(item.getTitle());
		}
		initMainLayout();
		// The first load keeps the dialog and passes no pull layout, so no finish animation is
		// called. currentState starts at REFRESH, so the pages are shuffled before this request.
		syncBooths(false, null);
	}

	private void initRefreshListView() {
		refreshLayout = (PullToRefreshLayout) View.inflate(context, ResourceIndexer.getResourceId("R.layout.personal_space"), null);
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				currentState = REFRESH;
				syncBooths(true, pullToRefreshLayout);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				currentState = LoadMore;
				// In search mode nothing is fetched; only the load-more animation is closed.
				if (canLoadMore) {
					currentState = LoadMore;
					syncBooths(true, pullToRefreshLayout);
				} else {
					afterOperationList(pullToRefreshLayout);
				}
			}
		});
		pullableListView = (PullableListView) findViewById(refreshLayout, ResourceIndexer.getResourceId("R.id.personal_space_listview"));
		Drawable divider = new ColorDrawable(Color.GRAY);
		// The grey divider gets a faint alpha, but its height is set to 0 below.
		divider.setAlpha(25);
		pullableListView.setDivider(divider);
		pullableListView.setDividerHeight(0);
		pullableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (AvoidDoubleClick.clickAble()) {
					// Positions count the search header, so header views are subtracted to index
					// showBooth. With one header, position 3 maps to index 2.
					int index = position - pullableListView.getHeaderViewsCount();
					// The static field must be set before the next screen opens, because that
					// module reads it in setAndStart.
					WLSJBoothDetailsModule.currentMerchants = showBooth.get(index);
					MousekeTools.displayNextUi(null, null, 10076, null, null, SpotLiveEngine.userInfo, context);
				}
			}
		});
	}

	WLSJBoothAdapter boothAdapter;

	private void initMainLayout() {
		initSearchLayout();
		initRefreshListView();
		currentLayout.addView(refreshLayout, params);
		// The header is added before setAdapter, which older ListView versions require.
		pullableListView.addHeaderView(searchHeaderView);
		boothAdapter = new WLSJBoothAdapter();
		// The adapter keeps a reference to showBooth. Any method that assigns a new list to
		// showBooth must call setMdatas again.
		boothAdapter.setMdatas(showBooth);
		pullableListView.setAdapter(boothAdapter);
	}

	@Override
	public void sendInitImageMessage(String startProvince) {
		super.sendInitImageMessage(startProvince);
		// The province text becomes a search address whose results replace the paged list.
		searchAddress = WLSJ_SearchAddress.getWLSJ_SearchAddress(startProvince);
		getSearchBooths(searchAddress);
	}

	private Drawable initDrawable(Context context, int resId) {
		// The icon side is two fifths of the title bar height (a 100px bar gives 40), then
		// adjusted by getRightSize.
		int imgSize = AppConfig.titleBarHeight * 2 / 5;
		imgSize = (int) MousekeTools.getRightSize(imgSize, 0, 0);
		Drawable drawable = context.getResources().getDrawable(resId);
		drawable.setBounds(0, 0, imgSize, imgSize);
		return drawable;
	}

	private void initSearchLayout() {
		searchHeaderView = (LinearLayout) View.inflate(context, ResourceIndexer.getResourceId("R.layout.wlsj_search_simple"), null);
		searchLayout = (LinearLayout) findViewById(searchHeaderView, ResourceIndexer.getResourceId("R.id.wlsj_search_simple_layout"));
		// The search box is three quarters of the title bar high; for example, 100 gives 75.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppConfig.titleBarHeight * 3 / 4);
		searchLayout.setLayoutParams(params);
		searchIcon = (ImageView) findViewById(searchHeaderView, ResourceIndexer.getResourceId("R.id.wlsj_search_simple_icon"));
		searchIcon.setImageDrawable(initDrawable(context, ResourceIndexer.getResourceId("R.drawable.search_icon_gray")));
		searchLayout.setBackgroundResource(ResourceIndexer.getResourceId("R.drawable.bg_white_bian_gray_pad_2dp"));
		searchHeaderView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					Intent intent = new Intent(context, Wlsj_EnterCityActivity.class);
					((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_Common_Route);
				}
			}
		});
	}

	/**
	 * Reads the "options" string (empty if the key is absent), parses merchants, drops overdue
	 * ones and orders them by random priority. It assigns a new list to showBooth, so the adapter
	 * is given the list again; allBooths is not touched.
	 */
	private void notifySearchList(String json) {
		String options = "";
		try {
			JSONObject optionsByPageId = new JSONObject(json);
			if (optionsByPageId.has("options")) {
				options = optionsByPageId.getString("options");
			}
			// 获得的商家
			showBooth = Merchants.getMerchants(options);
			showBooth = Merchants.removeOverdueBooth(showBooth);
			showBooth = Merchants.getMerchantsByRandomPriority(showBooth);
			checkData();
			boothAdapter.setMdatas(showBooth);
			boothAdapter.notifyDatas();
			afterOperationList(null);
		} catch (JSONException e) {
			e.printStackTrace();
			showBooth.clear();
			checkData();
			boothAdapter.setMdatas(showBooth);
			boothAdapter.notifyDatas();
			afterOperationList(null);
		}

	}

	/**
	 * allBooths gathers every page loaded since the last refresh. showBooth is what the adapter
	 * draws, rebuilt from allBooths after each non-empty load-more.
	 */
	private List<Merchants> allBooths = new ArrayList<Merchants>();
	private List<Merchants> showBooth = new ArrayList<Merchants>();

	private void notifyNearByList(String json) {
		try {
			String options = "";
			JSONObject optionsByPageId = new JSONObject(json);
			if (optionsByPageId.has("options")) {
				options = optionsByPageId.getString("options");
			}
			// 获得的商家
			List<Merchants> merchants = Merchants.getMerchantsByRandomPriority(Merchants.removeOverdueBooth(Merchants.getMerchants(options)));
			switch (currentState) {
			case REFRESH:
				// A refresh replaces both lists with this page and points nextPage at page 2.
				allBooths.clear();
				showBooth.clear();
				for (Merchants booth : merchants) {
					showBooth.add(booth);
					allBooths.add(booth);
				}
				nextPage = firstPage + 1;
				break;
			case LoadMore:
				for (Merchants booth : merchants) {
					allBooths.add(booth);
				}
				// An empty load-more page leaves nextPage unchanged, so the next load-more asks
				// for the same slot again.
				if (merchants.size() > 0) {
					nextPage = nextPage + 1;
					showBooth.clear();
					for (Merchants booth : allBooths) {
						showBooth.add(booth);
					}
				}
				break;
			default:
				break;
			}
			boothAdapter.setMdatas(showBooth);
			boothAdapter.notifyDatas();
			afterOperationList(null);
		} catch (JSONException e) {
			// On a parse failure both lists stay as they were; only the finish and no-data steps
			// run.
			e.printStackTrace();
			afterOperationList(null);
		}
	}

	/**
	 * Returns logical page 1 for a refresh and nextPage for load-more. When pages is filled it
	 * returns pages.get(logical) instead. For example, with pages = [512, 7, 903, ...], a refresh
	 * requests 7; index 0 is never read.
	 */
	private int getCurrentPage() {
		int mPageType = 0;
		switch (currentState) {
		case REFRESH:
			mPageType = firstPage;
			break;
		case LoadMore:
			mPageType = nextPage;
			break;
		default:
			break;
		}
		if (pages == null || pages.size() == 0) {
			return mPageType;
		}
		return pages.get(mPageType);
	}

	/**
	 * Caches the row's views so recycled rows skip the findViewById lookups.
	 */
	class MyViewHolder {
		TextView city;
		TextView desc;
		SpotliveImageView icon, v_icon;
	}

	class WLSJBoothAdapter extends BaseAdapter {
		List<Merchants> mDatas;
		int txtSize = AppConfig.baseTextSize - 2;
		/**
		 * Row icons are square at one tenth of the screen width; for example, 720 gives 72.
		 */
		int iconSize = SpotliveTabBarRootActivity.getScreenWidth() / 10;
		int iconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;
		int minHeight = iconWidth * 4 / 5;
		LinearLayout.LayoutParams currentIconP;
		LinearLayout.LayoutParams minIconP = new LinearLayout.LayoutParams(iconWidth, minHeight);
		int layoutPad;
		LinearLayout.LayoutParams iconParams;
		LinearLayout.LayoutParams addVP;

		public void setMdatas(List<Merchants> mDatas) {
			this.mDatas = mDatas;
		}

		public WLSJBoothAdapter() {
			minIconP.gravity = Gravity.CENTER;
			layoutPad = SpotliveTabBarRootActivity.getScreenWidth() / 60;
			iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
			int addWidth = SpotliveTabBarRootActivity.getScreenWidth() / 8;
			// Uses the same 1/8 width and 5/12 height ratio as the badge on the details screen.
			addVP = new LinearLayout.LayoutParams(addWidth, addWidth * 5 / 12);
		}

		public void notifyDatas() {
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// mDatas must be set before the list asks for its count; initMainLayout does this
			// before setAdapter.
			return mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself; the click handler reads showBooth directly instead of
			// using this.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyViewHolder holder;
			// A new row is inflated and styled once. Recycled rows reuse their holder, so only
			// merchant data is set below.
			if (convertView == null) {
				holder = new MyViewHolder();
				convertView = View.inflate(context, ResourceIndexer.getResourceId("R.layout.wlsj_lines"), null);

				holder.icon = (SpotliveImageView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.wlsj_lines_icon"));
				holder.city = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.wlsj_lines_city"));
				holder.desc = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.wlsj_lines_desc"));
				holder.v_icon = (SpotliveImageView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.wlsj_lines_v_icon"));

				holder.icon.setLayoutParams(iconParams);
				holder.icon.setImageResource(ResourceIndexer.getResourceId("R.drawable.wlsj_qiangdan_icon"));

				holder.v_icon.setLayoutParams(addVP);

				holder.city.setTextColor(Color.BLACK);
				holder.desc.setTextColor(Color.GRAY);

				holder.city.setTextSize(txtSize);
				holder.desc.setTextSize(txtSize - 2);
				holder.desc.setSingleLine();
				holder.desc.setEllipsize(TextUtils.TruncateAt.END);
				convertView.setTag(holder);
			} else {
				holder = (MyViewHolder) convertView.getTag();
			}
			Merchants merchants = mDatas.get(position);
			// Visibility is set in both branches because a recycled row may still show the
			// previous merchant's badge.
			if (merchants.addV()) {
				holder.v_icon.setVisibility(View.VISIBLE);
				holder.v_icon.setImageResource(ResourceIndexer.getResourceId("R.drawable.v_wuliushijie"));
			} else {
				holder.v_icon.setVisibility(View.GONE);
			}
			holder.desc.setText(merchants.getName());
			holder.city.setText(merchants.getLable());
			return convertView;
		}

	}

	private void getSearchBooths(WLSJ_SearchAddress address) {
		String keyWords = getKeyWords(address);
		// Switches to search mode, so later load-more pulls only close the footer. This call uses
		// the other MerchantsTask constructor, with -1 as its last argument.
		canLoadMore = false;
		MerchantsTask task = new MerchantsTask(context, transaction.getTransactionId() + "", 4, keyWords, -1);
		task.setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {
			@Override
			public void onSuccess(String json) {
				notifySearchList(json);
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailed() {
				// The list is cleared in place, so the adapter's reference to showBooth stays
				// valid.
				showBooth.clear();
				checkData();
				boothAdapter.notifyDatas();
			}
		});
		task.executeFirst(taskTag);
	}

	private String getKeyWords(WLSJ_SearchAddress address) {
		// Joins the two addresses with a dash; for example, "A" and "B" give "A-B".
		return address.startAddress + "-" + address.endAddress;
	}

	private void initPages() {
		// 创建需要读取的页号,并打乱顺序
		pages = new ArrayList<Integer>();
		for (int i = 1; i <= pagesLength; i++) {
			pages.add(i);
		}
		// A fresh random page order is made on every refresh.
		Collections.shuffle(pages);
	}

	private void syncBooths(final boolean hideDialog, final PullToRefreshLayout pullToRefreshLayout) {
		getOrders(hideDialog, pullToRefreshLayout);
	}

	private void getOrders(final boolean hideDialog, final PullToRefreshLayout pullToRefreshLayout) {
		// Any paging request puts the module back into paging mode.
		canLoadMore = true;
		switch (currentState) {
		case REFRESH:
			// Only a refresh reshuffles. Load-more keeps the order so that nextPage walks through
			// distinct slots.
			initPages();
			break;
		default:
			break;
		}
		MerchantsTask task = new MerchantsTask(transaction.getTransactionId() + "", 4, "物流专线", getCurrentPage(), context);
		task.hideDialog(hideDialog);
		task.setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {

			@Override
			public void onSuccess(String json) {
				// notifyNearByList already calls afterOperationList(null) for the no-data check.
				// This second call finishes the pull animation when a layout was passed.
				notifyNearByList(json);
				afterOperationList(pullToRefreshLayout);
			}

			@Override
			public void onFailed() {
				// A failed refresh clears everything and resets paging; a failed load-more keeps
				// the current list.
				if (currentState == REFRESH) {
					allBooths.clear();
					nextPage = firstPage;
					showBooth.clear();
				}
				boothAdapter.setMdatas(showBooth);
				boothAdapter.notifyDataSetChanged();
				afterOperationList(pullToRefreshLayout);
			}

			@Override
			public void onStart() {

			}
		});
		task.executeFirst(taskTag);
	}

	private void afterOperationList(PullToRefreshLayout pullToRefreshLayout) {
		checkData();
		// Without a pull layout (the first load or a search), only the no-data check runs.
		// Otherwise the finish call matches currentState.
		if (pullToRefreshLayout == null)
			return;
		switch (currentState) {
		case REFRESH:
			pullToRefreshLayout.refreshFinish(0);
			break;
		case LoadMore:
			pullToRefreshLayout.loadmoreFinish(0);
			break;
		}

	}

	private void checkData() {
		if (showBooth.size() == 0) {
			showNodataLayout();
			// The empty text follows the mode: paging says no merchants nearby, search says
			// nothing matched.
			if (canLoadMore) {
				setNodataDesc("附近没有商家");
			} else {
				setNodataDesc("未搜索到相关商家");
			}
		} else {
			hideNodataLayout();
		}
	}

}
