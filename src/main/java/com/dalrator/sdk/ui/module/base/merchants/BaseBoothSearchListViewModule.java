/*
 * Shows booth search results in a pull-to-refresh list. Startup inflates the refresh layout into
 * currentLayout, installs a BoothItemAdapter and loads the first page. Pulling down or up sets
 * currentState to REFRESH or LoadMore before calling getBooths again. notifyAdapter pushes
 * showBooths into the current adapter. A row tap opens the booth in a way chosen by the running
 * app.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;

import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.refreshlist.BoothItemAdapter;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

public class BaseBoothSearchListViewModule extends BaseBoothSearchModule {

	private ListAdapter listViewAdapter;

	private PullableListView pullableListView;
	private PullToRefreshLayout refreshLayout;

	public BaseBoothSearchListViewModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		super.setAndStart(ayTransaction);
		// Builds the list view. setListAdapter and setListViewDividerHeight need it, so they must
		// be called after setAndStart; the booth rows stand until a subclass sets its own.
		initRefreshListView();
		// Sizes come from the screen width by integer division, e.g. a 1080-pixel width gives 270
		// and 13.
		setListAdapter(new BoothItemAdapter(null, SpotliveTabBarRootActivity.getScreenWidth() / 4,
				SpotliveTabBarRootActivity.getScreenWidth() / 80));
		// The flag goes straight to hideDialog, so this first load passes false while pull events
		// pass true; currentState is still the default REFRESH.
		getBooths(false, null);
	}

	public void setListViewDividerHeight(int h) {
		pullableListView.setDividerHeight(h);
	}

	private void initRefreshListView() {
		// The layout and list ids are looked up by resource name through ResourceIndexer.
		int refreshListRid = ResourceIndexer.getResourceId("R.layout.personal_space");
		refreshLayout = (PullToRefreshLayout) View.inflate(context, refreshListRid, null);
		currentLayout.addView(refreshLayout, params);

		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				currentState = BaseBoothSearchModule.REFRESH;
				getBooths(true, pullToRefreshLayout);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				currentState = BaseBoothSearchModule.LoadMore;
				getBooths(true, pullToRefreshLayout);
			}
		});

		int pullableListViewID = ResourceIndexer.getResourceId("R.id.personal_space_listview");
		pullableListView = (PullableListView) findViewById(refreshLayout, pullableListViewID);

		// Gray divider at alpha 50 of 255, its height scaled from 16 by getRightSize.
		Drawable dividerDrawable = new ColorDrawable(Color.GRAY);
		dividerDrawable.setAlpha(50);
		int dividerHeight = (int) MousekeTools.getRightSize(16f, 0, 0);
		pullableListView.setDivider(dividerDrawable);
		pullableListView.setDividerHeight(dividerHeight);

		pullableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes showBooths directly, so the adapter rows must stay in the same
				// order as that list.
				if (AvoidDoubleClick.clickAble()) {
					Merchants merchants = showBooths.get(position);
					// Some apps first check for categories: a booth with none gets a message
					// dialog instead of its details.
					if (CurrentApp.currentAppIsQuanminmianfei()) {
						Merchants.showQipeiBoothDetails(context, merchants);
					} else if (CurrentApp.currentAppIsLanzhuanggui() || CurrentApp.currentAppIsLanzhuanggui_booth()) {
						if (merchants.getCategories().size() == 0) {
							AyDialog.showSimpleMsgOnlyOk(context, "商家未上传商品!");
							return;
						} else {
							Merchants.showBoothDetails(context, merchants);
						}
					} else {
						merchants.showBoothDetailsBySpotlayout(context);
					}
				}
			}

		});

	}

	/**
	 * Replacing the adapter is enough for later notifyAdapter calls, which feed showBooths to
	 * whichever adapter is set.
	 */
	public void setListAdapter(ListAdapter listViewAdapter) {
		this.listViewAdapter = listViewAdapter;
		pullableListView.setAdapter(listViewAdapter);
	}

	@Override
	public void notifyAdapter() {
		listViewAdapter.setProducts(showBooths);
		listViewAdapter.notifyDataSetChanged();
	}
}
