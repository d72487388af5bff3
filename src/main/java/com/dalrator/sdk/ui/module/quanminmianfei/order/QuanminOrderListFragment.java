/*
 * Loads the user's orders from AppConfig.orderListUrl, one page at a time, and shows only the tab
 * chosen by setTag. filterShowList rebuilds showList from allList with the paid or unpaid filter
 * of OrderResponseItem. The first load starts in onCreate, before the view exists, and
 * onCreateView then binds a BaodanListAdapter to showList. notifyFragment reloads and clears the
 * static baodan_change flag when it is set, and otherwise only redraws.
 */
package com.dalrator.sdk.ui.module.quanminmianfei.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.ui.fragment.base.BaseListFragment;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.List;

/**
 * One tab of "我的保单": the user's policy orders, tag 1 the unpaid ones (paymentStatus 200), tag 2
 * the ones in cover (220), shown with BaodanListAdapter.
 */
public class QuanminOrderListFragment extends BaseListFragment<OrderResponseItem> {

	public static final int tag_notPay = 1;
	public static final int tag_hasPay = 2;

	/**
	 * The policies may have changed (the list was entered, a policy was paid): the shown tab loads
	 * again when notifyFragment is called.
	 */
	public static boolean baodan_change = false;

	/**
	 * The tab defaults to unpaid, and any value other than tag_hasPay also shows the unpaid
	 * orders.
	 */
	private int tag_current = tag_notPay;

	/** Call before the fragment is created. */
	public void setTag(int tag) {
		this.tag_current = tag;
	}

	public void notifyFragment() {
		// With no activity attached nothing is done, since getOrders builds its task from
		// getActivity().
		if (getActivity() == null)
			return;
		if (baodan_change) {
			// The flag is cleared before the request, so a second call made while loading only
			// redraws and does not start another load.
			baodan_change = false;
			currentState = REFRESH;
			getData(true, null);
		} else if (listViewAdapter != null) {
			listViewAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContralVisibleHint(false);
		firstGetData(false, null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The adapter shares showList, so the clear-and-refill in filterShowList reaches it
		// without a new adapter.
		setListAdapter(new BaodanListAdapter(showList));
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void filterShowList() {
		// Each load filters the whole allList again, and showList is cleared first so repeated
		// loads do not duplicate rows.
		List<OrderResponseItem> tabOrders = tag_current == tag_hasPay ? OrderResponseItem
				.getOrderItemsHasPay(allList) : OrderResponseItem.getOrderItemsNotPay(allList);
		showList.clear();
		showList.addAll(tabOrders);
	}

	private void getOrders(boolean hideDialog, final PullToRefreshLayout pullToRefreshLayout) {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(getActivity());
		// Both the first load and later loads come here and ask for page getCurrentPage(). The
		// parsed orders or the failure go back to BaseListFragment together with the pull layout.
		task.setRequestUrl(AppConfig.orderListUrl,
				TaskJsonBody.makeNewOrderJson(true, getCurrentPage(), 0, null));
		task.hideDialog(hideDialog);
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String result) {
				notifySuccessResult(OrderResponseItem.getResponseOrders(result), pullToRefreshLayout);
			}

			@Override
			public void onFailed(String result) {
				notifyFailedResult(pullToRefreshLayout);
			}
		});
		task.execute();
	}

	@Override
	public void firstGetData(boolean hideDialog, PullToRefreshLayout pullToRefreshLayout) {
		getOrders(hideDialog, pullToRefreshLayout);
	}

	@Override
	public void getData(boolean hideDialog, PullToRefreshLayout pullToRefreshLayout) {
		getOrders(hideDialog, pullToRefreshLayout);
	}
}
