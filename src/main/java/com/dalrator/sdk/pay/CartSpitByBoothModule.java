/*
 * Shopping-cart screen: setAndStart titles the module and adds a pull-to-refresh list backed by a
 * CartItemAdapter. Each time the adapter reports a check, the module shows a no-data message when
 * ShoppingPeople.shoppingPeople holds no goods and hides it otherwise. On resume the adapter is
 * told to refresh its items.
 */
package com.dalrator.sdk.pay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.paymoduleitem.CartItemAdapter;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.List;

public class CartSpitByBoothModule extends SpotliveModule {
	private PullToRefreshLayout refreshLayout;

	public CartSpitByBoothModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction t) {
		setTitle(MousekeTools.getTextFromResId(context, "shop_cat_screen_title"));
		initMainLayout();
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// The adapter is created only while setAndStart builds the layout, so a resume before that
		// skips the refresh.
		if (cartItemAdapter != null) {
			cartItemAdapter.notifyCartItemAdapter();
		}
	}

	private void initMainLayout() {
		initRefreshListView();
		currentLayout.addView(refreshLayout, params);
	}

	private void initRefreshListView() {
		refreshLayout = (PullToRefreshLayout) View.inflate(context,
				ResourceIndexer.getResourceId("R.layout.personal_space"), null);

		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Both gestures are closed at once without loading anything, so the indicator does
				// not stay open.
				pullToRefreshLayout.refreshFinish(0);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.loadmoreFinish(0);
			}
		});

		PullableListView listView = (PullableListView) findViewById(refreshLayout,
				ResourceIndexer.getResourceId("R.id.personal_space_listview"));
		listView.setVerticalScrollBarEnabled(false);

		Drawable d = new ColorDrawable(Color.GRAY);
		// An alpha of 50 out of 255 makes the gray divider faint.
		d.setAlpha(50);
		// Integer division: a 1080-pixel-wide screen gives 1080 / 80 = 13 pixels.
		int divider_height = SpotliveTabBarRootActivity.getScreenWidth() / 80;
		listView.setDivider(d);
		listView.setDividerHeight(divider_height);

		cartItemAdapter = new CartItemAdapter(context);
		cartItemAdapter.setCheckAdapterListener(new CartItemAdapter.CheckAdapterListener() {

			@Override
			public void onCheck() {
				check();
			}
		});

		listView.setAdapter(cartItemAdapter);
		listView.canPullLeft(false);
	}

	private void check() {
		List<Goods> shops = ShoppingPeople.shoppingPeople.getShops();
		// A null list and an empty list both count as having no products.
		if (shops == null || shops.size() == 0) {
			setNodataDesc(MousekeTools.getTextFromResId(context, "shop_cat_no_product"));
			showNodataLayout();
		} else {
			hideNodataLayout();
		}
	}

	/**
	 * Assigned in initRefreshListView and null until the layout is built.
	 */
	private CartItemAdapter cartItemAdapter;
}
