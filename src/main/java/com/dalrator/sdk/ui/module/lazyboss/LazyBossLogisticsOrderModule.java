package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;
import android.view.View;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.merchants.BaseFetchOrderListViewModule;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;

/**
 * The Lanzhuanggui order list: the courier app lists the orders open to its deliveryman, the
 * merchant app the booth's orders, the consumer app the user's own. A row opens the order
 * details; when the details page changed an order or bound one to the courier, the list loads
 * again on return.
 */
public class LazyBossLogisticsOrderModule extends BaseFetchOrderListViewModule {

	/** The order the courier just took over (set by the details page after the shipping bind). */
	public static OrderResponseItem scannerOrder;

	public LazyBossLogisticsOrderModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		if (CurrentApp.currentAppIsLanzhuanggui_logistics()) {
			iamLogistics();
		} else {
			setOrderIsWho(!CurrentApp.currentAppIsLanzhuanggui_booth());
		}
		super.setAndStart(transaction);
		setFetchOrderListAdapter(new LazyBossOrderAdapter(context));
	}

	@Override
	protected void initHeadView() {
		headLayout.setVisibility(View.GONE);
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (scannerOrder != null || LazyBossOrderAdapter.invoiceNumber != null) {
			scannerOrder = null;
			LazyBossOrderAdapter.invoiceNumber = null;
			currentState = REFRESH;
			getOrders(true, null);
		}
	}
}
